/*
 * Discards the pending backup preview without restoring it, leaving library data untouched.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

import com.cylano.ttx.data.LibraryBackup

private class ClearPreviewAction(
    private val preview: MutableState<LibraryBackup?>,
) : () -> Unit {
    override fun invoke() {
        preview.value = null
    }
}
