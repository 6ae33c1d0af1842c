/*
 * Function object that forwards an item id to the view model's toggleFavorite.
 */
package com.cylano.ttx.ui

internal class FavoriteToggleHandler(private val viewModel: ArsenalViewModel) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        viewModel.toggleFavorite(id = itemId)
    }
}
