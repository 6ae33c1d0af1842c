/*
 * Translates Ukrainian catalog text into other languages on the device with ML Kit. It tries a
 * bundled dictionary first, then a per-language SharedPreferences cache, then the translator.
 * Models must be fetched with download, which ready checks, before translate runs, or translate
 * throws. cached gives a non-suspending lookup without the translator. Results that
 * TranslationIntegrity rejects fall back to the source text, and remove and removeAll delete
 * models together with their cache entries.
 */
package com.cylano.ttx.data

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import android.content.Context
import android.content.SharedPreferences
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Bridges a Play services Task into a coroutine: success resumes with the result and failure
 * rethrows. The isActive checks stop a resume after the coroutine was cancelled.
 */
suspend fun <T: Any> Task<T>.awaitResult(): T = suspendCancellableCoroutine { c ->
    addOnSuccessListener { if (c.isActive) c.resume(it) }
    addOnFailureListener { if (c.isActive) c.resumeWithException(it) }
    addOnCanceledListener { c.cancel() }
}

class OfflineTranslation(context: Context) {
    private val dictionary: JSONObject
    private val prefs: SharedPreferences
    /**
     * optString returns an empty string for a missing key, so the blank check turns a miss, or an
     * entry that fails the integrity check, into null for callers to fall through.
     */
    private fun term(lang: String, text: String): String? = dictionary.optJSONObject(lang)?.optString(text)?.takeIf { it.isNotBlank() && TranslationIntegrity.valid(text,it) }

    init {
        dictionary = JSONObject(context.assets.open("ui-languages.json").bufferedReader().use { it.readText() })
        prefs = context.getSharedPreferences("catalog_translation_cache", Context.MODE_PRIVATE)
    }

    private fun manager() = RemoteModelManager.getInstance()
    private fun model(lang: String) = TranslateRemoteModel.Builder(lang).build()
    // Models required for translating from Ukrainian; English is built in and never downloaded.
    private fun needed(lang: String) = if (lang == "uk") emptySet() else setOf("uk", lang).filter { it != "en" }.toSet()

    suspend fun downloaded(): Set<String> = manager().getDownloadedModels(TranslateRemoteModel::class.java).awaitResult().map { it.language }.toSet()
    /**
     * For "uk" the needed set is empty, so this is true without any download.
     */
    suspend fun ready(lang: String) = downloaded().containsAll(needed(lang))

    suspend fun download(lang: String, wifiOnly: Boolean) {
        require(lang in StudyStore.languages)
        // With wifiOnly set, the download is limited to Wi-Fi.
        val conditions = DownloadConditions.Builder().apply { if (wifiOnly) requireWifi() }.build()
        val client = Translation.getClient(TranslatorOptions.Builder().setSourceLanguage("uk").setTargetLanguage(lang).build())
        // The uk-to-lang client fetches whichever of the two models are missing, and it is closed
        // even when the download fails.
        try { client.downloadModelIfNeeded(conditions).awaitResult() } finally { client.close() }
    }

    suspend fun remove(lang: String) {
        // For a target other than uk, only that model is deleted; the uk source model stays for
        // the other languages.
        if (lang != "en") manager().deleteDownloadedModel(model(lang)).awaitResult()
        // Drop every cached translation for this language.
        prefs.edit().apply { prefs.all.keys.filter { it.startsWith("$lang:") }.forEach { remove(it) }; apply() }
    }

    /**
     * Deletes every downloaded model, uk included, and clears the whole cache; the bundled
     * dictionary is unaffected.
     */
    suspend fun removeAll() { downloaded().forEach { manager().deleteDownloadedModel(model(it)).awaitResult() }; prefs.edit().clear().apply() }
    // Cache key: language prefix plus hex SHA-256 of the source text.
    private fun key(lang: String, text: String) = "$lang:" + MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    /**
     * Looks up the dictionary, then the cache, else returns the source text itself, and never
     * calls the translator.
     */
    fun cached(lang: String, texts: List<String>) = texts.associateWith { term(lang,it) ?: prefs.getString(key(lang,it), it) ?: it }

    suspend fun translate(lang: String, texts: List<String>): Map<String,String> {
        require(lang in StudyStore.languages)
        if (lang == "uk") return texts.associateWith { it }
        // Throws IllegalStateException when a model is missing, so download must have finished
        // first.
        check(ready(lang)) { "Мовні моделі ще не завантажені" }
        val client = Translation.getClient(TranslatorOptions.Builder().setSourceLanguage("uk").setTargetLanguage(lang).build())
        return try {
            // distinct keeps repeated texts from being translated twice, and the map has one entry
            // per unique text.
            texts.distinct().associateWith { original ->
                // Only text containing Cyrillic letters is sent to the translator.
                fun Char.isCyrillic() = this in 'А'..'я' || this in "іїєґІЇЄҐ"
                // Text without Cyrillic, such as "120 mm", is returned unchanged without a
                // translator call.
                val value = term(lang, original) ?: prefs.getString(key(lang, original), null) ?: if (original.any { it.isCyrillic() }) client.translate(original).awaitResult() else original
                val safe = value.takeIf { TranslationIntegrity.valid(original,it) } ?: original
                // Only results that differ from the source are cached, so text that stayed
                // untranslated is tried again next time.
                if (safe != original) prefs.edit().putString(key(lang, original), safe).apply()
                safe
            }
        } finally { client.close() }
    }
}
