/*
 * Shows a single-line search box as a lazy-list item, bound to state.searchQuery. Every edit is
 * passed to onSearch instead of being held locally, so typed text appears only once
 * state.searchQuery reflects it.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SearchField(private val state: HudUiState, private val onSearch: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = onSearch,
            modifier = Modifier.fillMaxWidth(),
            placeholder = PlaceholderAndDescriptionSlots.searchPlaceholder,
            leadingIcon = SearchFieldSlots.searchIcon,
            trailingIcon = {
                if (state.searchQuery.isNotBlank()) IconButton({ onSearch("") }, content = catalogClearSearchIcon)
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )
    }
}
