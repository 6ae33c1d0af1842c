/*
 * Adapts a checked-change callback into a favorite toggle: the new checked value is ignored and
 * only the item's id is passed on.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

private class HudCatalogToggleFavoriteAction(
    private val onToggleFavorite: (Int) -> Unit,
    private val item: ArsenalItemFull,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) = onToggleFavorite(item.item.id)
}
