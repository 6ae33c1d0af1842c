package com.cylano.ttx.ui

private class HudComparisonIdSelector(
    private val onSelectLeft: (Int) -> Unit,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Text that is not a number is dropped, so onSelectLeft only ever receives a valid Int.
        it.toIntOrNull()?.let(onSelectLeft)
    }
}
