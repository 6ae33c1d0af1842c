package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.Units
import com.cylano.ttx.ui.theme.hudTextPrimary
import java.util.Locale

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

    HudDropdownSelector(Modifier.fillMaxWidth(), from, Units.all.map { it.symbol to it.symbol }) { new ->
        from = new
        // Після зміни вихідної одиниці ціль стає першою іншою одиницею тієї ж групи.
        to = Units.all.first { unit ->
            unit.group == Units.all.first { it.symbol == from }.group && unit.symbol != from
        }.symbol
    }

    val group = Units.all.first { it.symbol == from }.group

    HudDropdownSelector(
        Modifier.fillMaxWidth(),
        to,
        Units.all.filter { it.group == group }.map { it.symbol to it.symbol },
    ) { to = it }

    // Commas become dots so "1,5" parses as 1.5. Locale.ROOT keeps a dot in the output, and %.6g
    // keeps six significant digits, e.g. 1234.5678 shows as "1234.57".
    val result = input.replace(',', '.').toDoubleOrNull()?.let {
        // A failed conversion gives null, so the prompt text is shown.
        runCatching { Units.convert(it, from, to) }.getOrNull()
    }?.let { "%.6g".format(Locale.ROOT, it) + " " + to } ?: tr("Введіть число")

    Text(result, color = hudTextPrimary, fontSize = 26.sp)
    Notice("PS — метрична кінська сила; hp — механічна. Це різні одиниці.")
    // also runs before the assignment to from, so to takes the old from and from takes the old to,
    // swapping both without a temporary variable.
    Action("Поміняти місцями", { from = to.also { to = from } })
}
