/*
 * Clears the speaking flag and sets a fixed status message when the engine reports an error.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal fun speechOnError(
    speaking: MutableState<Boolean>,
    message: MutableState<String>,
) {
    setSpeaking(speaking, false)
    setSpeechMessage(message, "Голос недоступний")
}
