package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PhotoLibrary
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

/**
 * Downloads [entry] on the IO dispatcher, setting [busy] while it runs and
 * [error] if the download fails. Cancellation is rethrown.
 */
internal suspend fun loadPhoto(
  busy: MutableState<Boolean>,
  error: MutableState<Boolean>,
  library: PhotoLibrary,
  entry: JSONObject,
) {
  busy.value = true
  // Clears a previous failure so a retry starts clean.
  error.value = false
  try {
    withContext(Dispatchers.IO) { library.download(entry) }
  } catch (cancelled: CancellationException) {
    // Caught first so the general catch below cannot swallow cancellation.
    throw cancelled
  } catch (e: Exception) {
    error.value = true
  } finally {
    // Runs on cancellation too.
    busy.value = false
  }
}

/**
 * Suspending wrapper over readPhoto; nothing here catches failures, so they reach the caller.
 */
internal suspend fun loadPhoto(context: Context, uri: Uri): Bitmap = readPhoto(context, uri)
