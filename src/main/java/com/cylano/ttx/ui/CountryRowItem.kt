/*
 * Renders a horizontally scrolling row of removable filter chips inside a lazy list item. Each
 * country code becomes a selected chip labelled with the matching entry's translated nameUk from
 * state.countries, or with the raw code if none matches; clicking it passes that code to
 * toggleCountry. The instance only holds its constructor values, and drawing happens when invoke
 * is called.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudCyanGlow

// Country row used by CompactCatalog: one chip per selected country, plus a chip that resets the category filter.
class CountryRowItem(
    private val countries: List<String>,
    private val state: HudUiState,
    private val toggleCountry: (String) -> Unit,
    private val onCategory: (String) -> Unit,
) {
    /**
     * As an operator, the instance can be called like a function with a LazyItemScope; apply runs
     * the body with that scope as receiver and returns the scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.apply {
        // Each code is used as its chip's item key, so codes in countries must be distinct.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                items(countries, key = { it }) { code ->
                    InputChip(
                        selected = true,
                        onClick = remember(toggleCountry, code) { { toggleCountry(code) } },
                        label = {
                            Text(state.countries.firstOrNull { country -> country.code == code }?.let { tr(it.nameUk) } ?: code)
                        },
                        trailingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
                        colors = InputChipDefaults.inputChipColors(
                            selectedContainerColor = hudCyanGlow,
                            selectedLabelColor = hudBgDark,
                            selectedTrailingIconColor = hudBgDark,
                        ),
                    )
                }

                if (state.selectedCategory != "all") {
                    // With selectedCategory equal to "all" no chip is added, so the row holds only
                    // country chips.
                    item {
                        // If no category id matches, the label falls back to translating
                        // "Категорія"; this chip keeps default chip colors, and clicking it sends
                        // "all" to onCategory.
                        InputChip(
                            selected = true,
                            onClick = remember(onCategory) { { onCategory("all") } },
                            label = {
                                Text(tr(state.categories.firstOrNull { category -> category.id == state.selectedCategory }?.nameUk ?: "Категорія"))
                            },
                            trailingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
                        )
                    }
                }
            },
        )
    }
}
