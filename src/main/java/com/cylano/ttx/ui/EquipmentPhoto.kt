/*
 * Shows a photo for a named piece of equipment from PhotoLibrary, with text or a wireframe as a
 * fallback when there is none. When the photo is listed but not yet on the device, it offers a
 * download button. Both screens collect PhotoLibrary.revision as state, so a new revision
 * recomputes availability and decodes the bitmap again. Downloads run in a remembered coroutine
 * scope through loadPhoto, which receives the busy and error states. Bitmaps are decoded on the IO
 * dispatcher inside produceState, starting from null.
 */
package com.cylano.ttx.ui

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.cylano.ttx.data.PhotoLibrary
import com.cylano.ttx.ui.components.TacticalWireframeCanvas
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Composable
fun EquipmentPhoto(name: String, translate: (String) -> String = { it }) {
    val context = LocalContext.current
    // Remembered without keys, so one library instance serves every name this call shows.
    val library = remember { PhotoLibrary(context) }
    val revision by PhotoLibrary.revision.collectAsState()
    // A null entry means nothing is listed for this name, so only the notice is drawn and
    // composition returns early.
    val entry = remember(name) { library.entry(name) }
    if (entry == null) {
        Text(tr("Фото цієї модифікації ще не додано"), color = hudTextSecondary, fontSize = 12.sp)
        return
    }
    val scope = rememberCoroutineScope()
    // The busy and error flags are keyed on name, so switching to another item clears a pending
    // spinner or an old error.
    val busy = remember(name) { mutableStateOf(false) }
    val error = remember(name) { mutableStateOf(false) }
    // Keyed on revision as well as name, so a finished download flips this to true and the next
    // composition takes the photo branch.
    val available = remember(revision, name) { library.available(entry) }
    if (!available) {
        Text(translate(entry.getString("caption")), color = hudTextSecondary, fontSize = 12.sp)
        FlatOutlinedButton({
            scope.launch {
                // Clearing error before the attempt hides the previous failure message while a
                // retry runs; busy is reset only after loadPhoto returns.
                busy.value = true; error.value = false
                loadPhoto(busy, error, library, entry)
                busy.value = false
            }
        }, Modifier.fillMaxWidth(), enabled = !busy.value) {
            // Integer division gives whole kilobytes: 245_678 bytes shows as 245 KB.
            Text(tr("Завантажити фото") + " · ${entry.getLong("bytes") / 1_000} KB")
        }
        if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (error.value) Text(tr("Не вдалося завантажити фото. Спробуйте ще раз."), color = hudTextSecondary)
        PhotoCredit(entry)
        return
    }
    // The value starts as null and is set once decoding on the IO dispatcher returns; keyed on
    // name, so another item never shows the previous item's bitmap.
    val bitmap by key(name) { produceState<Bitmap?>(null, name, revision) { value = withContext(Dispatchers.IO) { library.load(entry) } } }
    val enlarged = remember(name) { mutableStateOf(false) }
    Text(tr("Фото • доступне офлайн"), color = hudCyanGlow, fontSize = 12.sp)
    // A null bitmap covers both the initial state before decoding finishes and a load that
    // returned nothing; both show the unavailable notice.
    val current = bitmap ?: run {
        Text(tr("Фото недоступне"), color = hudTextSecondary)
        return
    }
        // The aspect ratio is width over height, so a 1200×800 bitmap gives 1.5 and fills the
        // width up to 280 dp tall; tapping opens the enlarged dialog.
        Image(current.asImageBitmap(), translate(entry.getString("caption")), Modifier.fillMaxWidth().heightIn(max = 280.dp).aspectRatio(current.width.toFloat() / current.height).background(hudBgDark).clickable { enlarged.value = true }, contentScale = ContentScale.Fit)
        Text(tr("Натисніть, щоб збільшити"), color = hudTextSecondary, fontSize = 12.sp)
            Text(translate(entry.getString("caption")), color = hudTextSecondary, fontSize = 12.sp)
            PhotoCredit(entry)
    // Dismissing the dialog by back or outside tap resets enlarged, which removes it on the next
    // composition.
    if (enlarged.value) Dialog({ enlarged.value = false }) {
        Surface(color = hudSurface) {
            // Enlarged view: caption, the photo at its own proportions, the credit and a close button
            EquipmentPhotoContent(translate, entry, current, enlarged)
        }
    }
}

@Composable
internal fun PhotoCredit(entry: JSONObject) {
    val handler = LocalUriHandler.current
    Text(entry.getString("title"), color = hudTextSecondary, fontSize = 11.sp)
    Text(entry.getString("author"), color = hudTextSecondary, fontSize = 11.sp)
    Text(tr("Зменшено роздільність, JPEG"), color = hudTextSecondary, fontSize = 10.sp)
    Text(
        tr("Ліцензія") + " · " + entry.getString("license"),
        Modifier.clickable {
            // Any exception from opening the source link is swallowed, so a link that cannot be
            // opened leaves the screen as it is.
            runCatching { handler.openUri(entry.getString("source")) }
        }.padding(vertical = 8.dp),
        color = hudTextSecondary,
        fontSize = 11.sp
    )
}

@Composable
fun FeaturedEquipmentVisual(name: String, silhouette: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val library = remember { PhotoLibrary(context) }
    val revision by PhotoLibrary.revision.collectAsState()
    val entry = remember(name) { library.entry(name) }
    val bitmap by produceState<Bitmap?>(null, name, revision) {
        // Resetting to null first hides the previous item's photo while the new one decodes; a
        // missing entry leaves it null.
        value = null
        value = withContext(Dispatchers.IO) { entry?.let { library.load(it) } }
    }
    val scope = rememberCoroutineScope()
    val busy = remember(name) { mutableStateOf(false) }
    val error = remember(name) { mutableStateOf(false) }
    val handler = LocalUriHandler.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        val current = bitmap
        // The photo and credit are drawn only when both the entry and a decoded bitmap exist;
        // otherwise the wireframe silhouette is drawn.
        if (current != null && entry != null) {
            Image(current.asImageBitmap(), entry.getString("caption"), Modifier.fillMaxWidth().height(150.dp).background(hudBgDark), contentScale = ContentScale.Fit)
            Text(entry.getString("caption"), color = hudTextSecondary, fontSize = 10.sp)
            Text("${entry.getString("author")} · ${entry.getString("license")}", color = hudTextSecondary, fontSize = 10.sp, modifier = Modifier.clickable { runCatching { handler.openUri(entry.getString("source")) } })
            Text(tr("Зменшено роздільність, JPEG"), color = hudTextSecondary, fontSize = 10.sp)
        } else {
            TacticalWireframeCanvas(silhouette, Modifier.fillMaxWidth().height(150.dp))
            // The download button appears only for a listed photo that is not stored yet; a stored
            // photo that failed to decode shows just the wireframe.
            if (entry != null && !library.available(entry)) {
                FlatOutlinedButton({
                    scope.launch {
                        busy.value = true; error.value = false
                        loadPhoto(busy, error, library, entry)
                        busy.value = false
                    }
                }, Modifier.fillMaxWidth(), enabled = !busy.value) {
                    Text(tr("Завантажити фото"))
                }
            }
            // The progress bar and error text sit outside the entry check, so they follow the
            // flags for as long as this branch is shown.
            if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (error.value) Text(tr("Не вдалося завантажити фото. Спробуйте ще раз."), color = hudTextSecondary, fontSize = 11.sp)
        }
    }
}
