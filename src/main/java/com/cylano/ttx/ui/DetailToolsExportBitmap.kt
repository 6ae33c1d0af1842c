/*
 * Renders a share-card bitmap for a full item through ShareCard.render.
 */
package com.cylano.ttx.ui

import android.graphics.Bitmap
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.PackItem
import com.cylano.ttx.data.ShareCard

/**
 * Uses the pack item's sources, or an empty list when the item is null.
 */
internal suspend fun detailToolsExportBitmap(
    full: ArsenalItemFull,
    item: PackItem?,
): Bitmap = ShareCard.render(full, item?.sources ?: emptyList())
