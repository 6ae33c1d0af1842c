/*
 * Suspending pass-through that returns PhotoClassifier's analysis of the bitmap, using the
 * supplied context.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.graphics.Bitmap
import com.cylano.ttx.data.PhotoClassifier

internal suspend fun analyzePhoto(
    context: Context,
    image: Bitmap
): PhotoClassifier.Analysis = PhotoClassifier.analyze(context, image)
