package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

/**
 * Toggles the favorites-only filter held in the given state.
 * Each call inverts the flag's current value, so two calls restore it.
 */
class FavoritesToggleAction(
    private val favoritesOnly: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each call flips the flag, so two calls restore the previous value.
     */
    override fun invoke() {
        favoritesOnly.value = !favoritesOnly.value
    }
}
