/*
 * Builds per-card translation state and controls for study texts, plus a settings block that lists
 * and deletes downloaded language models. rememberCardTranslation reads the study language and
 * seeds translations from OfflineTranslation's cache. A launched effect then checks whether the
 * model is ready and translates when it is. The returned formatter maps each source string to its
 * display text, and the slot renders attribution, status, the original/translation toggle and
 * download buttons. A successful download bumps modelRevision, which re-runs that effect, while
 * TranslationStorage queries downloaded models once and clears models and cache on request.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.R
import com.cylano.ttx.data.OfflineTranslation
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun rememberCardTranslation(texts: List<String>): CardTranslation {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val study = LocalStudy.current
    // Falls back to "uk" when there is no study or language; "uk" is treated throughout as the
    // case that needs no translation.
    val language = study?.language?.collectAsState()?.value ?: "uk"
    val translation = remember { OfflineTranslation(context) }
    val scope = rememberCoroutineScope()
    // Keyed on language so the toggle resets to showing the translation whenever the language
    // changes; rememberSaveable keeps it across activity recreation.
    val showOriginal = rememberSaveable(language) { mutableStateOf(false) }
    // Not keyed on language; bumping it after a successful download is what restarts the
    // LaunchedEffect below.
    val modelRevision = remember { mutableStateOf(0) }
    val modelReady = remember(language) { mutableStateOf(false) }
    val busy = remember(language) { mutableStateOf(false) }
    val status = remember(language) { mutableStateOf("") }
    // Seeded synchronously from the cache so earlier translations appear before the effect
    // finishes; rebuilt whenever the language or the text list changes.
    val translated = remember(language, texts) {
        mutableStateOf(translation.cached(language, texts))
    }
    LaunchedEffect(language, texts, modelRevision.value) {
        // For "uk" the effect does nothing, so modelReady stays false and translated keeps
        // whatever the cache returned.
        if (language == "uk") return@LaunchedEffect
        try {
            modelReady.value = translation.ready(language)
            // Without a ready model nothing is translated; modelReady staying false is what makes
            // the slot offer the download buttons.
            if (modelReady.value) {
                busy.value = true
                translated.value = translation.translate(language, texts)
                status.value = "Машинний переклад • доступний офлайн"
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            status.value = "Не вдалося перекласти. Показано збережений текст або оригінал."
        } finally {
            busy.value = false
        }
    }
    // For language "de", translated {"A" to "B"} and showOriginal false, "A" gives "B" and an
    // unmapped "C" gives "C"; with showOriginal true or language "uk" the source comes back
    // unchanged. State values are read inside the lambda, so each call sees the current toggle and
    // map.
    val formatter = remember(language, showOriginal, translated) {
        { source: String ->
            if (language == "uk" || showOriginal.value) source else translated.value[source] ?: source
        }
    }
    val slot: @Composable () -> Unit = {
        if (language != "uk") {
            val displayed = translated.value
            val active = !showOriginal.value && displayed.isNotEmpty()
            // Attribution and the accuracy warning appear only when at least one entry actually
            // differs from its source, so a map where every target equals its source shows
            // neither.
            if (active && displayed.any { (source, target) -> source != target }) {
                Image(
                    painter = painterResource(R.drawable.google_translate_attribution),
                    contentDescription = "Powered by Google Translate",
                    modifier = Modifier.width(180.dp).height(30.dp).clickable {
                        uriHandler.openUri("https://translate.google.com/")
                    },
                )
                Text(
                    text = tr("Машинний переклад може містити помилки. Звіряйте з оригіналом."),
                    color = hudTextSecondary,
                    fontSize = 12.sp,
                )
            }
            // A blank status means no translation or download has reported yet, so the one-time
            // download hint is shown instead.
            Text(
                text = tr(status.value.ifBlank { "Завантажте мовні моделі один раз для перекладу офлайн." }),
                color = hudTextSecondary,
                fontSize = 12.sp,
            )
            TextButton(onClick = { showOriginal.value = !showOriginal.value }) {
                Text(tr(if (showOriginal.value) "Показати переклад" else "Показати оригінал"))
            }
            if (!modelReady.value) {
                Text(
                    text = tr("Мовна модель займає близько 30 МБ. Можуть знадобитися дві моделі. Текст перекладається на телефоні."),
                    color = hudTextSecondary,
                    fontSize = 12.sp,
                )
                // Produces two buttons, Wi-Fi only first and then any network, both disabled while
                // a download or translation is running.
                listOf(true, false).forEach { wifiOnly ->
                    FlatOutlinedButton(
                        enabled = !busy.value,
                        onClick = {
                            scope.launch {
                                busy.value = true
                                status.value = if (wifiOnly) {
                                    "Завантаження: очікуємо Wi-Fi…"
                                } else {
                                    "Завантажуємо мовні моделі…"
                                }
                                try {
                                    translation.download(language, wifiOnly)
                                    // Only a successful download bumps the revision, re-running
                                    // the effect so readiness is checked again and the texts get
                                    // translated.
                                    modelRevision.value += 1
                                } catch (error: CancellationException) {
                                    throw error
                                } catch (_: Exception) {
                                    status.value = "Не вдалося завантажити моделі. Перевірте інтернет і спробуйте ще раз."
                                } finally {
                                    busy.value = false
                                }
                            }
                        }, modifier = Modifier.fillMaxWidth(),
                    ) { Text(tr(if (wifiOnly) "Завантажити через Wi-Fi" else "Завантажити через будь-яку мережу")) }
                }
            }
            if (busy.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
    return CardTranslation(formatter, slot)
}

@Composable
fun TranslationStorage() {
    val context = LocalContext.current
    val translation = remember { OfflineTranslation(context) }
    val scope = rememberCoroutineScope()
    val models = remember { mutableStateOf(emptySet<String>()) }
    val status = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Runs once when this block enters composition; a failure is ignored and leaves the set empty,
    // which also keeps the delete button disabled.
    LaunchedEffect(Unit) { runCatching { translation.downloaded() }.onSuccess { models.value = it } }
    Text(tr("Мовні моделі"), color = hudTextPrimary)
    // Sorted so the order is stable, e.g. {"uk", "en"} shows "en · uk"; an empty set shows the
    // not-downloaded message.
    Text(
        text = models.value.sorted().joinToString(" · ").ifBlank { tr("Моделі ще не завантажені") },
        color = hudTextSecondary,
    )
    FlatOutlinedButton(
        enabled = !busy.value && models.value.isNotEmpty(),
        onClick = {
            scope.launch {
                busy.value = true
                // On success the local set is cleared without asking the storage again; on failure
                // the set is left as it was and only the status changes.
                try {
                    translation.removeAll()
                    models.value = emptySet()
                    status.value = "Моделі й кеш перекладів видалено. Оригінали збережено."
                } catch (_: Exception) {
                    status.value = "Не вдалося видалити моделі"
                }
                busy.value = false
            }
        },
    ) { Text("Видалити офлайн-переклад") }
    if (status.value.isNotBlank()) {
        Text(tr(status.value), color = hudTextSecondary)
    }
}
