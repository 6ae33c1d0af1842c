package com.cylano.ttx.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cylano.ttx.data.PhotoLibrary
import org.json.JSONObject

/** Null if the file can't be opened or decoded; the stream is always closed. */
private fun decodeEntryBitmap(library: PhotoLibrary, entry: JSONObject): Bitmap? =
  runCatching { library.open(entry).use { BitmapFactory.decodeStream(it) } }.getOrNull()
