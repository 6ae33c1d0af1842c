/*
 * Bundles a bitmap, a coroutine scope, a context and the busy, error and result state holders into
 * a no-argument callback. Calling it hands all of them to analyze.
 */
package com.cylano.ttx.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PhotoClassifier
import kotlinx.coroutines.CoroutineScope

internal class AnalyzeAction(
    private val image: Bitmap,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val result: MutableState<PhotoClassifier.Analysis?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The order differs from the constructor's: the bitmap is passed last.
        analyze(scope, busy, error, result, context, image)
    }
}
