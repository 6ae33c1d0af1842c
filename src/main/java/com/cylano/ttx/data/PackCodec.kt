/*
 * Checks and decodes JSON content packs of catalog items into ContentPack objects. A downloaded
 * pack is an envelope whose base64 payload must pass an RSA signature check before it is parsed,
 * while bundled catalogs go straight to parsing with a much larger item limit. Parsing checks each
 * field's presence, format and length, and derives a numeric item id from the pack id and item
 * key. download and readBytesLimited fetch the bytes over HTTPS under the same size cap that
 * verify enforces.
 */
package com.cylano.ttx.data

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate
import java.util.Base64
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

object PackCodec {
    /**
     * 524,288 bytes, shared by verify and readBytesLimited, so any stream the reader accepts also
     * passes verify's size check.
     */
    const val MAX_BYTES = 512 * 1024

    /**
     * Whitelist of category ids; an item whose category is not a key here rejects the pack, and
     * the mapped name becomes the CategoryEntity name.
     */
    private val categories = mapOf(
        "rocket_launchers" to "Реактивні протитанкові гранатомети",
        "flamethrowers" to "Вогнемети",
        "training" to "Навчальні системи",
        "support" to "Тилове забезпечення",
        "tanks" to "Танки",
        "ifv" to "БМП",
        "apc" to "БТР",
        "engineering" to "Інженерна та евакуаційна техніка",
        "medical" to "Медична техніка",
        "military_vehicles" to "Військові автомобілі та машини",
        "launch_vehicles" to "Ракети-носії",
        "museum_exhibits" to "Музейні експонати",
        "gliders" to "Планери та експериментальна авіація",
        "recoilless" to "Безвідкатні гармати",
        "grenade_launchers" to "Гранатомети та пускові установки",
        "mortars" to "Міномети та бомбомети",
        "autocannons" to "Автоматичні гармати",
        "submachineguns" to "Пістолети-кулемети",
        "ships" to "Надводні кораблі",
        "submarines" to "Підводні човни",
        "oneway_uav" to "Ударні БПЛА одноразового застосування",
        "artillery" to "Артилерія",
        "helicopters" to "Вертольоти",
        "rifles" to "Автомати та гвинтівки",
        "machineguns" to "Кулемети",
        "transport" to "Військовий транспорт",
        "radars" to "Радари",
        "pistols" to "Пістолети",
        "shotguns" to "Рушниці",
        "ew" to "РЕБ та радіомоніторинг",
        "radios" to "Радіостанції",
        "uav" to "БПЛА",
        "fpv" to "FPV",
        "missiles" to "Ракети",
        "armor" to "Інша бронетехніка",
        "aviation" to "Літаки / Авіація",
        "uav_fpv" to "БПЛА / FPV",
        "robots" to "Роботи (НРК/БЕК)",
        "weapons" to "Зброя та ППО",
    )

    /**
     * The signature covers the decoded payload bytes, not the envelope text, so envelope
     * formatting does not matter; publicKey must be an X.509-encoded RSA key, and bad base64,
     * missing fields or a failed check all throw instead of returning.
     */
    fun verify(bytes: ByteArray, publicKey: ByteArray): ContentPack {
        require(bytes.size <= MAX_BYTES) { "Пакет завеликий" }
        val envelope = JSONObject(String(bytes, Charsets.UTF_8))
        val payload = Base64.getDecoder().decode(envelope.getString("payload"))
        val signature = Base64.getDecoder().decode(envelope.getString("signature"))
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(publicKey))
        val verifier = Signature.getInstance("SHA256withRSA")
        verifier.initVerify(key)
        verifier.update(payload)
        require(verifier.verify(signature)) { "Підпис пакета не підтверджено" }
        // The verified payload is parsed under the same 100-item limit as parse.
        return parse(String(payload, Charsets.UTF_8))
    }

    fun parse(text: String): ContentPack = parseValidated(text, 100)

    fun parseBundled(text: String): ContentPack {
        // The limit is measured in UTF-8 bytes (128 MiB) before any JSON parsing.
        require(text.toByteArray(Charsets.UTF_8).size <= 128 * 1024 * 1024) { "Каталог завеликий" }
        return parseValidated(text, 20_000)
    }

    /**
     * Any failed require or missing key throws, so one bad item rejects the whole pack with no
     * partial result; the raw text is kept in the returned ContentPack.
     */
    private fun parseValidated(text: String, maxItems: Int): ContentPack {
        val root = JSONObject(text)
        require(root.getInt("schema") == 1) { "Непідтримуваний формат" }
        val id = root.getString("id")
        require("[a-z0-9-]{1,60}".toRegex().matches(id))
        val version = root.getInt("version")
        require(version > 0)
        val title = root.getString("title")
        require(title.length in 1..100)
        val array = root.getJSONArray("items")
        require(array.length() in 1..maxItems)
        val items = buildList(array.length()) {
            for (i in 0 until array.length()) {
                val row = array.getJSONObject(i)
                val key = row.getString("key")
                require("[a-z0-9-]{1,80}".toRegex().matches(key))
                // Stable item id in [1e9, 2e9) derived from the pack id and item key
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest("$id/$key".toByteArray(Charsets.UTF_8))
                // The first four digest bytes are read as a big-endian Int, and the mask clears
                // the sign bit; for example 0x80000005 becomes 5, giving an id of 1,000,000,005.
                val mixed = (ByteBuffer.wrap(digest).int.toLong() and 0x7fffffffL)
                // The largest result is 1,999,999,999, below Int.MAX_VALUE, so toInt never wraps.
                val itemId = (1_000_000_000L + (mixed % 1_000_000_000L)).toInt()
                val category = row.getString("category")
                require(category in categories)
                val country = row.getString("country")
                // Exactly two uppercase Latin letters.
                require(country.matches("[A-Z]{2}".toRegex()))
                val urls = row.getJSONArray("sources")
                require(urls.length() in 1..10)
                val sources = buildList(urls.length()) {
                    for (j in 0 until urls.length()) {
                        val url = urls.getString(j)
                        // Each source must satisfy the same rules download applies.
                        require(validUrl(url))
                        add(url)
                    }
                }
                val checkedOn = row.getString("checkedOn")
                // Parsed only to reject strings that are not ISO dates such as 2024-01-31; the
                // original string, not the LocalDate, is stored.
                LocalDate.parse(checkedOn)
                // year and flag are optional and are cut to 40 and 12 characters, whereas
                // readField values throw when empty or too long.
                add(
                    PackItem(
                        ArsenalItemFull(
                            item = ArsenalItemEntity(
                                id = itemId,
                                name = row.readField("name", 120),
                                subType = row.readField("type", 200),
                                countryCode = country,
                                categoryId = category,
                                yearAdopted = row.optString("year").take(40),
                                description = row.readField("description", 6_000),
                                silhouetteType = row.readField("silhouette", 15).also {
                                    // The length cap of 15 from readField already holds; this
                                    // narrows the value to the fixed silhouette names.
                                    require(
                                        it in setOf(
                                            "SHIP", "SUBMARINE", "DELTA_UAV", "JET", "UAV", "FPV", "TANK",
                                            "ROBOT", "MISSILE", "RIFLE", "PISTOL", "SHOTGUN", "RADIO", "EW",
                                            "RADAR", "TRANSPORT", "APC", "TURBOPROP", "HELICOPTER",
                                        ),
                                    )
                                },
                            ),
                            country = CountryEntity(
                                code = country,
                                nameUk = row.readField("countryName", 80),
                                flagEmoji = row.optString("flag").take(12),
                            ),
                            category = CategoryEntity(category, categories.getValue(category)),
                            specs = run {
                                val specs = row.getJSONArray("specs")
                                // Each spec gets the parent's derived itemId, linking the rows to
                                // the item.
                                require(specs.length() in 1..30)
                                buildList(specs.length()) {
                                    for (j in 0 until specs.length()) {
                                        val spec = specs.getJSONObject(j)
                                        val label = spec.getString("label")
                                        val value = spec.getString("value")
                                        require(label.length in 1..100)
                                        require(value.length in 1..250)
                                        add(ItemSpecEntity(itemId = itemId, keyName = label, valueText = value))
                                    }
                                }
                            },
                        ),
                        sources,
                        checkedOn,
                    ),
                )
            }
        }
        // Duplicate keys, or different keys whose hashes agree modulo one billion, yield the same
        // id and reject the whole pack.
        require(items.map { it.full.item.id }.distinct().size == items.size) { "Повторні ідентифікатори" }
        return ContentPack(id, version, title, items, text)
    }

    /**
     * The length is counted in UTF-16 chars, so an empty string fails as well as an overlong one.
     */
    private fun JSONObject.readField(name: String, max: Int) = getString(name).also {
        require(it.length in 1..max)
    }

    /**
     * A malformed URL throws in the constructor and becomes false; only https with a non-blank
     * host, no user info and at most 1,000 characters passes.
     */
    fun validUrl(text: String): Boolean = runCatching {
        val url = URL(text)
        url.protocol == "https" && !url.host.isNullOrBlank() && url.userInfo == null && text.length <= 1_000
    }.getOrDefault(false)

    fun download(url: String): ByteArray {
        require(validUrl(url)) { "Потрібне HTTPS-посилання" }
        // The cast holds because validUrl has already required the https protocol.
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        // A 3xx response is not followed, so it fails the HTTP_OK check, and the request stays on
        // the validated URL.
        connection.instanceFollowRedirects = false
        try {
            require(connection.responseCode == HttpURLConnection.HTTP_OK) { "Сервер не повернув пакет" }
            return connection.inputStream.use { it.readBytesLimited() }
        } finally {
            // Runs even when the status check throws, releasing the connection on every path.
            connection.disconnect()
        }
    }

    fun InputStream.readBytesLimited(): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val count = read(buffer)
            if (count < 0) break
            // The check happens before writing, so the buffer never exceeds MAX_BYTES; with
            // 524,000 bytes stored, a further read of 8,192 makes 532,192 and throws, while
            // exactly 524,288 passes.
            require(out.size() + count <= MAX_BYTES) { "Пакет завеликий" }
            out.write(buffer, 0, count)
        }
        return out.toByteArray()
    }
}
