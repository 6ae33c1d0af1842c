/*
 * Forwards text-to-speech progress callbacks into Compose state; each callback launches a
 * coroutine in the supplied scope that calls a matching speech helper with shared states.
 */
package com.cylano.ttx.ui

import android.speech.tts.UtteranceProgressListener
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SpeechProgressListener(
    private val scope: CoroutineScope,
    private val positionState: MutableIntState,
    private val speakingState: MutableState<Boolean>,
    private val chunks: List<String>,
    private val messageState: MutableState<String>
) : UtteranceProgressListener() {

    override fun onStart(id: String?) {
        scope.launch { speechOnStart(id, positionState, speakingState) }
    }

    override fun onDone(id: String?) {
        // Only the done callback also receives the chunk list.
        scope.launch { speechOnDone(id, chunks, positionState, speakingState) }
    }

    @Deprecated(message = "Android callback")
    override fun onError(id: String?) {
        // The utterance id is not passed on for errors.
        scope.launch { speechOnError(speakingState, messageState) }
    }
}
