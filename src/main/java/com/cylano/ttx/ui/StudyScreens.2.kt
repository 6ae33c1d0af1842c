package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.NumericCatalog

// Numeric filters: keeps the selected country, category, field and range,
// builds the dropdowns and the range fields, and lists the matching items.
@Composable
fun NumericFilters(items: List<ArsenalItemFull>, open: (ArsenalItemFull) -> Unit) {
    // The "ALL" and "all" sentinels differ in case and must match the checks in the filter below.
    var country by rememberSaveable { mutableStateOf("ALL") }
    var category by rememberSaveable { mutableStateOf("all") }
    val countries = items.map { it.country }.distinctBy { it.code }
    // If the saved code is missing from the current items, the label falls back to "Усі країни".
    HudDropdownSelector(Modifier.fillMaxWidth(), countries.firstOrNull { it.code == country }?.nameUk ?: "Усі країни", listOf("ALL" to "Усі країни") + countries.map { it.code to it.nameUk }) { country = it }
    val categories = items.map { it.category }.distinctBy { it.id }
    HudDropdownSelector(Modifier.fillMaxWidth(), categories.firstOrNull { it.id == category }?.nameUk ?: "Усі категорії", listOf("all" to "Усі категорії") + categories.map { it.id to it.nameUk }) { category = it }
    var fieldIndex by rememberSaveable { mutableIntStateOf(0) }
    var min by rememberSaveable { mutableStateOf("") }
    var max by rememberSaveable { mutableStateOf("") }
    HudDropdownSelector(
        Modifier.fillMaxWidth(),
        tr(NumericCatalog.fields[fieldIndex]),
        NumericCatalog.fields.mapIndexed { index, field -> index.toString() to tr(field) },
    ) {
        // Bounds typed for the previous field do not fit the new one, so both are cleared.
        fieldIndex = it.toInt()
        min = ""
        max = ""
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Input is capped at 12 characters.
        OutlinedTextField(min, { min = it.take(12) }, Modifier.weight(1f), label = { Text("Від") }, singleLine = true)
        OutlinedTextField(max, { max = it.take(12) }, Modifier.weight(1f), label = { Text("До") }, singleLine = true)
    }
    val minNumber = min.replace(',', '.').toDoubleOrNull()?.takeIf(Double::isFinite)
    val maxNumber = max.replace(',', '.').toDoubleOrNull()?.takeIf(Double::isFinite)
    // A non-blank bound that is not a finite number, or min above max, makes the range invalid
    val invalid = (min.isNotBlank() && minNumber == null) || (max.isNotBlank() && maxNumber == null) || (minNumber != null && maxNumber != null && minNumber > maxNumber)
    Notice("Демонстраційні ТТХ. Невідомі значення й неоднозначні діапазони не входять у числовий фільтр.")
    if (invalid) Notice("Перевірте межі діапазону") else {
        val result = items.filter {
            (country == "ALL" || it.item.countryCode == country) && (category == "all" || it.item.categoryId == category) &&
                NumericCatalog.matches(it, fieldIndex, minNumber, maxNumber)
        }
        Notice("${tr("Знайдено")}: ${result.size}")
        result.forEach { Action("${it.item.name} · ${NumericCatalog.value(it, fieldIndex) ?: "—"}") { open(it) } }
    }
    // The selected field is kept; only the range, country and category reset.
    Action("Скинути") { min = ""; max = ""; country = "ALL"; category = "all" }
}
