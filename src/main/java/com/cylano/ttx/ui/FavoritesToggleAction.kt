package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

/**
 * Each call inverts the flag's current value, so two calls restore it.
 */
internal class FavoritesToggleAction(private val favoritesOnly: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        favoritesOnly.value = !favoritesOnly.value
    }
}
