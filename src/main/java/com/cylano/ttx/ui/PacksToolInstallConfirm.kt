/*
 * Builds the handler that confirms installing a previewed pack.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.ContentPack
import kotlinx.coroutines.CoroutineScope

/**
 * Closes the preview first, then runs the install through packsToolWork with the given scope, busy
 * and status states.
 */
internal fun packsToolInstallConfirm(
    previewState: MutableState<ContentPack?>,
    vm: ArsenalViewModel,
    pack: ContentPack,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    statusState: MutableState<String>,
): () -> Unit = {
    previewState.value = null
    packsToolWork(scope, busyState, statusState, packsToolInstallAction(vm, pack))
}
