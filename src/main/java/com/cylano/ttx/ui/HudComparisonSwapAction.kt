/*
 * Swaps the compared models: the left gets the right's id, then the right gets the left's id, in
 * that order.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class HudComparisonSwapAction(
    private val onSelectLeft: (Int) -> Unit,
    private val right: ArsenalItemFull,
    private val onSelectRight: (Int) -> Unit,
    private val left: ArsenalItemFull,
) : () -> Unit {
    override fun invoke() {
        onSelectLeft(right.item.id)
        onSelectRight(left.item.id)
    }
}
