/*
 * Drives MainActivity under Robolectric on a tall 400 by 2400 dp screen and checks the header
 * clock, the presence label backed by StubServer, tab navigation, the language switch and its
 * persistence, the result carousel, the item sheet and the comparison screen. Each test depends on
 * startTestApp having run in the init block before the compose rule launches the activity. The
 * helpers poll the semantics tree instead of asserting at once, because loading and recomposition
 * finish asynchronously. When a wait times out, seen and gone print every text node with its
 * bounds and then rethrow, so the log shows the failing screen.
 */
package com.cylano.ttx

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer

// The app shell: header, bottom bar, language, detail sheet and the two-item comparison.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ShellTest {
    /**
     * Runs during construction, before the rule property below is initialized. That order starts
     * the server and clears the cached view-model factory before the activity exists.
     */
    init { startTestApp() }

    /**
     * Launches a fresh MainActivity for each test. The restart test also uses its activityRule to
     * destroy the activity.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * tab() and the start test pair these labels with isSelectable, so plain text using the same
     * words is never taken for a tab.
     */
    private val tabs = listOf("Огляд", "Каталог", "Порівняння", "Обране", "Меню")
    /**
     * Prints one DUMP line per node in the unmerged tree that carries text, with its bounds in
     * root coordinates. Only the failure paths of seen and gone call it.
     */
    private fun dump() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes().forEach { println("DUMP " + it.config[SemanticsProperties.Text].joinToString() + " @" + it.boundsInRoot) }
    /**
     * Polls until at least one merged node matches, for up to WAIT_MILLIS. If waitUntil throws on
     * timeout, the tree is dumped and the same exception is rethrown, so the test still fails.
     */
    private fun seen(matcher: SemanticsMatcher) = try { rule.waitUntil(WAIT_MILLIS) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() } } catch (e: Throwable) { dump(); throw e }
    private fun seen(text: String) = seen(hasText(text))
    /**
     * The reverse wait: it succeeds once no node matches, for example after the sheet closes or
     * the language changes.
     */
    private fun gone(matcher: SemanticsMatcher) = try { rule.waitUntil(WAIT_MILLIS) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() } } catch (e: Throwable) { dump(); throw e }
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable()).performClick()
    /**
     * fetchSemanticsNode fails unless exactly one node has this text, so the comparisons only use
     * values shown once on screen.
     */
    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
    /**
     * Regex.matches must cover the whole entry. For example, '09:05:30' matches, but '09:05:30
     * UTC' or '9:05:30' does not.
     */
    private val clock = SemanticsMatcher("Kyiv clock") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("""\d\d:\d\d:\d\d""").matches(it.text) } == true
    }
    /**
     * A substring match, so the presence label still matches when more text follows the word.
     */
    private val online = hasText("Онлайн", substring = true)

    @Test fun startShowsHeaderClockBottomBarAndServerCount() {
        rule.onNodeWithText("Арсенал").assertExists()
        seen(clock)
        tabs.forEach { rule.onNode(hasText(it) and isSelectable()).assertExists() }
        seen(online)
    }

    /**
     * Setting StubServer.failing makes the presence request fail. Robolectric's network
     * capabilities are then switched to show both fallbacks in turn: 'Офлайн' without internet,
     * and 'Лічильник недоступний' with internet but no server. The finally block clears the flag
     * even if a wait fails, because the StubServer object is shared by every test in the JVM.
     */
    @Test fun presenceFallsBackToTheNetworkStateAndATapRetries() {
        seen(online)
        StubServer.failing = true
        try {
            // Robolectric's default network reports no internet capability: the phone counts as offline.
            rule.onNode(online).performClick()
            seen("Офлайн")
            val connectivity = rule.activity.getSystemService(ConnectivityManager::class.java)!!
            // Adds NET_CAPABILITY_INTERNET to the active network. The next tap then retries on a
            // phone that counts as connected, so the failure is put on the server.
            val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
            rule.onNodeWithText("Офлайн").performClick()
            seen("Лічильник недоступний")
        } finally {
            StubServer.failing = false
        }
        // With the flag cleared, a tap on the unavailable label retries, and the online label
        // comes back.
        rule.onNodeWithText("Лічильник недоступний").performClick()
        seen(online)
    }

    /**
     * Each tab is confirmed by a text that only its screen shows. The catalog and the overview
     * both expect 21 items.
     */
    @Test fun eachTabOpensItsScreen() {
        tab("Каталог"); seen("Позицій: 21")
        tab("Порівняння"); seen("Порівняння техніки")
        tab("Обране"); seen("Тут з’являться техніка та озброєння, які ви винесли в обране.")
        tab("Меню"); seen("Техніка дня")
        // Both matchers must hold for the same node, so '21' and 'моделей' have to be text entries
        // of one merged node.
        tab("Огляд"); seen(hasText("21") and hasText("моделей"))
    }

    @Test fun englishRelabelsTheBottomBarAndSurvivesARestart() {
        // The language button's content description ends with the current choice, so after
        // switching it names English.
        rule.onNodeWithContentDescription("Language · 🇺🇦 Українська").performClick()
        rule.onNodeWithText("🇬🇧 English").performClick()
        seen(hasText("Catalog") and isSelectable())
        gone(hasText("Каталог") and isSelectable())
        // A new activity with a new view model reads the choice back from storage.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        // A new scenario outside the compose rule; use closes it at the end of the block.
        ActivityScenario.launch(MainActivity::class.java).use {
            seen(hasText("Favorites") and isSelectable())
            rule.onNode(hasText("Обране") and isSelectable()).assertDoesNotExist()
            // Finding the English description here confirms that the stored choice also reached
            // the language menu of the new activity.
            rule.onNodeWithContentDescription("Language · 🇬🇧 English").performClick()
            rule.onNodeWithText("🇺🇦 Українська").performClick()
            seen(hasText("Обране") and isSelectable())
        }
    }

    /**
     * The counter starts at 1 of 21, and 'Далі' moves forward by one. 'ТТХ >' opens the current
     * item's sheet, which is recognized by its specs heading.
     */
    @Test fun carouselStepsThroughTheResultsAndOpensTheCard() {
        seen("1 / 21"); rule.onNodeWithText("AH-64 Apache").assertExists()
        rule.onNodeWithContentDescription("Далі").performClick()
        seen("2 / 21"); rule.onNodeWithText("AHS Krab").assertExists()
        rule.onNodeWithText("ТТХ >").performClick()
        seen("Характеристики")
    }

    @Test fun catalogRowOpensItsSheetWithSpecsAndTheSheetCloses() {
        tab("Каталог"); seen("Позицій: 21")
        rule.onNodeWithText("F-16 Fighting Falcon").performClick()
        seen("Характеристики"); seen("550 км"); seen(hasText("Бойовий радіус", substring = true))
        // Only nodes under a pane title, which is the sheet here, are matched. This tells the
        // sheet's favourite button apart from any other node with the same description.
        val inSheet = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))
        rule.onNode(hasContentDescription("Додати до обраного") and inSheet).performClick()
        // After the tap, the same button carries the description for removal.
        rule.onNode(hasContentDescription("Вилучити з обраного") and inSheet).assertExists()
        // A tap on the scrim above the sheet closes it.
        rule.onNodeWithContentDescription("Close sheet").performTouchInput { click(Offset(centerX, 20f)) }
        gone(hasText("Характеристики"))
    }

    @Test fun comparisonSwapsAndShowsOnlyDifferences() {
        tab("Порівняння"); seen("Порівняння техніки")
        // onNode requires exactly one clickable node showing the current value. That node opens
        // the list, and then the option is tapped.
        fun choose(current: String, option: String) {
            rule.onNode(hasText(current) and hasClickAction()).performClick()
            rule.onNodeWithText(option).performClick()
        }
        choose("Вертольоти", "Авіація")
        choose("Dassault Mirage 2000-5F", "МіГ-29МУ1")
        choose("Dassault Mirage 2000-5F", "Су-35С")
        // Combat radius in common units: MiG-29MU1 700 km on the left, Su-35S 1600 km on the right.
        seen("700000 m"); seen("1600000 m")
        // Left edges stand for columns. Before the swap the 700 km value is to the left of the
        // 1600 km value; after the swap it is to the right.
        assertTrue(left("700000 m") < left("1600000 m"))
        rule.onNodeWithText("⇄ Поміняти місцями").performClick()
        // A wait instead of an assertion, because the swap recomposes asynchronously.
        rule.waitUntil(WAIT_MILLIS) { left("700000 m") > left("1600000 m") }
        // Both have an 18 000 m service ceiling: the only equal row.
        rule.onNode(hasText("Практична стеля", substring = true)).assertExists()
        // onNode confirms that there is exactly one toggleable node, the differences-only switch.
        // Once it is on, the equal ceiling row goes away and the differing radius row stays.
        rule.onNode(isToggleable()).performClick()
        gone(hasText("Практична стеля", substring = true))
        rule.onNode(hasText("Бойовий радіус", substring = true)).assertExists()
    }
}
