package com.cylano.ttx.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.cylano.ttx.data.ContentPack
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
private fun PacksTool(model: ArsenalViewModel) {
    PhotoPacksTool(model)
    TranslationStorage()
    val packs = model.packs.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var url by rememberSaveable { mutableStateOf("") }
    // The state objects are kept alongside their delegates because the helper functions take the
    // MutableState itself and update it outside this composable. Only url uses rememberSaveable,
    // so status, busy, preview and any pending dialog are lost when the activity is recreated.
    val statusState = remember { mutableStateOf("") }
    var status by statusState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val previewState = remember { mutableStateOf<ContentPack?>(null) }
    var preview by previewState
    // Pack action waiting for confirmation: action kind to pack id.
    val confirmationState = remember { mutableStateOf<Pair<String, String>?>(null) }
    var pendingAction by confirmationState
    // OpenDocument delivers a null uri when the picker is cancelled, and then nothing is
    // inspected.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) packsToolInspect(scope, busyState, model, previewState, statusState) {
            packsToolReadUri(context, uri)
        }
    }
    Text(
        tr(
            "Встановлені пакети доступні офлайн. Оновлення каталогу не потребує нового APK. " +
                "Приймаються лише пакети з підписом Арсеналу; публічний канал автоматичних оновлень ще не підключено."
        ),
        color = hudTextSecondary
    )
    // Every pack source is disabled while busy is true, so only one load can be started from here
    // at a time.
    FlatOutlinedButton(
        onClick = { packsToolInspect(scope, busyState, model, previewState, statusState) { packsToolSampleBytes() } },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy
    ) { Text("Показати демо-пакет") }
    FlatOutlinedButton(
        onClick = { launcher.launch(arrayOf("application/json", "application/octet-stream")) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy
    ) { Text("Вибрати пакет (.tpk)") }
    FlatOutlinedButton(
        onClick = { packsToolInspect(scope, busyState, model, previewState, statusState) { packsToolReadAsset(context) } },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy
    ) { Text("Відновити офлайн-набір") }
    OutlinedTextField(
        value = url,
        onValueChange = { url = it.take(1000) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Пакет з інтернету") }
    )
    FlatOutlinedButton(
        onClick = {
            packsToolInspect(scope, busyState, model, previewState, statusState) {
                packsToolReadUrl(url)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy && url.isNotBlank()
    ) { Text("Завантажити з URL") }
    if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    if (status.isNotEmpty()) Text(status, color = hudTextSecondary)
    packs.value.forEach { pack ->
        ToolCard(
            pack.title,
            "Версія ${pack.version} · ${pack.items.size} записів · доступний офлайн",
        )
        if (model.packs.canRollback(pack.id)) {
            // Rollback is offered only when the pack store reports an earlier version for this id.
            ToolButton("Повернути попередню версію") { pendingAction = "rollback" to pack.id }
        }
        TextButton(onClick = { pendingAction = "remove" to pack.id }) { Text("Видалити") }
    }
    // A local copy is needed for the null check to smart-cast, since a delegated property cannot
    // be.
    val pending = preview
    if (pending != null) {
        // The item list in the dialog text is cut to 600 characters so a large pack does not
        // overflow it.
        AlertDialog(
            onDismissRequest = { preview = null },
            confirmButton = {
                TextButton(onClick = {
                    packsToolApplyPreview(previewState, model, pending, scope, busyState, statusState)
                }) { Text("Встановити офлайн") }
            },
            dismissButton = { TextButton(onClick = { preview = null }) { Text("Скасувати") } },
            title = { Text(pending.title) },
            text = {
                Text(
                    "Версія ${pending.version}\n${pending.items.size} записів\n" +
                        pending.items.joinToString("\n") { packsToolItemLabel(it) }.take(600)
                )
            }
        )
    }
    val action = pendingAction
    if (action != null) {
        // Any kind other than "remove" gets the rollback title.
        val (kind, packId) = action
        AlertDialog(
            onDismissRequest = { pendingAction = null },
            confirmButton = {
                TextButton(onClick = {
                    packsToolConfirm(confirmationState, kind, model, packId, scope, busyState, statusState)
                }) { Text("Підтвердити") }
            },
            dismissButton = { TextButton(onClick = { pendingAction = null }) { Text("Скасувати") } },
            title = {
                Text(if (kind == "remove") "Видалити пакет?" else "Повернути попередню версію?")
            },
            text = { Text("Дію буде застосовано до встановленого пакета.") }
        )
    }
}
