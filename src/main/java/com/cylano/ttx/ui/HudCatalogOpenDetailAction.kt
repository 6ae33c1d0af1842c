/*
 * Binds a detail callback to one item, giving a no-argument action that passes that item when
 * invoked.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class HudCatalogOpenDetailAction(
    private val onOpenDetail: (ArsenalItemFull) -> Unit,
    private val item: ArsenalItemFull,
) : Function0<Unit> {
    override fun invoke() = onOpenDetail(item)
}
