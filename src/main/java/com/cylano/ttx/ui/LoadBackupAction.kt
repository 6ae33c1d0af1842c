/*
 * Loads a backup file off the main thread, stores the decoded backup as a preview awaiting
 * confirmation, and reports success or failure; busy brackets the whole load.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.cylano.ttx.data.LibraryBackup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadBackupAction(
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val uri: Uri,
    private val preview: MutableState<LibraryBackup?>,
    private val message: MutableState<String>,
) {
    suspend operator fun invoke() {
        busy.value = true
        val result = withContext(Dispatchers.IO) { readBackupFile(context, uri) }
        // On failure, getOrNull yields null, so any earlier preview is cleared.
        preview.value = result.getOrNull()
        message.value = if (result.isSuccess) {
            "Перевірено. Підтвердіть відновлення."
        } else {
            "Неправильний або завеликий файл"
        }
        busy.value = false
    }
}
