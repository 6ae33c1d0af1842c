/*
 * Function object that opens the detail view for the given full item through openDetail.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class OpenDetailHandler(private val viewModel: ArsenalViewModel) : (ArsenalItemFull) -> Unit {
    override fun invoke(full: ArsenalItemFull) {
        viewModel.openDetail(item = full)
    }
}
