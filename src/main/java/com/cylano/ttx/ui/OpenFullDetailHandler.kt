/*
 * Function object that hands the given full item to the view model's openDetail.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class OpenFullDetailHandler(private val viewModel: ArsenalViewModel) : (ArsenalItemFull) -> Unit {
    override fun invoke(full: ArsenalItemFull) {
        viewModel.openDetail(item = full)
    }
}
