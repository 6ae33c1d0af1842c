/*
 * Works as a callback that sets the wrapped boolean state to false each time it runs.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

private class TermLabelOpenClose(
    private val openDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openDelegate.value = false
    }
}
