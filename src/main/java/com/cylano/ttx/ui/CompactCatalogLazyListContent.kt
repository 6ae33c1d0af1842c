/*
 * Builds the compact catalog screen as a lazy list, as a function over LazyListScope. invoke
 * appends items in a fixed order: a header (wide layout only), the search field, the filter bar, a
 * country row when count is positive, collapsible filters and a found-count line (narrow layout
 * only), an empty-state card when nothing is visible, and then one row per visible item. The
 * filter-panel and favorites flags are MutableState values passed in, so changing them recomposes
 * these items.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.PhotoLibrary
import com.cylano.ttx.ui.theme.hudTextSecondary

private class CompactCatalogLazyListContent(
    private val wide: Boolean,
    private val count: Int,
    private val visible: List<ArsenalItemFull>,
    private val overview: Boolean,
    private val state: HudUiState,
    private val onSearch: (String) -> Unit,
    private val filtersOpen: MutableState<Boolean>,
    private val countries: List<String>,
    private val toggleCountry: (String) -> Unit,
    private val onCategory: (String) -> Unit,
    private val reset: () -> Unit,
    private val favoritesOnly: MutableState<Boolean>,
    private val photos: PhotoLibrary,
    private val onOpen: (ArsenalItemFull) -> Unit,
    private val onFavorite: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(list: LazyListScope) {
        if (wide) {
            // Each section is constructed and then called with this item's LazyItemScope.
            list.item { CatalogHeader(overview, visible, state)(this) }
        }
        list.item { SearchField(state, onSearch)(this) }
        list.item { CatalogFilterBar(wide, filtersOpen, count)(this) }
        // count also drives the filter bar; when it is zero, no country row is added.
        if (count > 0) {
            list.item {
                CountryRowItem(countries, state, toggleCountry, onCategory)(this)
            }
        }
        // Wide layouts never show these inline filters, whatever filtersOpen holds.
        if (!wide && filtersOpen.value) {
            list.item {
                // remember keyed on the favoritesOnly state object keeps one toggle lambda across
                // recompositions; each call flips the flag, e.g. false becomes true.
                CompactFilters(
                    state = state,
                    onCountry = toggleCountry,
                    onCategory = onCategory,
                    reset = reset,
                    favoritesOnly = favoritesOnly.value,
                    onFavoriteFilter = remember(favoritesOnly) { { favoritesOnly.value = !favoritesOnly.value } }
                )
            }
        }
        if (!wide) {
            list.item { Text("${tr("Знайдено")}: ${visible.size}", color = hudTextSecondary, fontSize = 12.sp) }
        }
        // This card is added before the rows, and an empty visible list then yields no rows below
        // it.
        if (visible.isEmpty()) {
            list.item {
                FlatCard(Modifier.fillMaxWidth()) {
                    Text(
                        tr("Нічого не знайдено"),
                        color = hudTextSecondary,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        tr("Спробуй іншу країну, клас або пошуковий запит"),
                        color = hudTextSecondary,
                        fontSize = 12.sp
                    )
                }
                FlatOutlinedButton(reset) { Text(tr("Очистити фільтри")) }
            }
        }
        // Rows are keyed by item id, so ids must be unique within visible; saved is true when the
        // id is in state.favoriteIds.
        list.items(visible, key = { it.item.id }) { model ->
            CompactEquipmentRow(
                model,
                library = photos,
                saved = model.item.id in state.favoriteIds,
                onOpen = { onOpen(model) },
                onFavorite = { onFavorite(model.item.id) }
            )
        }
    }
}
