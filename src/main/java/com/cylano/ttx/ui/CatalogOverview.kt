/*
 * Builds the catalog overview screen as one scrolling list: a hero card with model and country
 * counts, a per-group category summary, up to four favorite items, and a footer with the favorites
 * total. Every section reads only from the passed HudUiState and sends every action back through
 * ArsenalViewModel. The hero button and each summary line both go through catalogOverviewBrowse,
 * so both reset search and country before choosing a category and switching tab. Favorite rows
 * open item detail directly, and the footer button switches straight to tab 3.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.ArsenalHudTheme
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
fun CatalogOverview(
    state: HudUiState,
    vm: ArsenalViewModel
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            CatalogOverviewHeader(state, vm)
        }

        item {
            CatalogOverviewSummary(state, vm)
        }

        // Favorites follow allItems order, not favoriteIds order, and only the first four matches
        // are kept. An id in favoriteIds with no matching item is skipped, so five ids with one
        // missing still yields four rows.
        val favoriteHighlights = state.allItems
            .filter { item -> item.item.id in state.favoriteIds }
            .take(4)
        // When nothing matches, the whole favorites item is left out, so the list never shows an
        // empty card.
        if (favoriteHighlights.isNotEmpty()) {
            item {
                CatalogOverviewFavorites(favoriteHighlights, vm)
            }
        }

        item {
            CatalogOverviewFooter(state, vm)
        }
    }
}

// Clears search and country filters, then opens the catalog tab for the given category.
private fun catalogOverviewBrowse(vm: ArsenalViewModel, cat: String = "all") {
    // The search and country resets come before the category and tab calls. The catalog then opens
    // with only the chosen category applied, not stacked on an earlier search or country. The
    // country reset passes "ALL" while the category default is "all"; each value is passed exactly
    // as written.
    vm.onSearchChange("")
    vm.onCountrySelect("ALL")
    vm.onCategorySelect(cat)
    vm.onTabSelect(1)
}

/**
 * The hero is stateless: it takes plain counts and a callback, so the preview can render it with
 * fixed numbers and no view model.
 */
@Composable
fun CatalogOverviewHero(
    modelCount: Int,
    countryCount: Int,
    onBrowse: () -> Unit
) {
    val heroShape = RoundedCornerShape(18.dp)

    // Clipping comes before the background, so the gradient stays inside the rounded corners. The
    // border reuses the same shape so its outline matches the clip.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(heroShape)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        hudCyanGlow.copy(alpha = 0.10f),
                        hudSurface
                    )
                )
            )
            .border(1.dp, hudCyanGlow.copy(alpha = 0.35f), heroShape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The title takes all the leftover width, which pins the icons to the end and makes a long
        // title wrap instead of pushing the icons out.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = tr("Огляд Арсеналу"),
                color = hudCyanGlow,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                modifier = Modifier.weight(1f)
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // These three group icons are fixed and purely decorative, so they carry no
                // content description.
                listOf("aviation", "armor", "uav").forEach { group ->
                    Icon(
                        imageVector = groupIcon(group),
                        contentDescription = null,
                        tint = hudCyanGlow.copy(alpha = 0.75f),
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = tr("Відкривайте світ техніки"),
                color = hudTextPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 28.sp
            )
            Text(
                text = tr("Оберіть напрям, вивчайте характеристики та порівнюйте моделі."),
                color = hudTextSecondary,
                fontSize = 13.sp,
                lineHeight = 19.sp
            )
        }

        // IntrinsicSize.Min height together with fillMaxHeight on each tile makes both tiles as
        // tall as the taller one. For example, if one label wraps to two lines, the other tile
        // stretches to match.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            OverviewStatistic(
                count = modelCount,
                label = tr("моделей"),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
            OverviewStatistic(
                count = countryCount,
                label = tr("Країн"),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
        }

        // The minimum height of 48dp keeps the full-width button a comfortable touch target even
        // with short text.
        OutlinedButton(
            onClick = onBrowse,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = hudCyanGlow.copy(alpha = 0.08f),
                contentColor = hudCyanGlow
            ),
            border = BorderStroke(1.dp, hudCyanGlow),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp)
        ) {
            // The label is a RowScope extension because button content is a RowScope. That lets
            // its text take weight 1f and push the chevron to the end.
            CatalogOverviewButtonLabel()
        }
    }
}

@Composable
private fun OverviewStatistic(count: Int, label: String, modifier: Modifier) {
    // Merging descendants makes the number and its label read as one accessibility element, and
    // the polite live region is attached to that merged node.
    Column(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                statisticSemantics()
            }
            .background(hudBgDark.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
            .border(1.dp, hudCyanGlow.copy(alpha = 0.2f), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = count.toString(),
            color = hudCyanGlow,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp
        )
        Text(
            text = label,
            color = hudTextSecondary,
            fontSize = 12.sp,
            lineHeight = 17.sp
        )
    }
}

@Preview
@Composable
private fun OverviewHeroPreview() {
    ArsenalHudTheme {
        OverviewHeroPreviewContent()
    }
}

@Composable
private fun OverviewHeroPreviewContent() {
    // Fixed sample counts and a no-op browse callback let the hero render without any HudUiState
    // or view model.
    CatalogOverviewHero(modelCount = 42, countryCount = 12) {}
}

@Composable
private fun CatalogOverviewHeader(state: HudUiState, vm: ArsenalViewModel) {
    // Models is the size of allItems and countries is the size of the country list. The two are
    // counted separately, so a country with no items still counts.
    CatalogOverviewHero(state.allItems.size, state.countries.size) { catalogOverviewBrowse(vm) }
}

@Composable
private fun RowScope.CatalogOverviewButtonLabel() {
    Text(tr("Переглянути каталог"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
    // The chevron has no description because the text beside it already names the action.
    Icon(Icons.Default.ChevronRight, null)
}

// The counts fill in once the catalog loads, so the merged statistic is announced when it changes.
private fun SemanticsPropertyReceiver.statisticSemantics() {
    liveRegion = LiveRegionMode.Polite
}

// One line per category present in the catalog, under its filter group; a line opens the catalog
// at that category.
@Composable
private fun CatalogOverviewSummary(state: HudUiState, vm: ArsenalViewModel) {
    FlatCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(tr("Напрями"), color = hudTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Groups appear in filterGroups order, and categories in state.categories order within
            // each group. A category that is in no group is never listed. A category whose id is
            // in two groups appears under both.
            filterGroups.forEach { (group, ids) ->
                val groupCategories = state.categories.filter { category -> category.id in ids }
                // A group header is drawn only when at least one of its categories is present, so
                // a group with no present categories leaves no empty heading.
                if (groupCategories.isNotEmpty()) {
                    Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(groupIcon(group), null, Modifier.size(20.dp), tint = hudCyanGlow)
                        Text(tr(group), color = hudCyanGlow, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    }
                    groupCategories.forEach { category ->
                        Row(
                            Modifier.fillMaxWidth().heightIn(min = 40.dp).clickable { catalogOverviewBrowse(vm, category.id) }.padding(start = 28.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(tr(category.nameUk), Modifier.weight(1f), color = hudTextPrimary, fontSize = 14.sp)
                            // Each line scans all of allItems to count its category, so C
                            // categories and N items cost C×N checks per composition. For example,
                            // three items with categoryId "x" show "3". A category with no items
                            // is still listed and shows "0".
                            Text(state.allItems.count { it.item.categoryId == category.id }.toString(), color = hudTextSecondary, fontSize = 13.sp)
                            Icon(Icons.Default.ChevronRight, null, Modifier.size(18.dp), tint = hudCyanGlow)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CatalogOverviewFavorites(items: List<ArsenalItemFull>, vm: ArsenalViewModel) {
    FlatCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(tr("Обране"), color = hudTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            items.forEach { full ->
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable { vm.openDetail(full) },
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CountryFlag(full.country.code)
                    Column(Modifier.weight(1f)) {
                        // The item name is shown as stored, while the category name goes through
                        // tr like the other labels.
                        Text(full.item.name, color = hudTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(tr(full.category.nameUk), color = hudTextSecondary, fontSize = 11.sp)
                    }
                    Icon(Icons.Default.ChevronRight, null, Modifier.size(18.dp), tint = hudCyanGlow)
                }
            }
        }
    }
}

@Composable
private fun CatalogOverviewFooter(state: HudUiState, vm: ArsenalViewModel) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // This total is the size of favoriteIds, so it can differ from the favorite rows above.
        // For example, six ids with all items present show 6 here but only four rows.
        Text(tr("Обране") + ": ${state.favoriteIds.size}", Modifier.weight(1f), color = hudTextSecondary, fontSize = 12.sp)
        // Unlike browsing, this switches tabs directly and leaves search, country and category as
        // they were.
        TextButton(onClick = { vm.onTabSelect(3) }) { Text(tr("Відкрити обране"), color = hudCyanGlow) }
    }
}
