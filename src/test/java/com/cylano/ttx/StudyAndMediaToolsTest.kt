/*
 * Exercises the tools opened from the Меню tab under Robolectric: reading aloud, flashcard
 * scheduling, the model viewer, photo analysis, signed offline packs, photo and translation
 * storage, collections with notes, and the quiz. Each test opens a tool through tool(), acts on
 * the screen by its visible text, and checks both the screen and the ArsenalViewModel state read
 * through vm. File pickers are answered by giving the activity a result for its last request, and
 * pack files are signed here with the private key under stubs/keys. Suspending calls run through
 * background(), which keeps the main looper turning until they finish.
 */
package com.cylano.ttx

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.cylano.ttx.data.ArsenalQuiz
import com.cylano.ttx.data.OfflineTranslation
import com.cylano.ttx.ui.ArsenalViewModel
import java.awt.image.BufferedImage
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.time.LocalDate
import java.util.Base64
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

// The Tools tab's study and media tools: read aloud, flashcards, 3D view, photo analysis, packs,
// photo downloads, translation storage, collections and the quiz, each driven through MainActivity.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class StudyAndMediaToolsTest {
    /**
     * Must come before the rule property, so the server start and the view-model factory reset
     * happen before the activity launches.
     */
    init { startTestApp() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use asks the provider of the current activity and gets the same view model
     * the screen uses.
     */
    private val vm get() = ViewModelProvider(rule.activity)[ArsenalViewModel::class.java]
    private fun items() = vm.uiState.value.allItems
    private fun seen(text: String) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * A substring match, for labels that embed counts, versions or scores.
     */
    private fun seenPart(text: String) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    // Dialog buttons have no scrolling parent, so scrolling is tried and skipped there.
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    /**
     * Goes through the Меню tab, waits for the tool's title, opens it, and then waits for the '<'
     * back control of the tool screen.
     */
    private fun tool(title: String) {
        rule.onNode(hasText("Меню") and isSelectable()).performClick()
        seen(title)
        click(title)
        seen("<")
    }

    // Runs a suspending call off the main thread while the main looper keeps running its callbacks.
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> background(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        // Idling the shadowed main looper inside the wait runs any work the job posts to the main
        // thread. Without it, a block that waits on such a callback would never complete.
        rule.waitUntil(WAIT_MILLIS) { shadowOf(Looper.getMainLooper()).idle(); job.isCompleted }
        // getCompleted rethrows the block's exception, so a failure inside the block fails the
        // test here.
        return job.getCompleted()
    }

    private fun answerPicker(file: File) {
        // Takes the intent the activity last started for a result, which is the picker, and
        // answers it with RESULT_OK and a file URI. It must run after the click that opens the
        // picker.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun tempFile(name: String, bytes: ByteArray) =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }

    // Signs a pack payload with the stand-in key of stubs/ (its public half is the app's packs-public.der).
    private fun signed(payload: String): ByteArray {
        // Drops the PEM armour lines and joins the rest into one Base64 string, which the spec
        // below decodes as an unencrypted PKCS#8 RSA key.
        val pem = File("stubs/keys/packs-private.pem").readText()
            .lines().filterNot { it.startsWith("-----") }.joinToString("")
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)))
        val bytes = payload.toByteArray()
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(key); update(bytes) }.sign()
        val encoder = Base64.getEncoder()
        // The pack is JSON holding the Base64 payload and a Base64 SHA256withRSA signature over
        // exactly those payload bytes. Changing either one afterward breaks verification.
        return """{"payload":"${encoder.encodeToString(bytes)}","signature":"${encoder.encodeToString(signature)}"}""".toByteArray()
    }

    @Test fun readAloudSpeaksTheChosenItemSentenceBySentence() {
        ShadowTextToSpeech.addVoice(Voice("uk-local", Locale("uk", "UA"), Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        tool("Читання вголос")
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Calls onInit with SUCCESS on the UI thread, which completes the engine's setup so the
        // screen reports the voice as ready.
        rule.runOnUiThread { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        seen("Голос готовий · офлайн")
        val first = items().first()
        click("Слухати")
        seen("Слухати")
        // The expected utterances split after '.', '!' or '?' followed by whitespace, or at runs
        // of newlines, with blank pieces dropped. For example, 'A. B!\nC' gives 'A.', 'B!' and
        // 'C', which must match the spoken list in order.
        val sentences = first.item.description.split(Regex("(?<=[.!?])\\s+|\\n+")).filter { it.isNotBlank() }
        assertEquals(sentences, shadowOf(tts).spokenTextList)
        assertTrue(sentences.isNotEmpty())
    }

    @Test fun flashcardsScheduleARightAndAWrongAnswer() {
        tool("Навчальні картки")
        val all = items()
        val today = LocalDate.now().toEpochDay()
        seen("Залишилось: ${all.size}")
        // The card with the smallest id is the one expected first, and it is answered with its
        // correct country and category.
        val first = all.minBy { it.item.id }
        seen(first.item.name)
        click("${first.country.nameUk} · ${first.category.nameUk}")
        seen("Правильно")
        click("Далі →")
        seen("Залишилось: ${all.size - 1}")
        // due returns an epoch day. A right answer moves the card to tomorrow, today + 1.
        assertEquals(today + 1, vm.study.due(first.item.id))

        val second = all.filter { it != first }.minBy { it.item.id }
        seen(second.item.name)
        val right = "${second.country.nameUk} · ${second.category.nameUk}"
        // Reads the text of every clickable option containing ' · ' and taps the first one that is
        // not the right answer.
        rule.onAllNodes(hasText(" · ", substring = true) and hasClickAction())
            .fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString("") }
            .first { it != right }.let(::click)
        seen("Правильна відповідь")
        click("Далі →")
        // A miss keeps the card due today: the count stays, and the next card is another one.
        seen("Залишилось: ${all.size - 1}")
        assertEquals(today, vm.study.due(second.item.id))
        // After the miss, the card leaves the screen instead of being shown again at once.
        gone(second.item.name)
    }

    @Test fun viewerSwitchesModelsAndOpensTheSource() {
        tool("3D-огляд")
        seen("models/utility-helicopter.glb")
        click("Танк")
        seen("models/main-battle-tank.glb")
        gone("models/utility-helicopter.glb")
        click("Відкрити джерело")
        // The source button must start an activity whose data is the viewer's fixed source
        // address.
        assertEquals("https://vinish.dev/free-3d-models/tanks",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString())
    }

    /**
     * NATIVE graphics mode lets the app decode and read real pixels from the PNG files.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoAnalysisNamesATankAndRefusesADarkGreyPhoto() {
        // Writes a 600 by 450 PNG filled with a single RGB colour. The olive image is expected to
        // read as a tank and the dark grey one as too dark.
        fun png(name: String, rgb: Int) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
            val image = BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 600) for (y in 0 until 450) image.setRGB(x, y, rgb)
            ImageIO.write(image, "png", this)
        }
        tool("Фото · експеримент")
        click("Вибрати фото")
        answerPicker(png("olive.png", 0x6B8E23))
        seen("Аналізувати")
        click("Аналізувати")
        seenPart("Можливий тип: Танк")
        seenPart("Оцінка схожості: ")
        seen("Фото може бути розмитим.")

        click("Вибрати фото")
        answerPicker(png("dark.png", 0x202020))
        // Picking a new photo clears the previous warnings before analysis runs again.
        gone("Фото може бути розмитим.")
        click("Аналізувати")
        seenPart("Не вдалося впевнено визначити підтримуваний тип")
        seen("Кадр надто темний.")
    }

    @Test fun packsInstallRefuseRollBackAndRemove() {
        tool("Офлайн-пакети")
        // The offline set: a bundled signed pack; its items join the catalog.
        click("Відновити офлайн-набір")
        seen("Демонстраційний пакет")
        // The newline sits inside one text: before install, the version and the record count show
        // on separate lines.
        seenPart("Версія 1\n2 записів")
        click("Встановити офлайн")
        seen("Готово")
        seen("Версія 1 · 2 записів · доступний офлайн")
        rule.waitUntil(WAIT_MILLIS) { items().any { it.item.name == "Демонстраційна радіостанція" } }
        // The same version again is refused.
        click("Відновити офлайн-набір")
        seen("Встановити офлайн")
        click("Встановити офлайн")
        // Installing the same version 1 a second time is refused with the same-or-newer message.
        seen("Цю або новішу версію вже встановлено")

        // The demo pack and an HTTPS URL come from the vendor server.
        click("Показати демо-пакет")
        seen("Довідник Leopard 2")
        click("Встановити офлайн")
        seen("Готово")
        // The first text field is the URL input. A plain HTTP address is refused with the HTTPS
        // message.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("http://vendor.example/pack.json")
        click("Завантажити з URL")
        seen("Потрібне HTTPS-посилання")
        rule.onAllNodes(hasSetTextAction()).onFirst()
            .performTextReplacement("https://vendor.example/app-downloads/arsenal-media-v1/leopard-reference.json")
        click("Завантажити з URL")
        seen("Скасувати") // the preview of the downloaded pack
        click("Скасувати")

        // A newer version from a file, then rollback to the one before.
        val payload = File("stubs/packs/example-pack.payload.json").readText()
        click("Вибрати пакет (.tpk)")
        // The version is raised to 2 before signing, so the signature stays valid and the pack is
        // newer than the installed one.
        answerPicker(tempFile("v2.tpk", signed(payload.replace("\"version\":1", "\"version\":2"))))
        seenPart("Версія 2\n2 записів")
        click("Встановити офлайн")
        seen("Версія 2 · 2 записів · доступний офлайн")
        // Rolling back returns to version 1. With no earlier version left, the rollback button
        // disappears.
        click("Повернути попередню версію")
        click("Підтвердити")
        seen("Версія 1 · 2 записів · доступний офлайн")
        gone("Повернути попередню версію")

        // A payload changed after signing is refused.
        val tampered = String(signed(payload)).replace(
            Base64.getEncoder().encodeToString(payload.toByteArray()),
            Base64.getEncoder().encodeToString(payload.replace("\"version\":1", "\"version\":3").toByteArray()))
        // The file carries a version 3 payload under the signature made over version 1's bytes, so
        // the signature check must fail.
        click("Вибрати пакет (.tpk)")
        answerPicker(tempFile("bad.tpk", tampered.toByteArray()))
        seen("Підпис пакета не підтверджено")

        // Removing the pack takes its items out of the catalog.
        click("Видалити")
        click("Підтвердити")
        gone("Демонстраційний пакет")
        rule.waitUntil(WAIT_MILLIS) { items().none { it.item.name == "Демонстраційна радіостанція" } }
    }

    @Test fun photoDownloadsByCategoryAndTranslationStorage() {
        val context = rule.activity
        // Downloads the de model off the main thread first, so the storage screen has a
        // translation pair to show and delete.
        background { OfflineTranslation(context).download("de", false) }
        tool("Офлайн-пакети")
        seen("de · uk")
        // The photo counter reads stored over available, going from 0 to 2 and back to 0 when only
        // the photos are deleted.
        seenPart("0 / 2 · ")
        click("Завантажити фото")
        seen("Фото збережено офлайн")
        seenPart("2 / 2 · ")
        click("Видалити лише фото")
        seenPart("0 / 2 · ")

        click("Видалити офлайн-переклад")
        seen("Моделі й кеш перекладів видалено. Оригінали збережено.")
        seen("Моделі ще не завантажені")
        // A fresh OfflineTranslation must report no downloaded models after deletion.
        assertTrue(background { OfflineTranslation(context).downloaded() }.isEmpty())
    }

    @Test fun collectionsCreateRefuseDuplicateOpenAndDelete() {
        val item = items().first()
        // The note and, later, collection membership are set straight through vm.library.
        // Creating, refusing, opening and deleting go through the screen.
        vm.library.note(item.item.id, "Перевірити масу")
        tool("Колекції та нотатки")
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Танки")
        click("Створити колекцію")
        seen("Колекцію створено")
        // The lowercase name is refused as a duplicate, so collection names are compared without
        // regard to case.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("танки")
        click("Створити колекцію")
        seen("Вкажіть унікальну назву. Максимум 30 колекцій.")
        // The collection button shows its name, its item count and a sign. The sign switches
        // between '+' and '−' as the collection opens and closes, so after an item is added the
        // collection is closed and reopened to list it.
        click("Танки · 0 +")
        seen("Немає доступних записів. Вилучений пакет можна встановити знову.")
        vm.library.toggle(vm.library.state.value.collections.single().id, item.item.id)
        click("Танки · 1 −")
        click("Танки · 1 +")
        click(item.item.name)
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.detailItem == item }
        // Closes the sheet on the UI thread so the next click reaches the notes list.
        rule.runOnUiThread { vm.openDetail(null) }
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.detailItem == null }
        // The notes list opens the noted item too.
        click("${item.item.name} · нотатка")
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.detailItem == item }
        rule.runOnUiThread { vm.openDetail(null) }
        click("Видалити колекцію")
        seen("Видалити «Танки»?")
        click("Видалити")
        gone("Танки · 1 −")
        assertTrue(vm.library.state.value.collections.isEmpty())
    }

    @Test fun quizLocksAnAnswerShowsTheScoreAndKeepsTheBest() {
        tool("Вікторина")
        seenPart("найкращий результат 0%")
        // Every question is answered correctly except the first, so the score is one short of the
        // total.
        ArsenalQuiz.questions.forEachIndexed { i, q ->
            if (i == 0) {
                // A wrong first answer; the right one tapped after it no longer counts.
                click(q.options[(q.correct + 1) % q.options.size])
                click(q.options[q.correct])
            } else click(q.options[q.correct])
            click(if (i == ArsenalQuiz.questions.lastIndex) "Результат" else "Далі")
        }
        val total = ArsenalQuiz.questions.size
        seen("Результат: ${total - 1} / $total")
        // The best percentage uses integer division. For example, 9 of 10 gives 90, and 7 of 8
        // gives 87 rather than 87.5.
        seenPart("найкращий результат ${(total - 1) * 100 / total}%")
        assertEquals((total - 1) * 100 / total, vm.library.state.value.quizBest)
        click("Ще раз")
        seen("Питання 1 / $total")
        // Starting the quiz again keeps the stored best score.
        assertFalse(vm.library.state.value.quizBest == 0)
    }
}
