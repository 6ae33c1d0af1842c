package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.CategoryEntity
import com.cylano.ttx.data.CountryEntity

/** État immuable du HUD. */
data class HudUiState(
    val searchQuery: String = "",
    val selectedCategory: String = "all",
    val selectedCountry: String = "ALL",
    val items: List<ArsenalItemFull> = emptyList(),
    val allItems: List<ArsenalItemFull> = emptyList(),
    val countries: List<CountryEntity> = emptyList(),
    val categories: List<CategoryEntity> = emptyList(),
    val activeCarouselIndex: Int = 0,
    val selectedTab: Int = 0,
    val detailItem: ArsenalItemFull? = null,
    val compareLeftId: Int? = null,
    val compareRightId: Int? = null,
    val favoriteIds: Set<Int> = emptySet(),
)
