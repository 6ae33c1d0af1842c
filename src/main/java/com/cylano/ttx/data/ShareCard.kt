package com.cylano.ttx.data

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * The item card as a PNG: drawn on a bitmap, written to a chosen document or shared through the
 * FileProvider (files under cacheDir/shared/).
 */
object ShareCard {
    private const val WIDTH = 1080
    private const val PADDING = 48f

    fun render(full: ArsenalItemFull, sources: List<String>): Bitmap {
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 56f; typeface = Typeface.DEFAULT_BOLD }
        val body = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xB8, 0xCA, 0xD0); textSize = 32f }
        val accent = Paint(body).apply { color = Color.rgb(0x4D, 0xD0, 0xE1); typeface = Typeface.DEFAULT_BOLD }
        // Each line keeps its paint; long lines wrap to the card width.
        val lines = buildList {
            add(full.item.name to title)
            add(listOf(full.country.nameUk, full.category.nameUk, full.item.yearAdopted).filter { it.isNotBlank() }.joinToString(" · ") to body)
            if (full.item.subType.isNotBlank()) add(full.item.subType to body)
            add("Характеристики" to accent)
            full.specs.forEach { add("${it.keyName}: ${it.valueText}" to body) }
            if (sources.isNotEmpty()) {
                add("Джерела" to accent)
                sources.forEachIndexed { index, url -> add("${index + 1}. $url" to body) }
            }
        }.flatMap { (text, paint) -> wrap(text, paint).map { it to paint } }
        val height = (PADDING * 2 + lines.sumOf { (_, paint) -> (paint.textSize * 1.4f).toDouble() }).toInt()
        val bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(0x0B, 0x14, 0x1A))
        var y = PADDING
        lines.forEach { (text, paint) ->
            y += paint.textSize * 1.4f
            canvas.drawText(text, PADDING, y - paint.textSize * 0.4f, paint)
        }
        return bitmap
    }

    private fun wrap(text: String, paint: Paint): List<String> {
        val out = mutableListOf<String>()
        var rest = text
        while (rest.isNotEmpty()) {
            val count = paint.breakText(rest, true, WIDTH - PADDING * 2, null).coerceAtLeast(1)
            out += rest.take(count)
            rest = rest.drop(count)
        }
        return out.ifEmpty { listOf("") }
    }

    fun save(context: Context, uri: Uri, bitmap: Bitmap) {
        val stream = checkNotNull(context.contentResolver.openOutputStream(uri, "wt"))
        stream.use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
    }

    fun share(context: Context, bitmap: Bitmap) {
        val file = File(File(context.cacheDir, "shared").apply { mkdirs() }, "arsenal-card.png")
        file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        val uri = FileProvider.getUriForFile(context, "com.cylano.ttx.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, "Оберіть одержувача"))
    }
}
