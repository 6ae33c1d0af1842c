package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
private fun ToolButton(title: String, action: () -> Unit) {
    // The 48 dp minimum height keeps the button a usable touch target whatever the label length.
    FlatOutlinedButton(
        onClick = action,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
    ) { Text(tr(title)) }
}

@Composable
private fun ToolCard(title: String, text: String) {
    FlatCard(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = hudSurface)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(title, color = hudCyanGlow, fontSize = 18.sp)
            Text(text, color = hudTextPrimary)
        }
    }
}

@Composable
private fun SourceLink(url: String) {
    val uriHandler = LocalUriHandler.current
    // Set when the browser could not be opened for the link
    var error by remember {mutableStateOf(false) }
    // Each tap recomputes the flag from that attempt alone, so a later successful open hides the
    // message again; runCatching stops a failing openUri from escaping the click handler.
    TextButton(onClick = {
        error = runCatching { uriHandler.openUri(url) }.isFailure
    }) {
        Text(url)
    }
    // The message goes through tr and stays under the link until the next tap.
    if (error) Text(tr("Не вдалося відкрити браузер."), color = hudTextSecondary)
}
