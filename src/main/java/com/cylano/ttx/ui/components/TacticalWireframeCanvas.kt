/*
 * Draws a flat wireframe icon into a Compose Canvas, picking the shape by matching a string key.
 * Each branch computes its points as fractions of the canvas width and height, so the icon scales
 * with the canvas. Many branches fill a shape with a faint copy of the accent color and then
 * stroke the same shape at full color. Any key that no branch names falls through to a plain
 * symmetric body outline. Nothing is kept between draws: each draw pass rebuilds every path.
 */
package com.cylano.ttx.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import com.cylano.ttx.ui.theme.hudCyanGlow

/**
 * silhouetteType is compared by exact, case-sensitive string match, and every fill and line uses
 * accentColor. On a zero-size canvas w and h are 0, so every point collapses to the origin.
 */
@Composable
fun TacticalWireframeCanvas(silhouetteType: String, modifier: Modifier = Modifier, accentColor: Color = hudCyanGlow) {
    Canvas(modifier = modifier) {
        // w and h come from the DrawScope in pixels. Shapes built from separate w and h fractions
        // stretch on a non-square canvas. Shapes sized from minOf(w, h) keep their proportions: on
        // a 200x100 canvas that value is 100.
        val w = size.width; val h = size.height; val cx = w / 2f; val cy = h / 2f
        // Stroke widths are fixed pixel values and do not scale with the canvas, so outlines look
        // heavier on small canvases.
        val stroke = Stroke(width = 3.2f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        val thin = Stroke(width = 1.5f, cap = StrokeCap.Round, join = StrokeJoin.Round)

        when (silhouetteType) {
            "FPV" -> {
                // On a 200x200 canvas, reach is 56 and rotorR is 28, which puts the four tips at
                // (44,44), (156,44), (44,156) and (156,156).
                val reach = (minOf(w, h) * 0.28f)
                val rotorR = minOf(w, h) * 0.14f
                val tips = listOf(
                    Offset(cx - reach, cy - reach),
                    Offset(cx + reach, cy - reach),
                    Offset(cx - reach, cy + reach),
                    Offset(cx + reach, cy + reach)
                )
                // These two diagonals form an X only because of the list order: 0 is top-left and
                // 3 is bottom-right, while 1 is top-right and 2 is bottom-left.
                drawLine(accentColor, tips[0], tips[3], strokeWidth = 4f)
                drawLine(accentColor, tips[1], tips[2], strokeWidth = 4f)
                // At each tip the faint disc is drawn first, then the ring, then a 6px hub dot, so
                // the outline stays on top of the fill.
                tips.forEach { tip ->
                    drawCircle(accentColor.copy(alpha = 0.15f), rotorR, tip)
                    drawCircle(accentColor, rotorR, tip, style = stroke)
                    drawCircle(accentColor, 6f, tip)
                }
                // Central hull box
                drawRect(accentColor, Offset(cx - w * 0.09f, cy - h * 0.14f), Size(w * 0.18f, h * 0.28f), style = stroke)
            }
            "DELTA_UAV" -> {
                // The triangle's apex is at the top center, and its base sits at 78% of the
                // height, spanning 12% to 88% of the width.
                val path = Path().apply { moveTo(cx, h * 0.12f); lineTo(w * 0.88f, h * 0.78f); lineTo(w * 0.12f, h * 0.78f); close() }
                // The fill is drawn before the stroke so the translucent interior does not dim the
                // outline.
                drawPath(path, accentColor.copy(alpha = 0.14f)); drawPath(path, accentColor, style = stroke)
                // The center line runs from 0.35h to 0.84h, so it extends past the base at 0.78h.
                drawLine(accentColor, Offset(cx, h * 0.35f), Offset(cx, h * 0.84f), strokeWidth = 1.5f)
            }
            "UAV" -> {
                // Every right-hand point is mirrored on the left with the same offset from cx,
                // which keeps the outline symmetric. The wings reach 0.44w on each side of center.
                val body = Path().apply { moveTo(cx, h * 0.16f); lineTo(cx + w * 0.04f, h * 0.36f); lineTo(cx + w * 0.44f, h * 0.44f); lineTo(cx + w * 0.44f, h * 0.5f); lineTo(cx + w * 0.04f, h * 0.52f); lineTo(cx + w * 0.03f, h * 0.8f); lineTo(cx + w * 0.16f, h * 0.86f); lineTo(cx - w * 0.16f, h * 0.86f); lineTo(cx - w * 0.03f, h * 0.8f); lineTo(cx - w * 0.04f, h * 0.52f); lineTo(cx - w * 0.44f, h * 0.5f); lineTo(cx - w * 0.44f, h * 0.44f); lineTo(cx - w * 0.04f, h * 0.36f); close() }
                drawPath(body, accentColor.copy(alpha = 0.14f)); drawPath(body, accentColor, style = stroke)
            }
            "TURBOPROP" -> {
                // The points are absolute width fractions paired around 0.5 (0.55/0.45, 0.91/0.09,
                // 0.68/0.32). Since cx is w/2, the outline is still symmetric about the center.
                val path = Path().apply { moveTo(cx, h * 0.12f); lineTo(w * 0.55f, h * 0.23f); lineTo(w * 0.55f, h * 0.4f); lineTo(w * 0.91f, h * 0.49f); lineTo(w * 0.91f, h * 0.57f); lineTo(w * 0.54f, h * 0.53f); lineTo(w * 0.53f, h * 0.75f); lineTo(w * 0.68f, h * 0.81f); lineTo(w * 0.68f, h * 0.87f); lineTo(cx, h * 0.84f); lineTo(w * 0.32f, h * 0.87f); lineTo(w * 0.32f, h * 0.81f); lineTo(w * 0.47f, h * 0.75f); lineTo(w * 0.46f, h * 0.53f); lineTo(w * 0.09f, h * 0.57f); lineTo(w * 0.09f, h * 0.49f); lineTo(w * 0.45f, h * 0.4f); lineTo(w * 0.45f, h * 0.23f); close() }
                drawPath(path, accentColor.copy(alpha = 0.14f)); drawPath(path, accentColor, style = stroke)
                // This horizontal bar at 0.17h, spanning 0.32w to 0.68w, crosses the outline just
                // below the nose point at 0.12h.
                drawLine(accentColor, Offset(w * 0.32f, h * 0.17f), Offset(w * 0.68f, h * 0.17f), strokeWidth = 3f)
                // The oval spans 0.47w to 0.53w, so it is centered on cx, and it runs vertically
                // from 0.27h to 0.44h.
                drawOval(accentColor, Offset(w * 0.47f, h * 0.27f), Size(w * 0.06f, h * 0.17f), style = thin)
            }
            "HELICOPTER" -> {
                // The shape is not mirrored and has its rounded end on the left. It is the only
                // branch that uses a curve (cubicTo).
                val fuse = Path().apply { moveTo(w * 0.12f, h * 0.62f); cubicTo(w * 0.13f, h * 0.37f, w * 0.30f, h * 0.34f, w * 0.47f, h * 0.42f); lineTo(w * 0.55f, h * 0.54f); lineTo(w * 0.84f, h * 0.48f); lineTo(w * 0.89f, h * 0.32f); lineTo(w * 0.94f, h * 0.33f); lineTo(w * 0.93f, h * 0.58f); lineTo(w * 0.55f, h * 0.65f); lineTo(w * 0.45f, h * 0.72f); lineTo(w * 0.19f, h * 0.72f); close() }
                drawPath(fuse, accentColor.copy(alpha = 0.14f)); drawPath(fuse, accentColor, style = stroke)
                // This upright rises from the fuselage top at 0.42h to 0.26h, which is the same
                // height as the long horizontal bar below, so the two meet.
                drawLine(accentColor, Offset(w * 0.36f, h * 0.42f), Offset(w * 0.36f, h * 0.26f), strokeWidth = 3f)
                drawLine(accentColor, Offset(w * 0.08f, h * 0.26f), Offset(w * 0.70f, h * 0.26f), strokeWidth = 3f)
                // This segment and the next share the point (0.30w, 0.58h), so together they form
                // one bent stroke.
                drawLine(accentColor, Offset(w * 0.22f, h * 0.43f), Offset(w * 0.30f, h * 0.58f), strokeWidth = 2f)
                drawLine(accentColor, Offset(w * 0.30f, h * 0.58f), Offset(w * 0.15f, h * 0.58f), strokeWidth = 2f)
                // Skids
                drawLine(accentColor, Offset(w * 0.24f, h * 0.72f), Offset(w * 0.24f, h * 0.81f), strokeWidth = 2f)
                // The two struts at 0.24w and 0.44w drop from the fuselage bottom at 0.72h to
                // 0.81h. The 0.81h bar on the next line, spanning 0.16w to 0.52w, joins their
                // lower ends.
                drawLine(accentColor, Offset(w * 0.44f, h * 0.72f), Offset(w * 0.44f, h * 0.81f), strokeWidth = 2f)
                drawLine(accentColor, Offset(w * 0.16f, h * 0.81f), Offset(w * 0.52f, h * 0.81f), strokeWidth = 3f)
            }
            "APC" -> {
                // The hull is a trapezoid with its top edge from 0.22w to 0.82w at 0.33h and its
                // bottom edge from 0.12w to 0.90w at 0.58h.
                val hull = Path().apply { moveTo(w * 0.12f, h * 0.58f); lineTo(w * 0.22f, h * 0.33f); lineTo(w * 0.82f, h * 0.33f); lineTo(w * 0.90f, h * 0.58f); close() }
                drawPath(hull, accentColor.copy(alpha = 0.12f))
                drawPath(hull, accentColor, style = stroke)
                // The four circles are centered at 0.25w, 0.41w, 0.57w and 0.73w. Because the
                // radius is at most 0.07w and the spacing is 0.16w, neighbors never overlap. On a
                // 100x100 canvas the radius is 7 and the gap between circles is 2.
                repeat(4) { i -> drawCircle(accentColor, minOf(w, h) * 0.07f, Offset(w * (0.25f + i * 0.16f), h * 0.67f), style = stroke) }
            }
            "TANK" -> {
                // The rectangle runs from cy - 0.1h to cy + 0.32h, which is 0.4h to 0.82h. The
                // same rectangle is then filled and stroked.
                drawRect(accentColor.copy(alpha = 0.14f), Offset(cx - w * 0.22f, cy - h * 0.1f), Size(w * 0.44f, h * 0.42f))
                drawRect(accentColor, Offset(cx - w * 0.22f, cy - h * 0.1f), Size(w * 0.44f, h * 0.42f), style = stroke)
                // The circle's radius follows the width only, while its center at 0.6h follows the
                // height.
                drawCircle(accentColor, w * 0.14f, Offset(cx, cy + h * 0.1f), style = stroke)
                // This upright rectangle spans 0.1h to 0.46h. On a square canvas the circle's top
                // is at 0.6h - 0.14w, which is 0.46h, so the rectangle ends exactly where the
                // circle begins.
                drawRect(accentColor, Offset(cx - w * 0.02f, h * 0.1f), Size(w * 0.04f, h * 0.36f), style = stroke)
            }
            "RIFLE", "SHOTGUN" -> {
                // RIFLE and SHOTGUN share this one outline and draw identically.
                val gun = Path().apply { moveTo(w * 0.1f, h * 0.48f); lineTo(w * 0.3f, h * 0.48f); lineTo(w * 0.36f, h * 0.39f); lineTo(w * 0.9f, h * 0.39f); lineTo(w * 0.9f, h * 0.48f); lineTo(w * 0.48f, h * 0.48f); lineTo(w * 0.48f, h * 0.6f); lineTo(w * 0.3f, h * 0.6f); lineTo(w * 0.12f, h * 0.72f); close() }
                drawPath(gun, accentColor.copy(alpha = 0.12f)); drawPath(gun, accentColor, style = stroke)
            }
            "PISTOL" -> {
                // The closed outline has a wide top block from 0.22w to 0.78w and a slanted lower
                // part reaching 0.82h.
                val gun = Path().apply { moveTo(w * 0.22f, h * 0.3f); lineTo(w * 0.78f, h * 0.3f); lineTo(w * 0.78f, h * 0.46f); lineTo(w * 0.46f, h * 0.46f); lineTo(w * 0.4f, h * 0.82f); lineTo(w * 0.24f, h * 0.82f); lineTo(w * 0.29f, h * 0.46f); lineTo(w * 0.22f, h * 0.46f); close() }
                drawPath(gun, accentColor.copy(alpha = 0.12f)); drawPath(gun, accentColor, style = stroke)
            }
            "JET" -> {
                // Every right-hand point is mirrored on the left with the same offset from cx. The
                // outline runs from 0.1h at the tip to 0.91h at the tail.
                val jet = Path().apply { moveTo(cx, h * 0.1f); lineTo(cx + w * 0.06f, h * 0.3f); lineTo(cx + w * 0.38f, h * 0.56f); lineTo(cx + w * 0.38f, h * 0.65f); lineTo(cx + w * 0.10f, h * 0.62f); lineTo(cx + w * 0.12f, h * 0.78f); lineTo(cx + w * 0.24f, h * 0.86f); lineTo(cx + w * 0.07f, h * 0.86f); lineTo(cx + w * 0.05f, h * 0.91f); lineTo(cx - w * 0.05f, h * 0.91f); lineTo(cx - w * 0.07f, h * 0.86f); lineTo(cx - w * 0.24f, h * 0.86f); lineTo(cx - w * 0.12f, h * 0.78f); lineTo(cx - w * 0.10f, h * 0.62f); lineTo(cx - w * 0.38f, h * 0.65f); lineTo(cx - w * 0.38f, h * 0.56f); lineTo(cx - w * 0.06f, h * 0.30f); close() }
                drawPath(jet, accentColor.copy(alpha = 0.14f)); drawPath(jet, accentColor, style = stroke)
                // The thin oval spans cx ± 0.03w and runs from 0.22h to 0.38h, so it sits on the
                // center line.
                drawOval(accentColor, Offset(cx - w * 0.03f, h * 0.22f), Size(w * 0.06f, h * 0.16f), style = thin)
            }
            "TRANSPORT" -> {
                // The outline mixes offsets from cx with absolute width fractions that pair around
                // 0.5 (0.9/0.1, 0.65/0.35), so it stays symmetric.
                val transport = Path().apply { moveTo(cx, h * 0.08f); lineTo(cx + w * 0.035f, h * 0.4f); lineTo(w * 0.9f, h * 0.48f); lineTo(w * 0.9f, h * 0.57f); lineTo(cx + w * 0.035f, h * 0.53f); lineTo(cx + w * 0.035f, h * 0.79f); lineTo(w * 0.65f, h * 0.85f); lineTo(w * 0.65f, h * 0.9f); lineTo(cx, h * 0.86f); lineTo(w * 0.35f, h * 0.9f); lineTo(w * 0.35f, h * 0.85f); lineTo(cx - w * 0.035f, h * 0.79f); lineTo(cx - w * 0.035f, h * 0.53f); lineTo(w * 0.1f, h * 0.57f); lineTo(w * 0.1f, h * 0.48f); lineTo(cx - w * 0.035f, h * 0.4f); close() }
                drawPath(transport, accentColor.copy(alpha = 0.12f)); drawPath(transport, accentColor, style = stroke)
            }
            "SHIP" -> {
                // The path holds three subpaths started by moveTo, and only the first one is
                // closed. The branch only strokes the path, so the other two stay open lines.
                val hull = Path().apply { moveTo(w * 0.1f, h * 0.58f); lineTo(w * 0.9f, h * 0.58f); lineTo(w * 0.77f, h * 0.78f); lineTo(w * 0.24f, h * 0.78f); close(); moveTo(w * 0.33f, h * 0.58f); lineTo(w * 0.33f, h * 0.37f); lineTo(w * 0.65f, h * 0.37f); lineTo(w * 0.65f, h * 0.58f); moveTo(w * 0.5f, h * 0.37f); lineTo(w * 0.5f, h * 0.17f) }
                drawPath(hull, accentColor, style = stroke)
                // This line at 0.87h runs from 0.08w to 0.92w, which is below and wider than the
                // hull's 0.78h bottom.
                drawLine(accentColor, Offset(w * 0.08f, h * 0.87f), Offset(w * 0.92f, h * 0.87f), strokeWidth = 1.5f)
            }
            "SUBMARINE" -> {
                // The oval spans 0.1w to 0.9w and 0.48h to 0.73h. The upright path that follows
                // starts at 0.48h, the oval's top edge.
                drawOval(accentColor, Offset(w * 0.1f, h * 0.48f), Size(w * 0.8f, h * 0.25f), style = stroke)
                val sub = Path().apply { moveTo(w * 0.40f, h * 0.48f); lineTo(w * 0.40f, h * 0.32f); lineTo(w * 0.55f, h * 0.32f); lineTo(w * 0.55f, h * 0.48f); moveTo(w * 0.48f, h * 0.32f); lineTo(w * 0.48f, h * 0.22f); lineTo(w * 0.57f, h * 0.22f) }
                drawPath(sub, accentColor, style = stroke)
            }
            "EW" -> {
                // The upright line runs from top at 0.32h down to bot at 0.82h. The base bar and
                // the arc radii are sized from scale, so they keep their proportions on a
                // non-square canvas.
                val scale = minOf(w, h); val top = Offset(cx, h * 0.32f); val bot = Offset(cx, h * 0.82f)
                drawLine(accentColor, top, bot, strokeWidth = 3.2f); drawLine(accentColor, Offset(cx - scale * 0.23f, h * 0.84f), Offset(cx + scale * 0.23f, h * 0.84f), strokeWidth = 3.2f)
                drawCircle(accentColor, scale * 0.035f, top)
                // For each radius, two open arcs centered on top are drawn. Angles start at 3
                // o'clock, so the sweep from -60 to 60 degrees faces right and the sweep from 120
                // to 240 degrees faces left. With scale 200 the radii are 34 and 60.
                listOf(0.17f, 0.30f).forEach { frac -> val r = frac * scale; drawArc(accentColor, -60f, 120f, false, Offset(cx - r, top.y - r), Size(r * 2, r * 2), style = thin); drawArc(accentColor, 120f, 120f, false, Offset(cx - r, top.y - r), Size(r * 2, r * 2), style = thin) }
            }
            "RADAR" -> {
                // The base rectangle spans 0.72h to 0.86h, and the next line raises the mast from
                // its top to 0.5h.
                drawRect(accentColor, Offset(w * 0.3f, h * 0.72f), Size(w * 0.4f, h * 0.14f), style = stroke)
                drawLine(accentColor, Offset(cx, h * 0.72f), Offset(cx, h * 0.5f), strokeWidth = 3.2f)
                // The bounding box spans 0.1h to 0.54h, which centers the arc at 0.32h. With y
                // pointing down, sweeping from 15 to 165 degrees passes through the bottom, so the
                // arc is a bowl that opens upward.
                drawArc(accentColor, 15f, 150f, false, Offset(cx - w * 0.22f, h * 0.1f), Size(w * 0.44f, h * 0.44f), style = stroke)
                // This line runs from the mast top at 0.5h to a point 0.12w right of center at
                // 0.16h.
                drawLine(accentColor, Offset(cx, h * 0.5f), Offset(cx + w * 0.12f, h * 0.16f), strokeWidth = 3.2f)
            }
            "RADIO" -> {
                // Widths here come from scale and heights from h, so the body keeps its width on a
                // tall canvas while stretching vertically.
                val scale = minOf(w, h)
                drawRect(accentColor, Offset(cx - scale * 0.20f, h * 0.34f), Size(scale * 0.40f, h * 0.55f), style = stroke)
                // Antenna
                drawLine(accentColor, Offset(cx - scale * 0.14f, h * 0.34f), Offset(cx - scale * 0.14f, h * 0.08f), strokeWidth = 3.2f)
                // Inside the body, this rectangle spans 0.44h to 0.60h. The three grille lines
                // below it sit at 0.69h, 0.74h and 0.79h.
                drawRect(accentColor, Offset(cx - scale * 0.13f, h * 0.44f), Size(scale * 0.26f, h * 0.16f), style = thin)
                // Grille lines
                for (row in 0..2) { val y = h * (0.69f + row * 0.05f); drawLine(accentColor, Offset(cx - scale * 0.12f, y), Offset(cx + scale * 0.12f, y), strokeWidth = 1.5f) }
            }
            "ROBOT" -> {
                // The body spans cx ± 0.20w and cy ± 0.24h. It is filled first and then stroked.
                drawRect(accentColor.copy(alpha = 0.15f), Offset(cx - w * 0.20f, cy - h * 0.24f), Size(w * 0.40f, h * 0.48f))
                drawRect(accentColor, Offset(cx - w * 0.20f, cy - h * 0.24f), Size(w * 0.40f, h * 0.48f), style = stroke)
                // The two side bars cover 0.27w to 0.22w on the left and 0.22w to 0.27w on the
                // right of center, leaving a 0.02w gap from each body edge.
                drawRect(accentColor, Offset(cx - w * 0.27f, cy - h * 0.26f), Size(w * 0.05f, h * 0.52f), style = stroke)
                drawRect(accentColor, Offset(cx + w * 0.22f, cy - h * 0.26f), Size(w * 0.05f, h * 0.52f), style = stroke)
                drawCircle(accentColor, w * 0.09f, Offset(cx, cy), style = thin)
            }
            else -> {
                // Any key not matched above, including an empty string, draws this narrow outline
                // symmetric about cx.
                val body = Path().apply { moveTo(cx, h * 0.12f); lineTo(cx + w * 0.05f, h * 0.26f); lineTo(cx + w * 0.05f, h * 0.72f); lineTo(cx + w * 0.16f, h * 0.84f); lineTo(cx - w * 0.16f, h * 0.84f); lineTo(cx - w * 0.05f, h * 0.72f); lineTo(cx - w * 0.05f, h * 0.26f); close() }
                drawPath(body, accentColor.copy(alpha = 0.15f)); drawPath(body, accentColor, style = stroke)
            }
        }
    }
}
