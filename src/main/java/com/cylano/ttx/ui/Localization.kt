/*
 * Composable translation helpers that read the current language from a StudyStore supplied through
 * LocalStudy. tr takes Ukrainian source text and tries the JSON table for that language, then the
 * platform's country name via Locale, and finally returns the text unchanged. LanguagePicker shows
 * a flag button with a dropdown; it ties each entry in names to StudyStore.languages by index and
 * sets the chosen one on the store.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.StudyStore
import java.util.Locale

/**
 * The default is null, so without a provider tr returns its input and LanguagePicker draws
 * nothing.
 */
val LocalStudy = staticCompositionLocalOf<StudyStore?> { null }
// Maps a Ukrainian country name to its name in the given language, or null if it is not a known country.
private fun translatedCountry(text: String, lang: String): String? =
    originCodes[text]?.let { Locale("", it).getDisplayCountry(Locale.forLanguageTag(lang)) }
@Composable fun tr(text: String): String {
    val study = LocalStudy.current ?: return text
    val lang = study.language.collectAsState().value
    val context = LocalContext.current
    // The catalog is remembered without keys, so it is kept across recompositions; a language
    // change only selects another table from it.
    val dict = remember { LanguageCatalog.load(context) }
    // Ukrainian is the source language, so its text needs no lookup.
    if (lang == "uk") return text
    val table = dict.optJSONObject(lang) ?: return text
    // An exact table entry takes priority over the Locale country name.
    if (table.has(text)) return table.getString(text)
    translatedCountry(text, lang)?.let { return it }
    // Text may start with a flag emoji followed by a space; translate only the part after it.
    val flag = text.substringBefore(' ', "")
    // Without a space both parts are empty, so the flag check below fails.
    val name = text.substringAfter(' ', "")
    // Flag emoji are surrogate pairs, so "🇵🇱 Польща" in English becomes "🇵🇱 Poland", while "Велика
    // Британія" skips this branch.
    if (flag.any { Character.isSurrogate(it) }) {
        if (table.has(name)) return "$flag ${table.getString(name)}"
        translatedCountry(name, lang)?.let { return "$flag $it" }
    }
    return text
}
@JvmName("trReceiver") @Composable fun String.tr(): String = tr(this)
@Composable fun LanguagePicker() {
    val study = LocalStudy.current ?: return; val lang = study.language.collectAsState().value
    var open by remember { mutableStateOf(false) }
    // An unknown language gives -1, which becomes 0 and shows the first name.
    val idx = StudyStore.languages.indexOf(lang).coerceAtLeast(0)
    Box(contentAlignment = Alignment.TopStart) {
        // The button label is the text before the first space, the flag alone.
        IconButton({ open = true }, modifier = Modifier.size(48.dp).semantics { contentDescription = "Language · ${names[idx]}" }) { Text(names[idx].substringBefore(' '), fontSize = 22.sp) }
        DropdownMenu(open, { open = false }) { names.forEachIndexed { i, name -> DropdownMenuItem({ Text(name + if (idx == i) " ✓" else "") }, { study.language(StudyStore.languages[i]); open = false }) } }
    }
}
/**
 * The order and count must match StudyStore.languages, since one index selects both.
 */
private val names = listOf("🇺🇦 Українська", "🇬🇧 English", "🇵🇱 Polski", "🇨🇿 Čeština", "🇩🇪 Deutsch", "🇷🇴 Română", "🇭🇺 Magyar", "🇸🇰 Slovenčina", "🇹🇷 Türkçe", "🇫🇷 Français")
/**
 * Values are ISO 3166 region codes for Locale.
 */
private val originCodes = mapOf("Швейцарія" to "CH", "Бельгія" to "BE", "Іспанія" to "ES", "Велика Британія" to "GB", "Південна Корея" to "KR", "Японія" to "JP", "Швеція" to "SE", "Італія" to "IT", "Чехія" to "CZ", "Бразилія" to "BR", "Польща" to "PL", "Ізраїль" to "IL", "Австрія" to "AT", "США" to "US", "Фінляндія" to "FI", "Австралія" to "AU", "Норвегія" to "NO", "Китай" to "CN")
