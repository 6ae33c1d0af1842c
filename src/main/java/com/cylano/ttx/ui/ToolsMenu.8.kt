package com.cylano.ttx.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.PackItem
import com.cylano.ttx.data.ShareCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readText(state: MutableState<String>): String = state.value

private fun getStatus(state: MutableState<String>): String = state.value

private fun isBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Renders the card off the main thread, then saves it to saveUri or shares it, and reports the outcome.
private fun exportCard(
    scope: CoroutineScope,
    context: Context,
    busy: MutableState<Boolean>,
    full: ArsenalItemFull,
    item: PackItem,
    status: MutableState<String>,
    saveUri: Uri?
) {
    scope.launch {
        setBusy(busy, true)
        // Any Exception from rendering, saving or sharing becomes the failure message, so the busy
        // flag is still cleared below.
        val message = try {
            val bitmap = withContext(Dispatchers.Default) {
                renderShareCardBitmap(full, item)
            }
            try {
                // A null saveUri means the card is shared instead of written to a file.
                if (saveUri != null) {
                    // The file write runs on the IO dispatcher, not the main thread.
                    withContext(Dispatchers.IO) { saveBitmapToUri(context, saveUri, bitmap) }
                    "Картку збережено"
                } else {
                    ShareCard.share(context, bitmap)
                    "Оберіть одержувача"
                }
            } finally {
                // Frees the pixel memory once the card is saved or handed to sharing, even if that
                // step throws. The bitmap must not be used after this.
                bitmap.recycle()
            }
        } catch (e: Exception) {
            "Не вдалося створити картку. Спробуйте ще раз."
        }

        setStatus(status, message)
        setBusy(busy, false)
    }
}
