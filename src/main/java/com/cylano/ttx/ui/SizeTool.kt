/*
 * Draws a to-scale comparison: the user picks one of two fixed references, and a canvas draws its
 * silhouette beside a 4.5 m car and a 1.75 m figure on a shared metre grid, followed by a card
 * with the dimensions, notes and a source link. The selected index is the only state. It picks
 * both the reference whose length sets the drawing scale and which silhouette branch the canvas
 * runs. Every shape is given in metres and converted to pixels through the same two helpers, so
 * all objects stay at one scale.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyan
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudSurfaceElevated
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import java.util.Locale

@Composable
fun SizeTool() {
    // Built once per composition. Each entry holds a name, a length and a height in metres, a
    // source link and a note. The second entry's figures are converted from imperial units: 49 ft
    // 5 in is 593 in × 0.0254 = 15.0622 m, and 16 ft × 0.3048 = 4.8768 m.
    val references =
        remember {
            listOf(
                ScaleReference(
                    "Leopard 2 A6M",
                    10.97f,
                    2.64f,
                    "https://knds.com/de/produkte/systeme/leopard/leopard-2-a6",
                    "Довжина до 10,97 м зі стволом уперед; висота даху башти 2,64 м. Саме A6M.",
                ),
                ScaleReference(
                    "F-16 · USAF",
                    15.0622f,
                    4.8768f,
                    "https://www.af.mil/About-Us/Fact-Sheets/Display/Article/104505/f-16-fighting-falcon/",
                    "49 футів 5 дюймів × 16 футів, переведено в метри. Виконання F-16 відрізняються.",
                ),
            )
        }
    // rememberSaveable keeps the chosen index across configuration changes. It starts at the first
    // reference and only changes through the dropdown callback below.
    var selected by rememberSaveable { mutableIntStateOf(0) }
    val ref = references[selected]
    val uriHandler = LocalUriHandler.current

    // Options use the list index as a string key, and the callback parses it back with toInt. The
    // keys must therefore stay plain decimal indices that match positions in references.
    HudDropdownSelector(
        modifier = Modifier.fillMaxWidth(),
        selectedLabel = ref.name,
        options = references.mapIndexed { index, item -> index.toString() to item.name },
    ) { selected = it.toInt() }

    Notice("Один масштаб для всіх об’єктів")

    // The 2:1 aspect ratio makes the canvas height half its width, so the baseline and ruler
    // positions scale with width alone.
    Canvas(
        Modifier
            .fillMaxWidth()
            .aspectRatio(2.0f)
            .clip(RoundedCornerShape(14.dp))
            .background(hudBgDark)
            .border(1.dp, hudBorder, RoundedCornerShape(14.dp)),
    ) {
        val pad = 14.dp.toPx()
        // Pixels per metre: the scene holds the reference plus room for the car and the figure.
        val unitX = (size.width - pad * 2) / (ref.length + 7.2f)
        // Using the same factor vertically keeps the shapes undistorted. For the 10.97 m reference
        // the scene spans 18.17 m. On a 1000 px canvas with a 40 px pad, that gives 920 / 18.17 ≈
        // 50.6 px per metre.
        val unitY = unitX
        // Ground sits at 69% of the height, leaving the lower strip for the ticks and the ruler.
        val baseline = size.height * 0.69f
        // dx maps metres from the left pad to x pixels. cy maps metres above ground to y pixels,
        // subtracting because canvas y grows downward.
        fun dx(v: Float) = pad + v * unitX
        fun cy(v: Float) = baseline - v * unitY
        fun point(
            x: Float,
            y: Float,
        ) = Offset(dx(x), cy(y))
        // Fills a closed polygon with vertices in metres. The first point starts the path, the
        // others are joined by straight lines, and close() links the last point back to the first,
        // so at least three points are needed to enclose any area.
        fun poly(
            points: List<Pair<Float, Float>>,
            color: Color,
        ) {
            drawPath(
                Path().apply {
                    points.forEachIndexed { i, p ->
                        val o = point(p.first, p.second)
                        if (i == 0) moveTo(o.x, o.y) else lineTo(o.x, o.y)
                    }
                    close()
                },
                color,
            )
        }
        // Points given as fractions of the reference's length and height.
        fun vehicle(
            rel: List<Pair<Float, Float>>,
            color: Color,
        ) = poly(rel.map { it.first * ref.length to it.second * ref.height }, color)
        // Draws one vertical grid line per whole metre from 0 to length+7, with the end truncated:
        // for 10.97 m, 17.97 becomes 17, giving 18 lines. Each metre also gets a tick below the
        // ground, 4 dp longer on multiples of five.
        for (m in 0..(ref.length + 7).toInt()) {
            val x = dx(m.toFloat())
            drawLine(
                hudBorder.copy(alpha = 0.3f),
                Offset(x, 20.dp.toPx()),
                Offset(x, baseline),
                strokeWidth = 1f,
            )
            drawLine(
                hudTextSecondary,
                Offset(x, baseline + 10.dp.toPx()),
                Offset(x, baseline + (if (m % 5 == 0) 18 else 14).dp.toPx()),
                strokeWidth = 1f,
            )
        }
        // Horizontal lines mark 1 to 6 m. A line is skipped when it would fall within the top 20
        // dp, the same margin where the vertical lines start.
        for (h in 1..6) {
            val y = cy(h.toFloat())
            if (y > 20.dp.toPx()) drawLine(hudBorder.copy(alpha = .3f), Offset(pad, y), Offset(size.width - pad, y), strokeWidth = 1f)
        }
        drawLine(hudBorder, point(0f, 0f), point(ref.length + 7f, 0f), strokeWidth = 2f)

        // Branches on the index rather than on ref's fields: index 0 draws the first silhouette
        // and any other index draws the second. All points are fractions of length and height, so
        // each silhouette spans exactly its reference's dimensions.
        if (selected == 0) {
            vehicle(listOf(.03f to .06f, .07f to .01f, .65f to .01f, .71f to .15f, .67f to .32f, .05f to .32f, 0f to .20f), hudBorder)
            // Seven circles are spaced 0.085 of the length apart from 0.09, so the last centre is
            // at 0.60. Radii are fractions of the height scaled by unitY, drawn from largest to
            // smallest so each smaller circle paints over the one before.
            repeat(7) { i ->
                val c = point((.09f + i * .085f) * ref.length, ref.height * .16f)
                drawCircle(hudTextSecondary, ref.height * .115f * unitY, c)
                drawCircle(hudSurfaceElevated, ref.height * .070f * unitY, c)
                drawCircle(hudCyanGlow, ref.height * .022f * unitY, c)
            }
            vehicle(listOf(.02f to .34f, .05f to .58f, .59f to .58f, .72f to .38f, .67f to .29f), hudCyan)
            // This shape reaches fraction 1 of the height, so its top marks the stated height.
            vehicle(listOf(.18f to .59f, .21f to .87f, .28f to 1f, .47f to 1f, .57f to .72f, .55f to .59f), hudCyanGlow)
            // This shape reaches fraction 1 of the length, so its tip sets the full stated length.
            vehicle(listOf(.49f to .76f, 1f to .79f, 1f to .86f, .48f to .86f), hudCyanGlow)
            repeat(5) { drawLine(hudBgDark, point((.08f + it * .11f) * ref.length, ref.height * .36f), point((.10f + it * .11f) * ref.length, ref.height * .54f), strokeWidth = 1f) }
        } else {
            // The outline reaches fraction 1 of the length and, through the two points at 1f,
            // fraction 1 of the height.
            vehicle(listOf(0f to .34f, .05f to .43f, .23f to .50f, .72f to .51f, .83f to 1f, .89f to 1f, .88f to .49f, 1f to .41f, .96f to .30f, .32f to .26f, .13f to .29f), hudCyan)
            vehicle(listOf(.20f to .50f, .25f to .65f, .32f to .65f, .39f to .51f), hudTextPrimary)
            vehicle(listOf(.33f to .28f, .55f to .57f, .75f to .52f, .65f to .25f), hudCyanGlow)
            // Two legs stand at 22% and 71% of the length. Each wheel's radius equals its centre
            // height, 0.065 of the height, so it rests on the ground line.
            listOf(.22f, .71f).forEach { x ->
                drawLine(hudTextSecondary, point(ref.length * x, ref.height * .30f), point(ref.length * x, ref.height * .065f), strokeWidth = 2.dp.toPx())
                drawCircle(hudBorder, ref.height * .065f * unitY, point(ref.length * x, ref.height * .065f))
            }
        }
        // Car, 4.5 × 1.5 m
        val carX = ref.length + .7f
        // The car starts 0.7 m past the reference's end and ends at length+5.2. Its outline runs
        // from 0.35 m up to the 1.5 m roof.
        poly(listOf(carX to .35f, carX + .15f to .85f, carX + .8f to .95f, carX + 1.4f to 1.5f, carX + 2.9f to 1.5f, carX + 3.6f to .94f, carX + 4.4f to .8f, carX + 4.5f to .35f), hudTextSecondary)
        poly(listOf(carX + 1.03f to .96f, carX + 1.5f to 1.35f, carX + 2.8f to 1.35f, carX + 3.3f to .96f), hudSurfaceElevated)
        // Wheels are centred 0.34 m up with a 0.34 m radius, so they touch the ground.
        listOf(carX + .85f, carX + 3.55f).forEach { x ->
            drawCircle(hudBorder, unitY * .34f, point(x, .34f))
            drawCircle(hudTextSecondary, unitY * .17f, point(x, .34f))
        }
        // Human figure, 1.75 m
        val manX = carX + 5.5f
        // The head is centred at 1.62 m with a 0.13 m radius, so its top is at 1.75 m. The figure
        // is centred at length+6.2 and its widest point is 0.26 m out, so it ends at length+6.46,
        // inside the scene width of length+7.2.
        drawCircle(hudEmerald, unitY * .13f, point(manX, 1.62f))
        poly(
            listOf(
                manX - .17f to 1.45f,
                manX + .17f to 1.45f,
                manX + .24f to .95f,
                manX + .15f to .90f,
                manX + .11f to 1.23f,
                manX + .10f to .75f,
                manX + .20f to .02f,
                manX + .05f to 0f,
                manX to .64f,
                manX - .06f to 0f,
                manX - .21f to .02f,
                manX - .11f to .75f,
                manX - .12f to 1.23f,
                manX - .17f to .90f,
                manX - .26f to .95f,
            ),
            hudEmerald,
        )

        // Ruler under the reference showing its length
        val rulerY = baseline + 32.dp.toPx()
        // rulerEnd equals dx(ref.length), so the ruler matches the silhouette's extent exactly.
        // End ticks reach 4 dp each way.
        val rulerEnd = pad + ref.length * unitX
        drawLine(hudCyanGlow, Offset(pad, rulerY), Offset(rulerEnd, rulerY), strokeWidth = 1.dp.toPx())
        listOf(pad, rulerEnd).forEach { x -> drawLine(hudCyanGlow, Offset(x, rulerY - 4.dp.toPx()), Offset(x, rulerY + 4.dp.toPx()), strokeWidth = 1.dp.toPx()) }
    }

    FlatCard(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = hudBgDark)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(ref.name, color = hudTextPrimary, fontSize = 20.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(tr("Довжина"), color = hudTextSecondary)
                    // Locale.ROOT forces a dot decimal separator whatever the device locale. With
                    // two decimals, 15.0622 shows as 15.06.
                    Text("%.2f м".format(Locale.ROOT, ref.length), color = hudCyanGlow, fontSize = 22.sp)
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(tr("Висота"), color = hudTextSecondary)
                    Text("%.2f м".format(Locale.ROOT, ref.height), color = hudCyanGlow, fontSize = 22.sp)
                }
            }
            HorizontalDivider(color = hudBorder)
            // These labels are fixed text matching the car and figure sizes hard-coded in the
            // canvas, so changing those sizes means updating these strings too.
            Text("${tr("Автомобіль")} · 4,5 × 1,5 м", color = hudTextSecondary)
            Text("${tr("Людина")} · 1,75 м", color = hudEmerald)
        }
    }
    Notice("Крок сітки — 1 м. Силуети умовні, це не креслення.")
    Notice(ref.note)
    // runCatching discards any exception thrown by openUri, so a failed link leaves the screen as
    // it is instead of crashing.
    Action("Джерело розмірів") { runCatching { uriHandler.openUri(ref.source) } }
}
