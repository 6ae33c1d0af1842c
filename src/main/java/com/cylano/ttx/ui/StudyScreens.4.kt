package com.cylano.ttx.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.LibraryBackup
import com.cylano.ttx.data.StudyStore
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import java.time.LocalDate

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

@Composable fun RecentTool(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    // Collecting the revision as state recomposes this tool when study data changes.
    val stats = vm.study.revision.collectAsState()
    val confirm = remember { mutableStateOf(false) }
    // Recomputed whenever the study revision or the item list changes.
    val recent = remember(recentCount(stats), items) {
        // mapNotNull drops stored ids with no matching item, so deleted items vanish from the list
        // while the store's order is kept.
        vm.study.recent().mapNotNull { id -> items.firstOrNull { it.item.id == id } }
    }
    if (recent.isEmpty()) Notice("Історія порожня")
    recent.forEach { entry ->
        Action(entry.item.name) { vm.openDetail(entry) }
    }
    // Clearing is offered only when there is history to clear.
    if (recent.isNotEmpty()) Action("Очистити історію") {
        setRecentConfirmOpen(confirm, true)
    }
    // The dialog exists only while the flag is true, and both dismissal paths set it back to
    // false.
    if (recentConfirmOpen(confirm)) {
        AlertDialog(
            onDismissRequest = { setRecentConfirmOpen(confirm, false) },
            confirmButton = {
                TextButton(onClick = { clearRecentHistory(vm, confirm) }) {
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

private fun setRecentConfirmOpen(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

@Composable fun DailyTool(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    // This is read on every composition and uses the device's default time zone.
    val today = LocalDate.now()
    // The epoch day is the only key, so the entry stays the same all local day.
    val entry = StudyStore.daily(items, today.toEpochDay())
    Notice(today.toString())
    // The early return keeps the item fields below from being read on a null entry.
    if (entry == null) {
        Notice("Каталог порожній")
        return
    }
    Text(entry.item.name, color = hudTextPrimary, fontSize = 24.sp)
    Text(entry.item.subType, color = hudTextSecondary)
    Text(entry.item.description, color = hudTextPrimary)
    Action("Відкрити опис") { vm.openDetail(entry) }
}
