/*
 * Opens item sheets directly through the activity's ArsenalViewModel. Each section is checked
 * through the rendered text and content descriptions, and through the files written under the
 * app's folders. The photo tests cover the bundled photo, a download from the media server,
 * PhotoLibrary's size and hash checks, and a folder that cannot be created. The translation tests
 * switch the study language to German and press the passport's download button. The restart tests
 * close the rule's scenario, launch a fresh MainActivity and reach its new view model through
 * open's model lambda.
 */
package com.cylano.ttx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.cylano.ttx.data.PhotoLibrary
import com.cylano.ttx.ui.ArsenalViewModel
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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

// The item sheet's sections: photo, passport, family, history, glossary, translation, note,
// collections and the PNG export. Cards are opened the way the catalog row does (vm.openDetail).
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class SheetTest {
    /**
     * The init block comes before the rule property, so startTestApp runs before the rule launches
     * MainActivity.
     */
    init { startTestApp() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use asks the provider again; for the same activity it returns the view
     * model instance that the activity holds.
     */
    private val vm get() = ViewModelProvider(rule.activity)[ArsenalViewModel::class.java]
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * With substring set to true, a node matches when its text only contains the given string.
     */
    private fun count(text: String, substring: Boolean = false) = rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size
    private fun seen(text: String, substring: Boolean = false) = rule.waitUntil(WAIT_MILLIS) { count(text, substring) > 0 }
    /**
     * Scrolls the first match into view before clicking it, so sections lower on the sheet can be
     * reached.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
    /**
     * Waits until the item is loaded, opens it on the UI thread, then waits for the sheet heading.
     * The heading parameter follows the UI language, and model lets a restarted activity's view
     * model be used.
     */
    private fun open(name: String, heading: String = "Характеристики", model: () -> ArsenalViewModel = { vm }) {
        rule.waitUntil(WAIT_MILLIS) { model().uiState.value.allItems.any { it.item.name == name } }
        rule.runOnUiThread { model().openDetail(model().uiState.value.allItems.first { it.item.name == name }) }
        seen(heading)
    }

    @Test fun bundledPhotoShowsAndEnlarges() {
        open("Т-84 «Оплот»")
        seen("Фото • доступне офлайн")
        val photo = "Т-84 «Оплот» — фото-заглушка"
        // Before the tap, exactly one node carries the photo's description: the inline photo.
        rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithContentDescription(photo).fetchSemanticsNodes().size == 1 }
        rule.onAllNodesWithContentDescription(photo).onFirst().performScrollTo().performClick()
        // The enlarged dialog shows the same photo a second time, at the photo's proportions across the dialog's width,
        // with its caption, credit and a close button.
        rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithContentDescription(photo).fetchSemanticsNodes().size == 2 }
        // The inline photo and the enlarged photo are both checked: width over height must be 1.6
        // (320/200), within 0.05.
        rule.onAllNodesWithContentDescription(photo).fetchSemanticsNodes().forEach { assertEquals(320f / 200, it.size.width.toFloat() / it.size.height, 0.05f) }
        assertEquals(2, count(photo))
        rule.onNodeWithText("Close").performClick()
        // Closing the dialog brings the count back to one.
        rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithContentDescription(photo).fetchSemanticsNodes().size == 1 }
    }

    @Test fun missingPhotoDownloadsFromTheMediaServerAndShowsWithItsCredit() {
        open("F-16 Fighting Falcon")
        seen("Arsenal (заглушка)")
        // The button label carries the download size, and clicking it fetches the photo.
        click("Завантажити фото · 3 KB")
        seen("Фото • доступне офлайн")
        rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithContentDescription("F-16 Fighting Falcon — навчальне фото-заглушка").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(count("Arsenal (заглушка)") > 0)
        // The photo is stored as a .jpg file under offline-photos in the app's files folder.
        assertTrue(File(app.filesDir, "offline-photos").list()!!.any { it.endsWith(".jpg") })
    }

    @Test fun downloadWhoseSizeOrHashDiffersFailsAndKeepsNoFile() = runBlocking {
        val library = PhotoLibrary(app)
        val entry = library.entry("МіГ-29МУ1")!!
        val bytes = entry.getLong("bytes")
        // Sizes one byte below and one byte above the declared value both make download fail.
        for (wrong in listOf(bytes - 1, bytes + 1)) {
            val changed = JSONObject(entry.toString()).put("bytes", wrong)
            assertTrue(runCatching { library.download(changed) }.isFailure)
        }
        // A hash other than the one the URL names is refused before anything is fetched.
        val other = JSONObject(entry.toString()).put("sha256", library.entry("F-16 Fighting Falcon")!!.getString("sha256"))
        assertTrue(runCatching { library.download(other) }.isFailure)
        // After these failures the entry is not available and offline-photos holds no file at all.
        assertFalse(library.available(entry))
        assertEquals(0, File(app.filesDir, "offline-photos").list()!!.size)
    }

    @Test fun failedDownloadShowsItsError() {
        // The photo folder cannot be made (a file stands in its place), so the download fails.
        File(app.filesDir, "offline-photos").apply { deleteRecursively(); writeText("") }
        open("МіГ-29МУ1")
        click("Завантажити фото · 3 KB")
        // The sheet shows the failure text after the click.
        seen("Не вдалося завантажити фото. Спробуйте ще раз.")
    }

    @Test fun passportFamilyAndHistoryShowTheirData() {
        open("Leopard 2A6")
        // The card carries the item's checked profile, then its passport.
        seen("Історія родини")
        seen("Розроблення та виробництво")
        seen("Виробник: Krauss-Maffei Wegmann")
        seen("Німеччина · країна походження")
        // The passport sources stay collapsed until their header is clicked.
        click("Джерела паспорта +")
        seen("Джерело 1 · www.bundeswehr.de")
        // Production status and a dated handover event each appear as their own lines.
        seen("Роки та статус виробництва"); seen("Виробництво завершено, триває модернізація")
        seen("27.03.2023 · Передача"); seen("Перші Leopard 2A6 в Україні")
        // The family lists its members; one with its own card opens it in the sheet.
        click("Модифікації родини · Leopard 2 +")
        // A family member without its own card shows this note; the first Відкрити картку button
        // opens a member that does have one.
        seen("Довідка про версію • окремої картки ще немає")
        click("Відкрити картку")
        // detailItem must switch to Leopard 2A5, and the 2A6 manufacturer line must then
        // disappear, which shows the sheet now renders the other card.
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.detailItem?.item?.name == "Leopard 2A5" }
        seen("Leopard 2A5")
        rule.waitUntil(WAIT_MILLIS) { count("Виробник: Krauss-Maffei Wegmann") == 0 }
    }

    @Test fun specLabelWithAGlossaryTermExplainsItOnTap() {
        open("Т-84 «Оплот»")
        // The ⓘ mark labels a spec that has a glossary term; tapping it opens a dialog whose text
        // is matched by substring.
        click("Запас ходу ⓘ")
        seen("Відстань, яку техніка може подолати", substring = true)
        rule.onNodeWithText("OK").performClick()
        // OK dismisses the dialog, and the explanation leaves the tree.
        rule.waitUntil(WAIT_MILLIS) { count("Відстань, яку техніка може подолати", true) == 0 }
    }

    @Test fun passportLinesTranslateAfterTheModelDownloadAndRevert() {
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.allItems.isNotEmpty() }
        // Setting the study language to German before opening the sheet makes its heading German,
        // and open waits for that heading.
        rule.runOnUiThread { vm.study.language("de") }
        open("Т-84 «Оплот»", "Technische Daten")
        // The passport line stays Ukrainian until its translation model has been downloaded.
        seen("Розробник: ХКБМ імені О. О. Морозова")
        // Each card part (description, passport) offers its own download; the passport's is the last.
        rule.waitUntil(WAIT_MILLIS) { count("Über beliebiges Netzwerk herunterladen") == 2 }
        // Index 1 is the passport's button; index 0 belongs to the description.
        rule.onAllNodesWithText("Über beliebiges Netzwerk herunterladen")[1].performScrollTo().performClick()
        seen("Rozrobnyk: KhKBM imeni O. O. Morozova")
        // Once translated, the original passport line has no node left.
        assertEquals(0, count("Розробник: ХКБМ імені О. О. Морозова"))
        // The description part downloads nothing more: both models are recorded once.
        assertEquals(setOf("de", "uk"), File(app.noBackupFilesDir, "mlkit-models").list()!!.toSet())
        // Original anzeigen at index 1 reverts only the passport part to Ukrainian.
        rule.onAllNodesWithText("Original anzeigen")[1].performScrollTo().performClick()
        seen("Розробник: ХКБМ імені О. О. Морозова")
    }

    @Test fun dictionaryComesFirstThenTheCacheAndABrokenNumberKeepsTheOriginal() {
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.allItems.isNotEmpty() }
        val cache = app.getSharedPreferences("catalog_translation_cache", Context.MODE_PRIVATE)
        // A cache key is the language code and a colon, followed by the lower-case hex SHA-256 of
        // the UTF-8 source text, so the test can seed entries under the keys the app looks up.
        fun key(text: String) = "de:" + MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        cache.edit()
            .putString(key("Німеччина · країна походження"), "aus dem Cache")
            .putString(key("Rh-120 L/55 · 120-мм гладкоствольна гармата"), "Rh-120 L/44 · Glattrohrkanone 120 mm")
            .putString(key("кілька тижнів"), "einige Wochen").commit()
        rule.runOnUiThread { vm.study.language("de") }
        open("Leopard 2A6", "Technische Daten")
        rule.waitUntil(WAIT_MILLIS) { count("Über beliebiges Netzwerk herunterladen") == 2 }
        rule.onAllNodesWithText("Über beliebiges Netzwerk herunterladen")[1].performScrollTo().performClick()
        // Waiting for this model-translated line shows that the passport translation has run
        // before the other lines are checked.
        seen("Ukraina · peredani mashyny z 2023 roku")
        // The bundled dictionary beats the cache; the cache beats the model.
        seen("Deutschland · Herkunftsland")
        // The cached phrase is shown in place of a model translation.
        seen("einige Wochen")
        // A cached text whose numbers differ from the original is dropped for the original.
        seen("Rh-120 L/55 · 120-мм гладкоствольна гармата")
        // No node contains L/44, even by substring, so the cached number never reached the screen.
        assertEquals(0, count("Rh-120 L/44", true))
    }

    @Test fun savedNoteSurvivesARestart() {
        open("Leopard 2A6")
        click("Нотатка та колекції")
        // The note field is found as the text input whose text includes the label Особиста
        // нотатка.
        rule.onNode(hasSetTextAction() and hasText("Особиста нотатка")).performScrollTo().performTextReplacement("перевірити масу")
        click("Зберегти нотатку")
        // The confirmation shows that the note was stored before the activity is closed.
        seen("Нотатку збережено")
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var restarted: ArsenalViewModel
            // onActivity hands over the relaunched activity, and its view model is captured for
            // open.
            scenario.onActivity { restarted = ViewModelProvider(it)[ArsenalViewModel::class.java] }
            open("Leopard 2A6") { restarted }
            click("Нотатка та колекції")
            seen("перевірити масу")
        }
    }

    @Test fun tickingACollectionAddsTheItem() {
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.allItems.isNotEmpty() }
        // The collection is created through the view model on the UI thread before the sheet
        // opens, so it is listed in the sheet.
        rule.runOnUiThread { vm.library.create("Мої танки") }
        open("Leopard 2A6")
        click("Нотатка та колекції")
        click("Мої танки")
        val id = vm.uiState.value.allItems.first { it.item.name == "Leopard 2A6" }.item.id
        // single requires exactly one collection, and its item ids must be only Leopard 2A6's.
        assertEquals(setOf(id), vm.library.state.value.collections.single().itemIds)
    }

    @Test
    fun savePngWritesTheCardAndExportSharesIt() {
        open("Leopard 2A6")
        click("Зберегти PNG")
        // Robolectric records the intent started for a result instead of showing a picker.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        // The suggested file name carries the item id, which is 12 for Leopard 2A6.
        assertEquals("arsenal-12.png", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val file = File(app.cacheDir, "card.png")
        // Answering with a file URI inside cacheDir lets the test read back what the app wrote.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        seen("Картку збережено")
        val card = BitmapFactory.decodeFile(file.path)
        // The card: 1080 px wide, tall enough for the name, the specs and the source.
        assertEquals(1080, card.width)
        assertTrue(card.height > 400)
        click("Експорт PNG")
        seen("Оберіть одержувача")
        // Drains the started activities until the chooser; generateSequence stops at null, so
        // first throws if no chooser was started.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI goes through the app's FileProvider under the shared path; it is backed
        // by cacheDir/shared/arsenal-card.png, which must not be empty.
        assertEquals("content://com.cylano.ttx.fileprovider/shared/arsenal-card.png", stream.toString())
        assertTrue(File(app.cacheDir, "shared/arsenal-card.png").length() > 0)
    }
}
