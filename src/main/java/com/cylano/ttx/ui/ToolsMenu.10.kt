package com.cylano.ttx.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.cylano.ttx.data.ContentPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The packs tool runs its pack operations and pack inspection off the main thread and reports
// the outcome in its status line while the busy flag is set.

@Composable
fun PacksTool(vm: ArsenalViewModel) {
    val scope = rememberCoroutineScope()
    // Status is saveable and survives recreation; busy and preview use plain remember and reset.
    var status by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<ContentPack?>(null) }

    // Runs a pack operation on the IO dispatcher; the status shows success or the error text.
    fun work(action: () -> Unit) {
        scope.launch {
            busy = true
            status = try {
                // Only the action runs on IO; state writes stay on the composition scope.
                withContext(Dispatchers.IO) { action() }
                "Готово"
            } catch (e: Exception) {
                // Error text is capped at 180 characters; an exception without a message shows the
                // fixed fallback.
                e.message?.take(180) ?: "Не вдалося опрацювати пакет"
            }
            busy = false
        }
    }

    // Reads and verifies a pack on the IO dispatcher and shows it as a preview before installing.
    fun inspect(read: () -> ByteArray) {
        scope.launch {
            busy = true
            try {
                // Preview is replaced only on success, so a failed read keeps any earlier preview
                // on screen.
                preview = withContext(Dispatchers.IO) { readPacksPackage(vm, read) }
                status = "Підпис перевірено. Перегляньте пакет перед встановленням."
            } catch (e: Exception) {
                status = e.message?.take(180) ?: "Пакет не підтримується"
            }
            busy = false
        }
    }
}
