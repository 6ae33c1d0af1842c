/*
 * Clears recent entries through the view model's study object first, then passes false for the
 * confirmation flag.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal class RecentToolClearAction(
    private val vm: ArsenalViewModel,
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        vm.study.clearRecent()
        setRecentConfirmOpen(confirm, false)
    }
}
