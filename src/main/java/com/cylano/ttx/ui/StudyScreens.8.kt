package com.cylano.ttx.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.normalizedMeasurement
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudSurfaceElevated
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

/* ───────────────────────── Screens ───────────────────────── */

@Composable
fun CompareFour(items: List<ArsenalItemFull>, open: (ArsenalItemFull) -> Unit) {
    // The category falls back to "aviation" when the list is empty.
    val active = rememberSaveable { mutableStateOf(items.firstOrNull()?.item?.categoryId ?: "aviation") }
    val original = rememberSaveable { mutableStateOf(false) }
    val selected = rememberSaveable { mutableStateOf(listOf<Int>()) }
    val differentOnly = rememberSaveable { mutableStateOf(false) }

    val filtered = items.filter { it.item.categoryId == active.value }
    // Keeps the order in which models were ticked, drops ids outside the active category and shows
    // at most four columns.
    val compared = selected.value.mapNotNull { id -> filtered.firstOrNull { it.item.id == id } }.take(4)

    HudDropdownSelector(
        modifier = Modifier.fillMaxWidth(),
        selectedLabel = items.firstOrNull { it.item.categoryId == active.value }?.category?.nameUk ?: "—",
        options = items.distinctBy { it.item.categoryId }.map { it.item.categoryId to it.category.nameUk },
    ) {
        active.value = it
        // Clears the selection on a category switch, because ids from the old category would be
        // filtered out of the table but still count toward the limit of four.
        selected.value = emptyList()
    }

    Notice("Оберіть від двох до чотирьох моделей")
    filtered.forEach { model ->
        Row(verticalAlignment = Alignment.CenterVertically) {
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
    TextButton(onClick = { original.value = !original.value }) {
        // The label names the view the button switches to, not the current one.
        Text(tr(if (original.value) "Показати спільні одиниці" else "Показати вихідні одиниці"))
    }
    if (compared.size >= 2) {
        // Takes the union of spec names across the compared models, trimmed and deduplicated
        // case-insensitively. The first spelling found wins and sets the row order.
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
                        // Matches the same way the names were deduplicated. A model without this
                        // spec shows "—".
                        it.keyName.trim().equals(
                            name,
                            ignoreCase = true
                        )
                    }?.valueText ?: "—"
                }
                val shared = raw.map(::normalizedMeasurement)
                // Differences are judged on the normalized values, so the highlight and the filter
                // stay the same whichever units are displayed.
                val differs = shared.distinct().size > 1
                if (!differentOnly.value || differs) {
                    Text(name, color = hudTextSecondary)
                    // With the intrinsic minimum height and fillMaxHeight, every cell in a row is
                    // as tall as the tallest one.
                    Row(
                        modifier = Modifier.height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Normalized values unless the original units were requested
                        (if (!original.value) shared else raw).forEach {
                            // Matches the header button width so that values line up under their
                            // model.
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
