/*
 * Study screens for the catalogue. Each composable takes the list of ArsenalItemFull, keeps its
 * own choices in remembered or saveable state, and works out what to show during composition. Taps
 * either change that state or pass an item to an open callback or the view model. The screens
 * cover numeric filtering, unit conversion, recent history, a daily entry, flashcards,
 * text-to-speech playback, side-by-side comparison and a tappable world map, and most of them
 * build their buttons and text from Action and Notice. Flashcards and the recent list collect the
 * study store's revision flow, so they recompose when answers or history change.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylano.ttx.ui.theme.hudTextSecondary
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.NumericCatalog
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.Units
import com.cylano.ttx.ui.theme.hudTextPrimary
import java.util.Locale
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.cylano.ttx.data.LibraryBackup
import com.cylano.ttx.data.StudyStore
import java.time.LocalDate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import com.cylano.ttx.data.StudyChoices
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudDanger
import com.cylano.ttx.ui.theme.hudEmerald
import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.material3.Slider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Switch
import com.cylano.ttx.data.normalizedMeasurement
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudSurfaceElevated
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.height
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyanGlow
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

/**
 * Full-width outlined button at least 48 dp tall, meeting the usual touch-target size. The label
 * goes through tr here, so callers pass the plain label.
 */
@Composable
fun Action(label: String, onClick: () -> Unit) {
    FlatOutlinedButton(onClick = onClick, modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 48.dp)) { Text(label.tr()) }
}

/**
 * Secondary-colour text line. Like Action, it applies tr to the label itself.
 */
@Composable
fun Notice(label: String) {
    Text(
        label.tr(),
        color = hudTextSecondary,
    )
}

// Numeric filters: keeps the selected country, category, field and range,
// builds the dropdowns and the range fields, and lists the matching items.
@Composable
fun NumericFilters(items: List<ArsenalItemFull>, open: (ArsenalItemFull) -> Unit) {
    // "ALL" is a sentinel meaning no country restriction. The filter and the reset button compare
    // against this exact string, so the dropdown option must use it too.
    var country by rememberSaveable { mutableStateOf("ALL") }
    // The category sentinel is lowercase "all", unlike the country one. The filter checks each
    // sentinel with its own spelling.
    var category by rememberSaveable { mutableStateOf("all") }
    // Keeps the first country object seen for each code, in item order.
    val countries = items.map { it.country }.distinctBy { it.code }
    // The label falls back to the all-countries text when the saved code is the sentinel or no
    // longer matches any item. The sentinel option is always listed first.
    HudDropdownSelector(Modifier.fillMaxWidth(), countries.firstOrNull { it.code == country }?.nameUk ?: "Усі країни", listOf("ALL" to "Усі країни") + countries.map { it.code to it.nameUk }) { country = it }
    val categories = items.map { it.category }.distinctBy { it.id }
    HudDropdownSelector(Modifier.fillMaxWidth(), categories.firstOrNull { it.id == category }?.nameUk ?: "Усі категорії", listOf("all" to "Усі категорії") + categories.map { it.id to it.nameUk }) { category = it }
    // Index into NumericCatalog.fields. The dropdown below encodes it as a string key and parses
    // it back with toInt.
    var fieldIndex by rememberSaveable { mutableIntStateOf(0) }
    var min by rememberSaveable { mutableStateOf("") }
    var max by rememberSaveable { mutableStateOf("") }
    HudDropdownSelector(
        Modifier.fillMaxWidth(),
        tr(NumericCatalog.fields[fieldIndex]),
        NumericCatalog.fields.mapIndexed { index, field -> index.toString() to tr(field) },
    ) {
        // Changing the field clears both bounds, so a range typed for the previous field is not
        // applied to the new one.
        fieldIndex = it.toInt()
        min = ""
        max = ""
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Input is only capped at 12 characters. Any text is accepted here, and validity is
        // decided by the parsing below.
        OutlinedTextField(min, { min = it.take(12) }, Modifier.weight(1f), label = { Text("Від") }, singleLine = true)
        OutlinedTextField(max, { max = it.take(12) }, Modifier.weight(1f), label = { Text("До") }, singleLine = true)
    }
    // A comma is accepted as the decimal separator, so "2,5" becomes 2.5. "NaN" and "Infinity"
    // parse but fail isFinite, so they become null and then count as invalid because the field is
    // not blank.
    val minNumber = min.replace(',', '.').toDoubleOrNull()?.takeIf(Double::isFinite)
    val maxNumber = max.replace(',', '.').toDoubleOrNull()?.takeIf(Double::isFinite)
    // A non-blank bound that is not a finite number, or min above max, makes the range invalid
    val invalid = (min.isNotBlank() && minNumber == null) || (max.isNotBlank() && maxNumber == null) || (minNumber != null && maxNumber != null && minNumber > maxNumber)
    Notice("Демонстраційні ТТХ. Невідомі значення й неоднозначні діапазони не входять у числовий фільтр.")
    // Blank bounds stay null and reach NumericCatalog.matches as open ends. For example, min "10"
    // with max "" passes 10.0 and null.
    if (invalid) Notice("Перевірте межі діапазону") else {
        // An item must pass the country, category and range checks together. Each sentinel skips
        // its own check.
        val result = items.filter {
            (country == "ALL" || it.item.countryCode == country) && (category == "all" || it.item.categoryId == category) &&
                NumericCatalog.matches(it, fieldIndex, minNumber, maxNumber)
        }
        Notice("${tr("Знайдено")}: ${result.size}")
        // Each row shows the item name and its value for the selected field, or a dash when value
        // returns null.
        result.forEach { Action("${it.item.name} · ${NumericCatalog.value(it, fieldIndex) ?: "—"}") { open(it) } }
    }
    // Reset clears both bounds and both filters but keeps the selected field index.
    Action("Скинути") { min = ""; max = ""; country = "ALL"; category = "all" }
}

/**
 * Converts the typed number between units of one group. The target list offers only the source
 * unit's group, and picking a new source moves the target to another unit of that group.
 */
@Composable fun Converter() {
    var from by rememberSaveable { mutableStateOf("hp") }
    var to by rememberSaveable { mutableStateOf("PS") }
    var input by rememberSaveable { mutableStateOf("1") }

    OutlinedTextField(
        value = input,
        onValueChange = { input = it.take(24) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(tr("Число")) },
    )

    // The symbol serves as both option key and label, so symbols must be unique across Units.all.
    HudDropdownSelector(Modifier.fillMaxWidth(), from, Units.all.map { it.symbol to it.symbol }) { new ->
        from = new
        // Після зміни вихідної одиниці ціль стає першою іншою одиницею тієї ж групи.
        to = Units.all.first { unit ->
            unit.group == Units.all.first { it.symbol == from }.group && unit.symbol != from
        }.symbol
    }

    // The group is looked up from the current source symbol on every composition, and the target
    // options are limited to it.
    val group = Units.all.first { it.symbol == from }.group

    HudDropdownSelector(
        Modifier.fillMaxWidth(),
        to,
        Units.all.filter { it.group == group }.map { it.symbol to it.symbol },
    ) { to = it }

    // A comma counts as a decimal point, so "1,5" gives 1.5. Any exception from Units.convert
    // becomes null through runCatching, and the prompt text is then shown instead of a result.
    val result = input.replace(',', '.').toDoubleOrNull()?.let {
        runCatching { Units.convert(it, from, to) }.getOrNull()
    }?.let { "%.6g".format(Locale.ROOT, it) + " " + to } ?: tr("Введіть число")

    // The result uses %.6g with Locale.ROOT: six significant digits with a dot separator, so 1.0
    // is shown as "1.00000".
    Text(result, color = hudTextPrimary, fontSize = 26.sp)
    Notice("PS — метрична кінська сила; hp — механічна. Це різні одиниці.")
    // Swap in one expression: the old target is read, also sets to to the old source, and the old
    // target is then assigned to from.
    Action("Поміняти місцями", { from = to.also { to = from } })
}

/**
 * Plain state helpers. Each one only reads or assigns value on the holder it is given.
 */
private fun backupToolText(
    state: MutableState<String>
): String = state.value

private fun backupToolBackup(
    state: MutableState<LibraryBackup>
): LibraryBackup = state.value

private fun backupToolFlag(
    state: MutableState<Boolean>
): Boolean = state.value

private fun setBackupToolFlag(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

/**
 * Lists recently opened items in the order the study store returns their ids, with a confirmation
 * dialog before the history is cleared.
 */
@Composable fun RecentTool(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    // Collected as State so that reading it through recentRevision makes this composable recompose
    // when the store's revision changes.
    val revision = vm.study.revision.collectAsState()
    val confirm = remember { mutableStateOf(false) }
    // Recomputed whenever the study revision or the item list changes.
    val recent = remember(recentRevision(revision), items) {
        // Ids with no matching item in the list are dropped, so fewer rows can appear than the
        // store holds. Each id is found by a linear search.
        vm.study.recent().mapNotNull { id -> items.firstOrNull { it.item.id == id } }
    }
    if (recent.isEmpty()) Notice("Історія порожня")
    recent.forEach { entry ->
        Action(entry.item.name) { vm.openDetail(entry) }
    }
    // The clear button is shown only when there is at least one entry.
    if (recent.isNotEmpty()) Action("Очистити історію") {
        setRecentConfirmOpen(confirm, true)
    }
    // The dialog stays shown while the flag is true. Both dismissing and Cancel only reset the
    // flag.
    if (recentConfirmOpen(confirm)) {
        AlertDialog(
            onDismissRequest = { setRecentConfirmOpen(confirm, false) },
            confirmButton = {
                TextButton(onClick = RecentToolClearAction(vm, confirm)) {
                    recentClearConfirmText()
                }
            },
            dismissButton = {
                TextButton(onClick = { setRecentConfirmOpen(confirm, false) }) {
                    recentCancelText()
                }
            },
            title = { recentDialogTitle() }
        )
    }
}

private fun recentConfirmOpen(
    state: MutableState<Boolean>
): Boolean = state.value

internal fun setRecentConfirmOpen(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

@Composable private fun recentClearConfirmText() = Text(tr("Очистити"))
@Composable private fun recentCancelText() = Text(tr("Скасувати"))
@Composable private fun recentDialogTitle() = Text(tr("Очистити історію?"))

/**
 * Passes the epoch day of today's local date, where 1970-01-02 is day 1. The date is read on every
 * composition, so the entry can change after midnight once the screen recomposes.
 */
@Composable fun DailyTool(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    val today = LocalDate.now()
    val entry = StudyStore.daily(items, today.toEpochDay())
    Notice(today.toString())
    // A null entry, such as with an empty catalogue, shows a notice and returns early.
    if (entry == null) {
        Notice("Каталог порожній")
        return
    }
    Text(entry.item.name, color = hudTextPrimary, fontSize = 24.sp)
    Text(entry.item.subType, color = hudTextSecondary)
    Text(entry.item.description, color = hudTextPrimary)
    Action("Відкрити опис") { vm.openDetail(entry) }
}

// Flashcards screen: picks the next due card, lays out its answer options and
// shows the result after an answer.

@Composable
fun Flashcards(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    // Epoch day number used both to pick due cards and as the date passed to answer.
    val today = LocalDate.now().toEpochDay()
    val rev by vm.study.revision.collectAsState()
    var lastShownId by rememberSaveable { mutableIntStateOf(-1) } // щоб не показувати двічі поспіль

    // A card is due when its due day is today or earlier. The sort puts the card just answered
    // last (false sorts before true), then orders by earliest due day, then by id. For example,
    // cards 3 (due 10) and 5 (due 12), with 3 just shown, give the order 5, 3. Keying on
    // lastShownId redoes the sort after every answer.
    val pending = remember(rev, items, lastShownId) {
        items.filter { vm.study.due(it.item.id) <= today }
            .sortedWith(
                compareBy<ArsenalItemFull> { it.item.id == lastShownId }
                    .thenBy { vm.study.due(it.item.id) }
                    .thenBy { it.item.id })
    }
    // An empty queue shows the done notice and leaves the composable.
    val card = pending.firstOrNull() ?: run {
        Notice("На сьогодні все. Поверніться завтра.")
        return
    }

    // Options are cached per card id and item list, so recomposition does not rebuild them for the
    // same card.
    val options = remember(card.item.id, items) { StudyChoices.options(card, items) }
    // Saved per card id, so a new card starts unanswered. A value of -1 means nothing has been
    // chosen.
    var chosen by rememberSaveable(card.item.id) { mutableIntStateOf(-1) }
    // Stays -1 if the card's own key is missing from the options, and then no option is marked as
    // correct.
    val correctIndex = options.indexOfFirst { it.key == StudyChoices.key(card) }

    Notice(tr("Залишилось") + ": ${pending.size}")

    FlatCard(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = hudBgDark)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(card.item.name, color = hudTextPrimary, fontSize = 24.sp)
            Text(tr("Оберіть країну походження та категорію"), color = hudTextSecondary)
        }
    }

    // With fewer than two options no question can be asked, and the card stays due because nothing
    // is recorded.
    if (options.size < 2) { Notice("Недостатньо різних записів для питання"); return }

    options.forEachIndexed { i, opt ->
        val label = "${tr(opt.country)} · ${tr(opt.category)}"
        AnswerOption(label = label, index = i, chosen = chosen, correctIndex = correctIndex) { chosen = i }
    }

    // The result card and the Next button appear only after a choice, and the options lock at that
    // point.
    if (chosen >= 0) {
        FlatCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val ok = chosen == correctIndex
                Text(if (ok) tr("Правильно") else tr("Правильна відповідь"),
                    color = if (ok) hudEmerald else hudDanger)
                Text("${tr(card.country.nameUk)} · ${tr(card.category.nameUk)}", color = hudTextPrimary)
                Text(card.item.subType, color = hudTextSecondary)
            }
        }
        // The answer is recorded when Next is pressed, not when an option is tapped. Setting
        // lastShownId then moves this card to the end of the queue, and chosen is reset to -1.
        FlatButton(modifier = Modifier.fillMaxWidth(), onClick = {
            val ok = chosen == correctIndex
            vm.study.answer(card.item.id, ok, today)
            lastShownId = card.item.id
            chosen = -1
        }) { Text(tr("Далі →")) }
    }
}

// One answer of a flashcard or quiz question. Every option locks once one is chosen; then the
// right one shows green and a wrong choice red.
@Composable
fun AnswerOption(label: String, index: Int, chosen: Int, correctIndex: Int, onClick: () -> Unit) {
    // Before a choice, every option uses the primary colour. After a choice, the correct option is
    // green, the chosen wrong one is red and the rest are dimmed. For example, with chosen 2 and
    // correct 0, option 0 is green, 2 is red, and 1 and 3 are secondary.
    val color = when {
        chosen < 0 -> hudTextPrimary
        index == correctIndex -> hudEmerald
        index == chosen -> hudDanger
        else -> hudTextSecondary
    }
    // Buttons stay enabled only while chosen is below zero, so a second tap cannot change the
    // answer.
    FlatOutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = chosen < 0) {
        Text(label, color = color)
    }
}

@Composable
fun SpeechTool(items: List<ArsenalItemFull>) {
    // The id is nullable, so an empty list starts with null and nothing is selected.
    var selectedId by rememberSaveable { mutableStateOf(items.firstOrNull()?.item?.id) }
    // Fall back to the first item when the saved id is no longer in the list.
    val selected = items.find { it.item.id == selectedId } ?: items.firstOrNull()

    HudDropdownSelector(
        modifier = Modifier.fillMaxWidth(),
        selectedLabel = selected?.item?.name ?: "—",
        options = items.map { it.item.id.toString() to it.item.name },
        onSelect = { selectedId = it.toInt() }
    )

    // With an empty list there is no selection, and the player is not shown.
    if (selected != null) {
        SpeechPlayer(selected.item.description)
    }
}

/**
 * Reads text aloud with TextToSpeech one chunk at a time. Position holds the chunk index to start
 * from, and speaking holds the play state. Both are shared with the buttons and passed to the
 * progress listener.
 */
@Composable
fun SpeechPlayer(text: String) {
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    val engine = remember { mutableStateOf<TextToSpeech?>(null) }
    val ready = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("Завантаження голосу…") }
    val position = remember { mutableIntStateOf(0) }
    val speaking = remember { mutableStateOf(false) }
    val speed = rememberSaveable { SpeedStateFactory() }
    // Split into sentences, drop blank pieces, and keep each utterance at most 1500 characters.
    val chunks = remember(text) {
        // The lookbehind keeps the punctuation on each sentence. For example, "A. B!\nC" splits
        // into "A.", "B!" and "C".
        text.split(Regex("(?<=[.!?])\\s+|\\n+"))
            .filter { it.isNotBlank() }
            .flatMap { it.chunked(1500) }
    }
    // A new engine is created for each context and text. Its init callback arrives later, so voice
    // setup is launched in the scope, and ready stays false until speechVoiceSetup runs. lateinit
    // lets the callback refer to the engine still being constructed.
    DisposableEffect(context, text) {
        ready.value = false
        message.value = "Завантаження голосу…"
        lateinit var tts: TextToSpeech
        tts = TextToSpeech(context) { status ->
            scope.launch {
                speechVoiceSetup(tts, status, ready, message)
            }
        }
        engine.value = tts
        // The listener receives the chunks from this composition. The effect is keyed on text,
        // like chunks, so the two stay consistent.
        tts.setOnUtteranceProgressListener(SpeechProgressListener(scope, position, speaking, chunks, message))
        // The engine is stopped and shut down when the text or context changes, or when the player
        // leaves composition.
        onDispose {
            tts.stop()
            tts.shutdown()
        }
    }
    // On a text change, playback state is reset so the new text starts from its first chunk.
    LaunchedEffect(text) {
        engine.value?.stop()
        speaking.value = false
        position.value = 0
    }
    Notice("Озвучення українського оригіналу. Пауза повертає до початку поточного речення.")
    Notice(message.value)
    // Two decimals, for example "1.25×".
    Text("${String.format(Locale.ROOT, "%.2f", speed.value)}×", color = hudTextPrimary)
    // steps = 2 gives four positions: 0.75, 1.0, 1.25 and 1.5. The slider is disabled while
    // speaking because the rate is only applied when playback starts.
    Slider(
        value = speed.value,
        onValueChange = remember(speed) { { value: Float ->
            speed.value = value
        } },
        enabled = !speaking.value,
        valueRange = 0.75f..1.5f,
        steps = 2
    )
    FlatButton(
        onClick = {
            if (speaking.value) {
                // Pause stops the engine and leaves position unchanged here, so the next play
                // starts again from the stored chunk.
                engine.value?.stop()
                speaking.value = false
            } else {
                // After the last chunk, playback starts over from the first.
                if (position.value >= chunks.size) position.value = 0
                engine.value?.setSpeechRate(speed.value)
                // The first utterance flushes the engine queue and the rest are appended. Each
                // utterance id is its chunk index, so position 2 of 5 queues ids "2", "3" and "4".
                for (i in position.value until chunks.size) {
                    engine.value?.speak(
                        chunks[i],
                        if (i == position.value) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD,
                        null,
                        i.toString()
                    )
                }
                // Counts as speaking only if at least one chunk was queued.
                speaking.value = chunks.isNotEmpty()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = ready.value && chunks.isNotEmpty()
    ) { Text(tr(if (speaking.value) "Пауза" else "Слухати")) }
    // Stops playback and rewinds to the first chunk.
    Action("Спочатку") { engine.value?.stop(); speaking.value = false; position.value = 0 }
}

/* ───────────────────────── Screens ───────────────────────── */

@Composable
fun CompareFour(items: List<ArsenalItemFull>, open: (ArsenalItemFull) -> Unit) {
    // Defaults to the first item's category, or "aviation" when the list is empty.
    val active = rememberSaveable { mutableStateOf(items.firstOrNull()?.item?.categoryId ?: "aviation") }
    val original = rememberSaveable { mutableStateOf(false) }
    val selected = rememberSaveable { mutableStateOf(listOf<Int>()) }
    val differentOnly = rememberSaveable { mutableStateOf(false) }

    val filtered = items.filter { it.item.categoryId == active.value }
    // Only selected ids in the current category are compared, in selection order, and at most
    // four.
    val compared = selected.value.mapNotNull { id -> filtered.firstOrNull { it.item.id == id } }.take(4)

    HudDropdownSelector(
        modifier = Modifier.fillMaxWidth(),
        selectedLabel = items.firstOrNull { it.item.categoryId == active.value }?.category?.nameUk ?: "—",
        options = items.distinctBy { it.item.categoryId }.map { it.item.categoryId to it.category.nameUk },
    ) {
        // Switching category clears the selection, because ids from the old category would not
        // match the new filtered list.
        active.value = it
        selected.value = emptyList()
    }

    Notice("Оберіть від двох до чотирьох моделей")
    filtered.forEach { model ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Checking adds the id with distinct and take(4). Unchecked boxes are disabled once
            // four are chosen, so the limit of four is enforced in both places.
            Checkbox(
                checked = selected.value.contains(model.item.id),
                onCheckedChange = {
                    selected.value =
                        if (it) (selected.value + model.item.id).distinct()
                            .take(4) else selected.value - model.item.id
                },
                enabled = selected.value.contains(model.item.id) || selected.value.size < 4,
            )
            Text(model.item.name, color = hudTextPrimary)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Switch(checked = differentOnly.value, onCheckedChange = { differentOnly.value = it })
        Text(
            tr("Лише відмінності"),
            modifier = Modifier.padding(start = 8.dp),
            color = hudTextPrimary
        )
    }
    Notice("Відмінність записів не означає перевагу моделі.")
    // Toggles between the raw spec text and the normalized values in the table.
    TextButton(onClick = { original.value = !original.value }) {
        Text(tr(if (original.value) "Показати спільні одиниці" else "Показати вихідні одиниці"))
    }
    // The table appears only with at least two models. With one model nothing can be compared.
    if (compared.size >= 2) {
        // Row names are trimmed spec keys merged case-insensitively, keeping the first spelling.
        // For example, "Range" and " range" give a single "Range" row.
        val names = compared.flatMap { it.specs }.map { it.keyName.trim() }
            .distinctBy { it.lowercase() }
        Column(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Header buttons are 170 dp wide, the same as the value cells, so the columns line
                // up while scrolling horizontally.
                compared.forEach { model ->
                    FlatOutlinedButton(
                        onClick = { open(model) },
                        modifier = Modifier
                            .width(170.dp)
                            .heightIn(min = 72.dp),
                    ) {
                        Text(model.item.name)
                    }
                }
            }
            names.forEach { name ->
                val raw = compared.map { model ->
                    model.specs.firstOrNull {
                        // Values are matched case-insensitively on the trimmed key. A model
                        // without the spec shows a dash.
                        it.keyName.trim().equals(
                            name,
                            ignoreCase = true
                        )
                    }?.valueText ?: "—"
                }
                val shared = raw.map(::normalizedMeasurement)
                // Difference is judged on the normalized strings, whichever view is shown, so the
                // raw view highlights the same rows.
                val differs = shared.distinct().size > 1
                if (!differentOnly.value || differs) {
                    Text(name, color = hudTextSecondary)
                    // IntrinsicSize.Min together with fillMaxHeight in the cells gives every cell
                    // in a row the height of the tallest one.
                    Row(
                        modifier = Modifier.height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Normalized values unless the original units were requested
                        (if (!original.value) shared else raw).forEach {
                            Text(
                                it,
                                modifier = Modifier
                                    .width(170.dp)
                                    .fillMaxHeight()
                                    .background(
                                        if (differs) hudSurfaceElevated else hudSurface,
                                        RoundedCornerShape(10.dp)
                                    )
                                    .padding(12.dp),
                                color = hudTextPrimary,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Country atlas: draws the world outline, marks the catalogue's countries, lets a tap or the
// dropdown select one and lists the items of the selected country.
@Composable
fun CountryAtlas(items: List<ArsenalItemFull>, open: (ArsenalItemFull) -> Unit) {
    val context = LocalContext.current
    // Outline polygons as lists of (longitude, latitude); empty if the asset can't be read or parsed.
    val outline = remember {
        // The asset is a JSON array of rings, each an array of [longitude, latitude] pairs. Any
        // read or parse error yields an empty list, and then only the markers are drawn.
        runCatching {
            val text = context.assets.open("world-outline.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
            val array = org.json.JSONArray(text)
            (0 until array.length()).map { ringIndex ->
                val ring = array.getJSONArray(ringIndex)
                (0 until ring.length()).map { pointIndex ->
                    val point = ring.getJSONArray(pointIndex)
                    point.getDouble(0).toFloat() to point.getDouble(1).toFloat()
                }
            }
        }.getOrDefault(emptyList())
    }
    // Marker position (longitude, latitude) per country code.
    val points = mapOf(
        "UA" to (32f to 49f), "PL" to (19f to 52f), "DE" to (10f to 51f), "CZ" to (15f to 50f),
        "AT" to (14f to 47f), "CH" to (8f to 47f), "FR" to (2f to 46f), "IT" to (12f to 43f), "ES" to (-4f to 40f),
        "GB" to (-2f to 54f), "SE" to (15f to 62f), "FI" to (26f to 64f), "NO" to (9f to 62f),
        "EE" to (25f to 59f), "US" to (-100f to 38f), "IL" to (35f to 31f), "TR" to (35f to 39f),
        "KR" to (128f to 36f), "CN" to (104f to 35f), "JP" to (138f to 37f), "AU" to (134f to -25f),
        "BR" to (-52f to -14f), "RU" to (100f to 60f), "BE" to (4f to 51f),
    )
    // Starts at "UA" even when no item has that code. In that case the selector shows a dash and
    // the list below is empty.
    var country by rememberSaveable { mutableStateOf("UA") }
    val countries = items.map { it.country }.distinctBy { it.code }
    Notice("Країна в каталозі — походження моделі або модифікації. Це не перелік країн-операторів і не карта розташування техніки.")
    Canvas(
        Modifier.fillMaxWidth().height(210.dp).background(hudSurface, RoundedCornerShape(14.dp))
            .pointerInput(countries) {
                // Selects the country whose marker lies closest to the tap.
                detectTapGestures { tap ->
                    val lon = tap.x / size.width * 360f - 180f
                    // Inverts the projection, so a tap at the canvas centre gives longitude 0 and
                    // latitude 0.
                    val lat = 90f - tap.y / size.height * 180f
                    // Countries without a marker score Float.MAX_VALUE, so they are picked only
                    // when no listed country has a marker. That case is then stopped by the marker
                    // check below.
                    val nearest = countries.minByOrNull { entry ->
                        val point = points[entry.code] ?: return@minByOrNull Float.MAX_VALUE
                        // Wraps the longitude gap across the antimeridian. For example, a marker
                        // at 138 with a tap at -170 gives 308, which becomes -52. Distance is
                        // measured in squared degrees.
                        val dx = (point.first - lon).let { delta -> if (delta > 180f) delta - 360f else if (delta < -180f) delta + 360f else delta }
                        dx * dx + (point.second - lat) * (point.second - lat)
                    }
                    val range = countries.mapNotNull { entry ->
                        points[entry.code]?.first
                    }.let { values -> (values.maxOrNull() ?: 0f) - (values.minOrNull() ?: 0f) }
                    // The threshold is at least 900, that is 30 degrees. It grows with the spread
                    // of marker longitudes: markers from -100 to 138 give 238² × 100 = 5,664,400,
                    // larger than any distance on the map, so in that case every tap selects the
                    // nearest country.
                    val maxDistance = maxOf(900f, range * range * 100f)
                    nearest?.let { entry ->
                        val point = points[entry.code] ?: return@let
                        // Recomputes the same wrapped squared distance for the winning country to
                        // check it against the threshold.
                        val distance = (point.first - lon).let { delta -> if (delta > 180f) delta - 360f else if (delta < -180f) delta + 360f else delta }.let { it * it } +
                            (point.second - lat) * (point.second - lat)
                        if (distance <= maxDistance) country = entry.code
                    }
                }
            },
    ) {
        // Equirectangular projection of longitude/latitude onto the canvas.
        fun xy(lon: Float, lat: Float) = Offset((lon + 180f) / 360f * size.width, (90f - lat) / 180f * size.height)
        // Each ring becomes a closed path, filled with the border colour.
        outline.forEach { ring ->
            val path = Path()
            ring.forEachIndexed { index, point -> val p = xy(point.first, point.second); if (index == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            path.close()
            drawPath(path, hudBorder)
        }
        countries.forEach { entity ->
            val pos = points[entity.code] ?: return@forEach
            // The selected country gets a 7 dp cyan dot, and the others a 4 dp secondary dot.
            drawCircle(if (entity.code == country) hudCyanGlow else hudTextSecondary, if (entity.code == country) 7.dp.toPx() else 4.dp.toPx(), xy(pos.first, pos.second))
        }
    }
    val selected = countries.firstOrNull { it.code == country }?.nameUk ?: "—"
    val selectorOptions = countries.map { it.code to it.nameUk }
    val selectCountry = { code: String -> country = code }
    // The dropdown writes the same state as a map tap, so both ways of choosing stay in sync.
    HudDropdownSelector(Modifier.fillMaxWidth(), selected, selectorOptions, selectCountry)
    // Lists the items whose own country code equals the selection.
    items.filter { it.item.countryCode == country }.forEach { Action(it.item.name) { open(it) } }
    Notice("Контури: Natural Earth · public domain. Узагальнена навчальна карта.")
}

// Small state-setter and state-reader helpers used by the study screen composables.

private fun atlasCountry(state: MutableState<String>): String { return state.value }
private fun setNumericCountry(state: MutableState<String>, value: String) { state.value = value }
private fun setNumericCategory(state: MutableState<String>, value: String) { state.value = value }
private fun setNumericFieldIndex(state: MutableIntState, value: Int) { state.intValue = value }
private fun setNumericMin(state: MutableState<String>, value: String) { state.value = value }
private fun setNumericMax(state: MutableState<String>, value: String) { state.value = value }
private fun setConverterFrom(state: MutableState<String>, value: String) { state.value = value }
private fun setConverterTo(state: MutableState<String>, value: String) { state.value = value }
private fun setConverterInput(state: MutableState<String>, value: String) { state.value = value }
fun setBackupMessage(state: MutableState<String>, value: String) { state.value = value }
fun setBackupPreview(state: MutableState<LibraryBackup>, backup: LibraryBackup) { state.value = backup }
/**
 * Reading value here records a read of the revision state during RecentTool's composition, so it
 * recomposes on each change, and the read value keys its remember block.
 */
private fun recentRevision(state: State<Int>): Int { return state.value }
private fun flashcardsRevision(state: State<Int>): Int { return state.value }
private fun setLastShownId(state: MutableIntState, value: Int) { state.intValue = value }
private fun setChosenOption(state: MutableIntState, value: Int) { state.intValue = value }
private fun setSelectedSpeechId(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setSpeechEngine(state: MutableState<TextToSpeech?>, speech: TextToSpeech) { state.value = speech }
fun setSpeechMessage(state: MutableState<String>, value: String) { state.value = value }
fun setSpeechPosition(state: MutableIntState, value: Int) { state.intValue = value }
private fun setSpeechSpeed(state: MutableFloatState, value: Float) { state.floatValue = value }
private fun setCompareCategory(state: MutableState<String>, value: String) { state.value = value }
private fun setCompareSelection(state: MutableState<List<Int>>, list: List<Int>) { state.value = list }
/**
 * Public writer for a String state, with the same one-line assignment as the private setters
 * above.
 */
fun setAtlasCountry(state: MutableState<String>, value: String) { state.value = value }
