/*
 * Forwards a string id to onSelectRight only if it parses as Int.
 */
package com.cylano.ttx.ui

internal class HudComparisonRightIdSelector(private val onSelectRight: (Int) -> Unit) : (String) -> Unit {
    override fun invoke(id: String) {
        id.toIntOrNull()?.let(onSelectRight)
    }
}
