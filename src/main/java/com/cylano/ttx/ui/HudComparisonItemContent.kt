/*
 * Lays out the two-model picker inside a lazy list item. The left dropdown offers every model in
 * the left model's category. The right side shows either a second dropdown or a notice. Both
 * option lists are filtered by the left model's category, so changing the left selection reshapes
 * the right list. Dropdown ids arrive as strings and are parsed to Int before reaching the
 * callbacks.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudTextPrimary

/** Renders the comparison item body: the "Model A" selector and, when available, the "Model B" selector. */
internal class HudComparisonItemContent(
    private val left: ArsenalItemFull,
    private val items: List<ArsenalItemFull>,
    private val onSelectLeft: (Int) -> Unit,
    private val right: ArsenalItemFull?,
    private val onSelectRight: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Text(tr("Модель А"), color = hudCyanGlow, fontSize = 13.sp)
            // The left model itself stays in its own options. The remembered lambda is rebuilt
            // only when onSelectLeft changes. A non-numeric id such as "abc" parses to null, so no
            // callback fires.
            HudDropdownSelector(
                modifier = Modifier.fillMaxWidth(),
                selectedLabel = left.item.name,
                options = items.filter { it.item.categoryId == left.item.categoryId }
                    .map { it.item.id.toString() to it.item.name },
                onSelect = remember(onSelectLeft) { { id: String -> id.toIntOrNull()?.let(onSelectLeft); Unit } },
            )
            Text(tr("Модель Б"), color = hudEmerald, fontSize = 13.sp)
            if (right != null) {
                HudDropdownSelector(
                    modifier = Modifier.fillMaxWidth(),
                    selectedLabel = right.item.name,
                    options = items.filter {
                        // Leaving out the left model stops both sides from picking the same item.
                        // For example, with ids 3, 5 and 7 in the category and 5 on the left, the
                        // options are 3 and 7.
                        it.item.categoryId == left.item.categoryId && it.item.id != left.item.id
                    }.map { it.item.id.toString() to it.item.name },
                    onSelect = remember(onSelectRight) { HudComparisonRightIdSelector(onSelectRight) },
                )
            } else {
                // Shown when no right model was supplied.
                Text(
                    tr("У цій категорії поки одна модель. Оберіть іншу категорію."),
                    color = hudTextPrimary,
                )
            }
        }
    }
}
