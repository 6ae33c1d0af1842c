/*
 * Passes a selected category string to the view model's onCategorySelect as catId.
 */
package com.cylano.ttx.ui

internal class CategorySelectHandler(private val viewModel: ArsenalViewModel) : (String) -> Unit {
    override fun invoke(category: String) {
        viewModel.onCategorySelect(catId = category)
    }
}
