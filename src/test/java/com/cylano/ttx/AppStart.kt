package com.cylano.ttx

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README: `mvn -q test -Pstart`): launches the real MainActivity under Robolectric with the stub
 * server running, waits for the first screen, prints its text and writes its picture to target/start.png.
 * Not a test: its name keeps it out of the plain `mvn test` run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    init { startTestApp() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        rule.waitUntil(WAIT_MILLIS) { rule.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        println("=== ${rule.activity.title} — first screen ===")
        rule.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .filter { it.isNotBlank() }.forEach(::println)
        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { root.draw(Canvas(bitmap)) }
        val png = File("target/start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screen picture: $png (${bitmap.width}x${bitmap.height}) ===")
    }
}
