/*
 * Handles the start of an utterance by taking the position from its id and setting speaking, and
 * also defines the read and write helpers used for speaking and readiness.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun speechOnStart(
    id: String?,
    position: MutableIntState,
    speaking: MutableState<Boolean>,
) {
    // A null or non-numeric id leaves the position unchanged, but speaking is still set.
    id?.toIntOrNull()?.let { index -> setSpeechPosition(position, index) }
    setSpeaking(speaking, true)
}

// State accessors the speech callbacks share with the voice setup.
internal fun setSpeaking(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSpeechReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun speechReady(state: MutableState<Boolean>): Boolean = state.value
internal fun speechPosition(state: MutableIntState): Int = state.intValue
