package io.github.sceneview.node

import com.google.android.filament.Engine
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.model.ModelInstance
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Stand-ins for SceneView's Node, CameraNode and ModelNode: a tree of positions (a child's world
 * position is its parent's plus its own; rotation is in degrees, set by lookAt). No rendering, no
 * scaling of parents, no gestures.
 */
open class Node(val engine: Engine? = null) {
    var position = Float3()
    var rotation = Float3()
    var parent: Node? = null
        private set
    val childNodes = mutableListOf<Node>()
    val worldPosition: Float3
        get() = parent?.worldPosition?.let { Float3(it.x + position.x, it.y + position.y, it.z + position.z) } ?: position.copy()

    fun addChildNode(node: Node): Node {
        node.parent?.childNodes?.remove(node)
        node.parent = this
        childNodes += node
        return this
    }

    /** Turns this node so that it faces targetNode: pitch about x, yaw about y. */
    fun lookAt(targetNode: Node) {
        val from = worldPosition
        val to = targetNode.worldPosition
        val dx = to.x - from.x
        val dy = to.y - from.y
        val dz = to.z - from.z
        rotation = Float3(
            x = Math.toDegrees(atan2(dy, sqrt(dx * dx + dz * dz)).toDouble()).toFloat(),
            y = Math.toDegrees(atan2(-dx, -dz).toDouble()).toFloat(),
        )
    }

    open fun destroy() {
        parent?.childNodes?.remove(this)
        parent = null
    }
}

class CameraNode(engine: Engine) : Node(engine)

class ModelNode(
    val modelInstance: ModelInstance,
    val autoAnimate: Boolean = true,
    val scaleToUnits: Float? = null,
    val centerOrigin: Float3? = null,
) : Node() {
    override fun destroy() {
        super.destroy()
        modelInstance.destroy()
    }
}
