package com.cylano.ttx.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextSecondary

// Country atlas: draws the world outline, marks the catalogue's countries, lets a tap or the
// dropdown select one and lists the items of the selected country.
@Composable
fun CountryAtlas(items: List<ArsenalItemFull>, open: (ArsenalItemFull) -> Unit) {
    val context = LocalContext.current
    // Outline polygons as lists of (longitude, latitude); empty if the asset can't be read or parsed.
    val outline = remember {
        // A missing asset or malformed JSON both give an empty outline, so only the markers are
        // drawn. The file is read once and kept across recompositions.
        runCatching {
            val text = context.assets.open("world-outline.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
            val array = org.json.JSONArray(text)
            (0 until array.length()).map { ringIndex ->
                val ring = array.getJSONArray(ringIndex)
                (0 until ring.length()).map { pointIndex ->
                    val point = ring.getJSONArray(pointIndex)
                    point.getDouble(0).toFloat() to point.getDouble(1).toFloat()
                }
            }
        }.getOrDefault(emptyList())
    }
    // Marker position (longitude, latitude) per country code.
    val points = mapOf(
        "UA" to (32f to 49f), "PL" to (19f to 52f), "DE" to (10f to 51f), "CZ" to (15f to 50f),
        "AT" to (14f to 47f), "CH" to (8f to 47f), "FR" to (2f to 46f), "IT" to (12f to 43f), "ES" to (-4f to 40f),
        "GB" to (-2f to 54f), "SE" to (15f to 62f), "FI" to (26f to 64f), "NO" to (9f to 62f),
        "EE" to (25f to 59f), "US" to (-100f to 38f), "IL" to (35f to 31f), "TR" to (35f to 39f),
        "KR" to (128f to 36f), "CN" to (104f to 35f), "JP" to (138f to 37f), "AU" to (134f to -25f),
        "BR" to (-52f to -14f), "RU" to (100f to 60f), "BE" to (4f to 51f),
    )
    // The default code may be absent from the catalogue; then the dropdown shows "—" and no items
    // are listed.
    var country by rememberSaveable { mutableStateOf("UA") }
    // If several entries share a code, the first one's name is kept.
    val countries = items.map { it.country }.distinctBy { it.code }
    Notice("Країна в каталозі — походження моделі або модифікації. Це не перелік країн-операторів і не карта розташування техніки.")
    Canvas(
        Modifier.fillMaxWidth().height(210.dp).background(hudSurface, RoundedCornerShape(14.dp))
            .pointerInput(countries) {
                // Selects the country whose marker lies closest to the tap.
                detectTapGestures { tap ->
                    val lon = tap.x / size.width * 360f - 180f
                    // This inverts the projection used for drawing: the top edge is latitude 90
                    // and the bottom is -90.
                    val lat = 90f - tap.y / size.height * 180f
                    val nearest = countries.minByOrNull { entry ->
                        val point = points[entry.code] ?: return@minByOrNull Float.MAX_VALUE
                        // Wraps the longitude difference into -180..180 so markers across the
                        // antimeridian count as near: a marker at 170 and a tap at -175 give 345,
                        // which wraps to -15.
                        val dx = (point.first - lon).let { delta -> if (delta > 180f) delta - 360f else if (delta < -180f) delta + 360f else delta }
                        dx * dx + (point.second - lat) * (point.second - lat)
                    }
                    val range = countries.mapNotNull { entry ->
                        points[entry.code]?.first
                    }.let { values -> (values.maxOrNull() ?: 0f) - (values.minOrNull() ?: 0f) }
                    // The threshold is a squared distance in degrees, so 900 is a radius of 30°.
                    // With markers spanning -100 to 138 the range is 238, giving about 5.7
                    // million, so any tap selects the nearest country; a single marker keeps the
                    // 30° limit.
                    val maxDistance = maxOf(900f, range * range * 100f)
                    nearest?.let { entry ->
                        val point = points[entry.code] ?: return@let
                        val distance = (point.first - lon).let { delta -> if (delta > 180f) delta - 360f else if (delta < -180f) delta + 360f else delta }.let { it * it } +
                            (point.second - lat) * (point.second - lat)
                        if (distance <= maxDistance) country = entry.code
                    }
                }
            },
    ) {
        // Equirectangular projection of longitude/latitude onto the canvas.
        fun xy(lon: Float, lat: Float) = Offset((lon + 180f) / 360f * size.width, (90f - lat) / 180f * size.height)
        outline.forEach { ring ->
            val path = Path()
            // The first point starts the path and the rest are joined to it; an empty ring draws
            // nothing.
            ring.forEachIndexed { index, point -> val p = xy(point.first, point.second); if (index == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            path.close()
            drawPath(path, hudBorder)
        }
        countries.forEach { entity ->
            val pos = points[entity.code] ?: return@forEach
            drawCircle(if (entity.code == country) hudCyanGlow else hudTextSecondary, if (entity.code == country) 7.dp.toPx() else 4.dp.toPx(), xy(pos.first, pos.second))
        }
    }
    val selected = countries.firstOrNull { it.code == country }?.nameUk ?: "—"
    val selectorOptions = countries.map { it.code to it.nameUk }
    val selectCountry = { code: String -> country = code }
    HudDropdownSelector(Modifier.fillMaxWidth(), selected, selectorOptions, selectCountry)
    items.filter { it.item.countryCode == country }.forEach { Action(it.item.name) { open(it) } }
    Notice("Контури: Natural Earth · public domain. Узагальнена навчальна карта.")
}
