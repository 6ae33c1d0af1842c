/*
 * Builds the handler that confirms a pending pack remove or rollback.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Clears the confirmation first, then hands the chosen operation to packsToolWork with the scope,
 * busy and status states.
 */
internal fun packsToolConfirmAction(
    confirmationState: MutableState<Pair<String, String>?>,
    action: String,
    vm: ArsenalViewModel,
    id: String,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    statusState: MutableState<String>,
): () -> Unit = {
    confirmationState.value = null
    packsToolWork(scope, busyState, statusState, packsToolConfirmedAction(action, vm, id))
}
