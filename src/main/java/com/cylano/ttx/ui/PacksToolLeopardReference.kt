/*
 * Supplies a loader that downloads the leopard reference pack through PackCodec.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.PackCodec

internal fun packsToolLoadLeopardReference(): () -> ByteArray = {
    PackCodec.download("https://vendor.example/app-downloads/arsenal-media-v1/leopard-reference.json")
}
