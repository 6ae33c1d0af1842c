/*
 * Renders the controls shown alongside a side-by-side comparison of two arsenal records, and is
 * called as a function inside a lazy list item. Swapping the records goes out through the two id
 * callbacks. The differences filter is written straight into a caller-owned MutableState, so
 * whatever reads that state recomposes when it changes.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

// Single comparison list item: swap button, "differences only" switch and the demo-data note.
internal class HudComparisonControls(
  private val onSelectLeft: (Int) -> Unit,
  private val right: ArsenalItemFull,
  private val onSelectRight: (Int) -> Unit,
  private val left: ArsenalItemFull,
  private val differencesOnly: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Both ids come from the records captured when this object was built, so the second callback
    // still uses the old left id after the first has run. For example, with left id 3 and right id
    // 7, the left slot gets 7 and the right gets 3.
    FlatOutlinedButton(
      onClick = {
        onSelectLeft(right.item.id)
        onSelectRight(left.item.id)
      },
      modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
      shape = RoundedCornerShape(12.dp),
      colors = ButtonDefaults.outlinedButtonColors(contentColor = hudCyanGlow),
    ) { Text(tr("⇄ Поміняти місцями")) }
    Row(verticalAlignment = Alignment.CenterVertically) {
      // The switch both reads and writes the caller's state, so its position always follows that
      // state rather than a local copy.
      Switch(
        checked = differencesOnly.value,
        onCheckedChange = { differencesOnly.value = it },
      )
      Text(
        tr("Лише відмінності"),
        modifier = Modifier.padding(start = 12.dp),
        color = hudTextPrimary,
      )
    }
    Text(
      tr("Зіставляються записи демобази. Значення потребують перевірки; різниця в записі не означає перевагу моделі."),
      color = hudTextSecondary,
      fontSize = 12.sp,
    )
  }
}
