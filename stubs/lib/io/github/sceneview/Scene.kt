package io.github.sceneview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import android.content.Context
import com.google.android.filament.Engine
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.loaders.ModelLoader
import io.github.sceneview.node.CameraNode
import io.github.sceneview.node.ModelNode
import io.github.sceneview.node.Node

/**
 * Stand-in for SceneView (its Filament renderer needs native libraries that cannot load here).
 * The remember* functions build the stand-in objects; Scene does not render 3D and handles no
 * gestures: it draws a plain placeholder (a circle) with the asset names of its model nodes.
 */
@Composable
fun rememberEngine(): Engine = remember { Engine() }

@Composable
fun rememberModelLoader(engine: Engine, context: Context = LocalContext.current): ModelLoader =
    remember(engine, context) { ModelLoader(engine, context) }

@Composable
fun rememberNode(engine: Engine, creator: Node.() -> Unit = {}): Node = remember(engine) { Node(engine).apply(creator) }

@Composable
fun rememberCameraNode(engine: Engine, creator: CameraNode.() -> Unit = {}): CameraNode =
    remember(engine) { CameraNode(engine).apply(creator) }

/** Stand-in for the orbit manipulator: keeps its home and target positions; it moves nothing. */
class CameraManipulator(val orbitHomePosition: Float3?, val targetPosition: Float3?)

@Composable
fun rememberCameraManipulator(orbitHomePosition: Float3? = null, targetPosition: Float3? = null): CameraManipulator =
    remember(orbitHomePosition, targetPosition) { CameraManipulator(orbitHomePosition, targetPosition) }

@Composable
fun Scene(
    modifier: Modifier = Modifier,
    engine: Engine = rememberEngine(),
    modelLoader: ModelLoader = rememberModelLoader(engine),
    cameraNode: CameraNode = rememberCameraNode(engine),
    childNodes: List<Node> = emptyList(),
    cameraManipulator: CameraManipulator? = rememberCameraManipulator(),
) {
    val models = childNodes.filterIsInstance<ModelNode>().joinToString { it.modelInstance.assetPath }
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize().padding(48.dp)) {
            drawCircle(Color(0xFF4FC3F7), radius = size.minDimension / 2, style = Stroke(4.dp.toPx()))
        }
        BasicText(models, style = TextStyle(color = Color(0xFFE0E6ED)))
    }
}
