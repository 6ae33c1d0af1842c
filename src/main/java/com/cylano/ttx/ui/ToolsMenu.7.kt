package com.cylano.ttx.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

/**
 * Personal note, collection membership and PNG export for one item; all per-item state is keyed on
 * its id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailTools(vm: ArsenalViewModel, item: ArsenalItemFull) {
    val library by vm.library.state.collectAsState()
    val packList by vm.packs.state.collectAsState()
    // Built-in reference wins; otherwise the first pack entry with the same id. Stays null when
    // neither has it.
    val source = vm.builtin.reference(item.item.id) ?: packList.flatMap { it.items }.firstOrNull { it.full.item.id == item.item.id }
    var expanded by rememberSaveable(item.item.id) { mutableStateOf(false) }
    // Keyed on the id so switching items reloads the note instead of carrying over the previous
    // text. Starts empty when none is stored.
    var note by rememberSaveable(item.item.id) { mutableStateOf(library.notes[item.item.id].orEmpty()) }
    // Kept as state holders because export receives and updates them directly.
    val status = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null uri means the picker was dismissed, so nothing is exported.
    val createPng = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/png")) { uri -> if (uri != null) export(scope, context, busy, item, source, status, uri) }
    ToolButton(if (expanded) "Згорнути особисті записи" else "Нотатка та колекції") { expanded = !expanded }
    if (expanded) {
        // Input is cut to 3000 characters, so pasted text is truncated.
        OutlinedTextField(note, { note = it.take(3000) }, modifier = Modifier.fillMaxWidth(), label = { Text(TTX.PersonalNote) }, minLines = 2)
        // Typing alone never persists; only this button stores the note.
        ToolButton("Зберегти нотатку") { vm.library.note(item.item.id, note); status.value = "Нотатку збережено" }
        if (library.collections.isEmpty()) Text(tr("Створіть колекцію в меню → Колекції та нотатки"), color = hudTextSecondary)
        library.collections.forEach { collection ->
            Row(Modifier.fillMaxWidth().clickable { vm.library.toggle(collection.id, item.item.id) }.padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
                // No checkbox handler: the whole row does the toggle, so a tap is never handled
                // twice.
                Checkbox(collection.itemIds.contains(item.item.id), null)
                Text(collection.title, Modifier.padding(12.dp), color = hudTextPrimary)
            }
        }
    }
    // Disabled while busy so exports cannot overlap. Passes null instead of a picked uri.
    FlatOutlinedButton({ export(scope, context, busy, item, source, status, null) }, Modifier.fillMaxWidth(), !busy.value) { Text(TTX.ExportPng) }
    FlatOutlinedButton({ createPng.launch("arsenal-${item.item.id}.png") }, Modifier.fillMaxWidth(), !busy.value) { Text(TTX.SavePng) }
    if (status.value.isNotEmpty()) Text(status.value, color = hudTextSecondary)
}
