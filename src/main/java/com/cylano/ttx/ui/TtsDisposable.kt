package com.cylano.ttx.ui

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

// Stops and shuts down the speech engine when the effect leaves composition.
fun createTtsDisposable(tts: Ref.ObjectRef<TextToSpeech>) = object : DisposableEffectResult {
    override fun dispose() {
        // Stopping first halts any utterance still playing before shutdown releases the engine.
        tts.element.stop()
        tts.element.shutdown()
    }
}
