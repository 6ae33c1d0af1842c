package com.cylano.ttx.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp

// Links of the Fine Ukraine card (the addresses of FineUkraine*Link.kt).
object AppUrls {
    const val FINE_UKRAINE_LOGIN = "https://vendor.example/register/"
    const val SUPPORT = "https://vendor.example/varta/"
    const val FINE_UKRAINE_SITE = "https://vendor.example/"
    const val PROJECT_FORUM = "https://vendor.example/apps/"
}

val Red500 = Color(0xFFF44336)

object Ico {
    @Composable fun Lock(size: Dp, tint: Color) = Icon(Icons.Default.Lock, null, Modifier.size(size), tint)
    @Composable fun Code(size: Dp, tint: Color) = Icon(Icons.Default.Code, null, Modifier.size(size), tint)
}

// Opens the link in the browser and records whether that failed, as FineUkraineCard's open() does.
internal fun fineUkraineCardOpen(uriHandler: UriHandler, errorState: MutableState<Boolean>, url: String) { errorState.value = runCatching { uriHandler.openUri(url) }.isFailure }
