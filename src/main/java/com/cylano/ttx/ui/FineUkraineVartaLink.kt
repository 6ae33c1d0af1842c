package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

/**
 * Returns a click handler for the varta page, passing errorState along.
 */
internal fun fineUkraineVartaLink(
    uri: UriHandler,
    errorState: MutableState<Boolean>,
): () -> Unit = {
    fineUkraineCardOpen(uri, errorState, "https://vendor.example/varta/")
}
