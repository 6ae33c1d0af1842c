/*
 * Builds Jetpack Compose sections for an equipment detail screen from ArsenalViewModel state and
 * from JSON files bundled in assets. DataReview chooses a verification label from a built-in
 * reference or a matching pack item. ModelFamily expands the family list from the item's passport
 * and links members to cards already loaded in the UI state. EquipmentHistory reads production and
 * incident records from two asset files and passes each record to HistorySources for its
 * collapsible source links. Each expand flag is remembered per item id or per record text, so
 * switching items starts them collapsed.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.EquipmentProfiles
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun DataReview(vm: ArsenalViewModel, item: ArsenalItemFull) {
    val packs by vm.packs.state.collectAsState()
    val builtin = vm.builtin.reference(item.item.id)
    // The built-in reference wins; packs are searched only when it is null, in pack order, and the
    // first item with the same id is used.
    val research = builtin ?: packs.flatMap { it.items }.find { it.full.item.id == item.item.id }
    val profile = EquipmentProfiles.forItem(item.item)
    // The label text and its colour both depend on whether research was found, and the check date
    // is appended only in that case.
    Text(
        tr(if (research == null) "Характеристики демобази • потребують перевірки" else "Характеристики звірено з указаними джерелами") +
            (if (research == null) "" else " · ${research.checkedOn}"),
        color = if (research == null) hudTextSecondary else hudEmerald,
        fontSize = 12.sp,
    )
    // This profile date appears only when no research was found, so at most one of the two check
    // dates is shown.
    if (research == null && profile != null) {
        Text(tr("Опис перевірено") + " · ${profile.checkedOn}", color = hudTextSecondary, fontSize = 12.sp)
    }
    Text(
        tr("Приблизні значення та умови комплектації збережено в рядках. Дата перевірки не означає дату виробництва."),
        color = hudTextSecondary,
        fontSize = 12.sp,
    )
}

@Composable
fun ModelFamily(vm: ArsenalViewModel, item: ArsenalItemFull) {
    // Nothing is drawn when the item has no passport or the passport has no family object.
    val passport = vm.passports.forItem(item.item.id) ?: return
    val family = passport.optJSONObject("family") ?: return
    val allItems = vm.uiState.collectAsState().value.allItems
    // Keyed by item id, so the list is closed again when a different item is shown.
    var open by remember(item.item.id) { mutableStateOf(false) }
    // The family object must contain a members array; getJSONArray throws when it is missing.
    val members = family.getJSONArray("members")

    TextButton(onClick = { open = !open }, modifier = Modifier.fillMaxWidth()) {
        Text(tr("Модифікації родини") + " · " + family.getString("title") + if (open) " −" else " +")
    }
    if (open) {
        // Notes are gathered in member order and handed over as one list; each card below then
        // asks translation.text for its own note.
        val translation = rememberCardTranslation(List(members.length()) { members.getJSONObject(it).getString("note") })
        translation.controls()
        for (index in 0 until members.length()) {
            val member = members.getJSONObject(index)
            // A member without itemId gets -1, so it links only if some loaded item has id -1.
            val linkedItem = allItems.find { it.item.id == member.optInt("itemId", -1) }
            FlatCard(Modifier.fillMaxWidth(), CardDefaults.cardColors(containerColor = hudBgDark)) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(member.getString("name"), color = hudTextPrimary)
                    Text(translation.text(member.getString("note")), color = hudTextSecondary, fontSize = 13.sp)
                    // A member that points to the current item shows neither the button nor the
                    // notice, and only an unmatched member gets the notice.
                    if (linkedItem != null && linkedItem.item.id != item.item.id) {
                        TextButton(onClick = { vm.openDetail(linkedItem) }) { Text(tr("Відкрити картку")) }
                    } else if (linkedItem == null) {
                        Text(tr("Довідка про версію • окремої картки ще немає"), color = hudTextSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
fun EquipmentHistory(item: ArsenalItemFull) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // The asset is read and parsed once per item id rather than on every recomposition. Every
    // record needs an integer itemId, or getInt throws.
    val incidents = remember(item.item.id) {
        val array = JSONArray(context.assets.open("equipment-incidents.json").bufferedReader().use { it.readText() })
        List(array.length()) { array.getJSONObject(it) }.filter { it.getInt("itemId") == item.item.id }
    }
    val production = remember(item.item.id) {
        val array = JSONArray(context.assets.open("equipment-production.json").bufferedReader().use { it.readText() })
        // Only the first production record for the item is kept.
        List(array.length()) { array.getJSONObject(it) }.find { it.getInt("itemId") == item.item.id }
    }
    production?.let {
        FlatCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(tr("Роки та статус виробництва"), color = hudTextPrimary, fontSize = 18.sp)
                Text(it.getString("statusLabel"), color = hudEmerald)
                Text(it.getString("period"), color = hudTextPrimary)
                val milestones = it.getJSONArray("milestones")
                for (milestoneIndex in 0 until milestones.length()) {
                    val milestone = milestones.getJSONObject(milestoneIndex)
                    Text("${milestone.getString("label")}: ${milestone.getString("value")}", color = hudTextSecondary, fontSize = 14.sp)
                }
                Text(it.getString("note"), color = hudTextSecondary, fontSize = 13.sp)
                HistorySources(it, uriHandler)
            }
        }
    }

    // The production card is drawn before this return, so it still shows when the item has no
    // incidents.
    if (incidents.isEmpty()) return
    Text(tr("Історія інцидентів"), color = hudTextPrimary, fontSize = 18.sp)
    Text(
        tr("Вибрані підтверджені події. Це не повний перелік втрат і не оцінка надійності моделі."),
        color = hudTextSecondary,
        fontSize = 12.sp,
    )
    for (incident in incidents) {
        // Keying by incident id ties each card's remembered state, such as the sources flag, to
        // that incident rather than to its position.
        key(incident.getString("id")) {
            FlatCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Reorders a dash-separated date; "2022-03-05" splits into 2022, 03, 05, which
                    // reverse and join as "05.03.2022".
                    val date = incident.getString("date").split("-").reversed().joinToString(".")
                    Text("$date · ${incident.getString("kind")}", color = hudEmerald)
                    Text(incident.getString("title"), color = hudTextPrimary, fontSize = 17.sp)
                    Text("${incident.getString("place")} · ${incident.getString("variant")}", color = hudTextSecondary, fontSize = 13.sp)
                    Text(incident.getString("summary"), color = hudTextPrimary, fontSize = 14.sp, lineHeight = 22.sp)
                    Text(incident.getString("outcome"), color = hudTextPrimary, fontSize = 14.sp)
                    Text(incident.getString("status"), color = hudEmerald, fontSize = 13.sp)
                    HistorySources(incident, uriHandler)
                }
            }
        }
    }
}

@Composable
private fun HistorySources(record: JSONObject, handler: androidx.compose.ui.platform.UriHandler) {
    // Keyed on the record's full JSON text, so each record keeps its own flag and it resets if the
    // record content changes.
    var expanded by remember(record.toString()) { mutableStateOf(false) }
    TextButton(onClick = { expanded = !expanded }) {
        Text(tr("Джерела та дата перевірки") + if (expanded) " −" else " +")
    }
    if (expanded) {
        Text(record.getString("checkedOn"), color = hudTextSecondary, fontSize = 12.sp)
        val sources = record.getJSONArray("sources")
        for (index in 0 until sources.length()) {
            val raw = sources.getString(index)
            // runCatching discards any exception from openUri, such as when no app can open the
            // address, so the tap then does nothing.
            TextButton(onClick = { runCatching { handler.openUri(raw) } }) {
                // Sources are numbered from 1. A string without a scheme has no host, and the
                // label then shows "null".
                Text("${tr("Джерело")} ${index + 1} · ${android.net.Uri.parse(raw).host}")
            }
        }
    }
}
