package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudDanger
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
private fun FineUkraineCard() {
    // CompositionLocals can only be read during composition, so the handler is captured here for
    // the click lambdas to use later.
    val uriHandler = LocalUriHandler.current
    // Plain remember, not rememberSaveable: the error message disappears when the card leaves
    // composition or the activity is recreated.
    var error by remember { mutableStateOf(false) }

    // Opens the link in the browser and remembers whether that failed.
    fun open(url: String) {
        // Every click overwrites the flag, so a successful open clears an earlier failure message.
        // runCatching traps any throwable from openUri, so a missing browser shows text instead of
        // crashing.
        error = runCatching { uriHandler.openUri(url) }.isFailure
    }

    // The content stacks as title, subtitle, hint, buttons, then text links, with 10.dp between
    // items.
    FlatCard(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = hudSurface),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "Fine Ukraine",
                color = hudCyanGlow,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = tr("Акаунт форуму для застосунків Fine Ukraine"),
                color = hudTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = tr("Вхід відкривається в захищеному центрі акаунта."),
                color = hudTextSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
            // Two link actions side by side.
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment   = Alignment.Top,
            ) {
                Button(
                    onClick = { open(AppUrls.FINE_UKRAINE_LOGIN) },
                    modifier = Modifier.weight(1f, fill = true),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 11.dp),
                ) {
                    Ico.Lock(16.dp, Red500)
                    Spacer(Modifier.width(4.dp))
                    Text(tr("Вхід"), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                }
                FlatOutlinedButton(
                    onClick = { open(AppUrls.SUPPORT) },
                    modifier = Modifier.weight(1f, fill = true),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 11.dp),
                ) {
                    Ico.Code(16.dp, Red500)
                    Spacer(Modifier.width(4.dp))
                    Text(tr("Підтримка"), fontSize = 11.sp, textAlign = TextAlign.Center)
                }
            }
            // Two text links below buttons
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment   = Alignment.Top,
            ) {
                // Same weights and 8.dp spacing as the button row above, so the text links line up
                // in the same two equal columns.
                androidx.compose.material3.TextButton(
                    onClick = { open(AppUrls.FINE_UKRAINE_SITE) },
                    modifier = Modifier.weight(1f, fill = true),
                ) {
                    Text(tr("Сайт"))
                }
                androidx.compose.material3.TextButton(
                    onClick = { open(AppUrls.PROJECT_FORUM) },
                    modifier = Modifier.weight(1f, fill = true),
                ) {
                    Text(tr("Форум проєкту"))
                }
            }
            // One flag serves all four links and reflects only the most recent attempt, whichever
            // link it was.
            if (error) {
                Text(
                    text = tr("Не вдалося відкрити браузер."),
                    color = hudDanger,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
