/*
 * Loads built-in pack items from three asset files at construction, assigning legacy entries ids
 * taken from their keys, and offers lookup by id; merge builds one deduplicated, category-adjusted
 * list sorted by name.
 */
package com.cylano.ttx.data

import android.content.Context
import org.json.JSONObject

class BuiltinCatalog(context: Context) {

    val items: List<PackItem> =
        listOf("world-catalog.json", "leopard-reference-bundled.json")
            .flatMap { fileName ->
                val payload = context.assets.open(fileName)
                    .bufferedReader()
                    .use { it.readText() }
                PackCodec.parseBundled(payload).items
            } + context.assets.open("legacy-catalog.json").bufferedReader().use { input ->
            val payload = input.readText()
            val json = JSONObject(payload).getJSONArray("items")
            val legacyItems = PackCodec.parseBundled(payload).items
            // Construction fails with IllegalArgumentException unless the legacy file holds
            // exactly 14 items.
            require(json.length() == 14)
            // Legacy entries take their ids from the numeric part of "base-N" keys.
            val ids = (0 until json.length()).map { index ->
                json.getJSONObject(index).getString("key").removePrefix("base-").toInt()
            }
            // With the count check, the keys must cover 1 through 14 with no repeats, e.g. base-1
            // to base-14 in any order.
            require(ids.toSet() == (1..14).toSet())
            // Ids pair with parsed items by position, so this relies on parseBundled keeping the
            // array order.
            legacyItems.mapIndexed { index, item ->
                val id = ids[index]
                // The new id goes into the item and every spec so their links stay consistent.
                item.copy(
                    full = item.full.copy(
                        item = item.full.item.copy(id = id),
                        specs = item.full.specs.map { it.copy(itemId = id) },
                    ),
                )
            }
        }

    fun reference(id: Int): PackItem? = items.firstOrNull { it.full.item.id == id }

    companion object {
        /**
         * distinctBy keeps the first entry per id, so bundled entries override base ones and base
         * entries override installed ones.
         */
        fun merge(
            base: List<ArsenalItemFull>,
            bundled: List<PackItem>,
            installed: List<PackItem>,
        ): List<ArsenalItemFull> =
            (bundled.map { it.full } + base + installed.map { it.full })
                .distinctBy { it.item.id }
                .map { full ->
                    if (full.item.categoryId != "uav_fpv") {
                        full
                    } else {
                        // Split the combined drone category into FPV and other UAVs.
                        val categoryId = if (full.item.silhouetteType == "FPV") "fpv" else "uav"
                        full.copy(
                            item = full.item.copy(categoryId = categoryId),
                            category = CategoryEntity(categoryId, if (categoryId == "fpv") "FPV" else "БПЛА"),
                        )
                    }
                }
                .sortedBy { it.item.name.lowercase() }
    }
}
