package com.cylano.ttx.ui

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Recycles the selected bitmap unless it is still the one shown as preview.
internal class SelectedBitmapDisposer(
    private val selected: Bitmap?,
    private val preview: MutableState<Bitmap?>
) : DisposableEffectResult {
    override fun dispose() {
        // Identity, not equality, decides here: a bitmap still held by preview stays unrecycled
        // while it is drawn.
        if (selected != null && selected !== preview.value && !selected.isRecycled) {
            selected.recycle()
        }
    }
}
