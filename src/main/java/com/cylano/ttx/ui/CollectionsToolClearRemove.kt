/*
 * Builds a handler that cancels a pending collection removal by nulling its state.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PersonalCollection

internal fun collectionsToolClearRemoveAction(
    removeState: MutableState<PersonalCollection?>,
): () -> Unit = {
    removeState.value = null
}
