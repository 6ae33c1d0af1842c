package com.cylano.ttx.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

/**
 * Suspending wrapper over readPhoto; nothing here catches failures, so they reach the caller.
 */
private suspend fun loadPhoto(context: Context, uri: Uri): Bitmap = readPhoto(context, uri)
