package io.github.sceneview.loaders

import android.content.Context
import com.google.android.filament.Engine
import io.github.sceneview.model.ModelInstance

/**
 * Stand-in for SceneView's ModelLoader: reads the asset file it is given (a missing asset throws
 * as in the real loader); it does not parse glTF.
 */
class ModelLoader(val engine: Engine, val context: Context) {
    fun createModelInstance(assetFileLocation: String): ModelInstance =
        ModelInstance(assetFileLocation, context.assets.open(assetFileLocation).use { it.readBytes() })
}
