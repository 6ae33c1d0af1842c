/*
 * Decodes a library entry into a bitmap, returning null when the entry is null, not available, or
 * opening or decoding fails.
 */
package com.cylano.ttx.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cylano.ttx.data.PhotoLibrary
import org.json.JSONObject

internal fun PhotoLibrary.loadBitmap(entry: JSONObject?): Bitmap? {
    return runCatching {
        entry
            ?.takeIf(this::available)
            ?.let { source -> open(source).use(BitmapFactory::decodeStream) }
    }.getOrNull()
}
