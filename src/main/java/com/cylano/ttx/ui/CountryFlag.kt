/*
 * Renders a fixed 27 by 18 dp rounded flag tile for a country code. It loads the image from app
 * assets once per lowercased code, and shows the code as small text when loading fails.
 */
package com.cylano.ttx.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextSecondary

/**
 * Draws a country flag from bundled PNGs (assets/flags/<code>.png),
 * falling back to the code text if the asset can't be loaded.
 */
@Composable
fun CountryFlag(
    code: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Lowercasing makes "US" and "us" share the asset path flags/us.png and the same remembered
    // result.
    val key = code.lowercase()
    // Keyed on the lowercased code, so decoding reruns only when that key changes, not on every
    // recomposition.
    val bitmap = remember(key) {
        // A missing asset or open error becomes null here. decodeStream can also return null for
        // undecodable data, and both cases fall through to the text fallback.
        runCatching {
            context.assets.open("flags/$key.png").use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
    // The hudSurface background shows behind any space ContentScale.Fit leaves and behind the
    // fallback text.
    Box(
        modifier = modifier
            .width(27.dp)
            .height(18.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(hudSurface),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .width(27.dp)
                    .height(18.dp),
                contentScale = ContentScale.Fit,
            )
        } else {
            // Shows the code as passed, keeping its original case.
            Text(text = code, color = hudTextSecondary, fontSize = 8.sp)
        }
    }
}
