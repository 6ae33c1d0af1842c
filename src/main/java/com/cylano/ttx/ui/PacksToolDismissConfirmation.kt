/*
 * Builds a handler that dismisses a pack confirmation without running it.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal fun packsToolDismissConfirmation(confirmationState: MutableState<Pair<String, String>?>): () -> Unit = {
    confirmationState.value = null
}
