package com.cylano.ttx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
fun Action(label: String, onClick: () -> Unit) {
    // The 48dp minimum height keeps every action at least the standard Material touch-target size,
    // even with short labels.
    FlatOutlinedButton(onClick = onClick, modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 48.dp)) { Text(label.tr()) }
}

@Composable
fun Notice(label: String) {
    Text(
        label.tr(),
        color = hudTextSecondary,
    )
}
