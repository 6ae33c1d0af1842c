/*
 * Shows one photo entry in a scrolling column: its translated caption, the image at the bitmap's
 * own aspect ratio, a credit line and a Close button. Closing only writes false into the enlarged
 * state the caller passed in, so the caller decides what that change does.
 */
package com.cylano.ttx.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.cylano.ttx.ui.theme.hudTextPrimary
import org.json.JSONObject

@Composable
internal fun EquipmentPhotoContent(
  translate: (String) -> String,
  entry: JSONObject,
  image: Bitmap,
  enlarged: MutableState<Boolean>,
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .verticalScroll(rememberScrollState())
      .padding(12.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // getString throws if the entry has no caption, so every entry shown here needs one; the same
    // translated caption also serves as the image's content description.
    Text(text = translate(entry.getString("caption")), color = hudTextPrimary)
    Image(
      bitmap = image.asImageBitmap(),
      contentDescription = translate(entry.getString("caption")),
      modifier = Modifier
        .fillMaxWidth()
        // Keep the bitmap's own proportions.
        .aspectRatio(image.width / image.height.toFloat()),
      contentScale = ContentScale.Fit,
    )
    PhotoCredit(entry)
    // Remembered per state object, so the same click lambda is reused across recompositions until
    // a different enlarged state is passed in.
    val close = remember(enlarged) { { enlarged.value = false } }
    TextButton(onClick = close, modifier = Modifier.fillMaxWidth()) {
      Text("Close")
    }
  }
}
