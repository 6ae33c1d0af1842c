package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.cylano.ttx.data.ArsenalItemFull

@Composable
fun SpeechTool(items: List<ArsenalItemFull>) {
    // Saveable, so the choice survives recreation; starts null for an empty list.
    var selectedId by rememberSaveable { mutableStateOf(items.firstOrNull()?.item?.id) }
    // Fall back to the first item when the saved id is no longer in the list.
    val selected = items.find { it.item.id == selectedId } ?: items.firstOrNull()

    // Options carry ids as strings, so onSelect parses them back with toInt; "—" appears only when
    // the list is empty.
    HudDropdownSelector(
        modifier = Modifier.fillMaxWidth(),
        selectedLabel = selected?.item?.name ?: "—",
        options = items.map { it.item.id.toString() to it.item.name },
        onSelect = { selectedId = it.toInt() }
    )

    if (selected != null) {
        SpeechPlayer(selected.item.description)
    }
}
