/*
 * Returns the prediction's score forced into the range 0 to 1, so 1.3 gives 1 and -0.2 gives 0.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.PhotoClassifier

internal class ScoreClamp(private val prediction: PhotoClassifier.Prediction) : () -> Float {
    override fun invoke(): Float {
        return prediction.score.coerceIn(0f, 1f)
    }
}
