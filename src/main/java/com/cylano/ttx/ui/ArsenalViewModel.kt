/*
 * Merges database-seeded items, the built-in catalog and installed content packs into one item
 * list. It derives sorted country and category filter lists from that list and narrows it by
 * category, a comma-separated country selection and a search query. User actions write into
 * private MutableStateFlows, and every flow is combined into one HudUiState. That state is shared
 * while collected and kept for five seconds after the last subscriber leaves. Favorites, study
 * history and the personal library each keep their own SharedPreferences file, and backup and
 * restore move the library and favorites together.
 */
package com.cylano.ttx.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cylano.ttx.data.AppDatabase
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.BackupCodec
import com.cylano.ttx.data.BuiltinCatalog
import com.cylano.ttx.data.CatalogPassports
import com.cylano.ttx.data.CatalogSearch
import com.cylano.ttx.data.CategoryEntity
import com.cylano.ttx.data.ContentPack
import com.cylano.ttx.data.ContentPacks
import com.cylano.ttx.data.CountryEntity
import com.cylano.ttx.data.FavoritesStore
import com.cylano.ttx.data.LibraryBackup
import com.cylano.ttx.data.PersonalLibrary
import com.cylano.ttx.data.StudyStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Aggregates DAO items, the built-in catalog and content packs into one [HudUiState]. */
class ArsenalViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = AppDatabase.getDatabase(application).arsenalDao()
    private val favorites = FavoritesStore(application.getSharedPreferences("arsenal_favorites", Context.MODE_PRIVATE))
    val passports = CatalogPassports(application)
    val study = StudyStore(application.getSharedPreferences("study", Context.MODE_PRIVATE))
    val library = PersonalLibrary(application.getSharedPreferences("personal_library", Context.MODE_PRIVATE))
    val packs = ContentPacks(application)
    val builtin = BuiltinCatalog(application)

    /**
     * Reads the current values of both stores, so the backup is a snapshot taken at call time.
     */
    fun backup(): String = BackupCodec.encode(library.state.value, favorites.ids.value)

    /**
     * The library is restored before favorites are replaced with the backup's favorites.
     */
    fun restore(backup: LibraryBackup) {
        library.restore(backup.library)
        favorites.replace(backup.favorites)
    }

    /**
     * Re-emits whenever the DAO items or the pack state change; builtin.items is read again on
     * each emission rather than observed.
     */
    private val allItemsFlow: Flow<List<ArsenalItemFull>> = combine(
        dao.getAllItems(),
        packs.state,
    ) { seeded: List<ArsenalItemFull>, packList: List<ContentPack> ->
        BuiltinCatalog.merge(seeded, builtin.items, packList.flatMap { it.items }).map { withOverviewCategory(it) }
    }
    /**
     * Countries are deduplicated by code, keeping the first occurrence, then sorted by Ukrainian
     * name.
     */
    private val countriesFlow = allItemsFlow.map { all -> all.map { it.country }.distinctBy { it.code }.sortedBy { it.nameUk } }
    /**
     * A synthetic "all" entry is always first, so the category list is never empty even with no
     * items.
     */
    private val categoriesFlow = allItemsFlow.map { all -> listOf(CategoryEntity("all", "Усі категорії")) + all.map { it.category }.distinctBy { it.id }.sortedBy { it.nameUk } }

    private val _searchQuery = MutableStateFlow("")
    /**
     * "all" for categories and "ALL" for countries are the sentinels that disable each filter, and
     * their case must match the checks below.
     */
    private val _selectedCategory = MutableStateFlow("all")
    private val _selectedCountry = MutableStateFlow("ALL")
    private val _activeCarouselIndex = MutableStateFlow(0)
    private val _selectedTab = MutableStateFlow(0)
    private val _detailItem = MutableStateFlow<ArsenalItemFull?>(null)
    /**
     * Null means no explicit choice.
     */
    private val _compareLeftId = MutableStateFlow<Int?>(null)
    private val _compareRightId = MutableStateFlow<Int?>(null)

    /**
     * The query is capped at 120 characters, and every filter change resets the carousel to the
     * first item because the filtered list changes.
     */
    fun onSearchChange(q: String) { _searchQuery.value = q.take(120); _activeCarouselIndex.value = 0 }
    fun onCategorySelect(catId: String) { _selectedCategory.value = catId; _activeCarouselIndex.value = 0 }
    fun onCountrySelect(countryCode: String) { _selectedCountry.value = countryCode; _activeCarouselIndex.value = 0 }
    /**
     * The stored index is not checked here; uiState clamps it to the filtered list, so 7 with 3
     * items shows as 2, and any index with 0 items shows as 0.
     */
    fun onCarouselIndexChange(index: Int) { _activeCarouselIndex.value = index }
    fun onTabSelect(tabIndex: Int) { _selectedTab.value = tabIndex }
    /**
     * A non-null item is recorded as viewed before it is shown; passing null closes the detail
     * without recording anything.
     */
    fun openDetail(item: ArsenalItemFull?) { item?.let { study.viewed(it.item.id) }; _detailItem.value = item }
    fun setCompareLeft(id: Int) { _compareLeftId.value = id }
    fun setCompareRight(id: Int) { _compareRightId.value = id }

    private val filteredItemsFlow = combine(allItemsFlow, _selectedCategory, _selectedCountry, _searchQuery) { all, catId, countryIds, search ->
        val base = all.filter { item ->
            val matchCat = catId == "all" || item.item.categoryId == catId
            // For example, "UA,PL" matches items whose country code is UA or PL.
            val selectedCodes = countryIds.split(",")
            val matchCountry = countryIds == "ALL" || selectedCodes.contains(item.item.countryCode)
            matchCat && matchCountry
        }
        // Search runs only over items that already passed both filters, using the passport search
        // terms as extra matching data.
        CatalogSearch.search(base, search, passports.searchTerms)
    }

    // Compare slots fall back to the first two catalog items when nothing is chosen.
    val uiState: StateFlow<HudUiState> = combine(
        _searchQuery, _selectedCategory, _selectedCountry, filteredItemsFlow, allItemsFlow,
        countriesFlow, categoriesFlow, _activeCarouselIndex, _selectedTab, _detailItem, _compareLeftId, _compareRightId
    ) { a ->
        HudUiState(
            searchQuery = a[0] as String,
            selectedCategory = a[1] as String,
            selectedCountry = a[2] as String,
            items = a[3] as List<ArsenalItemFull>,
            allItems = a[4] as List<ArsenalItemFull>,
            countries = a[5] as List<CountryEntity>,
            categories = a[6] as List<CategoryEntity>,
            activeCarouselIndex = (a[7] as Int).coerceIn(0, ((a[3] as List<*>).size - 1).coerceAtLeast(0)),
            selectedTab = a[8] as Int,
            detailItem = a[9] as ArsenalItemFull?,
            compareLeftId = (a[10] as Int?) ?: (a[4] as List<*>).firstOrNull()?.let { (it as ArsenalItemFull).item.id },
            compareRightId = (a[11] as Int?) ?: (a[4] as List<*>).getOrNull(1)?.let { (it as ArsenalItemFull).item.id },
        )
    }.combine(favorites.ids) { state, favIds -> state.copy(favoriteIds = favIds) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), HudUiState())

    /**
     * The change reaches uiState through favorites.ids, which is combined into the state as
     * favoriteIds.
     */
    fun toggleFavorite(id: Int) { favorites.toggle(id) }
}
