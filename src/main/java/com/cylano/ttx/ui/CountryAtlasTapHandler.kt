/*
 * Converts a tap on the atlas canvas into a country selection by placing each country's stored
 * coordinates onto the canvas size.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.cylano.ttx.data.CountryEntity

private class CountryAtlasTapHandler(
    private val countries: List<CountryEntity>,
    private val scope: PointerInputScope,
    private val points: Map<String, Pair<Float, Float>>,
    private val country: MutableState<String>,
) : (Offset) -> Unit {
    // Projects each country's lon/lat onto the canvas and selects the nearest one within 32dp of the tap.
    override fun invoke(offset: Offset) {
        // Countries with no entry in points are skipped; for example, lon 30 and lat 50 on a
        // 360×180 canvas land at (210, 40).
        val nearest = countries.mapNotNull { item -> points[item.code]?.let { (lon, lat) -> item.code to Offset((lon + 180f) / 360f * scope.size.width, (90f - lat) / 180f * scope.size.height) } }.minByOrNull { (_, point) -> (point - offset).getDistance() }
        // When there are no candidates or the closest one is 32dp or farther away, the current
        // selection stays as it is.
        if (nearest != null && (nearest.second - offset).getDistance() < with(scope) { 32.dp.toPx() }) setAtlasCountry(country, nearest.first)
    }
}
