/*
 * Composable slot that draws HudBottomBar with the selected tab read from the shared UI state and
 * sends tab picks to onTabSelect. Reading state.value here makes the bar recompose when the state
 * changes.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HudBottomBarSlot(private val viewModel: ArsenalViewModel, private val state: State<HudUiState>) {
    @Composable
    operator fun invoke() {
        HudBottomBar(selectedTab = state.value.selectedTab, onSelect = viewModel::onTabSelect)
    }
}
