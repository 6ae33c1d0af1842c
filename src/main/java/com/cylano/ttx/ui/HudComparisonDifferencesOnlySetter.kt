/*
 * Wraps a MutableState<Boolean> as a callback that writes each passed value into it.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal class HudComparisonDifferencesOnlySetter(
    private val differencesOnly: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        differencesOnly.value = value
    }
}
