/*
 * Handles a finished utterance by moving the position to the following chunk and clearing speaking
 * at the end.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun speechOnDone(
    id: String?,
    chunks: List<String>,
    position: MutableIntState,
    speaking: MutableState<Boolean>,
) {
    // An id of "2" gives 3, and a null or non-numeric id gives 1.
    setSpeechPosition(position, (id?.toIntOrNull() ?: 0) + 1)
    if (speechPosition(position) >= chunks.size) setSpeaking(speaking, false)
}
