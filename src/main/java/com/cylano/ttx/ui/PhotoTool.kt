/*
 * A picked image moves through three stages: the document picker hands a URI to loadPhoto, the
 * decoded bitmap becomes source, and cropPhoto makes a fresh crop from source and the four
 * saveable transform values whenever any of them changes. Pressing the analyse button records that
 * crop in preview and hands it to AnalyzeAction along with the shared busy, error and result
 * states. analyze follows the same pattern as the picker callback: set busy, clear the error, do
 * the work off the main thread, rethrow cancellation, turn any other exception into an error text
 * and clear busy in finally. readPhoto caps the decode size, and cropPhoto builds each crop with
 * one matrix.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cylano.ttx.data.PhotoClassifier
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudDanger
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import com.cylano.ttx.ui.theme.hudYellow
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Photo analysis: picks a photo, lets the crop be adjusted (zoom, offsets, quarter turns), runs
// the on-device classifier on the crop and shows the type, score, alternatives and quality
// warnings.
@Composable
fun PhotoTool() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Held with plain remember, so the decoded photo is not restored after the activity is
    // recreated, while zoom, the offsets and rotation below are restored through rememberSaveable.
    val source = remember { mutableStateOf<Bitmap?>(null) }
    // At 1 the window covers the whole turned frame; the slider goes up to 3, where the window
    // keeps a third of each side.
    val zoom = rememberSaveable { mutableStateOf(1f) }
    // The offsets run from 0 to 1, and 0.5 centres the window on its axis.
    val horizontal = rememberSaveable { mutableStateOf(0.5f) }
    val vertical = rememberSaveable { mutableStateOf(0.5f) }
    val rotation = rememberSaveable { mutableStateOf(0f) }
    // While this is true, every slider and button is disabled and an indeterminate progress bar is
    // shown, so a second load or analysis cannot be started from this screen.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val result = remember { mutableStateOf<PhotoClassifier.Analysis?>(null) }
    // The image last sent to analysis; the disposer keeps it while it may still be in use.
    val preview = remember { mutableStateOf<Bitmap?>(null) }
    // OpenDocument delivers null when the picker is dismissed, and then nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            busy.value = true
            error.value = null
            try {
                source.value = loadPhoto(context, uri)
                result.value = null
                // Builds a ResetTransform over the four transform states and invokes it at once;
                // the reset button gets the same kind of object as its onClick.
                ResetTransform(zoom, horizontal, vertical, rotation)()
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown, so leaving the screen during a load ends the coroutine
                // without showing an error text; busy is still cleared in finally.
                throw cancelled
            } catch (e: Exception) {
                // The stored text is untranslated; it goes through tr only where it is displayed.
                error.value = "Не вдалося відкрити фото."
            } finally {
                busy.value = false
            }
        }
    }
    // A new bitmap for every crop, so recycling it never touches the source.
    val selected = remember(source.value, zoom.value, horizontal.value, vertical.value, rotation.value) {
        source.value?.let { cropPhoto(it, zoom.value, horizontal.value, vertical.value, rotation.value) }
    }
    // The effect restarts whenever selected changes and ends when PhotoTool leaves composition;
    // each end disposes the SelectedBitmapDisposer that was created for that crop.
    DisposableEffect(selected) { SelectedBitmapDisposer(selected, preview) }

    Text(tr("Експериментальний аналіз на пристрої: визначає лише загальний тип техніки, без марки й модифікації."), color = hudTextSecondary)
    // The document picker offers only image MIME types.
    FlatOutlinedButton(onClick = { picker.launch(arrayOf("image/*")) }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) {
        Text(tr("Вибрати фото"))
    }
    val image = selected
    if (image != null) {
        Image(image.asImageBitmap(), tr("Кадр для аналізу"), Modifier.fillMaxWidth().height(240.dp), contentScale = ContentScale.Fit)
        Text(tr("Масштаб"), color = hudTextSecondary)
        // The 1..3 range matches cropPhoto, which divides each side of the turned frame by zoom.
        Slider(value = zoom.value, onValueChange = ZoomSetter(zoom), valueRange = 1f..3f, enabled = !busy.value)
        Text(tr("Зсув по горизонталі"), color = hudTextSecondary)
        // No valueRange is given, so the slider uses 0..1, the same range that cropPhoto clamps
        // the offset to.
        Slider(value = horizontal.value, onValueChange = HorizontalSetter(horizontal), enabled = !busy.value)
        Text(tr("Зсув по вертикалі"), color = hudTextSecondary)
        Slider(value = vertical.value, onValueChange = VerticalSetter(vertical), enabled = !busy.value)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FlatOutlinedButton(onClick = RotateStep(rotation), modifier = Modifier.weight(1f), enabled = !busy.value) { Text(tr("Повернути")) }
            FlatOutlinedButton(onClick = ResetTransform(zoom, horizontal, vertical, rotation), modifier = Modifier.weight(1f), enabled = !busy.value) { Text(tr("Скинути")) }
        }
        // preview is assigned first, in the same click that builds and runs AnalyzeAction on this
        // crop.
        FlatButton(onClick = {
            preview.value = image
            AnalyzeAction(image, scope, busy, error, result, context)()
        }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text(tr("Аналізувати")) }
    }
    if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
    error.value?.let { Text(tr(it), color = hudDanger) }
    result.value?.let { analysis ->
        val primary = analysis.primary
        // An unsupported prediction is described with score 0, which gives the fallback text.
        Text(PhotoClassifier.describe(primary.label, if (primary.supported) primary.score else 0f), color = hudTextPrimary)
        // The bar is drawn only for a supported prediction, which is the same case where the real
        // score is described above.
        if (primary.supported) LinearProgressIndicator(progress = ScoreClamp(primary), modifier = Modifier.fillMaxWidth())
        // The primary label is removed from the alternatives so that it is not listed twice.
        val others = analysis.alternatives.filter { it.label != primary.label }
        if (others.isNotEmpty()) {
            Text(tr("Інші можливі типи"), color = hudCyanGlow)
            Column(Modifier.padding(start = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The score is shown out of 100 and truncated, so 0.876 becomes 87.
                others.forEach { Text("${it.displayName} · ${(it.score * 100).toInt()} / 100", color = hudTextSecondary) }
            }
        }
        // Each quality warning goes through tr and is shown in yellow below the alternatives.
        analysis.quality.warnings.forEach { Text(tr(it), color = hudYellow) }
    }
}

// Runs the classifier off the main thread and stores the analysis or an error text.
internal fun analyze(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    result: MutableState<PhotoClassifier.Analysis?>,
    context: Context,
    image: Bitmap
) {
    // The coroutine runs in the caller's scope and ends with it; the states are written on that
    // scope's dispatcher, and only the classification moves to Dispatchers.Default.
    scope.launch {
        busy.value = true
        error.value = null
        try {
            result.value = withContext(Dispatchers.Default) { analyzePhoto(context, image) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            // A failure clears any earlier result, so an old analysis is not shown beside the
            // error.
            result.value = null
            error.value = "Не вдалося проаналізувати фото."
        } finally {
            busy.value = false
        }
    }
}

// Decodes the picked photo, halving its size until the longer side is at most 2048 px.
internal suspend fun readPhoto(context: Context, uri: Uri): Bitmap = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    // The first pass sets inJustDecodeBounds, so it reads only the width and height and allocates
    // no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    // If the stream cannot be opened or decoded, the sizes stay non-positive and require throws
    // IllegalArgumentException.
    require(bounds.outWidth > 0 && bounds.outHeight > 0) { "Файл недоступний" }
    var sample = 1
    // Doubles the sample size until the longer side fits: for 6000×4000 the longer side is 6000 at
    // 1, 3000 at 2 and 1500 at 4, so the sample is 4. The sample always stays a power of two.
    while (max(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    // The stream is opened a second time because the first pass used up the first one; a null
    // stream or a failed decode makes checkNotNull throw IllegalStateException.
    checkNotNull(resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }) { "Файл недоступний" }
}

// Turns the image by rotation degrees, then cuts a 1/zoom window whose position runs from 0 (left
// or top edge) to 1 (right or bottom edge).
private fun cropPhoto(source: Bitmap, zoom: Float, horizontal: Float, vertical: Float, rotation: Float): Bitmap {
    // Quarter turns swap width and height: 90 rounds to 1 and −90 to −1, both odd, while 180
    // rounds to 2 and keeps the sides as they are.
    val quarter = (rotation / 90f).roundToInt() % 2 != 0
    val turnedWidth = if (quarter) source.height else source.width
    val turnedHeight = if (quarter) source.width else source.height
    // For a 4000×3000 photo turned by 90 at zoom 2, the turned frame is 3000×4000 and the window
    // is 1500×2000; coerceIn keeps each side at least 1 px and never larger than the frame.
    val width = (turnedWidth / zoom).roundToInt().coerceIn(1, turnedWidth)
    val height = (turnedHeight / zoom).roundToInt().coerceIn(1, turnedHeight)
    // With both offsets at 0.5 in that example, the window starts at left 750 and top 1000,
    // halfway through the spare room.
    val left = (turnedWidth - width) * horizontal.coerceIn(0f, 1f)
    val top = (turnedHeight - height) * vertical.coerceIn(0f, 1f)
    // Moves the source centre to the origin and rotates it there, then places it at the turned
    // frame's centre shifted back by the window origin, so the window's top-left corner lands at
    // (0,0) of the output.
    val matrix = Matrix().apply {
        postTranslate(-source.width / 2f, -source.height / 2f)
        postRotate(rotation)
        postTranslate(turnedWidth / 2f - left, turnedHeight / 2f - top)
    }
    // Each call makes a new ARGB_8888 bitmap of the window's size; any pixels that the drawn
    // source does not cover stay transparent.
    val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // FILTER_BITMAP_FLAG makes the drawing sample bilinearly when the matrix rotates the source.
    Canvas(out).drawBitmap(source, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    return out
}
