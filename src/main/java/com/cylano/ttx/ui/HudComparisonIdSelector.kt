/*
 * Parses a string id and forwards it to onSelectLeft, silently dropping strings that are not
 * integers.
 */
package com.cylano.ttx.ui

private class HudComparisonIdSelector(
    private val onSelectLeft: (Int) -> Unit,
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        id.toIntOrNull()?.let(onSelectLeft)
    }
}
