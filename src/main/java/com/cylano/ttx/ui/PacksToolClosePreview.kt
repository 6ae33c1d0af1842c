/*
 * Builds a handler that closes a pack preview by nulling its state.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.ContentPack

internal fun packsToolClosePreview(previewState: MutableState<ContentPack?>): () -> Unit = {
    previewState.value = null
}
