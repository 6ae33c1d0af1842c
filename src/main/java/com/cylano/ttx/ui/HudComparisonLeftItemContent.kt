/*
 * Draws a category caption and a dropdown that picks the left comparison item by category. Each
 * category appears once in the options, in the order of its first item in items.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudTextSecondary

internal class HudComparisonLeftItemContent(
    private val left: ArsenalItemFull,
    private val items: List<ArsenalItemFull>,
    private val onSelectLeft: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(tr("Категорія"), color = hudTextSecondary, fontSize = 13.sp)
        // The shown label comes from left, so it always names the current item's category. For
        // example, if items have categories 3, 5, 3, the options are 3 and 5, and choosing 3
        // selects the first item in category 3. If no item matches the chosen category, nothing is
        // selected.
        HudDropdownSelector(
            modifier = Modifier.fillMaxWidth(),
            selectedLabel = left.category.nameUk,
            options = items.distinctBy { it.item.categoryId }.map { it.item.categoryId to it.category.nameUk },
            onSelect = { categoryId ->
                items.firstOrNull { it.item.categoryId == categoryId }?.let { onSelectLeft(it.item.id) }
            },
        )
    }
}
