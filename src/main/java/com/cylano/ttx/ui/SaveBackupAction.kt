/*
 * Saves the backup on the IO dispatcher while busy is set, then shows whatever message
 * saveBackupFile returned.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveBackupAction(
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val uri: Uri,
    private val vm: ArsenalViewModel,
    private val message: MutableState<String>,
) {
    suspend operator fun invoke() {
        busy.value = true
        // saveBackupFile does not throw; failures arrive as a message string.
        message.value = withContext(Dispatchers.IO) { saveBackupFile(context, uri, vm) }
        busy.value = false
    }
}
