/*
 * Keeps installed content packs in SharedPreferences as one JSON archive keyed by pack id. Each
 * entry holds the current payload and, after an upgrade, the payload it replaced. Every change
 * edits a copy of the archive and passes it to save, which commits it, swaps the in-memory archive
 * and republishes the parsed list on state. Entries whose payload fails to parse are left out of
 * state but stay in the archive.
 */
package com.cylano.ttx.data

import android.content.Context
import android.content.SharedPreferences
import java.io.InputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class ContentPacks(context: Context) {
    private val prefs = context.getSharedPreferences("content_packs", Context.MODE_PRIVATE)
    private val publicKey = context.assets.open("packs-public.der").use(InputStream::readBytes)
    private var archive = runCatching { JSONObject(prefs.getString("archive", "{}") ?: "{}") }.getOrDefault(JSONObject())
    private val current = MutableStateFlow(load()); val state: StateFlow<List<ContentPack>> = current.asStateFlow()
    private fun load() = archive.keys().asSequence().mapNotNull { key -> runCatching { PackCodec.parse(archive.getJSONObject(key).getString("current")) }.getOrNull() }.toList()
    fun inspect(bytes: ByteArray) = PackCodec.verify(bytes, publicKey)
    @Synchronized fun install(pack: ContentPack) {
        val old = current.value.find { it.id == pack.id }
        // The version must be strictly higher: with version 3 installed, installing 3 fails and 4
        // passes.
        require(old == null || pack.version > old.version) { "Цю або новішу версію вже встановлено" }
        // Item ids of every other pack; the pack's own installed version is excluded, so an
        // upgrade may reuse its ids.
        val ids = current.value.filterNot { it.id == pack.id }.flatMap(ContentPack::items).map { it.full.item.id }.toSet()
        require(pack.items.none { it.full.item.id in ids }) { "Конфлікт ідентифікаторів" }
        // Works on a copy, so the live archive stays as it was if the commit fails; previous keeps
        // only the one payload being replaced.
        val next = JSONObject(archive.toString()).put(pack.id, JSONObject().put("current", pack.payload).also { old?.let { previous -> it.put("previous", previous.payload) } })
        save(next)
    }
    @Synchronized fun remove(id: String) { val next = JSONObject(archive.toString()).apply { remove(id) }; save(next) }
    fun canRollback(id: String) = archive.optJSONObject(id)?.has("previous") == true
    @Synchronized fun rollback(id: String) {
        val previous = archive.getJSONObject(id).getString("previous"); PackCodec.parse(previous)
        // The new entry has no previous, so canRollback returns false for this id afterwards.
        val next = JSONObject(archive.toString()).put(id, JSONObject().put("current", previous)); save(next)
    }
    /**
     * The archive and state change only after commit returns true.
     */
    private fun save(next: JSONObject) { require(prefs.edit().putString("archive", next.toString()).commit()) { "Не вдалося зберегти пакет" }; archive = next; current.value = load() }
}
