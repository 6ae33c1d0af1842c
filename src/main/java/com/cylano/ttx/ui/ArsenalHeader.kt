/*
 * Composes a top bar with a title, an online-presence label, a Kyiv clock and a language picker.
 * ArsenalHeader holds three states (presence, a retry counter and the current time) and passes
 * them to HeaderContent, which reads them and bumps the counter when the label is tapped. One
 * effect calls the heartbeat off the main thread, and checkPresence combines its count with the
 * active network's internet capability to set the label. A second effect rewrites the clock every
 * second.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.cylano.ttx.data.OnlinePresence
import com.cylano.ttx.data.PresenceStatus
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Older tz databases only know the legacy "Europe/Kiev" id.
private fun kyivZone(): ZoneId = runCatching { ZoneId.of("Europe/Kyiv") }.getOrElse { ZoneId.of("Europe/Kiev") }

@Composable
fun ArsenalHeader() {
  val context = LocalContext.current
  // The count starts as null, so the label shows in the secondary colour until the first check
  // finishes.
  val presence = remember { mutableStateOf(PresenceStatus("Перевіряємо зв’язок", null)) }
  // Only a change in this number matters, because it is a key of the presence effect and each new
  // value restarts it.
  val retry = remember { mutableStateOf(0) }
  val lifecycle = LocalLifecycleOwner.current.lifecycle

  // Restarted whenever the retry counter changes.
  LaunchedEffect(lifecycle, retry.value) {
    // The block runs once each time the lifecycle reaches STARTED and is cancelled on STOP. Coming
    // back to the screen checks again, but nothing repeats while it stays visible.
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
      // Any exception from the heartbeat becomes null, so checkPresence falls back to the network
      // state instead of the effect failing.
      val count = withContext(Dispatchers.IO) { runCatching { OnlinePresence.heartbeat() }.getOrNull() }
      checkPresence(context, presence, count)
    }
  }

  val now = remember { mutableStateOf(ZonedDateTime.now(kyivZone())) }
  // Refresh the clock once a second.
  LaunchedEffect(Unit) {
    // The loop ends only when the composition leaves, because LaunchedEffect cancels its coroutine
    // and delay is where that cancellation lands.
    while (true) {
      now.value = ZonedDateTime.now(kyivZone())
      delay(1000)
    }
  }

  Surface(color = hudSurface) {
    Column(
      modifier = Modifier.fillMaxWidth().statusBarsPadding(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        HeaderContent(presence, retry, now)
      }
      HorizontalDivider(color = hudBorder)
    }
  }
}

// The heartbeat count wins; without it the label says whether the network itself is up.
fun checkPresence(context: Context, presence: MutableState<PresenceStatus>, count: Int?) {
  val connectivity = context.getSystemService(ConnectivityManager::class.java)
  // This is null when there is no service, no active network or no capabilities. Each of these
  // cases counts as no network.
  val capabilities = connectivity?.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
  // Comparing to true turns a null capability result into false.
  val networkAvailable = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
  presence.value = PresenceStatus.resolve(count, networkAvailable)
}

// Title, presence status (a tap bumps retry, which re-runs the check), Kyiv clock and language.
@Composable
fun BoxWithConstraintsScope.HeaderContent(
  presence: MutableState<PresenceStatus>,
  retry: MutableState<Int>,
  now: MutableState<ZonedDateTime>
) {
  val status = presence.value
  // At a max width of 359.dp the "Київ" caption is dropped, while at 360.dp and above it is shown.
  val wide = maxWidth >= 360.dp
  Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
    Column(Modifier.weight(1f)) {
      Text(tr("Арсенал"), color = hudTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
      // With a count of 5 the text is the translated label plus " 5" in emerald. With a null count
      // it is the label alone in the secondary colour.
      Text(
        tr(status.label) + (status.count?.let { " $it" } ?: ""),
        modifier = Modifier.clickable(role = Role.Button) { retry.value++ },
        color = if (status.count != null) hudEmerald else hudTextSecondary,
        fontSize = 12.sp
      )
    }
    Column(horizontalAlignment = Alignment.End) {
      // HH gives a 24-hour clock, so a quarter past nine in the evening shows as 21:15:00.
      Text(now.value.format(DateTimeFormatter.ofPattern("HH:mm:ss")), color = hudCyanGlow, fontSize = 16.sp, fontFamily = FontFamily.Monospace)
      if (wide) Text(tr("Київ"), color = hudTextSecondary, fontSize = 10.sp)
    }
    LanguagePicker()
  }
}
