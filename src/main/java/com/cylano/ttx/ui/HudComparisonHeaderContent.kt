/*
 * Renders the comparison header as a lazy list item. It shows a title, a subtitle and a units
 * note, each passed through tr, and then a button that flips a units flag. The flag is a
 * MutableState supplied by the caller, so toggling it recomposes this header and every other
 * reader of that state.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

internal class HudComparisonHeaderContent(
    private val originalUnits: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(
            tr("Порівняння техніки"),
            color = hudTextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Text(tr("Дві моделі • спільні рядки характеристик"), color = hudTextSecondary, fontSize = 14.sp)
        Text(
            tr("Точні значення приведено до m, kg та km/h. Діапазони й умови комплектації збережено."),
            color = hudTextSecondary,
            fontSize = 12.sp
        )
        // The flag is read and written in the same step, so each tap inverts it; true means the
        // original units are shown.
        TextButton(onClick = { originalUnits.value = !originalUnits.value }) {
            // The label names the mode the button switches to, not the mode currently shown.
            Text(tr(if (originalUnits.value) "Показати спільні одиниці" else "Показати вихідні одиниці"))
        }
    }
}
