/*
 * Maps an action string to a pack operation on an id.
 */
package com.cylano.ttx.ui

internal fun packsToolConfirmedAction(action: String, vm: ArsenalViewModel, id: String): () -> Unit = {
    if (action == "remove") {
        vm.packs.remove(id)
    } else {
        vm.packs.rollback(id)
    }
}
