/*
 * Classifies a bitmap with a quantized TensorFlow Lite model whose 1000 outputs are read as label
 * scores, and reports only labels found in the types table. The model and its labels are loaded
 * once from assets by runtime and cached. analyze gets that runtime, calls infer on three framings
 * of the image, fuses the per-label scores, ranks them and attaches a quality report from quality.
 * predict and classify narrow that result, and describe turns a label and score into the user
 * message. Both runtime and analyze are synchronized on the object, so inference calls on the one
 * shared interpreter never overlap.
 */
package com.cylano.ttx.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import java.nio.ByteBuffer
import java.nio.ByteOrder

import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.Tensor

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Classifies a photo with a bundled 1000-class model and maps the matching
 * labels to a small set of supported equipment types and groups.
 */
object PhotoClassifier {

    data class Prediction(
        val label: String,
        val score: Float,
        val margin: Float,
    ) {
        /**
         * A prediction passes only when its label has an entry in types, both numbers are finite,
         * and it clears both thresholds; score 0.60 with margin 0.10 fails. The empty-label
         * fallback never passes.
         */
        val supported: Boolean
            get() = label in types && score.isFinite() && margin.isFinite() &&
                score >= MIN_CONFIDENCE && margin >= MIN_MARGIN

        val displayName: String get() = types[label]?.name ?: label
        val group: String get() = types[label]?.group ?: ""
    }

    data class Quality(
        val brightness: Int,
        val contrast: Int,
        val sharpness: Int,
        val warnings: List<String>,
    )

    data class Analysis(
        val primary: Prediction,
        val alternatives: List<Prediction>,
        val quality: Quality,
        val views: Int,
    )

    /**
     * describe checks only MIN_CONFIDENCE, while supported also needs MIN_MARGIN.
     */
    private const val MIN_CONFIDENCE = 0.52f
    private const val MIN_MARGIN = 0.12f

    private data class TypeInfo(val name: String, val group: String)

    private data class Runtime(
        val interpreter: Interpreter,
        val labels: List<String>,
    )

    /**
     * Set only by runtime after every check has passed, so a failed load leaves it null and the
     * next call tries again.
     */
    @Volatile
    private var cached: Runtime? = null

    /**
     * Keys must match lines of the labels file exactly. The linked map keeps this order for
     * supportedLabels.
     */
    private val types = linkedMapOf(
        "tank" to TypeInfo("танк", "Наземна техніка"),
        "half track" to TypeInfo("напівгусенична машина", "Наземна техніка"),
        "jeep" to TypeInfo("позашляховик", "Наземна техніка"),
        "ambulance" to TypeInfo("автомобіль швидкої допомоги", "Наземна техніка"),
        "tow truck" to TypeInfo("евакуатор", "Наземна техніка"),
        "trailer truck" to TypeInfo("вантажівка", "Наземна техніка"),
        "warplane" to TypeInfo("військовий літак", "Авіація"),
        "airship" to TypeInfo("дирижабль", "Авіація"),
        "aircraft carrier" to TypeInfo("авіаносець", "Морська техніка"),
        "submarine" to TypeInfo("підводний човен", "Морська техніка"),
        "container ship" to TypeInfo("контейнеровоз", "Морська техніка"),
        "fireboat" to TypeInfo("пожежний катер", "Морська техніка"),
        "lifeboat" to TypeInfo("рятувальний човен", "Морська техніка"),
        "speedboat" to TypeInfo("швидкісний катер", "Морська техніка"),
        "missile" to TypeInfo("ракета", "Озброєння"),
        "projectile" to TypeInfo("снаряд або ракета", "Озброєння"),
        "cannon" to TypeInfo("гармата", "Озброєння"),
        "assault rifle" to TypeInfo("штурмова гвинтівка", "Стрілецька зброя"),
        "rifle" to TypeInfo("гвинтівка", "Стрілецька зброя"),
        "revolver" to TypeInfo("револьвер", "Стрілецька зброя"),
        "radio" to TypeInfo("радіоприймач", "Зв’язок"),
    )

    /** Maps a 0..255 colour channel to the [-1, 1] range and quantizes it for the input tensor. */
    fun quantize(channel: Int, scale: Float, zero: Int): Byte =
        ((channel - 127f) / 128f / scale + zero)
            .roundToInt()
            .coerceIn(0, 255)
            .toByte()

    /**
     * Returns null for any label outside types, which describe treats as not identified.
     */
    fun displayName(label: String): String? = types[label]?.name

    fun supportedLabels(): Set<String> = types.keys

    /**
     * The score is shown truncated, not rounded: 0.739 prints as 73 / 100. The margin is not
     * checked here, so classify passes 0 for unsupported predictions to force the fallback
     * message.
     */
    fun describe(label: String, score: Float): String {
        val name = displayName(label)
        return if (name == null || score < MIN_CONFIDENCE) {
            "Не вдалося впевнено визначити підтримуваний тип. Залиште в кадрі один об’єкт і спробуйте інший ракурс."
        } else {
            val title = name.replaceFirstChar { it.uppercase() }
            buildString {
                append("Можливий тип: ").append(title)
                append("\nОцінка схожості: ").append((score * 100).toInt()).append(" / 100")
                append("\nЦе не ймовірність правильності. Марку й модифікацію не визначено.")
            }
        }
    }

    /**
     * Throws IllegalArgumentException on an empty list. If the supported predictions fall into two
     * or more groups, for example tank and warplane, it returns an empty prediction that is never
     * supported. Otherwise it returns the best-scoring supported prediction, or the best overall
     * when none is supported.
     */
    fun chooseViews(predictions: List<Prediction>): Prediction {
        require(predictions.isNotEmpty())
        val supported = predictions.filter { it.supported }
        val groups = supported.map { it.group }.distinct()
        if (groups.size > 1) return Prediction("", 0f, 0f)
        return (supported.ifEmpty { predictions }).maxBy { it.score }
    }

    /**
     * Scales the longer side to 224 and keeps the aspect ratio: 640x480 gives 224x168. The clamp
     * keeps at least 1 pixel, so 1000x1 becomes 224x1 instead of 224x0.
     */
    fun fittedSize(width: Int, height: Int): Pair<Int, Int> {
        require(width > 0 && height > 0)
        val scale = 224f / max(width, height)
        return (width * scale).roundToInt().coerceIn(1, 224) to
            (height * scale).roundToInt().coerceIn(1, 224)
    }

    @Synchronized
    private fun runtime(context: Context): Runtime {
        cached?.let { return it }
        val model = context.applicationContext.assets.open("equipment-types.tflite").use { it.readBytes() }
        // The interpreter is given a direct buffer. The rewind after put resets the position so
        // the model bytes are read from the start.
        val buffer = ByteBuffer.allocateDirect(model.size).order(ByteOrder.nativeOrder())
        buffer.put(model)
        buffer.rewind()
        val interpreter = Interpreter(buffer, Interpreter.Options().setNumThreads(3))

        val input = interpreter.getInputTensor(0)
        val output = interpreter.getOutputTensor(0)
        // infer hardcodes these sizes, so a model with other shapes or types fails here with
        // IllegalArgumentException and is never cached.
        require(input.dataType() == DataType.UINT8 && input.shape().contentEquals(intArrayOf(1, 224, 224, 3)))
        require(output.dataType() == DataType.UINT8 && output.shape().contentEquals(intArrayOf(1, 1000)))

        val labels = context.applicationContext.assets
            .open("equipment-labels.txt")
            .bufferedReader()
            .useLines { it.toList() }
        // Labels are indexed by output position, so there must be one line per output.
        require(labels.size == 1000)
        return Runtime(interpreter, labels).also { cached = it }
    }

    /**
     * Each side is clamped to 96 on its own, so the downscaled copy may not keep the original
     * aspect ratio.
     */
    fun quality(image: Bitmap): Quality {
        val width = image.width.coerceAtMost(96)
        val height = image.height.coerceAtMost(96)
        val scaled = Bitmap.createScaledBitmap(image, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        // createScaledBitmap may return the input itself when no resize is needed. Recycling only
        // a distinct copy leaves the caller's bitmap usable.
        if (scaled !== image) scaled.recycle()

        val gray = IntArray(pixels.size)
        for (i in pixels.indices) {
            val p = pixels[i]
            // Integer luma with weights 0.299, 0.587 and 0.114: pure white gives 255 and pure red
            // gives 76.
            gray[i] = ((p shr 16 and 0xFF) * 299 + (p shr 8 and 0xFF) * 587 + (p and 0xFF) * 114) / 1000
        }
        val mean = gray.average()
        val variance = gray.sumOf { (it - mean) * (it - mean) } / gray.size

        // Mean absolute difference to the left and upper neighbours.
        var edge = 0L
        var count = 0
        for (y in 1 until height) for (x in 1 until width) {
            val index = y * width + x
            edge += abs(gray[index] - gray[index - 1]) + abs(gray[index] - gray[index - width])
            count += 2
        }
        // count stays 0 when either side is 1 pixel, and sharpness is then 0.
        val sharpness = (if (count == 0) 0L else edge / count).toInt().coerceIn(0, 100)

        val warnings = buildList {
            // Uses the original size, not the 96-pixel copy.
            if (max(image.width, image.height) < 420) {
                add("Низька роздільність: краще взяти більше фото.")
            }
            // Thresholds are on 0..255 luma: mean below 45 is dark, above 220 is overexposed,
            // standard deviation below 28 is flat, and sharpness below 9 is blurred.
            if (mean < 45) add("Кадр надто темний.")
            else if (mean > 220) add("Кадр пересвічений.")
            if (sqrt(variance) < 28) add("Об’єкт мало відрізняється від фону.")
            if (sharpness < 9) add("Фото може бути розмитим.")
        }

        return Quality(mean.roundToInt(), sqrt(variance).roundToInt(), sharpness, warnings)
    }

    fun classify(context: Context, image: Bitmap): String {
        val prediction = predict(context, image)
        // A label can be in types yet fail the margin check. Zeroing the score then makes describe
        // show the fallback message.
        val score = if (prediction.supported) prediction.score else 0f
        return describe(prediction.label, score)
    }

    fun predict(context: Context, image: Bitmap): Prediction {
        return analyze(context, image).primary
    }

    @Synchronized
    fun analyze(context: Context, image: Bitmap): Analysis {
        // Rejects empty bitmaps before the model is loaded.
        require(image.width > 0 && image.height > 0)
        val runtime = runtime(context)
        val input = runtime.interpreter.getInputTensor(0)
        val output = runtime.interpreter.getOutputTensor(0)

        // Each of the three views is a full model run.
        val scores = (0..2).map { view -> infer(input, runtime, output, image, view) }
        // Per label: strongest view plus a small bonus from the second strongest.
        val fused = FloatArray(1000)
        for (label in fused.indices) {
            val strongest = scores.map { it[label] }.sortedDescending()
            // View scores 0.7, 0.5 and 0.2 fuse to 0.7 + 0.06 = 0.76. The result is capped at 1.
            fused[label] = (strongest[0] + strongest[1] * 0.12f).coerceAtMost(1f)
        }

        // The ranking covers all 1000 labels, so top and runnerUp may be labels outside types.
        val ranked = fused.indices.sortedByDescending { fused[it] }
        val top = ranked[0]
        val runnerUp = ranked[1]
        val supportedRanked = ranked.filter { runtime.labels[it] in types }
        val alternatives = supportedRanked.take(3).map {
            // Every alternative's margin is measured against the overall runner-up, so an
            // alternative that is itself the runner-up gets 0 and later ones go negative.
            Prediction(runtime.labels[it], fused[it], fused[it] - fused[runnerUp])
        }
        // Falls back to an empty prediction only when no label in the file appears in types.
        val primary = alternatives.firstOrNull()
            ?: Prediction("", 0f, 0f)

        val chosen = if (runtime.labels[top] in types) {
            primary.copy(margin = fused[top] - fused[runnerUp])
        } else {
            // When an unsupported label ranks first, the margin becomes minus its lead over the
            // best supported label, which always fails MIN_MARGIN: top 0.80 against 0.50 gives
            // -0.30.
            primary.copy(margin = -abs(fused[top] - primary.score))
        }
        // views reports how many framings were fused, here 3.
        return Analysis(chosen, alternatives, quality(image), scores.size)
    }

    /**
     * Runs the model on one view: 0 letterboxes the whole image, 1 uses the
     * centered square crop, 2 a tighter centered crop.
     */
    private fun infer(
        input: Tensor,
        runtime: Runtime,
        output: Tensor,
        image: Bitmap,
        view: Int,
    ): FloatArray {
        val prepared = Bitmap.createBitmap(224, 224, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(prepared)
        // Grey 127 quantizes to the zero point, so padding is neutral input.
        canvas.drawColor(Color.rgb(127, 127, 127))

        if (view == 0) {
            val (scaledWidth, scaledHeight) = fittedSize(image.width, image.height)
            // Centres the fitted image. 224x168 leaves 28-pixel bands above and below.
            val left = (224 - scaledWidth) / 2f
            val top = (224 - scaledHeight) / 2f
            canvas.drawBitmap(
                image,
                null,
                RectF(left, top, left + scaledWidth, top + scaledHeight),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )
        } else {
            val cropFactor = if (view == 1) 1f else 0.76f
            // For 1000x600, view 1 crops a 600 square at left 200 and top 0. View 2 crops a 456
            // square at left 272 and top 72.
            val sideLength = (min(image.width, image.height) * cropFactor).toInt().coerceAtLeast(1)
            val left = (image.width - sideLength) / 2
            val top = (image.height - sideLength) / 2
            canvas.drawBitmap(
                image,
                Rect(left, top, left + sideLength, top + sideLength),
                RectF(0f, 0f, 224f, 224f),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )
        }

        val pixels = IntArray(224 * 224)
        prepared.getPixels(pixels, 0, 224, 0, 0, 224, 224)
        // Safe to recycle because the pixels were already copied out.
        prepared.recycle()

        val params = input.quantizationParams()
        // Holds 224x224 pixels of 3 bytes in RGB order, row by row, matching the checked input
        // shape.
        val inputBuffer = ByteBuffer.allocateDirect(3 * 224 * 224).order(ByteOrder.nativeOrder())
        for (pixel in pixels) {
            inputBuffer.put(quantize(pixel shr 16 and 0xFF, params.scale, params.zeroPoint))
            inputBuffer.put(quantize(pixel shr 8 and 0xFF, params.scale, params.zeroPoint))
            inputBuffer.put(quantize(pixel and 0xFF, params.scale, params.zeroPoint))
        }
        // Rewinds so the interpreter reads the buffer from position 0.
        inputBuffer.rewind()

        val outputBuffer = ByteBuffer.allocateDirect(1000).order(ByteOrder.nativeOrder())
        runtime.interpreter.run(inputBuffer, outputBuffer)
        val bytes = ByteArray(1000)
        // Rewinds so get copies all 1000 bytes from the start.
        outputBuffer.rewind()
        outputBuffer.get(bytes)
        val outputParams = output.quantizationParams()
        val values = FloatArray(1000)
        for (i in values.indices) {
            // Reads each byte as unsigned, subtracts the zero point and multiplies by the scale.
            // With zero point 0 and scale 1/256, byte 200 gives 0.78.
            values[i] = ((bytes[i].toInt() and 0xFF) - outputParams.zeroPoint) * outputParams.scale
        }
        return values
    }
}
