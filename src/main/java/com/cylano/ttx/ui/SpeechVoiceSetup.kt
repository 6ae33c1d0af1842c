/*
 * Runs once the TextToSpeech engine reports its init status, chooses a voice, records readiness
 * and sets the status message to match.
 */
package com.cylano.ttx.ui

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState

internal fun speechVoiceSetup(
    tts: TextToSpeech?,
    status: Int,
    ready: MutableState<Boolean>,
    message: MutableState<String>,
) {
    val engine = tts
    if (status == TextToSpeech.SUCCESS && engine != null) {
        // Only an offline Ukrainian voice counts as ready.
        val voice = engine.voices?.firstOrNull { candidate -> candidate.locale.language == "uk" && !candidate.isNetworkConnectionRequired }
        // Readiness is false when the engine lists no voices or none of them matches.
        setSpeechReady(ready, voice != null)
        voice?.let(engine::setVoice)
        // Readiness is read back right after it is set, so the message always matches the stored
        // flag.
        setSpeechMessage(message, if (speechReady(ready)) "Голос готовий · офлайн" else "Установіть український офлайн-голос у налаштуваннях Android")
    } else {
        // On failure only the message changes, and readiness keeps its earlier value.
        setSpeechMessage(message, "Голос недоступний")
    }
}
