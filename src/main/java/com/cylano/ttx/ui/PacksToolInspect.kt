/*
 * Calls the reader, then passes its bytes to vm.packs.inspect and returns the resulting
 * ContentPack.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ContentPack

internal suspend fun packsToolInspect(
    vm: ArsenalViewModel,
    read: () -> ByteArray
): ContentPack =
    vm.packs.inspect(read())
