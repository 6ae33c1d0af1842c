package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow

// The collections library the archive-style CollectionsTool works with: collections with one note
// each and items that can be archived and restored.
interface PersonalCollectionLibrary {
    val state: StateFlow<State>
    fun createCollection(title: String)
    fun select(id: String)
    fun renameCollection(id: String, title: String)
    fun deleteCollection(id: String)
    fun archiveItem(collectionId: String, itemId: String)
    fun restoreItem(collectionId: String, itemId: String)
    fun saveNote(id: String, text: String)
    fun updateNote(id: String, text: String)

    data class State(val collections: List<Collection>, val selected: Collection?)
    data class Collection(val id: String, val title: String, val note: String, val items: List<CollectionItem>)
}

enum class CollectionItemStatus { ACTIVE, ARCHIVED }

data class CollectionItem(val id: String, val name: String, val status: CollectionItemStatus, val type: Enum<*>)

@Composable
fun TacticalTextField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), label = { Text(label) })
}
