package com.cylano.ttx

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

// The app shell: header, bottom bar, language, detail sheet and the two-item comparison.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ShellTest {
    init { startStubServer() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val tabs = listOf("Огляд", "Каталог", "Порівняння", "Обране", "Меню")
    private fun dump() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes().forEach { println("DUMP " + it.config[SemanticsProperties.Text].joinToString() + " @" + it.boundsInRoot) }
    private fun seen(matcher: SemanticsMatcher) = try { rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() } } catch (e: Throwable) { dump(); throw e }
    private fun seen(text: String) = seen(hasText(text))
    private fun gone(matcher: SemanticsMatcher) = try { rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() } } catch (e: Throwable) { dump(); throw e }
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable()).performClick()
    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
    private val clock = SemanticsMatcher("Kyiv clock") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("""\d\d:\d\d:\d\d""").matches(it.text) } == true
    }
    private val online = hasText("Онлайн", substring = true)

    @Test fun startShowsHeaderClockBottomBarAndServerCount() {
        rule.onNodeWithText("Арсенал").assertExists()
        seen(clock)
        tabs.forEach { rule.onNode(hasText(it) and isSelectable()).assertExists() }
        seen(online)
    }

    @Test fun presenceFallsBackWhenTheServerFailsAndATapRetries() {
        seen(online)
        StubServer.failing = true
        try {
            rule.onNode(online).performClick()
            seen("Лічильник недоступний")
        } finally {
            StubServer.failing = false
        }
        rule.onNodeWithText("Лічильник недоступний").performClick()
        seen(online)
    }

    @Test fun eachTabOpensItsScreen() {
        tab("Каталог"); seen("Позицій: 21")
        tab("Порівняння"); seen("Порівняння техніки")
        tab("Обране"); seen("Тут з’являться техніка та озброєння, які ви винесли в обране.")
        tab("Меню"); seen("Техніка дня")
        tab("Огляд"); seen(hasText("21") and hasText("моделей"))
    }

    @Test fun englishRelabelsTheBottomBarAndSurvivesARestart() {
        rule.onNodeWithContentDescription("Language · 🇺🇦 Українська").performClick()
        rule.onNodeWithText("🇬🇧 English").performClick()
        seen(hasText("Catalog") and isSelectable())
        gone(hasText("Каталог") and isSelectable())
        // A new activity with a new view model reads the choice back from storage.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        ActivityScenario.launch(MainActivity::class.java).use {
            seen(hasText("Favorites") and isSelectable())
            rule.onNode(hasText("Обране") and isSelectable()).assertDoesNotExist()
            rule.onNodeWithContentDescription("Language · 🇬🇧 English").performClick()
            rule.onNodeWithText("🇺🇦 Українська").performClick()
            seen(hasText("Обране") and isSelectable())
        }
    }

    @Test fun catalogRowOpensItsSheetWithSpecsAndTheSheetCloses() {
        tab("Каталог"); seen("Позицій: 21")
        rule.onNodeWithText("F-16 Fighting Falcon").performClick()
        seen("Характеристики"); seen("550 км"); seen(hasText("Бойовий радіус", substring = true))
        rule.onNodeWithContentDescription("Close sheet").performClick()
        gone(hasText("Характеристики"))
    }

    @Test fun comparisonSwapsAndShowsOnlyDifferences() {
        tab("Порівняння")
        // F-16 (550 km radius) on the left, MiG-29MU1 (700 km) on the right, in common units.
        seen("550000 m"); seen("700000 m")
        assertTrue(left("550000 m") < left("700000 m"))
        rule.onNodeWithText("⇄ Поміняти місцями").performClick()
        rule.waitUntil(15_000) { left("550000 m") > left("700000 m") }
        // Model B becomes Su-35S, whose service ceiling equals MiG's.
        rule.onNode(hasText("F-16 Fighting Falcon") and hasClickAction()).performClick()
        rule.onNodeWithText("Су-35С").performClick()
        seen("1600000 m"); seen(hasText("Практична стеля", substring = true))
        rule.onNode(isToggleable()).performClick()
        gone(hasText("Практична стеля", substring = true))
        rule.onNode(hasText("Бойовий радіус", substring = true)).assertExists()
    }
}
