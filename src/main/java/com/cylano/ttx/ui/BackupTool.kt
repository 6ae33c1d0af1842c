/*
 * Wires two system document pickers to backup work and shows the result. Saving hands the chosen
 * file to SaveBackupAction, and loading hands it to LoadBackupAction along with the preview state.
 * The message, preview and busy holders are passed to these actions as MutableState objects, so
 * they can update the UI from coroutines. A non-null preview opens a confirmation dialog whose
 * confirm button runs RestoreBackupAction.
 */
package com.cylano.ttx.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.cylano.ttx.data.LibraryBackup
import java.time.LocalDate
import kotlinx.coroutines.launch

// Lets the user save and load the library backup and preview a loaded backup
// before confirming it.
@Composable
internal fun BackupTool(vm: ArsenalViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The MutableState objects themselves are kept so they can be passed to the action classes;
    // the delegated values below are what the UI reads.
    val messageState = remember { mutableStateOf("") }
    val message by messageState
    val previewState = remember { mutableStateOf<LibraryBackup?>(null) }
    // Declared var so the dialog can clear the pending backup on dismiss.
    var preview by previewState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // A null uri means the picker was cancelled, so no work starts. The coroutine belongs to this
    // composable's scope and is cancelled if the composable leaves composition.
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { scope.launch { SaveBackupAction(busyState, context, it, vm, messageState)() } }
    }
    val load = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { LoadBackupAction(busyState, context, it, previewState, messageState)() } }
    }
    Notice("Зберігає обране, колекції, нотатки та результат вікторини. Пакети техніки встановлюються окремо.")
    // The suggested file name embeds today's ISO date. Both buttons are disabled while busy, so a
    // save and a load cannot overlap.
    FlatButton({ save.launch("Arsenal-backup-${LocalDate.now()}.json") }, Modifier.fillMaxWidth(), enabled = !busy) { Text(tr("Зберегти резервну копію")) }
    // The picker accepts files with any of these three MIME types.
    FlatOutlinedButton({ load.launch(arrayOf("application/json", "text/plain", "application/octet-stream")) }, Modifier.fillMaxWidth(), enabled = !busy) { Text(tr("Відновити з файлу")) }
    if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    Notice(message)
    // The dialog lists how many collections, notes and favorites the loaded backup holds before
    // anything is replaced.
    preview?.let { backup ->
        AlertDialog(
            onDismissRequest = { preview = null },
            confirmButton = { TextButton(RestoreBackupAction(vm, backup, previewState, messageState)) { Text(tr("Скасувати поточні дані і відновити")) } },
            dismissButton = { TextButton({ preview = null }) { Text(tr("Скасувати")) } },
            title = { Text(tr("Підтвердити відновлення")) },
            text = { Text("${tr("Колекції")}: ${backup.library.collections.size}\n${tr("Нотатки")}: ${backup.library.notes.size}\n${tr("Обране")}: ${backup.favorites.size}") },
        )
    }
}
