/*
 * Dismiss action that passes false for the confirmation flag and does nothing else.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

private class RecentToolDismissAction(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setRecentConfirmOpen(confirm, false)
    }
}
