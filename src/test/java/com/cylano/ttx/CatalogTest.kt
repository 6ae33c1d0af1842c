/*
 * Drives the real MainActivity through Compose semantics under Robolectric. The tests cover the
 * overview counts, the category and country filters, search, favourites across a restart, and the
 * catalog merge rules. Each UI check waits with seen until the expected text appears. The last two
 * tests call AppDatabase and BuiltinCatalog directly rather than going through the screens.
 */
package com.cylano.ttx

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylano.ttx.data.AppDatabase
import com.cylano.ttx.data.ArsenalItemEntity
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.BuiltinCatalog
import com.cylano.ttx.data.CategoryEntity
import com.cylano.ttx.data.CountryEntity
import com.cylano.ttx.data.PackItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The catalog at start: 14 legacy items (base-1..14), 5 from world-catalog.json and 2 from
// leopard-reference-bundled.json, from 9 countries.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CatalogTest {
    /**
     * The init block comes before the rule property, so startTestApp runs before the rule is
     * created and MainActivity is launched.
     */
    init { startTestApp() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to WAIT_MILLIS for at least one matching node; waitUntil throws if none appears,
     * and that fails the test.
     */
    private fun seen(matcher: SemanticsMatcher) = rule.waitUntil(WAIT_MILLIS) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    private fun seen(text: String) = seen(hasText(text))
    /**
     * isSelectable picks the tab itself rather than another node with the same label, such as the
     * Обране filter chip used below.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable()).performClick()
    /**
     * The overview must first show the total of 21 models, and the catalog tab must then list all
     * 21.
     */
    private fun openCatalog() { seen(hasText("21") and hasText("моделей")); tab("Каталог"); seen("Позицій: 21") }
    /**
     * The first node that accepts text is taken as the search field; the replacement overwrites
     * the previous query, so an empty string clears it.
     */
    private fun search(query: String) = rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(query)

    @Test fun overviewShowsCountsAndOpensTheCatalog() {
        seen(hasText("21") and hasText("моделей"))
        // The country count and its label sit in the same node.
        rule.onNode(hasText("9") and hasText("Країн")).assertExists()
        // Tapping a category on the overview opens the catalog already narrowed to its 4 tanks.
        rule.onAllNodesWithText("Танки").onFirst().performClick()
        seen("Огляд арсеналу"); seen("Позицій: 4")
        tab("Огляд")
        rule.onNodeWithText("Переглянути каталог").performClick()
        seen("База арсеналу"); seen("Позицій: 21")
    }

    @Test fun categoryAndCountriesNarrowTheListAndResetRestoresIt() {
        openCatalog()
        rule.onNodeWithText("Фільтри").performClick()
        rule.onNodeWithText("Країна розробника").performClick()
        rule.onAllNodesWithText("Німеччина").onFirst().performScrollTo().performClick()
        rule.onAllNodesWithText("Україна").onFirst().performScrollTo().performClick()
        // Two countries together give 11 positions; adding the tank category then narrows this to
        // 4, with three filters active.
        seen("Позицій: 11"); seen("Активно: 2")
        rule.onNodeWithText("Наземна техніка").performScrollTo().performClick()
        rule.onAllNodesWithText("Танки").onFirst().performScrollTo().performClick()
        seen("Позицій: 4"); seen("Активно: 3")
        rule.onNodeWithText("Скинути фільтри").performScrollTo().performClick()
        seen("Позицій: 21"); seen("Без фільтрів")
    }

    @Test fun searchFindsNamesPassportAliasesAndOneTypo() {
        openCatalog()
        // The lower-case query without a hyphen still finds F-16 Fighting Falcon as the only
        // match.
        search("f16"); seen("Позицій: 1"); rule.onNodeWithText("F-16 Fighting Falcon").assertExists()
        // "Krauss" is only in the passport's manufacturer of Leopard 2A6 (item 12).
        search("krauss"); seen("Позицій: 1"); rule.onNodeWithText("Leopard 2A6").assertExists()
        // javlin lacks one letter of Javelin and still gives exactly one match.
        search("javlin"); seen("Позицій: 1"); rule.onNodeWithText("FGM-148 Javelin").assertExists()
        // A query with no matches shows the empty-list text in place of rows.
        search("xyz"); seen("Нічого не знайдено. Спробуйте іншу назву або змініть фільтри.")
        rule.onNodeWithContentDescription("Очистити пошук").performClick()
        seen("Позицій: 21")
    }

    @Test fun favouritesOnlyKeepsTheStarredRows() {
        openCatalog()
        search("leopard"); seen("Позицій: 3")
        // onFirst is used on each pass: after the first click that row's description becomes the
        // remove label, so the second click stars the next Leopard row.
        repeat(2) { rule.onAllNodesWithContentDescription("Додати до обраного").onFirst().performClick() }
        search(""); seen("Позицій: 21")
        rule.onNodeWithText("Фільтри").performClick()
        // The chip is clickable but not selectable, which tells it apart from the Обране tab.
        rule.onNode(hasText("Обране") and hasClickAction() and !isSelectable()).performScrollTo().performClick()
        seen("Позицій: 2"); seen("Фільтр: Вибране")
        // Un-starring from the list leaves no favourites for the next test (they are stored).
        repeat(2) { rule.onAllNodesWithContentDescription("Вилучити з обраного").onFirst().performClick() }
        // The favourites filter stays on, so the list drops to 0 as the rows are un-starred.
        seen("Позицій: 0")
        // The reset control is found by its content description rather than by its text.
        rule.onNodeWithContentDescription("Скинути").performScrollTo().performClick()
        seen("Позицій: 21")
    }

    @Test fun favouriteFromTheSheetShowsInFavouritesSurvivesARestartAndRemoves() {
        seen("ТТХ >")
        // The carousel starts at the first item by name, AH-64 Apache; its sheet holds the only star here.
        rule.onNodeWithText("ТТХ >").performClick()
        rule.onNodeWithContentDescription("Додати до обраного").performClick()
        // Waits until the star's description switches to the remove label, which shows the
        // favourite was applied.
        seen(SemanticsMatcher.expectValue(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription, listOf("Вилучити з обраного")))
        // A restart: the activity and its view model go, a new one reads the stored favourites.
        rule.activityRule.scenario.close()
        // use closes the new scenario when the block ends, even if an assertion fails.
        ActivityScenario.launch(MainActivity::class.java).use {
            seen(hasText("21") and hasText("моделей"))
            tab("Обране")
            // Exactly one favourite survives the restart: the Apache starred before it.
            seen("Обране • 1 позиція"); rule.onNodeWithText("AH-64 Apache").assertExists()
            rule.onNodeWithContentDescription("Вилучити з обраного").performClick()
            seen("Обране • 0 позицій")
            rule.onNodeWithText("Перейти до каталогу").performClick()
            seen("База арсеналу")
        }
    }

    /**
     * Waiting for the overview first means startup seeding has already run; calling
     * ensureInitialData again leaves the count at 14, the legacy items, and not 21.
     */
    @Test fun seedRunsOnlyIntoAnEmptyTable() = runBlocking {
        seen(hasText("21") and hasText("моделей"))
        val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
        AppDatabase.ensureInitialData(db)
        assertEquals(14, db.arsenalDao().getItemCount())
    }

    /**
     * Ids 1 and 2 occur in several sources: for id 1 the bundled entry wins over the seeded one,
     * and for id 2 the seeded entry wins over the installed one, while id 3 exists only as
     * installed. The two uav_fpv items are split by silhouette, FPV into category fpv and UAV into
     * uav, and each gets its own Ukrainian name.
     */
    @Test fun mergeKeepsBundledThenSeededThenInstalledAndSplitsDrones() {
        fun full(id: Int, name: String, category: String = "tanks", silhouette: String = "TANK") =
            ArsenalItemFull(ArsenalItemEntity(id, name, "", "UA", category, "", "", silhouette), CountryEntity("UA", "Україна", ""), CategoryEntity(category, category), emptyList())
        // Wraps each item as a PackItem with a single source link.
        fun pack(vararg items: ArsenalItemFull) = items.map { PackItem(it, listOf("https://example.org/x"), "2026-11-28") }
        val merged = BuiltinCatalog.merge(
            base = listOf(full(1, "b seeded"), full(2, "c seeded"), full(5, "d drone", "uav_fpv", "FPV"), full(6, "e drone", "uav_fpv", "UAV")),
            bundled = pack(full(1, "a bundled")),
            installed = pack(full(1, "x installed"), full(2, "y installed"), full(3, "f installed")),
        )
        assertEquals(listOf("a bundled", "c seeded", "d drone", "e drone", "f installed"), merged.map { it.item.name })
        assertEquals(listOf("fpv" to "FPV", "uav" to "UAV"), merged.filter { it.item.id in 5..6 }.map { it.item.categoryId to it.item.silhouetteType })
        assertEquals(listOf("FPV", "БПЛА"), merged.filter { it.item.id in 5..6 }.map { it.category.nameUk })
    }
}
