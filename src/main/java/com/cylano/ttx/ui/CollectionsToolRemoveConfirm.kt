/*
 * Builds the handler that confirms removing a collection from the library.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PersonalCollection

/**
 * Removes by collection id first, then nulls the pending state, as the clear handler also does.
 */
internal fun collectionsToolRemoveConfirmAction(
    vm: ArsenalViewModel,
    collection: PersonalCollection,
    removeState: MutableState<PersonalCollection?>,
): () -> Unit = {
    vm.library.remove(collection.id)
    removeState.value = null
}
