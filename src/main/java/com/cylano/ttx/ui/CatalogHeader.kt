/*
 * Renders the catalog header as a lazy-list item: a bold title chosen by the overview flag, then a
 * line comparing the visible list with state.allItems. For example, 5 visible items out of 40 make
 * the second line end in ": 5 / 40".
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

internal class CatalogHeader(private val overview: Boolean, private val visible: List<ArsenalItemFull>, private val state: HudUiState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(tr(if (overview) "Огляд" else "Каталог техніки"), color = hudTextPrimary, fontSize = 25.sp, fontWeight = FontWeight.Bold)
        Text(
            tr("Знайдено") + ": ${visible.size} / ${state.allItems.size}",
            color = hudTextSecondary,
            fontSize = 13.sp
        )
    }
}
