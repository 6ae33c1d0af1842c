/*
 * Builds a screen for browsing a fixed catalogue of 3D models bundled as assets. A chip grid
 * writes the chosen id into saved state, and that id picks the entry that fills the text card, the
 * 3D scene and the source link. Each scene owns its own engine, loader, camera and model node.
 * Because the caller keys the scene by model id, switching models disposes the old scene, destroys
 * its model node and loads the new asset from scratch.
 */
package com.cylano.ttx.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.node.ModelNode
import io.github.sceneview.rememberCameraManipulator
import io.github.sceneview.rememberCameraNode
import io.github.sceneview.rememberEngine
import io.github.sceneview.rememberModelLoader
import io.github.sceneview.rememberNode
import io.github.sceneview.Scene

/**
 * Six entries whose list order sets the chip order, giving three rows of two. Ids must be unique
 * and must include the saved default "helicopter", because the lookup in TankViewer throws when no
 * id matches.
 */
val viewerModels = listOf(
    ViewerModel("tank", "Танк", "Сучасний основний бойовий танк", "Узагальнена навчальна модель", "Башта, гармата, корпус, ходова частина та навісні елементи показані окремими деталями.", "models/main-battle-tank.glb", "https://vinish.dev/free-3d-models/tanks"),
    ViewerModel("aircraft", "Літак", "Гранований малопомітний літак", "Авторська модель класу", "Силует сучасного реактивного літака з пласкими гранями, стрілоподібним крилом і нахиленим оперенням.", "models/faceted-stealth-jet.glb", "https://vinish.dev/free-3d-models/fighter-jets"),
    ViewerModel("helicopter", "Вертоліт", "Сучасний багатоцільовий вертоліт", "Авторська модель класу", "Повноцінна об’ємна модель із фюзеляжем, кабіною, шасі, несним і хвостовим гвинтами.", "models/utility-helicopter.glb", "https://vinish.dev/free-3d-models/helicopters"),
    ViewerModel("drone", "БПЛА", "VTOL-безпілотник літакового типу", "Авторська модель класу", "Безпілотник із крилом, двома балками, чотирма підйомними роторами та штовхальним гвинтом.", "models/vtol-fixed-wing-drone.glb", "https://vinish.dev/free-3d-models/drones"),
    ViewerModel("ship", "Корабель", "Сучасний ракетний есмінець", "Авторська модель класу", "Корабель із гарматою, пусковими комірками, радарними панелями, ангаром і вертолітним майданчиком.", "models/guided-missile-destroyer.glb", "https://vinish.dev/free-3d-models/warships"),
    ViewerModel("artillery", "Артилерія", "Буксирувана гаубиця", "Авторська модель класу", "Навчальна модель артилерійської системи зі стволом, лафетом, колесами та розсувними станинами.", "models/towed-howitzer.glb", "https://vinish.dev/free-3d-models/artillery-and-rockets")
)

/**
 * Renders one model asset in an interactive scene. Its remembered state has no keys, so the caller
 * must recreate it for each model.
 */
@Composable private fun NativeModel(model: ViewerModel, modifier: Modifier = Modifier) {
    // The center node is an empty pivot that the camera looks at and orbits around.
    val engine = rememberEngine(); val modelLoader = rememberModelLoader(engine); val center = rememberNode(engine)
    // The camera starts 2.7 units out on z and 0.15 units up, aims at center and is then attached
    // to it as a child.
    val cameraNode = rememberCameraNode(engine) { position = Float3(z=2.7f, y=0.15f); lookAt(center); center.addChildNode(this) }
    // Loads the glb from assets once per composition and scales it to fit 1.25 scene units, so
    // models of different native sizes appear alike.
    val modelNode = remember { ModelNode(modelLoader.createModelInstance(model.assetPath), scaleToUnits = 1.25f) }
    // Frees the model's native resources when this composable leaves composition, which happens on
    // every model switch.
    DisposableEffect(modelNode) { onDispose { modelNode.destroy() } }
    Box(modifier.background(hudSurface), contentAlignment = Alignment.BottomCenter) {
        // The manipulator takes its starting camera and target positions from the world positions
        // read here, so touch drags orbit around center.
        Scene(modifier=Modifier.fillMaxSize(), engine=engine, modelLoader=modelLoader, cameraNode=cameraNode, childNodes=listOf(center, modelNode), cameraManipulator=rememberCameraManipulator(cameraNode.worldPosition, center.worldPosition))
        // An empty translucent panel at 82% opacity, anchored at the bottom edge of the scene box.
        Surface(shape=RoundedCornerShape(topStart=10.dp, topEnd=10.dp), color=hudSurface.copy(alpha=.82f)) {}
    }
}

/**
 * Emits its children straight into the caller's layout, with no wrapping column, so the caller
 * decides how they stack and scroll.
 */
@Composable
fun TankViewer() {
    val context = LocalContext.current
    // Survives configuration changes and process recreation, and starts on the helicopter entry.
    var modelId by rememberSaveable { mutableStateOf("helicopter") }
    // Throws NoSuchElementException if a restored id no longer exists in viewerModels.
    val current = viewerModels.first { it.id == modelId }
    // Each visible string goes through tr before display, while the ids stay untranslated for
    // matching.
    Text(tr("Інтерактивний 3D-огляд"), color=hudTextPrimary, fontSize=22.sp)
    Text(tr("Моделі зберігаються в застосунку й відкриваються без вебсторінок. Обертайте пальцем та змінюйте масштаб жестами."), color=hudTextSecondary)
    // chunked(2) splits the six models into pairs, and weight(1f) splits each row evenly. If a row
    // held one chip, that chip would take the full width.
    viewerModels.chunked(2).forEach { rowModels -> Row(Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.spacedBy(8.dp), verticalAlignment=Alignment.Top) { rowModels.forEach { FilterChip(selected=current.id==it.id, onClick={modelId=it.id}, label={Text(tr(it.tab))}, modifier=Modifier.weight(1f)) } } }
    // The info card shows the selected model's name, kind and description, in that order.
    Surface(shape=RoundedCornerShape(16.dp), color=hudSurface, border=BorderStroke(1.dp,hudBorder)) { Column(Modifier.fillMaxWidth().padding(14.dp),verticalArrangement=Arrangement.spacedBy(6.dp)) { Text(tr(current.name), color=hudCyanGlow, fontSize=19.sp); Text(tr(current.kind), color=hudTextSecondary, fontSize=12.sp); Text(tr(current.description), color=hudTextPrimary, fontSize=13.sp) } }
    // A new scene is built for each selected model
    key(current.id) { NativeModel(current, Modifier.fillMaxWidth().height(430.dp).clip(RoundedCornerShape(18.dp))) }
    // Opening the source link fails silently when no app can handle it
    Surface(shape=RoundedCornerShape(14.dp), color=hudSurface, border=BorderStroke(1.dp,hudBorder)) { Column(Modifier.fillMaxWidth().padding(14.dp),verticalArrangement=Arrangement.spacedBy(7.dp)) { Text(tr("Джерело 3D-моделі"), color=hudCyanGlow, fontSize=16.sp); Text("vinish.dev · CC BY 4.0", color=hudTextPrimary); Text(tr("Це авторська узагальнена модель класу техніки, а не цифрова копія конкретної серійної машини. Файл вбудовано в APK."), color=hudTextSecondary, fontSize=12.sp); FlatOutlinedButton(onClick={runCatching{context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(current.sourceUrl)))}}, modifier=Modifier.fillMaxWidth()) { Text(tr("Відкрити джерело")) } } }
}
