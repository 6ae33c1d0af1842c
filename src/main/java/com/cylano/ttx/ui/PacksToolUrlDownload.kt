/*
 * Supplies a loader that downloads from the URL held in the state.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PackCodec

/**
 * Reads the state when called, not when built, and trims surrounding whitespace.
 */
internal fun packsToolDownloadUrl(urlState: MutableState<String>): () -> ByteArray = {
    PackCodec.download(urlState.value.trim())
}
