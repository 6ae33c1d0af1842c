package com.cylano.ttx.ui

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.cylano.ttx.ui.theme.hudTextPrimary
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun SpeechPlayer(text: String) {
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    val engine = remember { mutableStateOf<TextToSpeech?>(null) }
    val ready = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("Завантаження голосу…") }
    val position = remember { mutableIntStateOf(0) }
    val speaking = remember { mutableStateOf(false) }
    val speed = rememberSaveable { mutableFloatStateOf(initialSpeed()) }
    // Split into sentences, drop blank pieces, and keep each utterance at most 1500 characters.
    val chunks = remember(text) {
        text.split(Regex("(?<=[.!?])\\s+|\\n+"))
            .filter { it.isNotBlank() }
            .flatMap { it.chunked(1500) }
    }
    DisposableEffect(context, text) {
        ready.value = false
        message.value = "Завантаження голосу…"
        lateinit var tts: TextToSpeech
        // The init callback refers to tts, so the variable is declared before construction and
        // assigned once the constructor returns.
        tts = TextToSpeech(context) { status ->
            scope.launch {
                SpeechPlayerInit(tts, status, ready, message)
            }
        }
        engine.value = tts
        tts.setOnUtteranceProgressListener(SpeechProgressListener(scope, position, speaking, chunks, message))
        onDispose {
            tts.stop()
            tts.shutdown()
        }
    }
    // Chunk indices belong to the old text, so a new text stops playback and restarts from chunk
    // 0.
    LaunchedEffect(text) {
        engine.value?.stop()
        speaking.value = false
        position.value = 0
    }
    Notice("Озвучення українського оригіналу. Пауза повертає до початку поточного речення.")
    Notice(message.value)
    // Locale.ROOT keeps a dot separator on every device, e.g. "1.25×".
    Text("${String.format(Locale.ROOT, "%.2f", speed.value)}×", color = hudTextPrimary)
    Slider(
        value = speed.value,
        onValueChange = remember(speed) { { value: Float ->
            speed.value = value
        } },
        enabled = !speaking.value,
        valueRange = 0.75f..1.5f,
        steps = 2
    )
    FlatButton(
        onClick = {
            if (speaking.value) {
                engine.value?.stop()
                speaking.value = false
            } else {
                // After the last chunk, playing again restarts from the beginning.
                if (position.value >= chunks.size) position.value = 0
                // The rate is applied only when playback starts; the slider is disabled while
                // speaking.
                engine.value?.setSpeechRate(speed.value)
                for (i in position.value until chunks.size) {
                    // Every remaining chunk is queued at once: the first flushes anything still
                    // queued, the rest append. Each utterance id is the chunk index as a string.
                    engine.value?.speak(
                        chunks[i],
                        if (i == position.value) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD,
                        null,
                        i.toString()
                    )
                }
                speaking.value = chunks.isNotEmpty()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = ready.value && chunks.isNotEmpty()
    ) { Text(tr(if (speaking.value) "Пауза" else "Слухати")) }
    Action("Спочатку") { engine.value?.stop(); speaking.value = false; position.value = 0 }
}
