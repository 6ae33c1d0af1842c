/*
 * Zero-argument action that calls openDetail with a null item instead of a chosen one.
 */
package com.cylano.ttx.ui

internal class OpenEmptyDetailAction(private val viewModel: ArsenalViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openDetail(item = null)
    }
}
