package io.github.sceneview.model

/** Stand-in for SceneView's ModelInstance: the asset path and the bytes read from it; nothing is parsed. */
class ModelInstance(val assetPath: String, val bytes: ByteArray) {
    var destroyed = false
        private set

    fun destroy() { destroyed = true }
}
