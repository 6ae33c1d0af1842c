/*
 * Defines the HUD palette, a glass helper that gives a palette colour a low alpha, and
 * ArsenalHudTheme, which maps the palette onto a Material3 dark colour scheme for everything
 * composed inside it.
 */
package com.cylano.ttx.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val hudBgDark = Color(0xFF0B1419)
val hudSurface = Color(0xFF152833)
val hudSurfaceElevated = Color(0xFF1E3744)
val hudBorder = Color(0xFF2E4D5C)
val hudEdge = Color(0xFF3C6273)
val hudCyan = Color(0xFF1C9BB8)
val hudCyanGlow = Color(0xFF4DD9F0)
val hudEmerald = Color(0xFF34D399)
val hudDanger = Color(0xFFF26D6D)
val hudYellow = Color(0xFFFFD166)
val hudTextPrimary = Color(0xFFEAF4F7)
val hudTextSecondary = Color(0xFFB8CAD0)

/**
 * Only the alpha of base changes: the argument is scaled by 0.06 and clamped to 0..1, so glass(5f,
 * c) gives alpha 0.3 and glass(20f, c) gives 1.2, which is clamped to 1.
 */
fun glass(alpha: Float, base: Color): Color = base.copy(alpha = (0.06f * alpha).coerceIn(0f, 1f))

@Composable
fun ArsenalHudTheme(content: @Composable () -> Unit) {
    // The scheme is always darkColorScheme, whatever the system setting. Roles that are not set
    // here keep that scheme's defaults, and the three surface containers reuse the two surface
    // colours.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = hudCyanGlow,
            onPrimary = hudBgDark,
            secondary = hudEmerald,
            onSecondary = hudBgDark,
            tertiary = hudYellow,
            background = hudBgDark,
            onBackground = hudTextPrimary,
            surface = hudSurface,
            onSurface = hudTextPrimary,
            surfaceVariant = hudSurfaceElevated,
            onSurfaceVariant = hudTextSecondary,
            surfaceContainer = hudSurface,
            surfaceContainerLow = hudSurface,
            surfaceContainerHigh = hudSurfaceElevated,
            outline = hudBorder,
            error = hudDanger
        ),
        content = content
    )
}
