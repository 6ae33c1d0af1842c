/*
 * Acts as a byte reader that opens the given URI through the content resolver and reads it with
 * PackCodec's readBytesLimited.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.net.Uri

import com.cylano.ttx.data.PackCodec

internal class PacksToolPicker(
    private val context: Context,
    private val uri: Uri
) : () -> ByteArray {
    /**
     * A null stream fails checkNotNull with IllegalStateException, and use closes the stream even
     * when reading throws.
     */
    override fun invoke(): ByteArray =
        checkNotNull(
            context.contentResolver
                .openInputStream(uri)
                ?.use { with(PackCodec) { it.readBytesLimited() } }
        ) { "Файл недоступний" }
}
