/*
 * Turns a list index into a content type by passing the item at that index to contentType.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

private class HudCatalogContentTypeLookup(
    private val contentType: (ArsenalItemFull) -> Any?,
    private val items: List<ArsenalItemFull>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
