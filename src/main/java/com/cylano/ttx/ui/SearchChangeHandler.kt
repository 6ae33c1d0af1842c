/*
 * Function object that forwards the search text to onSearchChange as the query.
 */
package com.cylano.ttx.ui

internal class SearchChangeHandler(private val viewModel: ArsenalViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearchChange(q = query)
    }
}
