/*
 * Writes an exported bitmap to the chosen Uri.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.cylano.ttx.data.ShareCard

/**
 * Suspends while ShareCard.save writes the bitmap through the given context.
 */
internal suspend fun detailToolsExportSave(
    context: Context,
    uri: Uri,
    bitmap: Bitmap,
) {
    ShareCard.save(context, uri, bitmap)
}
