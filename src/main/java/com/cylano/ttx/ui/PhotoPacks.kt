/*
 * Lists photo categories whose pictures are not bundled with the app, and lets the user download
 * or delete those photos one category at a time. Entries from PhotoLibrary are grouped by
 * category, and each card shows how many photos are present and the total size. The download
 * button starts a coroutine that fetches entries one by one on the IO dispatcher. The busy and
 * status states are shared by every card, so while busy is set all download and delete buttons are
 * disabled and the cancel control appears.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.PhotoLibrary
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PhotoPacksTool(vm: ArsenalViewModel) {
    val context = LocalContext.current
    val library = remember { PhotoLibrary(context) }
    // Read here so that a change in revision recomposes the tool and acts as the remember key for
    // the per-category counts below.
    val revision by PhotoLibrary.revision.collectAsState()
    val state by vm.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    // Keeps the most recently launched download job so the cancel button can reach it.
    var downloadJob by remember { mutableStateOf<Job?>(null) }
    var busy by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    Text(tr("Фото за категоріями"), color = hudTextPrimary)
    Text(
        tr("Описи й характеристики вже в додатку. Завантажуйте лише потрібні фото; їх можна видалити без втрати обраного й нотаток."),
        color = hudTextSecondary,
        fontSize = 13.sp
    )
    // The all() call returns true for an empty entry list, so an empty library also shows this
    // message.
    if (library.entries.all { it.has("asset") }) {
        Text(tr("Усі фото вже в додатку та доступні офлайн."), color = hudEmerald)
    }
    // Entries that carry an "asset" need no download, so only the remaining entries are grouped;
    // groupBy keeps categories in first-seen order.
    val pendingByCategory = library.entries.filterNot { it.has("asset") }.groupBy { it.getString("category") }
    for ((categoryId, itemList) in pendingByCategory) {
            // Cached count of entries already available, recomputed only when revision or
            // categoryId changes.
            val downloadedCount = remember(revision, categoryId) { itemList.count(library::available) }
            // Sums all entries in the category, present or not; for example, 1_500_000 + 700_000
            // bytes gives 2.2 MB after "%.1f" formatting, and Locale.ROOT keeps the dot as the
            // decimal separator.
            val totalBytes = itemList.sumOf { it.getLong("bytes") }
        FlatCard(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = hudBgDark)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Falls back to the raw category id when no category in the view-model state
                // matches it.
                Text(tr(state.categories.firstOrNull { it.id == categoryId }?.nameUk ?: categoryId), color = hudTextPrimary)
                Text(
                    "$downloadedCount / ${itemList.size} · ${String.format(Locale.ROOT, "%.1f", totalBytes / 1_000_000.0)} MB",
                    color = hudTextSecondary
                )
                FlatOutlinedButton(
                    onClick = {
                        downloadJob = scope.launch {
                            busy = true
                            try {
                                // Downloads run in list order and update the status before each
                                // entry.
                                itemList.forEachIndexed { index, entry ->
                                    status = "${index + 1} / ${itemList.size} · ${entry.getString("name")}"
                                    withContext(Dispatchers.IO) { library.download(entry) }
                                }
                                status = "Фото збережено офлайн"
                            } catch (cancelled: CancellationException) {
                                status = "Завантаження зупинено. Готові фото збережено."
                                throw cancelled
                            } catch (e: Exception) {
                                status = "Не вдалося завантажити. Готові фото збережено; можна повторити."
                            } finally {
                                busy = false
                            }
                        }
                    },
                    enabled = !busy && downloadedCount < itemList.size,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(tr("Завантажити фото")) }
                // Deletion is offered only when at least one photo in this category is present,
                // and it removes photos by category id.
                if (downloadedCount > 0) {
                    TextButton(onClick = { library.remove(categoryId) }, enabled = !busy) { Text(tr("Видалити лише фото")) }
                }
            }
        }
    }
    if (busy) {
        LinearProgressIndicator(Modifier.fillMaxWidth())
        // Cancels whichever job was stored last; the catch block above then reports that the
        // download stopped.
        TextButton(onClick = { downloadJob?.cancel() }) { Text(tr("Скасувати")) }
    }
    if (status.isNotBlank()) Text(tr(status), color = hudTextSecondary)
}
