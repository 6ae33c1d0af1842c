/*
 * Zero-argument action tied to one item at construction; each call passes that item's id to
 * toggleFavorite.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class ToggleFavoriteAction(private val viewModel: ArsenalViewModel, private val itemFull: ArsenalItemFull) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(id = itemFull.item.id)
    }
}
