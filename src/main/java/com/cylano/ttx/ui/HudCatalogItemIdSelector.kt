/*
 * Returns the numeric id of the inner item of an ArsenalItemFull.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

private object HudCatalogItemIdSelector : Function1<ArsenalItemFull, Int> {
    override fun invoke(item: ArsenalItemFull) = item.item.id
}
