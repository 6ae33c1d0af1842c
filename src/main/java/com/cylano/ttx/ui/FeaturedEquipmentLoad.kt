/*
 * Runs a library entry load on the IO dispatcher and mirrors its progress and failure into two
 * Compose states a caller can observe.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PhotoLibrary
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private suspend fun loadFeaturedEquipment(
    busy: MutableState<Boolean>,
    error: MutableState<Boolean>,
    library: PhotoLibrary,
    entry: JSONObject,
) {
    busy.value = true
    error.value = false
    try {
        withContext(Dispatchers.IO) { library.loadEntry(entry) }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        error.value = true
    } finally {
        // Clears busy on every exit, cancellation included.
        busy.value = false
    }
}
