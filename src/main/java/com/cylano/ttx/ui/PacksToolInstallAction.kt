/*
 * Wraps installing the given pack into a deferred callback.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ContentPack

internal fun packsToolInstallAction(vm: ArsenalViewModel, pack: ContentPack): () -> Unit = {
    vm.packs.install(pack)
}
