/*
 * Turns a list index into a key by passing the item at that index to key.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

private class HudCatalogKeyLookup(
    private val key: (ArsenalItemFull) -> Any,
    private val items: List<ArsenalItemFull>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
