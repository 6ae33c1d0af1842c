/*
 * Keeps a catalog of photo entries and serves each photo either from a bundled asset or from a
 * file in app storage named by its SHA-256 hash. The catalog is read from two bundled JSON assets
 * once per process and shared by every instance. A download is accepted only after its host, path,
 * size, SHA-256 digest and image bounds all pass checks; only then is its temporary file renamed
 * into place. A shared revision counter goes up after each stored download and each removal, so
 * observers can refresh.
 */
package com.cylano.ttx.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cylano.ttx.ui.loadBitmap
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

class PhotoLibrary(private val context: Context) {
    private data class PhotoIndex(
        val entries: List<JSONObject>,
        val byName: Map<String, JSONObject>,
    )

    private val index = index(context.applicationContext)
    private val directory = File(context.filesDir, "offline-photos").apply { mkdirs() }
    val entries: List<JSONObject> get() = index.entries

    fun entry(name: String): JSONObject? = index.byName[name]

    fun file(entry: JSONObject): File {
        val hash = entry.getString("sha256")
        // The hash must be exactly 64 lowercase hex characters, so the file name can hold no path
        // separators; any other value throws IllegalArgumentException.
        require(Regex("[a-f0-9]{64}").matches(hash))
        return File(directory, "$hash.jpg")
    }

    fun available(entry: JSONObject): Boolean = entry.has("asset") || file(entry).isFile

    /**
     * Asset-backed and not-yet-downloaded entries report 0, so only stored downloads add to the
     * total.
     */
    fun bytes(entry: JSONObject): Long =
        if (entry.has("asset") || !file(entry).isFile) 0 else file(entry).length()

    fun open(entry: JSONObject): InputStream =
        if (entry.has("asset")) context.assets.open(entry.getString("asset")) else file(entry).inputStream()

    suspend fun download(entry: JSONObject) {
        if (available(entry)) return
        currentCoroutineContext().ensureActive()
        val url = URL(entry.getString("url"))
        val hash = entry.getString("sha256")
        // Both allowed paths embed the entry's own hash, so the URL cannot name a different file.
        val allowedPaths = setOf(
            "/app-downloads/arsenal-media-v1/$hash.jpg",
            "/app-downloads/arsenal-media-v1/$hash.webp",
        )
        // Only plain HTTPS downloads of the entry's own hash from the media host are accepted
        require(url.protocol == "https" && url.host == "media-host.example" &&
            url.path in allowedPaths && url.userInfo == null)
        val expectedBytes = entry.getLong("bytes")
        // This bound is checked again while streaming, so an oversized body stops early.
        require(expectedBytes in 1..2_000_000)
        val connection = (url.openConnection() as HttpsURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 20_000
            // With redirects off, a 3xx response fails the HTTP_OK check below instead of leaving
            // the checked host.
            instanceFollowRedirects = false
        }
        val destination = file(entry)
        // The temporary file sits in the same directory, so a partial download never appears under
        // the final name.
        val temporary = File.createTempFile("photo-", ".tmp", directory)
        try {
            check(connection.responseCode == HttpURLConnection.HTTP_OK)
            val digest = MessageDigest.getInstance("SHA-256")
            var downloaded = 0L
            connection.inputStream.use { input ->
                temporary.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        // Cancellation is checked once per buffer; the exception passes through
                        // finally, which deletes the partial file.
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        downloaded += count
                        check(downloaded <= expectedBytes)
                        digest.update(buffer, 0, count)
                        output.write(buffer, 0, count)
                    }
                }
            }
            check(downloaded == expectedBytes)
            // Each byte becomes two lowercase hex digits, e.g. 0x0a gives "0a", matching the form
            // file() requires.
            check(digest.digest().joinToString("") { "%02x".format(it) } == entry.getString("sha256"))
            // Decode only the bounds to verify the file is an image of acceptable size
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only the bounds are read, so no pixels are allocated; if the file cannot be decoded,
            // outWidth is -1 and the check fails.
            BitmapFactory.decodeFile(temporary.path, bounds)
            check(bounds.outWidth in 1..1920)
            check(bounds.outHeight in 1..1920)
            check(temporary.renameTo(destination))
            // The revision changes only after the rename succeeded.
            changes.value += 1
        } finally {
            connection.disconnect()
            // After a successful rename the temporary path is gone and this does nothing; after
            // any failure it removes the partial file.
            temporary.delete()
        }
    }

    fun load(entry: JSONObject): Bitmap? = loadBitmap(entry)

    /** The photo scaled down so that its longer side is at most [maxSide] pixels. */
    fun get(entry: JSONObject?, maxSide: Int): Bitmap? = loadBitmap(entry)?.let { image ->
        val scale = maxSide.toFloat() / maxOf(image.width, image.height)
        // For example, 4000×3000 with maxSide 1000 gives scale 0.25 and 1000×750; maxOf(1, …)
        // keeps very thin images at least one pixel wide or tall.
        if (scale >= 1f) image else Bitmap.createScaledBitmap(image, maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), true)
    }

    /** The first available photo of another entry of the same family. */
    fun familyPhoto(family: String, maxSide: Int): Bitmap? =
        entries.filter { it.optString("family") == family }.firstNotNullOfOrNull { get(it, maxSide) }

    suspend fun loadEntry(entry: JSONObject) = download(entry)

    fun remove(category: String) {
        // Only downloaded files are deleted; for non-asset entries, getString throws if "category"
        // is missing.
        entries.filter { !it.has("asset") && it.getString("category") == category }
            .forEach { file(it).delete() }
        changes.value += 1
    }

    companion object {
        /**
         * Lives in the companion, so every instance updates and exposes the same counter.
         */
        private val changes = MutableStateFlow(0)
        val revision: StateFlow<Int> = changes.asStateFlow()

        @Volatile private var cachedIndex: PhotoIndex? = null

        /**
         * The volatile read skips the lock once the catalog is cached; the second check under the
         * lock ensures the assets are parsed at most once.
         */
        private fun index(context: Context): PhotoIndex = cachedIndex ?: synchronized(this) {
            cachedIndex ?: run {
                val values = buildList {
                    listOf("equipment-photos.json", "downloadable-photos.json").forEach { asset ->
                        val source = JSONArray(
                            context.assets.open(asset).bufferedReader().use { it.readText() },
                        )
                        repeat(source.length()) { add(source.getJSONObject(it)) }
                    }
                }
                // With duplicate names, associateBy keeps the last one, so byName prefers later
                // entries while the list keeps both.
                PhotoIndex(values, values.associateBy { it.getString("name") }).also {
                    cachedIndex = it
                }
            }
        }
    }
}
