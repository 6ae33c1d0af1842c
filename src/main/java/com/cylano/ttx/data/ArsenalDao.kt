/*
 * Room queries for the catalog. Reads return Flows that emit again whenever their tables change,
 * and inserts are suspend calls that overwrite rows with clashing keys. Item reads inner-join
 * countries, so results sort by country rank and then by item name, and items whose countryCode
 * has no country row are dropped. Text search runs in memory on top of the SQL category and
 * country filter.
 */
package com.cylano.ttx.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Dao
interface ArsenalDao {

    // ── Items ──
    @Query("SELECT i.*, c.* FROM arsenal_items i INNER JOIN countries c ON i.countryCode = c.code ORDER BY c.rank ASC, i.name ASC")
    fun getAllItems(): Flow<List<ArsenalItemFull>>

    /**
     * 'ALL' turns off that filter. For example, ('ALL', code) returns every category for that one
     * country.
     */
    @Query("SELECT i.*, c.* FROM arsenal_items i INNER JOIN countries c ON i.countryCode = c.code WHERE (:categoryId = 'ALL' OR i.categoryId = :categoryId) AND (:countryCode = 'ALL' OR i.countryCode = :countryCode) ORDER BY c.rank ASC, i.name ASC")
    fun getFilteredItems(categoryId: String, countryCode: String): Flow<List<ArsenalItemFull>>

    @Query("SELECT COUNT(*) FROM arsenal_items")
    suspend fun getItemCount(): Int

    /**
     * REPLACE deletes and reinserts a row whose id already exists. The returned Long is the row id
     * that specs must carry in itemId to be related.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: ArsenalItemEntity): Long

    // ── Specs ──
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSpecs(specs: List<ItemSpecEntity>)

    // ── Countries ──
    @Query("SELECT * FROM countries ORDER BY rank ASC")
    fun getAllCountries(): Flow<List<CountryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCountries(countries: List<CountryEntity>)

    // ── Categories ──
    @Query("SELECT * FROM categories ORDER BY id ASC")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    // ── Search ──
    fun searchItems(categoryId: String, countryCode: String, query: String): Flow<List<ArsenalItemFull>> {
        // The query is applied to each list the filtered Flow emits, so any table change reruns
        // the search.
        return getFilteredItems(categoryId, countryCode).map { items ->
            CatalogSearch.search(items, query)
        }
    }
}
