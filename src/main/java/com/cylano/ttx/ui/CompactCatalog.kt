/*
 * Draws the arsenal catalog list, its filter panel and the favorites list with Jetpack Compose.
 * CompactCatalogScreen keeps only two flags of its own: whether the panel is open and whether only
 * favorites show. Search text, category and countries live in HudUiState and change only through
 * the callbacks it is given. Countries travel as one comma-joined string in which "ALL" or empty
 * means no country chosen, and the screen and CompactFilters split it the same way. Every item row
 * in both lists comes from CompactEquipmentRow, which loads its picture off the main thread.
 */
package com.cylano.ttx.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.PhotoLibrary
import com.cylano.ttx.ui.components.TacticalWireframeCanvas
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudSurfaceElevated
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import com.cylano.ttx.ui.theme.hudYellow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Nine 24-by-24 line icons, each built once: its path string is parsed into vector nodes and
 * stroked white at width 1.4 so callers can tint it. The keys are the names groupIcon reads with
 * getValue, which throws NoSuchElementException for a key missing here, so renaming a key means
 * changing groupIcon too.
 */
private val demoCategoryIcons = mapOf(
        "training" to "M3 3h18v13H3V3Zm9 13v5m-5 0h10M7 7h10M7 11h6",
        "support" to "M3 7h18v14H3V7Zm0 0 4-4h10l4 4M9 7v5h6V7",
        "transport" to "M2 7h12v11H2V7Zm12 4h5l3 4v3h-8M5 18a2 2 0 1 0 4 0M16 18a2 2 0 1 0 4 0",
        "naval" to "M3 14h18l-3 6H6l-3-6Zm4 0V9h10v5M10 9V5h4v4M2 22l3-1 3 1 4-1 4 1 3-1 3 1",
        "air" to "M12 2v7L3 14v3l9-3 9 3v-3l-9-5V2Zm0 12v6l-4 2m4-2 4 2",
        "ground" to "M4 13h16l2 4-2 3H4l-2-3 2-4Zm3 0 2-5h6l2 5M12 8V5h9M6 17h.01M10 17h.01M14 17h.01M18 17h.01",
        "drone" to "M8 8l8 8M16 8l-8 8M8 5a3 3 0 1 1-6 0 3 3 0 0 1 6 0Zm14 0a3 3 0 1 1-6 0 3 3 0 0 1 6 0ZM8 19a3 3 0 1 1-6 0 3 3 0 0 1 6 0Zm14 0a3 3 0 1 1-6 0 3 3 0 0 1 6 0Z",
        "arms" to "M3 8l2-5 2 5v13H3V8Zm7 0 2-5 2 5v13h-4V8Zm7 0 2-5 2 5v13h-4V8Z",
        "radio" to "m8 22 4-13 4 13M8 17h8M9 6a4 4 0 0 0 0 6m6-6a4 4 0 0 1 0 6M6 3a8 8 0 0 0 0 12M18 3a8 8 0 0 1 0 12"
    ).mapValues { (key, data) -> ImageVector.Builder(
        key,
        24.dp,
        24.dp,
        24f,
        24f
    ).addPath(
        PathParser().parsePathString(data).toNodes(),
        stroke = SolidColor(Color.White),
        strokeLineWidth = 1.4f
    ).build() }

/**
 * Ordered pairs of panel title and the category ids that title gathers. CompactFilters draws the
 * groups in this order and matches HudUiState categories against the sets, so a category id found
 * in no set never appears in the panel. Titles also go to groupIcon, where "Озброєння", "Космічна
 * техніка" and "Музейні експонати" have no case of their own and fall to the "arms" icon.
 */
val filterGroups = listOf(
    "Транспорт" to setOf("transport", "military_vehicles"),
    "Тилове забезпечення" to setOf("support"),
    "Навчальні системи" to setOf("training"),
    "Авіація" to setOf("aviation", "helicopters", "gliders"),
    "Наземна техніка" to setOf("armor", "tanks", "ifv", "apc", "engineering", "medical", "artillery", "mortars", "autocannons"),
    "Безпілотні системи" to setOf("uav", "fpv", "robots", "uav_fpv", "oneway_uav"),
    "Озброєння" to setOf("missiles", "weapons", "pistols", "shotguns", "rifles", "machineguns", "recoilless", "grenade_launchers", "submachineguns", "rocket_launchers", "flamethrowers"),
    "Зв’язок та радари" to setOf("radios", "radars", "ew"),
    "Морська техніка" to setOf("ships", "submarines"),
    "Космічна техніка" to setOf("launch_vehicles"),
    "Музейні експонати" to setOf("museum_exhibits")
)

// Accepts either a filter group title or a category id.
fun groupIcon(category: String) = when (category) {
    "Транспорт", "transport" -> demoCategoryIcons.getValue("transport")
    "Наземна техніка", "tanks", "armor", "ifv", "apc", "artillery", "engineering", "autocannons", "mortars", "medical" -> demoCategoryIcons.getValue("ground")
    "Безпілотні системи", "uav", "fpv", "robots", "uav_fpv", "oneway_uav" -> demoCategoryIcons.getValue("drone")
    "Морська техніка", "ships", "submarines" -> demoCategoryIcons.getValue("naval")
    "Авіація", "aviation", "gliders", "helicopters" -> demoCategoryIcons.getValue("air")
    "Зв’язок та радари", "radios", "radars", "ew" -> demoCategoryIcons.getValue("radio")
    "Тилове забезпечення", "support" -> demoCategoryIcons.getValue("support")
    "Навчальні системи", "training" -> demoCategoryIcons.getValue("training")
    else -> demoCategoryIcons.getValue("arms")
}

/**
 * Builds the catalog screen from HudUiState and reports every filter change back through the
 * callbacks instead of holding it. overview only changes the narrow-layout heading. Wide layouts
 * get a fixed 260dp filter column beside the list. Narrow layouts put a summary card, the search
 * and an optional inline panel at the top of the same LazyColumn, so these scroll away with the
 * items.
 */
@Composable
fun CompactCatalogScreen(
    state: HudUiState,
    onSearch: (String) -> Unit,
    onCountry: (String) -> Unit,
    onCategory: (String) -> Unit,
    onOpen: (ArsenalItemFull) -> Unit,
    onFavorite: (Int) -> Unit,
    overview: Boolean = false
) {
    // Both flags survive rotation and process recreation through rememberSaveable; favoritesOnly
    // stays local to the screen and never reaches HudUiState.
    var filtersOpen by rememberSaveable { mutableStateOf(false) }
    var favoritesOnly by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    val photos = remember { PhotoLibrary(context) }
    // Favorites narrow state.items further; with favoritesOnly on and none of these items saved,
    // the list is empty and the not-found text shows.
    val visible = if (favoritesOnly) state.items.filter { item -> item.item.id in state.favoriteIds } else state.items
    // Example: "UA,PL" gives [UA, PL], while "ALL" or "" gives an empty list, so no chips and no
    // country count.
    val selectedCountries = state.selectedCountry.split(",").filter { code -> code != "ALL" && code.isNotBlank() }
    // Adds the code if absent, removes it if present, then sends the joined list. Removing the
    // last code sends "ALL" instead of "". Example: from [UA, PL], toggling PL sends "UA", then
    // toggling UA sends "ALL".
    val toggleCountry = { code: String ->
        val next = if (code in selectedCountries) selectedCountries - code else selectedCountries + code
        onCountry(next.joinToString(",").ifEmpty { "ALL" })
    }
    // Counts a chosen category once and each chosen country once; favoritesOnly and the search
    // text are not counted. Example: category tanks with "UA,PL" gives 3.
    val active = (if (state.selectedCategory != "all") 1 else 0) + selectedCountries.size
    // Remembered per trio of callbacks so the reset keeps a stable identity. It writes
    // favoritesOnly through its state holder, so the flag still clears from a lambda made in an
    // earlier composition.
    val reset = remember(onSearch, onCountry, onCategory) { { onSearch(""); onCountry("ALL"); onCategory("all"); favoritesOnly = false } }

    // imePadding shrinks the box while the keyboard is up, and that also shrinks the maxWidth used
    // for the layout choice below.
    BoxWithConstraints(Modifier.fillMaxSize().imePadding()) {
        // Uses this box's constraint width, not the device width. CatalogSearch and CompactFilters
        // test the configuration's screenWidthDp against the same 760 instead, so the two tests
        // can disagree inside a narrower parent.
        val wide = maxWidth >= 760.dp
        Row(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Side filter panel is shown only on wide layouts
            if (wide) {
                Column(Modifier.width(260.dp).fillMaxHeight().verticalScroll(rememberScrollState()).padding(vertical = 16.dp), horizontalAlignment = Alignment.Start) {
                    // The favorites toggle is remembered with no key; it flips the screen flag
                    // through its state holder, so it stays correct across recompositions.
                    CompactFilters(state, toggleCountry, onCategory, reset, favoritesOnly, remember { { favoritesOnly = !favoritesOnly } })
                }
            }
            // Weight gives the list whatever the side panel leaves, or the whole row on narrow
            // layouts.
            LazyColumn(Modifier.weight(1f).fillMaxHeight(), contentPadding = PaddingValues(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!wide) item {
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(hudSurface).border(1.dp, hudBorder, RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Overview mode or any chosen category gives the overview heading; only
                        // the unfiltered catalog gets the base heading.
                        val title = when { overview -> "Огляд арсеналу"; state.selectedCategory != "all" -> "Огляд арсеналу"; else -> "База арсеналу" }
                        Text(
                            tr(title),
                            modifier = Modifier.weight(1f).semantics { heading() },
                            color = hudTextPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 23.sp
                        )
                        // The 112dp minimum keeps room for the two counts, so the weighted heading
                        // wraps before they do.
                        Column(Modifier.widthIn(min = 112.dp), horizontalAlignment = Alignment.End) {
                            // Counts visible, so the figure already reflects the favorites filter.
                            Text(tr("Позицій: ${visible.size}"), color = hudCyanGlow, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(if (active == 0) tr("Без фільтрів") else tr("Активно: $active"), color = hudTextSecondary, fontSize = 12.sp, lineHeight = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                // CatalogHeader returns a LazyItemScope extension, which is invoked here with this
                // item's scope.
                if (wide) item { CatalogHeader(overview, visible, state)(this) }
                // The search item shows on both layouts. Its toggle flips filtersOpen, but only
                // the narrow branch below reads that flag.
                item { CatalogSearch(state, onSearch, filtersOpen, active, selectedCountries, toggleCountry, { filtersOpen = !filtersOpen }, onCategory, reset) }
                // Below 760dp the filter toggle opens the same panel inline, under the search.
                if (!wide && filtersOpen) item { CompactFilters(state, toggleCountry, onCategory, reset, favoritesOnly, remember { { favoritesOnly = !favoritesOnly } }) }
                // Needed because favoritesOnly is not part of active, so CatalogSearch offers no
                // reset for it.
                if (favoritesOnly) item { FilterSummary("Фільтр: Вибране", { favoritesOnly = false }) }
                if (visible.isEmpty()) item { Text(tr("Нічого не знайдено. Спробуйте іншу назву або змініть фільтри."), color = hudTextSecondary, fontSize = 13.sp) }
                // Keys are item ids, so ids must be unique within visible, since LazyColumn
                // rejects duplicate keys. Keying also keeps each row's remembered picture state
                // when the order changes.
                items(visible, key = { it.item.id }) { item -> CompactEquipmentRow(item, photos, item.item.id in state.favoriteIds, { onOpen(item) }, { onFavorite(item.item.id) }) }
            }
        }
    }
}

/**
 * The search field, the filter toggle with its reset, and chips for the chosen countries and
 * category, drawn as one list item.
 */
@Composable
fun LazyItemScope.CatalogSearch(
    state: HudUiState,
    onSearch: (String) -> Unit,
    filtersOpen: Boolean,
    active: Int,
    selectedCountries: List<String>,
    toggleCountry: (String) -> Unit,
    onToggleFilters: () -> Unit,
    onCategory: (String) -> Unit,
    reset: () -> Unit
) {
    // CatalogFilterBar flips a MutableState; this one reads the screen's flag and hands the flip on.
    val open = object : MutableState<Boolean> {
        // Reads the screen's flag on every access. A write equal to the current flag does nothing;
        // any other write calls onToggleFilters once.
        override var value: Boolean
            get() = filtersOpen
            set(next) { if (next != filtersOpen) onToggleFilters() }
        // Destructuring goes through the same getter and setter, so either access style on this
        // state reaches the screen's toggle.
        override fun component1() = value
        override fun component2(): (Boolean) -> Unit = { value = it }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SearchField(state, onSearch)(this@CatalogSearch)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight lets the filter bar fill whatever width the reset button leaves in the row.
            Box(Modifier.weight(1f)) { CatalogFilterBar(LocalConfiguration.current.screenWidthDp >= 760, open, active)(this@CatalogSearch) }
            // The reset button and the chip row appear only while a category or country is chosen;
            // an active search alone shows neither.
            if (active > 0) TextButton(reset, content = catalogResetLabel)
        }
        if (active > 0) CountryRowItem(selectedCountries, state, toggleCountry, onCategory)(this@CatalogSearch)
    }
}

/**
 * One-line notice for an extra filter, with a clear icon. The label goes through tr here, so
 * callers pass the raw text.
 */
@Composable
fun FilterSummary(label: String, onClear: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(tr(label), Modifier.weight(1f), color = hudCyanGlow, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        IconButton(onClear, content = catalogResetIcon)
    }
}

/**
 * Empty-state card. Unlike FilterSummary, it shows text and actionLabel as given, so
 * FavoritesScreen passes both through tr first.
 */
@Composable
fun ListPlaceholder(text: String, actionLabel: String, onAction: () -> Unit) {
    FlatCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(text, color = hudTextSecondary, fontSize = 13.sp, lineHeight = 18.sp)
            FlatOutlinedButton(onAction) { Text(actionLabel) }
        }
    }
}

/**
 * Filter panel shared by the side column and the inline narrow layout. onCountry receives the
 * screen's toggleCountry, so each country tap adds or removes one code. Category groups act as an
 * accordion: expandedGroup holds one title, or "" for none, so opening one group closes any other.
 */
@Composable
internal fun CompactFilters(
    state: HudUiState,
    onCountry: (String) -> Unit,
    onCategory: (String) -> Unit,
    reset: () -> Unit,
    favoritesOnly: Boolean,
    onFavoriteFilter: () -> Unit
) {
    var expandedGroup by rememberSaveable { mutableStateOf("") }
    var countryQuery by rememberSaveable { mutableStateOf("") }
    // This reads the full screen width, not CompactCatalogScreen's constraint width. It only sets the
    // first value, and rememberSaveable keeps that value across rotation.
    val openCountries = LocalConfiguration.current.screenWidthDp >= 760
    var countriesOpen by rememberSaveable { mutableStateOf(openCountries) }
    // Split the same way as in CompactCatalogScreen, so the checks here match the chips and counts
    // there.
    val selectedCountries = state.selectedCountry.split(",").filter { code -> code != "ALL" && code.isNotBlank() }
    // Each country is paired once with its tr label, which the country search below also matches
    // against.
    val countries = state.countries.map { country -> country to tr(country.nameUk) }
    Column(Modifier.fillMaxWidth().background(hudSurface, RoundedCornerShape(12.dp)).border(1.dp, hudBorder, RoundedCornerShape(12.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Фільтри"), Modifier.weight(1f), color = hudTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Clears the local country query before the screen reset, so the full country list
            // returns together with the cleared selection.
            TextButton(onClick = remember(reset) { { countryQuery = ""; reset() } }) { Text(tr("Скинути фільтри"), color = hudYellow, fontWeight = FontWeight.Bold) }
        }
        filterGroups.forEach { (group, ids) ->
            val groupCategories = state.categories.filter { category -> category.id in ids }
            if (groupCategories.isNotEmpty()) {
                // Highlights the header of the group holding the chosen category, even while that
                // group is collapsed.
                val selectedInGroup = state.selectedCategory in ids
                // Tapping the open group's header sets expandedGroup to "", closing it; tapping
                // another header replaces it.
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(if (selectedInGroup) hudSurfaceElevated else hudSurface).border(1.dp, hudBorder, RoundedCornerShape(8.dp)).clickable(onClick = remember(group) { { expandedGroup = if (expandedGroup == group) "" else group } }).heightIn(min = 44.dp).padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(groupIcon(group), null, Modifier.size(22.dp), tint = hudCyanGlow)
                    Spacer(Modifier.width(8.dp))
                    Text(tr(group), Modifier.weight(1f), color = if (selectedInGroup) hudCyanGlow else hudTextPrimary, fontWeight = FontWeight.Medium)
                    Icon(if (expandedGroup == group) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, tr(if (expandedGroup == group) "Згорнути" else "Розгорнути"), tint = hudCyanGlow)
                }
                if (expandedGroup == group) {
                    // selectableGroup marks the radio lines as one set for accessibility, matching
                    // the single category HudUiState holds.
                    Column(Modifier.padding(start = 8.dp).selectableGroup()) {
                        // Tapping the already chosen category sends its id again; nothing here
                        // switches the choice back to "all".
                        groupCategories.forEach { category ->
                            SelectionLine(tr(category.nameUk), state.selectedCategory == category.id, remember(onCategory, category) { { onCategory(category.id) } })
                        }
                    }
                }
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp), color = hudBorder)
        // Collapsing only hides the list; the query and the selected countries stay as they are.
        Row(Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable(onClick = remember { { countriesOpen = !countriesOpen } }), verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Країна розробника"), Modifier.weight(1f), color = hudTextSecondary, fontSize = 13.sp)
            Icon(if (countriesOpen) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, tr(if (countriesOpen) "Згорнути" else "Розгорнути"), tint = hudTextSecondary)
        }
        if (countriesOpen) {
            // Input is cut to 80 characters. The lambda is remembered without a key and writes
            // through the saveable state.
            OutlinedTextField(countryQuery, remember { { value: String -> countryQuery = value.take(80) } }, Modifier.fillMaxWidth(), placeholder = { Text(tr("Пошук країни")) }, singleLine = true, shape = RoundedCornerShape(10.dp))
            // Capped at 220dp with its own scroll, so a long country list does not push the
            // favorites check out of reach. An empty query matches every country, since
            // contains("") is true.
            Column(Modifier.fillMaxWidth().heightIn(max = 220.dp).verticalScroll(rememberScrollState()).selectableGroup()) {
                // Matches the raw name, the localized label or the country code
                countries.filter { (country, label) -> country.nameUk.contains(countryQuery, true) || label.contains(countryQuery, true) || country.code.contains(countryQuery, true) }.forEach { (country, label) ->
                    CountryCheck(label, country.code in selectedCountries, country.code, remember(onCountry, country) { { onCountry(country.code) } })
                }
            }
        }
        // Favorites filter drawn as a check with no flag; passing null for the code skips
        // CountryFlag.
        CountryCheck(tr("Обране"), favoritesOnly, null, onFavoriteFilter)
    }
}

/**
 * Radio line: the whole row, at least 44dp high, carries the click and the RadioButton role. The
 * RadioButton gets a null onClick, so it only draws the state and adds no second click target.
 */
@Composable private fun SelectionLine(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().heightIn(min = 44.dp).selectable(selected = selected, role = Role.RadioButton, onClick = onClick).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, null, Modifier.padding(end = 8.dp))
        Text(label, color = if (selected) hudCyanGlow else hudTextPrimary, fontSize = 13.sp)
    }
}
/**
 * Check line built like SelectionLine: a clickable row with a Checkbox that has no click of its
 * own. A non-null countryCode adds that country's flag before the label.
 */
@Composable private fun CountryCheck(label: String, selected: Boolean, countryCode: String? = null, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(selected, null, Modifier.padding(end = 10.dp))
        if (countryCode != null) { CountryFlag(countryCode); Spacer(Modifier.width(8.dp)) }
        Text(label, color = hudTextPrimary, fontSize = 13.sp)
    }
}

/**
 * One catalog row: picture, name, country, category and favorite toggle. The picture comes from
 * PhotoLibrary on Dispatchers.IO. Until it arrives, or when none is found, the row shows
 * TacticalWireframeCanvas for silhouetteType.
 */
@Composable
internal fun CompactEquipmentRow(full: ArsenalItemFull, library: PhotoLibrary, saved: Boolean, onOpen: () -> Unit, onFavorite: () -> Unit) {
    // A new PhotoLibrary.revision value is a produceState key below, so every visible row reloads
    // its picture.
    val photoRevision by PhotoLibrary.revision.collectAsState()
    // Looked up once per item name. JSON keys are read with opt calls, which give "" or false when
    // a key is absent.
    val entry = remember(full.item.name) { library.entry(full.item.name) }
    // Starts at null, so the wireframe shows first. It tries the entry's own photo at 170, then
    // the family photo if the entry has a non-blank family. A change of name or revision cancels
    // the running load and starts again.
    val bitmap by produceState<Bitmap?>(null, full.item.name, photoRevision) { value = withContext(Dispatchers.IO) { library.get(entry, 170) ?: entry?.optString("family")?.takeIf { key -> key.isNotBlank() }?.let { family -> library.familyPhoto(family, 170) } } }
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(hudSurface).border(1.dp, hudBorder, RoundedCornerShape(8.dp))
            .clickable(onClickLabel = tr("Докладніше →"), onClick = onOpen).padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.width(88.dp).height(64.dp).clip(RoundedCornerShape(5.dp)).background(hudBgDark), contentAlignment = Alignment.Center) {
            // bitmap is a delegated property, so Kotlin cannot smart-cast it after the null check
            // and needs !!.
            if (bitmap == null) TacticalWireframeCanvas(full.item.silhouetteType, Modifier.size(58.dp)) else Image(bitmap!!.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
        val displayName = full.item.name
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(displayName, color = hudTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                CountryFlag(full.country.code)
                Text(tr(full.country.nameUk), color = hudTextSecondary, fontSize = 11.sp, lineHeight = 14.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(groupIcon(full.category.id), null, Modifier.size(15.dp), tint = hudTextSecondary)
                Text(tr(full.category.nameUk), color = hudTextSecondary, fontSize = 11.sp, lineHeight = 14.sp)
            }
            // Only entries flagged representative get this note: match "type" labels the picture
            // as illustrative, and any other match labels it as a family photo.
            if (bitmap != null && entry != null && entry.optBoolean("representative")) { Text(tr(if (entry.optString("match") == "type") "Ілюстративне фото" else "Фото сімейства"), color = hudCyanGlow, fontSize = 10.sp, lineHeight = 12.sp) }
            // Attribution shows whenever a picture came with an entry, even when author or license
            // is empty.
            if (bitmap != null && entry != null) { Text("${entry.optString("author")} · ${entry.optString("license")}", color = hudTextSecondary, fontSize = 9.sp, lineHeight = 11.sp) }
        }
        // The new checked value is ignored: onFavorite only learns that a tap happened, and saved
        // is redrawn from the caller's state.
        IconToggleButton(saved, { onFavorite() }) { HudCatalogFavoriteIconContent(saved)() }
        Icon(Icons.Default.ChevronRight, null, Modifier.size(18.dp), tint = hudCyanGlow)
    }
}

/**
 * Lists saved items from state.allItems, so search, category and country choices do not hide
 * favorites. The heading picks the Ukrainian plural from the last one and two digits: 1 and 21
 * give "позиція", 3 and 24 give "позиції", and 5 or 11 through 14 give "позицій". With no
 * favorites, a placeholder offers onCatalog.
 */
@Composable
fun FavoritesScreen(state: HudUiState, onOpen: (ArsenalItemFull) -> Unit, onFavorite: (Int) -> Unit, onCatalog: () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, unlike in the catalog screen, so a new context builds a new PhotoLibrary.
    val library = remember(context) { PhotoLibrary(context) }
    val favorites = state.allItems.filter { it.item.id in state.favoriteIds }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp), contentPadding = PaddingValues(vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Text(
                tr(if (favorites.isEmpty()) "Обране • 0 позицій" else "Обране • ${favorites.size} ${when { favorites.size % 10 == 1 && favorites.size % 100 != 11 -> "позиція"; favorites.size % 10 in 2..4 && favorites.size % 100 !in 12..14 -> "позиції"; else -> "позицій" }}"),
                color = hudCyanGlow,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp
            )
        }
        if (favorites.isEmpty()) item { ListPlaceholder(tr("Тут з’являться техніка та озброєння, які ви винесли в обране."), tr("Перейти до каталогу"), onCatalog) }
        // Every row here is passed saved = true, so its toggle always starts checked and a tap
        // sends that item's id to onFavorite.
        items(favorites, key = { it.item.id }) { item -> CompactEquipmentRow(item, library, true, { onOpen(item) }, { onFavorite(item.item.id) }) }
    }
}
