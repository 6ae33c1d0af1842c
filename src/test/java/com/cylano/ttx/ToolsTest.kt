/*
 * Robolectric Compose tests that drive MainActivity's menu tab, opening each tile's page and
 * checking its text and the ArsenalViewModel state. Most tests start with tool(), which selects
 * the tab, waits for the grid, taps a tile and waits for the page's "<" text. The seen, seenPart
 * and gone helpers poll the semantics tree until text appears or disappears, and fail after
 * WAIT_MILLIS. Links are checked through the shadow application's queue of started activities.
 * File pickers are answered through the shadow activity's pending result request.
 */
package com.cylano.ttx

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.cylano.ttx.data.StudyStore
import com.cylano.ttx.ui.AppUrls
import com.cylano.ttx.ui.ArsenalViewModel
import java.io.File
import java.time.LocalDate
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The Tools tab ("Меню"): each tile opens its page, and the page does its job.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ToolsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Runs when JUnit constructs the test instance, which is before the rule launches the
     * activity.
     */
    init { startTestApp() }

    /**
     * Asks the current activity's store each time, so it returns the ViewModel instance the screen
     * itself uses.
     */
    private val vm get() = ViewModelProvider(rule.activity)[ArsenalViewModel::class.java]
    private fun items() = vm.uiState.value.allItems
    /**
     * Matches the exact name and throws NoSuchElementException if no loaded item has it.
     */
    private fun item(name: String) = items().first { it.item.name == name }
    /**
     * Matches whole text only; seenPart below accepts a substring. Both throw once WAIT_MILLIS
     * passes without a match.
     */
    private fun seen(text: String) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun seenPart(text: String) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * The scroll is wrapped in runCatching because performScrollTo throws for a node with no
     * scrollable parent, and the click should still happen.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    /**
     * The index counts editable fields in semantics order, and the field's whole content is
     * replaced.
     */
    private fun field(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    // Ticks the checkbox on the row of the given model name.
    private fun tick(name: String) {
        val y = rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.center.y
        val boxes = rule.onAllNodes(isToggleable())
        // Picks the first toggleable node whose centre is within 20 px vertically of the name. For
        // example, a name centred at y=300 matches a box at y=310. If no box is that close,
        // indexOfFirst gives -1 and the lookup fails.
        boxes[boxes.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - y) < 20f }].performClick()
    }
    /**
     * Opens a dropdown by its currently shown value, then chooses the option.
     */
    private fun pick(selected: String, option: String) { click(selected); click(option) }
    private fun tool(title: String) {
        rule.onNode(hasText("Меню") and isSelectable()).performClick()
        // Waits for the grid's record count so the tile exists before it is clicked.
        seen("21 записів")
        click(title)
        seen("<")
    }
    /**
     * Each call removes one intent from the shadow queue. It gives null when no activity was
     * started.
     */
    private fun lastBrowserUrl() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString()

    // Answers the document picker the page launched with the given file.
    private fun answerPicker(file: File) {
        // Takes the last request started for a result and answers it with RESULT_OK and the file's
        // URI, as if the user had picked that file.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test fun menuOpensAPageAndBackReturnsToTheGrid() {
        tool("Конвертер одиниць")
        seen("1.01387 PS")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Seeing a grid tile while the converter result is gone shows that back returned to the
        // grid, not to the previous page.
        seen("Техніка дня"); gone("1.01387 PS")
        rule.onNodeWithText("Джерела та зміни").assertExists()
    }

    @Test fun converterConvertsSwapsAndRefusesText() {
        tool("Конвертер одиниць")
        seen("1.01387 PS")
        // Swapping inverts the ratio: 1 / 1.01387 ≈ 0.986320.
        click("Поміняти місцями"); seen("0.986320 hp")
        pick("PS", "km"); seen("1000.00 m")
        field(0, "abc"); seen("Введіть число")
    }

    @Test fun itemOfTheDayShowsTodaysItemAndOpensIt() {
        tool("Техніка дня")
        // The !! fails the test if daily finds no item.
        val today = StudyStore.daily(items())!!
        seen(LocalDate.now().toString()); seen(today.item.name)
        click("Відкрити опис")
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.detailItem?.item?.id == today.item.id }
    }

    @Test fun recentListsOpenedItemsNewestFirstAndClearsAfterConfirming() {
        // Waits for the catalog to load before items() is read.
        seen("21")
        val names = listOf("Leopard 2A6", "МіГ-29МУ1", "MAGURA V5")
        // Runs on the UI thread. Passing null at the end closes the detail, so the menu is shown
        // again.
        rule.runOnUiThread { names.forEach { vm.openDetail(item(it)) }; vm.openDetail(null) }
        tool("Нещодавно переглянуті")
        names.forEach { seen(it) }
        val tops = names.map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Opening order was Leopard, MiG, MAGURA. Descending tops such as [300, 200, 100] mean the
        // newest entry is on top.
        assertEquals(tops.sortedDescending(), tops)
        click("Очистити історію")
        seen("Очистити історію?"); click("Очистити")
        seen("Історія порожня"); gone("MAGURA V5")
    }

    @Test fun numericFiltersNarrowByFieldRangeAndCountryAndRefuseAReversedRange() {
        tool("Розумні фільтри")
        pick("Рік", "Швидкість, км/год")
        // Field 0 is the lower bound and field 1 the upper bound, giving speeds from 60 to 80.
        field(0, "60"); field(1, "80")
        seen("Leopard 2A6 · 68.0"); seen("Т-84 «Оплот» · 70.0"); seen("MAGURA V5 · 78.0")
        assertTrue(rule.onAllNodesWithText("F-16", substring = true).fetchSemanticsNodes().isEmpty())
        pick("Усі країни", "Україна")
        // Of the three matches, only the two Ukrainian ones remain.
        gone("Leopard 2A6 · 68.0"); seen("Знайдено: 2")
        // A lower bound above the upper bound is refused and the results are hidden.
        field(0, "90"); field(1, "10")
        seen("Перевірте межі діапазону"); gone("Т-84 «Оплот» · 70.0")
    }

    @Test fun compareFourShowsTheTickedModelsInCommonOrOriginalUnits() {
        tool("Порівняти 4 моделі")
        val fighters = item("F-16 Fighting Falcon").category.nameUk
        // The category picker starts on the first item's category, so the fighters' category is
        // chosen only when it differs.
        if (items().first().category.nameUk != fighters) pick(items().first().category.nameUk, fighters)
        listOf("F-16 Fighting Falcon", "МіГ-29МУ1", "Су-35С").forEach(::tick)
        // In common units, 550 km is shown as 550000 m.
        seen("550000 m"); seen("1600000 m")
        click("Показати вихідні одиниці"); seen("550 км"); gone("550000 m")
        // Selects the clickable node for the name so the tap opens the model's detail page.
        rule.onNode(hasClickAction() and hasText("Су-35С")).performScrollTo().performClick()
        rule.waitUntil(WAIT_MILLIS) { vm.uiState.value.detailItem?.item?.name == "Су-35С" }
    }

    @Test fun sizesSwitchTheReferenceAndOpenItsSource() {
        tool("Розміри поруч")
        // These are the sizes of the default Leopard reference.
        seen("10.97 м"); seen("2.64 м")
        pick("Leopard 2 A6M", "F-16 · USAF")
        seen("15.06 м"); seen("4.88 м")
        click("Джерело розмірів")
        assertTrue(lastBrowserUrl()!!.startsWith("https://www.af.mil/"))
    }

    @Test fun countryAtlasListsTheItemsOfThePickedCountry() {
        tool("Карта країн")
        seen("МіГ-29МУ1"); seen("Лелека-100")
        pick("Україна", "Німеччина")
        seen("Leopard 2A6"); seen("IRIS-T SLM"); gone("МіГ-29МУ1")
    }

    @Test fun backupIsWrittenAndRestoredAndAWrongFileIsRefused() {
        seen("21")
        val id = item("Leopard 2A6").item.id
        rule.runOnUiThread { vm.toggleFavorite(id) }
        tool("Резервна копія")
        // The cache dir belongs to the test app, so the file needs no permissions.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "backup.json")
        // Robolectric's own file descriptors cannot be closed on this JDK without --add-opens, so the
        // written file is handed to the resolver as a stream.
        shadowOf(rule.activity.contentResolver).registerOutputStream(Uri.fromFile(file), file.outputStream())
        click("Зберегти резервну копію"); answerPicker(file)
        seen("Копію збережено")
        // Checks the JSON header the restore step depends on.
        assertTrue(file.readText().contains("\"format\":\"arsenal-personal\",\"version\":1"))
        // Removing the favourite again gives the restore something to bring back.
        rule.runOnUiThread { vm.toggleFavorite(id) }
        rule.waitUntil(WAIT_MILLIS) { id !in vm.uiState.value.favoriteIds }
        click("Відновити з файлу"); answerPicker(file)
        // The preview counts one favourite before the user confirms replacing the current data.
        seenPart("Обране: 1"); click("Скасувати поточні дані і відновити")
        seen("Відновлено")
        rule.waitUntil(WAIT_MILLIS) { id in vm.uiState.value.favoriteIds }
        // Plain text is not a backup, so the restore must refuse it.
        val wrong = File(file.parentFile, "notes.txt").apply { writeText("not a backup") }
        click("Відновити з файлу"); answerPicker(wrong)
        seen("Неправильний або завеликий файл")
    }

    @Test fun glossarySearchFiltersTheTerms() {
        tool("Словник")
        seen("Модифікація")
        field(0, "радіус"); seen("Бойовий радіус"); gone("Модифікація")
        field(0, "zzz"); seen("Термінів не знайдено")
    }

    @Test fun historyLinksOpenTheBrowserOrSayTheyCannot() {
        tool("Історія модифікацій")
        seen("Leopard 2A5 → 2A6")
        click("https://knds.com/de/produkte/systeme/leopard/leopard-2-a6")
        assertEquals("https://knds.com/de/produkte/systeme/leopard/leopard-2-a6", lastBrowserUrl())
        // From here, starting an activity that no app resolves throws, so the same link now makes
        // the page show its error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click("https://knds.com/de/produkte/systeme/leopard/leopard-2-a6")
        seen("Не вдалося відкрити браузер.")
    }

    @Test fun sourcesListTheChangelogAndEachItemsOrigin() {
        tool("Джерела та зміни")
        seen("1.0.6 · Каталог"); seen("Т-84 «Оплот»")
        seen("Характеристики: джерела в пакеті · 2026-11-28")
        // Each item lists its source links.
        seen("https://example.org/arsenal/base-11")
        // The checked profile of Т-84 «Оплот» adds its own links.
        seen("https://progress.gov.ua/en/technika/osnovnyj-bojovyj-tank-oplot-4/")
    }

    @Test fun accountCardOpensItsLinksOrSaysItCannot() {
        // The account card sits on the menu grid itself, so no tile is opened.
        rule.onNode(hasText("Меню") and isSelectable()).performClick()
        click("Вхід")
        // Checks that the login link opens the app's login URL constant.
        assertEquals(AppUrls.FINE_UKRAINE_LOGIN, lastBrowserUrl())
        // With activity checking on, the forum link cannot open and the card reports it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click("Форум проєкту")
        seen("Не вдалося відкрити браузер.")
    }
}
