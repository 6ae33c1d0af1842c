/*
 * Restores the given backup through the view model, then drops the pending preview and posts a
 * success message.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

import com.cylano.ttx.data.LibraryBackup

internal class RestoreBackupAction(
    private val vm: ArsenalViewModel,
    private val backup: LibraryBackup,
    private val preview: MutableState<LibraryBackup?>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        vm.restore(backup)
        // A null preview means no backup awaits confirmation.
        preview.value = null
        message.value = "Відновлено"
    }
}
