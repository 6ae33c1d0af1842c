/*
 * Zero-argument action that asks the view model to select tab index 1.
 */
package com.cylano.ttx.ui

internal class SelectCatalogTabAction(private val viewModel: ArsenalViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onTabSelect(tabIndex = 1)
    }
}
