package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.PersonalCollection
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudTextSecondary

// Collections tool: lists personal collections, their items and notes,
// and asks for confirmation before a collection is removed.
@Composable
private fun CollectionsTool(model: ArsenalViewModel, allItems: List<ArsenalItemFull>) {
    val library by model.library.state.collectAsState()
    var name by rememberSaveable { mutableStateOf("") }
    // Unlike name, this message is not saved and is cleared on configuration change.
    var createMessage by remember { mutableStateOf("") }
    var pendingRemove by remember { mutableStateOf<PersonalCollection?>(null) }

    // Typed and pasted names are cut to 60 characters before they reach state.
    OutlinedTextField(value = name, onValueChange = { name = it.take(60) }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("Назва колекції")) })
    ToolButton("Створити колекцію") {
        // A failed create keeps the typed name so it can be edited.
        if (model.library.create(name)) {
            name = ""
            createMessage = "Колекцію створено"
        } else {
            createMessage = "Вкажіть унікальну назву. Максимум 30 колекцій."
        }
    }
    if (createMessage.isNotEmpty()) Text(createMessage, color = hudTextSecondary)

    Text(
        text = tr("Відкрийте опис техніки, щоб додати її до колекції або залишити нотатку. Дані зберігаються на цьому пристрої."),
        color = hudTextSecondary,
    )

    // Expanded state is keyed by collection id, so a row shows another collection's state only if
    // it reuses that id.
    library.collections.forEach { collection ->
        var expanded by rememberSaveable(collection.id) { mutableStateOf(false) }
        ToolButton("${collection.title} · ${collection.itemIds.size} ${if (expanded) "−" else "+"}") { expanded = !expanded }
        if (expanded) {
            // Ids missing from allItems are dropped here, so the header count can be larger than
            // the list shown.
            val items = allItems.filter { collection.itemIds.contains(it.item.id) }
            if (items.isEmpty()) {
                Text(tr("Немає доступних записів. Вилучений пакет можна встановити знову."), color = hudTextSecondary)
            }
            items.forEach { item -> ToolButton(item.item.name) { model.openDetail(item) } }
            TextButton(onClick = { pendingRemove = collection }) { Text("Видалити колекцію") }
        }
    }

    if (library.notes.isNotEmpty()) {
        Text(tr("Мої нотатки"), color = hudCyanGlow)
        // Notes are listed in allItems order; notes on items not in allItems are not shown.
        allItems.filter { library.notes.containsKey(it.item.id) }.forEach { item ->
            ToolButton("${item.item.name} · нотатка") { model.openDetail(item) }
        }
    }

    // Deletion happens only on confirm; dismissing just clears the pending collection.
    pendingRemove?.let { collection ->
        AlertDialog(
            onDismissRequest = { pendingRemove = null },
            confirmButton = { TextButton(onClick = { model.library.deleteCollection(collection.id); pendingRemove = null }) { Text("Видалити") } },
            dismissButton = { TextButton(onClick = { pendingRemove = null }) { Text("Скасувати") } },
            title = { Text("Видалити «${collection.title}»?") },
            text = { Text("Колекцію буде видалено") },
        )
    }
}
