/*
 * Reads the picked file into memory in buffered chunks, refuses anything over the size limit, and
 * decodes the bytes as a backup; any exception becomes a failed Result.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.net.Uri

import com.cylano.ttx.data.BackupCodec
import com.cylano.ttx.data.LibraryBackup

import java.io.ByteArrayOutputStream

internal fun readBackupFile(context: Context, uri: Uri): Result<LibraryBackup> = runCatching {
    // A null stream throws here, and runCatching catches it.
    context.contentResolver.openInputStream(uri)!!.use { stream ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = stream.read(buffer)
            if (read < 0) break
            // Stop reading once the file would exceed the size limit.
            require(output.size() + read <= BackupCodec.MAX_BYTES)
            output.write(buffer, 0, read)
        }
        BackupCodec.decode(output.toByteArray())
    }
}
