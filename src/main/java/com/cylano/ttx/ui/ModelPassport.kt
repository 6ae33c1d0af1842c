/*
 * Renders an item's passport, stored as JSON, as a series of titled cards followed by a
 * collapsible list of source links. ModelPassport fetches the passport from the view model and
 * builds (title, lines) sections once per item id. It passes every title and line to the card
 * translation helper, then draws one card per section. Sources come from the top-level object and
 * from the entries of four arrays, with duplicates removed, and sit behind a toggle.
 */
package com.cylano.ttx.ui

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudTextPrimary
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lists the array's objects in index order; getJSONObject throws if an element is not an object.
 */
private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)

/**
 * Gives empty text for a JSON null or a missing key, so the blank checks below treat both as
 * absent.
 */
private fun JSONObject.text(key: String) = if (isNull(key)) "" else optString(key)

/**
 * Appends each string of the optional "sources" array; without that array nothing is added, and
 * duplicates are removed later by the caller.
 */
private fun JSONObject.addSources(sources: MutableList<String>) = optJSONArray("sources")?.let { array ->
    for (i in 0 until array.length()) sources += array.getString(i)
}

@Composable
fun ModelPassport(vm: ArsenalViewModel, item: ArsenalItemFull) {
    // Nothing is drawn when the item has no passport.
    val passport = vm.passports.forItem(item.item.id) ?: return
    // Keyed on the item id, so sections are built once per item, not on every recomposition.
    val sections = remember(item.item.id) {
        buildList {
            val maker = passport.text("manufacturer").takeIf { it.isNotBlank() }
            val designer = passport.text("developer").takeIf { it.isNotBlank() }
            // The section appears if either name is non-blank; with only developer "X" it holds
            // the single line "Розробник: X".
            if (maker != null || designer != null) {
                val lines = listOfNotNull(designer?.let { "Розробник: $it" }, maker?.let { "Виробник: $it" })
                add("Розроблення та виробництво" to lines)
            }

            // Unlike text(), getJSONArray throws when the key is missing, so this array and the
            // other three must be present.
            val production = passport.getJSONArray("productionCount").objects()
            if (production.isNotEmpty()) {
                // Each entry adds two lines, "label: value" and then asOf, and one fixed caveat
                // closes the list; two entries give five lines.
                val lines = production.flatMap {
                    listOf("${it.getString("label")}: ${it.getString("value")}", it.getString("asOf"))
                } + "Кількість виготовлених не означає кількість машин, які досі експлуатуються."
                add("Скільки виготовлено" to lines)
            }

            val history = passport.text("creationHistory")
            if (history.isNotBlank()) add("Історія створення" to listOf(passport.getString("creationHistory")))

            val operators = passport.getJSONArray("operators").objects()
            if (operators.isNotEmpty()) add("Країни-користувачі" to operators.map {
                "${it.getString("name")} · ${it.getString("note")}"
            })

            val weapons = passport.getJSONArray("armaments").objects()
            if (weapons.isNotEmpty()) add("Сумісне озброєння" to weapons.flatMap {
                // Each armament adds three lines: name with kind, range, and note.
                listOf("${it.getString("name")} · ${it.getString("kind")}", it.getString("range"), it.getString("note"))
            })

            val training = passport.getJSONArray("training").objects()
            if (training.isNotEmpty()) add("Підготовка персоналу" to training.flatMap {
                listOf(it.getString("role"), it.getString("duration"), it.getString("context"))
            })
        }
    }
    // Returning here also hides the sources button when no section has content.
    if (sections.isEmpty()) return
    // Titles and lines are flattened into one list so the helper covers every string shown in the
    // cards.
    val translated = rememberCardTranslation(sections.flatMap { listOf(it.first) + it.second })
    translated.controls()
    sections.forEach { (title, lines) ->
        FlatCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(tr(title), color = hudEmerald, fontSize = 18.sp)
                lines.forEach { Text(translated.text(it), color = hudTextPrimary, fontSize = 14.sp, lineHeight = 22.sp) }
            }
        }
    }
    // Sources from the top-level object come first, then those from each array entry; distinct
    // keeps first occurrences, so the numbering follows this order.
    val sources = remember(item.item.id) {
        buildList {
            passport.addSources(this)
            listOf("productionCount", "operators", "armaments", "training").forEach { key ->
                passport.getJSONArray(key).objects().forEach { it.addSources(this) }
            }
        }.distinct()
    }
    // The list starts collapsed and collapses again when the item id changes.
    var expanded by remember(item.item.id) { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current
    if (sources.isNotEmpty()) {
        TextButton({ expanded = !expanded }) { Text(tr("Джерела паспорта") + if (expanded) " −" else " +") }
        if (expanded) sources.forEachIndexed { i, url ->
            TextButton({ runCatching { uriHandler.openUri(url) } }) {
                // The label shows a 1-based index and the URL's host.
                Text("${tr("Джерело")} ${i + 1} · ${Uri.parse(url).host}")
            }
        }
    }
}
