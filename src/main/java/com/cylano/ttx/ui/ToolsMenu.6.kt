package com.cylano.ttx.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalQuiz
import com.cylano.ttx.data.Glossary
import com.cylano.ttx.ui.components.TacticalWireframeCanvas
import com.cylano.ttx.ui.theme.glass
import com.cylano.ttx.ui.theme.hudEdge
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
private fun CollectionsTool(
    collections: PersonalCollectionLibrary,
    modifier: Modifier
) {
    var pendingTitle by rememberSaveable { mutableStateOf("") }
    // Unlike pendingTitle, these dialog flags use plain remember. Any open dialog closes when the
    // activity is recreated.
    var confirmDeleteId by remember { mutableStateOf<String?>(null) }
    var noteText by remember { mutableStateOf<String?>(null) }
    var archiveId by remember { mutableStateOf<String?>(null) }
    var restoreId by remember { mutableStateOf<String?>(null) }
    val state by collections.state.collectAsState()
    // Recomputed only when a new state object is emitted.
    val selectedCollection = remember(state) { state.selected }
    if (confirmDeleteId != null) {
        // A delegated var cannot be smart-cast, so the id is copied into a local before use in the
        // callbacks.
        val collectionId = confirmDeleteId ?: return
        val collection = state.collections.firstOrNull { it.id == collectionId }
        AlertDialog(
            onDismissRequest = { confirmDeleteId = null },
            title = { Text("Видалити колекцію?") },
            modifier = modifier,
            text = {
                Text(
                    "Колекцію “${collection?.title ?: "без назви"}” та її нотатки буде видалено без повернення. Продовжити?"
                )
            },
            confirmButton = {
                Button(onClick = {
                    collections.deleteCollection(collectionId)
                    confirmDeleteId = null
                }) { Text("Видалити", color = hudTextPrimary) }
            },
            dismissButton = {
                Button(onClick = { confirmDeleteId = null }) { Text("Скасувати") }
            }
        )
        // While the delete confirmation is up, nothing else in this tool is composed.
        return
    }

    ToolCard(
        "Створити новий набір",
        "Автозбереження на пристрої. Зміст і нотатки доступні без мережі.",
        modifier
    )
    TacticalTextField(pendingTitle, { pendingTitle = it }, "Назва колекції (до 80 символів)")
    ToolButton("Створити") {
        collections.createCollection(pendingTitle)
        // The field is cleared after every create call, whatever the title was.
        pendingTitle = ""
    }

    if (state.collections.isEmpty()) {
        ToolCard("Колекцій ще немає", "Створіть набір, щоб зберігати об’єкти та нотатки.", modifier)
        // Nothing can be selected, so the selection and item sections are skipped.
        return
    }

    Text(
        "Оберіть колекцію:",
        color = hudTextSecondary,
        fontWeight = FontWeight.SemiBold
    )
    state.collections.forEach { collection ->
        ToolButton("${collection.title} (${collection.items.size})") {
            collections.select(collection.id)
        }
    }

    if (selectedCollection == null) {
        ToolCard("Оберіть колекцію", "Після вибору можна керувати вмістом і нотатками.", modifier)
        return
    }

    ToolCard(
        selectedCollection.title,
        selectedCollection.note.ifBlank { "Поки без нотаток." }.take(260),
        modifier
    )
    // Note and rename buttons are hidden while the note editor dialog is open.
    if (noteText == null) {
        ToolButton("Написати нотатку") { noteText = selectedCollection.note }
        // Rename takes whatever text is currently in the creation field above.
        ToolButton("Зберегти оновлення назви") {
            collections.renameCollection(selectedCollection.id, pendingTitle)
        }
    }
    ToolButton("Видалити колекцію") { confirmDeleteId = selectedCollection.id }

    val activeItems = selectedCollection.items.filter { it.status == CollectionItemStatus.ACTIVE }
    val deletedItems = selectedCollection.items.filter { it.status == CollectionItemStatus.ARCHIVED }

    if (activeItems.isEmpty()) {
        ToolCard(
            "В наборі немає активних об’єктів",
            "Додайте об’єкти з каталогу або перегляньте видалені елементи, щоб повернути їх.",
            modifier
        )
    } else {
        activeItems.forEach { item ->
            CollectionItemRow(item, modifier) { archiveId = item.id }
        }
    }

    if (deletedItems.isNotEmpty()) {
        ToolCard("Видалені елементи", "Натисніть на елемент для відновлення.", modifier)
        deletedItems.forEach { item ->
            CollectionItemRow(item, modifier) { restoreId = item.id }
        }
    }

    if (archiveId != null) {
        // target may be null if the item disappeared. The text then falls back to a placeholder,
        // but confirm still passes archiveId.
        val target = selectedCollection.items.firstOrNull { it.id == archiveId }
        AlertDialog(
            onDismissRequest = { archiveId = null },
            modifier = modifier,
            title = { Text("Видалити елемент із набору?") },
            text = {
                Text(
                    "“${target?.name ?: "невідомий об’єкт"}” буде перенесено до архіву видалених елементів.\nНотатку до цього елемента буде видалено."
                )
            },
            confirmButton = {
                Button(onClick = {
                    collections.archiveItem(selectedCollection.id, archiveId!!)
                    archiveId = null
                }) { Text("До архіву", color = hudTextPrimary) }
            },
            dismissButton = {
                Button(onClick = { archiveId = null }) { Text("Скасувати") }
            }
        )
    }

    if (restoreId != null) {
        val target = selectedCollection.items.firstOrNull { it.id == restoreId }
        AlertDialog(
            onDismissRequest = { restoreId = null },
            modifier = modifier,
            title = { Text("Відновити елемент?") },
            text = { Text("“${target?.name ?: "невідомий об’єкт"}” буде повернуто у активний список.") },
            confirmButton = {
                Button(onClick = {
                    collections.restoreItem(selectedCollection.id, restoreId!!)
                    restoreId = null
                }) {
                    Text("Відновити", color = hudTextPrimary)
                }
            },
            dismissButton = {
                Button(onClick = { restoreId = null }) { Text("Скасувати") }
            }
        )
    }

    if (noteText != null) {
        // A blank existing note counts as "no note". The title and the save call (saveNote vs
        // updateNote) both follow that check.
        val title = if (selectedCollection.note.isBlank()) "Нова нотатка" else "Оновити нотатку"
        AlertDialog(
            onDismissRequest = { noteText = null },
            title = { Text(title) },
            text = {
                TacticalTextField(
                    value = noteText.orEmpty(),
                    onValueChange = { noteText = it },
                    label = "Ваші нотатки..."
                )
            },
            confirmButton = {
                Button(onClick = {
                    val text = noteText.orEmpty()
                    if (selectedCollection.note.isBlank()) {
                        collections.saveNote(selectedCollection.id, text)
                    } else {
                        collections.updateNote(selectedCollection.id, text)
                    }
                    noteText = null
                }) { Text("Зберегти", color = hudTextPrimary) }
            },
            dismissButton = { Button(onClick = { noteText = null }) { Text("Скасувати") } }
        )
    }
}

@Composable
private fun CollectionItemRow(
    item: CollectionItem,
    modifier: Modifier,
    onArchive: () -> Unit
) {
    // The whole card is the tap target. Callers pass either an archive or a restore action despite
    // the parameter name.
    Surface(
        color = glass(1.2f, Color.White),
        border = BorderStroke(1.2.dp, hudEdge),
        shape = RoundedCornerShape(12.dp),
        modifier = modifier.fillMaxWidth().padding(vertical = 6.dp),
        onClick = onArchive
    ) {
        Column(modifier = modifier.padding(10.dp)) {
            val statusLabel = if (item.status == CollectionItemStatus.ARCHIVED) {
                "Архів"
            } else {
                "Активний"
            }
            Text(
                text = item.name,
                color = hudTextPrimary,
                fontWeight = FontWeight.SemiBold
            )
            Text("$statusLabel · ${item.type.name}", color = hudTextSecondary)
            if (item.status == CollectionItemStatus.ACTIVE) {
                Text("Натисніть, щоб перенести до архіву", color = hudTextSecondary)
            } else {
                Text("Натисніть, щоб відновити", color = hudTextSecondary)
            }
        }
    }
}

@Composable
private fun QuizTool(model: ArsenalViewModel) {
    val snapshot by model.library.state.collectAsState()
    // These use rememberSaveable, so progress survives configuration changes. The best score lives
    // in the library.
    var qi by rememberSaveable { mutableIntStateOf(0) }
    var score by rememberSaveable { mutableIntStateOf(0) }
    // -1 means no answer has been picked for the current question. Any value >= 0 reveals the
    // feedback and the next button.
    var chosen by rememberSaveable { mutableIntStateOf(-1) }
    val qs = ArsenalQuiz.questions

    Text(
        "Без таймера · офлайн · найкращий результат ${snapshot.quizBest}%",
        color = hudTextSecondary
    )

    // qi == qs.size is the finished state. With an empty question list, the result card shows
    // straight away.
    if (qi < qs.size) {
        val q = qs[qi]
        ToolCard(
            "Питання ${qi + 1} / ${qs.size}",
            q.prompt
        )
        q.silhouette?.let { silhouette ->
            TacticalWireframeCanvas(
                silhouette,
                Modifier
                    .fillMaxWidth()
                    .height(160.dp)
            )
        }

        q.options.forEachIndexed { index, option ->
            AnswerOption(option, index, chosen, q.correct) {
                chosen = index
                if (index == q.correct) score += 1
            }
        }

        if (chosen >= 0) {
            val feedback = buildString {
                // On a wrong pick, the correct option text is shown before the explanation.
                if (chosen == q.correct) append("Правильно. ")
                else append("Правильна відповідь: ${q.options[q.correct]}. ")
                append(q.explanation)
            }
            Text(
                feedback,
                color = hudTextPrimary
            )
            ToolButton(
                if (qi == qs.lastIndex) "Результат" else "Далі"
            ) {
                qi++
                chosen = -1
                // The best result is recorded exactly once per run, on the tap that moves past the
                // last question. Tapping "Далі" earlier never reaches this.
                if (qi == qs.size) {
                    // Integer percentage, truncated toward zero: 7 correct out of 9 gives 700 / 9
                    // = 77. This only runs after qi has moved past a real question, so qs.size is
                    // never zero here.
                    model.library.recordQuiz(score * 100 / qs.size)
                }
            }
        }
    } else {
        ToolCard(
            "Результат: $score / ${qs.size}",
            "Пояснення допомагають запам’ятати відмінність техніки й термінів."
        )
        ToolButton(
            "Ще раз",
            {
                // Restart resets all three counters. The stored best result stays unchanged.
                qi = 0
                score = 0
                chosen = -1
            }
        )
    }
}

/**
 * Терміни з легенди карти: натиснути — коротке пояснення.
 */
@Composable
fun TermLabel(label: String, modifier: Modifier = Modifier) {
    // An unknown label renders as plain text with no marker and no tap handler.
    val term = Glossary.forLabel(label)
    var open by remember { mutableStateOf(false) }
    Text(
        text = label + if (term != null) " ⓘ" else "",
        modifier = if (term != null) modifier.clickable { open = true } else modifier,
        color = hudTextSecondary,
        fontSize = 12.sp
    )
    // term is rechecked here because open alone does not guarantee a glossary entry.
    if (open && term != null) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = { open = false }) { Text("OK") }
            },
            title = { Text(term.title) },
            text = { Text(term.explanation) }
        )
    }
}
