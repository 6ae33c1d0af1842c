package com.cylano.ttx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.cylano.ttx.data.*
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZzStubsProbeTmp {
    @Test fun probe() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        fun solid(w: Int, h: Int, c: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { Canvas(it).drawColor(c) }
        for ((name, bmp) in listOf("olive" to solid(600, 400, Color.rgb(107, 142, 35)), "grey" to solid(500, 500, Color.rgb(128, 128, 128)), "lightblue" to solid(400, 400, Color.rgb(127, 179, 213)))) {
            val a = PhotoClassifier.analyze(context, bmp)
            println("PROBE $name -> ${a.primary} supported=${a.primary.supported} alts=${a.alternatives}")
        }
        startStubServer()
        println("PROBE presence " + OnlinePresence.heartbeat() + " " + OnlinePresence.heartbeat())
        val leo = ContentPacks(context).inspect(PackCodec.download("https://vendor.example/app-downloads/arsenal-media-v1/leopard-reference.json"))
        val ex = ContentPacks(context).inspect(context.assets.open("example-pack.json").readBytes())
        println("PROBE packs ${leo.id} ${leo.version} ${leo.items.map { it.full.item.id }} ${ex.id} ${ex.items.map { it.full.item.name }}")
        val lib = PhotoLibrary(context)
        runBlocking { lib.entries.filter { it.has("url") }.forEach { lib.download(it); println("PROBE photo ${it.getString("name")} ${lib.available(it)} ${lib.bytes(it)}") } }
        val bad = JSONObject(lib.entry("F-16 Fighting Falcon").toString()).put("bytes", 100).put("sha256", "9c40c052bc00b0d18b373ce927ff24e0799186af2a4ec89a93eb5718649a0b9c").put("url", "https://media-host.example/app-downloads/arsenal-media-v1/9c40c052bc00b0d18b373ce927ff24e0799186af2a4ec89a93eb5718649a0b9c.jpg")
        stubserver.StubServer.failing = true
        println("PROBE failing presence " + runCatching { OnlinePresence.heartbeat() })
        stubserver.StubServer.failing = false
        val t = OfflineTranslation(context)
        runBlocking {
            println("PROBE tr ready before ${t.ready("pl")} ${t.downloaded()}")
            t.download("pl", true)
            println("PROBE tr ready after ${t.ready("pl")} ${t.downloaded()}")
            println("PROBE tr " + t.translate("pl", listOf("Основний бойовий танк, маса 46,5 т", "Leopard 2A6")))
            t.remove("pl"); println("PROBE tr after remove ${t.downloaded()}")
            t.removeAll(); println("PROBE tr after removeAll ${t.downloaded()}")
        }
    }
}
