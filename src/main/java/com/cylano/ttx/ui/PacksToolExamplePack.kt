/*
 * Reads the bundled example pack asset fully into bytes, closing the stream.
 */
package com.cylano.ttx.ui

import android.content.Context

internal fun packsToolLoadExamplePack(context: Context): () -> ByteArray = {
    context.assets.open("example-pack.json").use { it.readBytes() }
}
