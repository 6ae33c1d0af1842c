/*
 * Supplies a label function returning a pack item's full item name.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.PackItem

internal fun packsToolItemName(): (PackItem) -> CharSequence = { it.full.item.name }
