/*
 * Composable slot that renders the detail sheet content for the one item it was constructed with.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cylano.ttx.data.ArsenalItemFull

internal class ItemDetailSheetSlot(private val viewModel: ArsenalViewModel, private val itemFull: ArsenalItemFull, private val state: State<HudUiState>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // On each recomposition, the favorite flag is recomputed from the state's favoriteIds, and
        // a fresh toggle action is bound to this same item's id.
        ItemDetailSheetContent(
            viewModel = viewModel,
            itemFull = itemFull,
            favoriteOn = state.value.favoriteIds.contains(element = itemFull.item.id),
            toggleFavorite = ToggleFavoriteAction(viewModel = viewModel, itemFull = itemFull)
        )
    }
}
