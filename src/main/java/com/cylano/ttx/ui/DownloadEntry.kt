/*
 * Suspends until the photo library has downloaded the given entry.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.PhotoLibrary
import org.json.JSONObject

private suspend fun downloadEntry(library: PhotoLibrary, entry: JSONObject) {
  library.download(entry)
}
