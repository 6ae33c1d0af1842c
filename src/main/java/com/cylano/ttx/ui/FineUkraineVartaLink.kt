package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

/**
 * Builds a click handler that opens the vendor varta page through fineUkraineCardOpen, passing the
 * error flag along.
 */
internal fun fineUkraineVartaLink(
    uriHandler: UriHandler,
    errorState: MutableState<Boolean>,
): () -> Unit = {
    fineUkraineCardOpen(uriHandler, errorState, "https://vendor.example/varta/")
}
