/*
 * Writes the view model's backup as UTF-8 to the chosen file, returning a success or failure
 * message.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.net.Uri

import kotlin.text.Charsets

internal fun saveBackupFile(context: Context, uri: Uri, vm: ArsenalViewModel): String = runCatching {
    // Mode "wt" truncates any existing content.
    context.contentResolver.openOutputStream(uri, "wt")!!.use { stream ->
        stream.write(vm.backup().toByteArray(Charsets.UTF_8))
    }
    "Копію збережено"
}.getOrElse { "Не вдалося зберегти файл" }
