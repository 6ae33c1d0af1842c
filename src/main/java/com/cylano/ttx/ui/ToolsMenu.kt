/*
 * Builds the tools section of the app: a tile menu and the tool screens it opens, switched by one
 * string page key kept in saveable state. ToolsGrid reports the route string of a tapped tile, and
 * the `when` in ToolsMenu maps those same strings to tool composables, so a tile route and its
 * branch label must match character for character. Personal data comes from the view model's
 * library state flow and catalog extensions from its packs state flow. Slow work such as PNG
 * export and pack inspection runs in a composition coroutine scope on the Default or IO dispatcher
 * and writes shared busy and status holders, which the buttons read to disable themselves and to
 * show the outcome.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.font.FontWeight
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.EquipmentProfiles
import com.cylano.ttx.data.Glossary
import com.cylano.ttx.ui.theme.hudBorder
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import com.cylano.ttx.ui.theme.hudDanger
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import com.cylano.ttx.ui.theme.hudCyan
import androidx.compose.material3.AlertDialog
import com.cylano.ttx.data.PersonalCollection
import androidx.compose.foundation.clickable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.Color
import com.cylano.ttx.data.ArsenalQuiz
import com.cylano.ttx.ui.components.TacticalWireframeCanvas
import com.cylano.ttx.ui.theme.glass
import com.cylano.ttx.ui.theme.hudEdge
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.cylano.ttx.data.PackItem
import com.cylano.ttx.data.ShareCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.material3.LinearProgressIndicator
import com.cylano.ttx.data.ContentPack

/**
 * Full-width outlined button with at least 48 dp of touch height; the title goes through tr before
 * display, so callers pass the source-language text, including labels built with counts or
 * symbols.
 */
@Composable
private fun ToolButton(title: String, action: () -> Unit) {
    FlatOutlinedButton(
        onClick = action,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
    ) { Text(tr(title)) }
}

/**
 * Unlike ToolButton, title and text are shown exactly as passed, without tr; the caller's modifier
 * is applied first and fillMaxWidth is appended after it.
 */
@Composable
private fun ToolCard(title: String, text: String, modifier: Modifier = Modifier) {
    FlatCard(modifier = modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = hudSurface)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(title, color = hudCyanGlow, fontSize = 18.sp)
            Text(text, color = hudTextPrimary)
        }
    }
}

/**
 * Tappable link whose label is the URL itself; a failure inside openUri is caught by runCatching
 * and becomes a flag instead of an exception reaching the UI.
 */
@Composable
private fun SourceLink(url: String) {
    val uriHandler = LocalUriHandler.current
    // Set when the browser could not be opened for the link
    var error by remember {mutableStateOf(false) }
    // Each tap reassigns error from isFailure, so a later successful open hides a message left by
    // an earlier failure.
    TextButton(onClick = {
        error = runCatching { uriHandler.openUri(url) }.isFailure
    }) {
        Text(url)
    }
    if (error) Text(tr("Не вдалося відкрити браузер."), color = hudTextSecondary)
}

/**
 * Root of the tools section; any page key other than the menu key shows a back button, the page
 * heading and a framed content block, while an unknown key shows the heading and an empty frame.
 */
@Composable
fun ToolsMenu(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    // The page key survives configuration changes and also serves as the heading text, passed
    // through tr below.
    var page by rememberSaveable { mutableStateOf("Меню") }
    // The back handler is enabled only away from the menu, so system back on the menu itself is
    // left to the enclosing screen's handling.
    BackHandler(page != "Меню") { page = "Меню" }
    val scroll = rememberScrollState()
    // One scroll state is shared by every page, so it is reset to the top whenever the key
    // changes; without this a new page would open at the previous page's offset.
    LaunchedEffect(page) { scroll.scrollTo(0) }
    Column(Modifier.fillMaxSize().verticalScroll(scroll).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (page != "Меню") FlatOutlinedButton(onClick = { page = "Меню" }) { Text("<", fontSize = 14.sp) }
        // Falls back to "uk" when no study provider is present in composition; any other language
        // value shows the notice above the page.
        val language = LocalStudy.current?.language?.collectAsState()?.value ?: "uk"
        if (language != "uk") Notice("Переклад карток доступний після завантаження мовних моделей.")
        Text(tr(page), color = hudTextPrimary, fontSize = 26.sp)
        // The menu page is drawn without a frame, while every tool page gets the surface
        // background, rounded border and inner padding.
        Column(Modifier.fillMaxWidth().then(if (page == "Меню") Modifier else Modifier.background(hudSurface, RoundedCornerShape(16.dp)).border(1.dp, hudBorder, RoundedCornerShape(16.dp)).padding(16.dp)), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Branch labels here must equal the routes listed in ToolsGrid; a route with no branch
            // reaches the empty else case.
            when (page) {
            "Меню" -> run {
                Text(tr("Інструменти для навчання та власної бібліотеки"), color = hudTextSecondary)
                FineUkraineCard()
                // The grid only reports a route string; this lambda stores it as the new page key,
                // which recomposes the whole section.
                ToolsGrid { page = it }
                FlatCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Арсенал 1.5.23", color = hudTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        // Shows the number of catalog entries passed in, not a count taken from
                        // the packs.
                        Text("${items.size} " + tr("записів"), color = hudCyanGlow, fontSize = 13.sp)
                        HorizontalDivider(color = hudBorder)
                        Text(tr("Базовий каталог доступний без інтернету."), color = hudTextPrimary, fontSize = 14.sp, lineHeight = 21.sp)
                        Text(tr("Онлайн — активні сеанси за останні 90 секунд."), color = hudTextSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                        Text(tr("Сервер отримує тимчасовий випадковий код, без облікового запису та геолокації."), color = hudTextSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                    }
                }
            }
            "Словник" -> run {
                // The search text is kept per page in saveable state and capped at 100 characters
                // by take(100) in the change handler.
                var query by rememberSaveable { mutableStateOf("") }
                OutlinedTextField(query, { query = it.take(100) }, label = { Text("Пошук терміна") }, modifier = Modifier.fillMaxWidth())
                // Matching is case-insensitive on title or explanation; an empty query matches
                // every term, because contains("") is true, so the full glossary is listed before
                // typing.
                val terms = Glossary.terms.filter { it.title.contains(query, true) || it.explanation.contains(query, true) }
                if (terms.isEmpty()) Text(tr("Термінів не знайдено"), color = hudTextSecondary)
                terms.forEach { ToolCard(it.title, it.explanation) }
            }
            "Навчальні картки" -> Flashcards(vm, items)
            "Фото · експеримент" -> PhotoTool()
            "Порівняти 4 моделі" -> CompareFour(items, vm::openDetail)
            "Карта країн" -> CountryAtlas(items, vm::openDetail)
            "Колекції та нотатки" -> CollectionsTool(vm, items)
            "3D-огляд" -> TankViewer()
            "Історія модифікацій" -> run {
                // The modification history is fixed text shown as a few cards followed by two
                // external source links.
                Text(tr("Початкова добірка: сімейство Leopard 2. Національні виконання можуть відрізнятися."), color = hudTextSecondary)
                ToolCard("Leopard 2A4 → 2A5", "A5 отримав змінений захист башти. Позначення версії важливе при порівнянні описів.")
                ToolCard("Leopard 2A5 → 2A6", "У A6 застосована подовжена 120-мм гармата L55.")
                ToolCard("Leopard 2A6 → 2A6M", "Версія A6M має додатковий протимінний захист. Її масу не слід переносити на всі машини A6.")
                Text(tr("Перевірено 28.11.2026 · джерела"), color = hudTextSecondary)
                SourceLink("https://www.bundeswehr.de/de/ausruestung-technik-bundeswehr/kampfpanzer-leopard-versionen-bundeswehr")
                SourceLink("https://knds.com/de/produkte/systeme/leopard/leopard-2-a6")
            }
            "Джерела та зміни" -> run {
                // The change notes are static cards in newest-first order; ToolCard shows them
                // without translation.
                ToolCard("1.5.23 · Northwind", "Один повний APK для телефонів ARM64 і ARM 32-bit. Усі серверні адреси перенесено на northwind.example; у меню доступні форум, акаунт і Варта.")
                ToolCard("1.5.21 · Нативний 3D-огляд", "Онлайн-вікно, яке могло зависати порожнім, замінено нативним переглядачем. Шість сучасних моделей зберігаються в APK, працюють без Sketchfab і мають чесні узагальнені назви та ліцензію.")
                ToolCard("1.5.20 · Реальні 3D-моделі", "Примітивні навчальні фігури замінено точними підписаними моделями танка, літака, вертольота, БПЛА, корабля й артилерії з текстурами, авторами та джерелами. Моделі передаються онлайн і не збільшують APK.")
                ToolCard("1.5.19 · 3D і фотоаналіз", "Експериментальні навчальні 3D-силуети та розширений фотоаналіз із камерою, кадруванням, трьома ракурсами, оцінкою якості й 21 типом техніки.")
                ToolCard("1.5.3 · Навчання та оформлення", "Вибір відповіді в навчальних картках, наочне порівняння розмірів із силуетами, єдині flat-кнопки й окреслені блоки інструментів.")
                ToolCard("1.5.0 · Довідник і офлайн", "49 моделей, фото за категоріями, родини модифікацій, локальний переклад карток, дати перевірки та порівняння в спільних одиницях. Мовні моделі й додаткові фото завантажуються окремо.")
                ToolCard("1.4.0 · Нові категорії", "8 нових моделей: пістолети, рушниці, радіостанції, засоби РЕБ та радіомоніторингу. 41 картка з 21 країни; описи й характеристики доступні офлайн. Пасивний детектор позначений окремо від засобу протидії.")
                ToolCard("1.3.1 · Офлайн-картки", "Характеристики одразу під назвою; джерела лише в цьому розділі меню. Онлайн перевіряється через сервер незалежно від системної перевірки Android. Натисніть на статус для повторної перевірки.")
                ToolCard("1.3.0 · Світовий каталог", "19 нових карток із джерелами, окремі БПЛА, FPV та ракети, офлайн-фотографії. Країна у фільтрі — походження / головний розробник; оператори зазначені окремо, де підтверджені. Це добірка, а не повний перелік усієї техніки світу.")
                ToolCard("1.2.0 · Flat та інструменти", "Нове оформлення, перемикач мов, десять інструментів для навчання й особистої бібліотеки.")
                ToolCard("1.1.1 · Компактне меню", "Плитки по дві в ряд, іконки та однакова висота сусідніх карток. Назви залишаються повністю видимими.")
                ToolCard("1.1.0 · Інструменти", "Колекції, нотатки, словник, вікторина, навчальна 3D-схема, картки PNG та підписані пакети з поверненням попередньої версії.")
                ToolCard("1.0.6 · Каталог", "Пошук за альтернативними назвами й обране. Початкова база містить 14 демонстраційних записів.")
                // After the change notes, one card per catalog item is listed with that item's
                // source links.
                Text(tr("Джерела опису та джерела числових характеристик позначено окремо. Цифровий підпис засвідчує походження пакета, а не точність кожного факту."), color = hudTextSecondary)
                // Iterates the items passed in, so entries provided only by packs appear here only
                // if the caller included them in items.
                items.forEach { full ->
                    val profile = EquipmentProfiles.forItem(full.item)
                    // Collecting pack state here makes the lookup below rerun when packs are
                    // installed or removed.
                    val packs by vm.packs.state.collectAsState()
                    // Built-in reference first, then any installed pack that carries the same item
                    val packItem = vm.builtin.reference(full.item.id) ?: packs.flatMap { it.items }.firstOrNull { it.full.item.id == full.item.id }
                    // The card text picks the first available case: pack or built-in reference
                    // data, then a checked profile, then a demo fallback; an item with both a
                    // reference and a profile shows the reference line, yet both sets of links are
                    // listed below.
                    ToolCard(
                        full.item.name,
                        if (packItem != null) "Характеристики: джерела в пакеті · ${packItem.checkedOn}"
                        else if (profile != null) "Опис: джерела перевірено ${profile.checkedOn}. Числові ТТХ демобази потребують перевірки."
                        else "Демонстраційний запис. Джерела ще не перевірено."
                    )
                    // Profile sources are objects carrying a url field, whereas pack sources are
                    // used directly as URL strings.
                    profile?.sources?.forEach { SourceLink(it.url) }
                    packItem?.sources?.forEach { SourceLink(it) }
                }
            }
            "Конвертер одиниць" -> Converter()
            "Вікторина" -> QuizTool(vm)
            "Офлайн-пакети" -> PacksTool(vm)
            "Нещодавно переглянуті" -> RecentTool(vm, items)
            "Техніка дня" -> DailyTool(vm, items)
            "Читання вголос" -> SpeechTool(items)
            "Розумні фільтри" -> NumericFilters(items, vm::openDetail)
            "Резервна копія" -> BackupTool(vm)
            "Розміри поруч" -> SizeTool()
            else -> {}
        }
        }
        // Bottom spacer keeps the last card clear of the screen edge when scrolled to the end.
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Account and project link card; every button goes through the local open helper, so one error
 * flag reflects only the most recent attempt.
 */
@Composable
private fun FineUkraineCard() {
    val uriHandler = LocalUriHandler.current
    // Plain remember, so the failure message disappears after a configuration change.
    var error by remember { mutableStateOf(false) }

    // Opens the link in the browser and remembers whether that failed.
    fun open(url: String) {
        // Same pattern as SourceLink: a thrown exception becomes a true flag, and a later success
        // clears it.
        error = runCatching { uriHandler.openUri(url) }.isFailure
    }

    // Uses the same surface color as ToolCard so it sits visually among the menu cards.
    FlatCard(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = hudSurface),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "Fine Ukraine",
                color = hudCyanGlow,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = tr("Акаунт форуму для застосунків Fine Ukraine"),
                color = hudTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = tr("Вхід відкривається в захищеному центрі акаунта."),
                color = hudTextSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
            // Two link actions side by side.
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment   = Alignment.Top,
            ) {
                // Both buttons in this row use weight 1f with fill, so they split the row width
                // equally whatever their label lengths.
                Button(
                    onClick = { open(AppUrls.FINE_UKRAINE_LOGIN) },
                    modifier = Modifier.weight(1f, fill = true),
                    shape = RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 11.dp),
                ) {
                    Ico.Lock(16.dp, Red500)
                    Spacer(Modifier.width(4.dp))
                    Text(tr("Вхід"), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                }
                // Outlined rather than filled, which marks the login button as the primary action
                // of the pair.
                FlatOutlinedButton(
                    onClick = { open(AppUrls.SUPPORT) },
                    modifier = Modifier.weight(1f, fill = true),
                    shape = RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 11.dp),
                ) {
                    Ico.Code(16.dp, Red500)
                    Spacer(Modifier.width(4.dp))
                    Text(tr("Підтримка"), fontSize = 11.sp, textAlign = TextAlign.Center)
                }
            }
            // Two text links below buttons
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment   = Alignment.Top,
            ) {
                // The second row repeats the equal-weight split for two plain text links.
                TextButton(
                    onClick = { open(AppUrls.FINE_UKRAINE_SITE) },
                    modifier = Modifier.weight(1f, fill = true),
                ) {
                    Text(tr("Сайт"))
                }
                TextButton(
                    onClick = { open(AppUrls.PROJECT_FORUM) },
                    modifier = Modifier.weight(1f, fill = true),
                ) {
                    Text(tr("Форум проєкту"))
                }
            }
            // Unlike SourceLink, the failure text here uses the danger color.
            if (error) {
                Text(
                    text = tr("Не вдалося відкрити браузер."),
                    color = hudDanger,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Tile order in this list is the display order, reading left to right and then down; each route
 * string is both the label, via tr, and the key handed to onOpen.
 */
@Composable
private fun ToolsGrid(onOpen: (String) -> Unit) {
    // Eighteen tiles, so chunked(2) yields nine full rows; with an odd count the last row would
    // hold one weighted tile, which would then span the whole row width.
    val tiles = listOf(
        MenuTile("Техніка дня", Icons.Default.Star),
        MenuTile("Нещодавно переглянуті", Icons.Default.DateRange),
        MenuTile("Розумні фільтри", Icons.Default.Search),
        MenuTile("Порівняти 4 моделі", Icons.Default.CompareArrows),
        MenuTile("Розміри поруч", Icons.Default.Info),
        MenuTile("Карта країн", Icons.Default.Place),
        MenuTile("Конвертер одиниць", Icons.Default.Settings),
        MenuTile("Резервна копія", Icons.Default.Storage),
        MenuTile("Читання вголос", Icons.Default.PlayArrow),
        MenuTile("Навчальні картки", Icons.Default.List),
        MenuTile("3D-огляд", Icons.Default.Radar),
        MenuTile("Фото · експеримент", Icons.Default.Search),
        MenuTile("Офлайн-пакети", Icons.Default.Storage),
        MenuTile("Колекції та нотатки", Icons.Default.Star),
        MenuTile("Вікторина", Icons.Default.PlayArrow),
        MenuTile("Словник", Icons.Default.List),
        MenuTile("Історія модифікацій", Icons.Default.DateRange),
        MenuTile("Джерела та зміни", Icons.Default.Info)
    )
    // Each row is measured at IntrinsicSize.Min and each tile fills that height, which is how
    // neighbouring tiles end up equal in height.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Two tiles per row, rows sized to the taller tile
        tiles.chunked(2).forEach { rowTiles ->
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each tile gets weight 1f, so the two tiles of a row share the width evenly,
                // minus the 10 dp gap.
                rowTiles.forEach { tile ->
                    Surface(
                        onClick = { onOpen(tile.route) },
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        shape = RoundedCornerShape(14.dp),
                        color = hudSurface,
                        border = BorderStroke(1.dp, hudBorder)
                    ) {
                        // The 116 dp minimum keeps short one-line labels from making a row
                        // noticeably shorter than others.
                        Column(
                            modifier = Modifier
                                .heightIn(min = 116.dp)
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Tinted square behind the icon, drawn with the cyan accent at 14%
                                // alpha.
                                Box(
                                    modifier = Modifier
                                        .size(34.dp)
                                        .background(hudCyan.copy(alpha = 0.14f), RoundedCornerShape(10.dp)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        tile.icon,
                                        contentDescription = null,
                                        tint = hudCyanGlow,
                                        modifier = Modifier.size(22.dp)
                                    )
                                }
                                // The weighted spacer pushes the chevron to the right edge of the
                                // tile's top row.
                                Spacer(Modifier.weight(1f))
                                Icon(
                                    Icons.Default.ChevronRight,
                                    contentDescription = null,
                                    tint = hudTextSecondary,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                            // This weighted spacer pushes the label to the bottom of the tile, so
                            // labels in a row line up at the bottom even when one wraps to more
                            // lines.
                            Spacer(Modifier.weight(1f))
                            Text(
                                tr(tile.route),
                                color = hudTextPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                lineHeight = 19.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

// Collections tool: lists personal collections, their items and notes,
// and asks for confirmation before a collection is removed.
@Composable
private fun CollectionsTool(model: ArsenalViewModel, allItems: List<ArsenalItemFull>) {
    // Collected library state recomposes this tool whenever collections, their item ids or notes
    // change.
    val library by model.library.state.collectAsState()
    // The name field survives configuration changes and is capped at 60 characters as typed.
    var name by rememberSaveable { mutableStateOf("") }
    // Plain remember, so the result message is dropped on rotation while the typed name is kept.
    var createMessage by remember { mutableStateOf("") }
    var pendingRemove by remember { mutableStateOf<PersonalCollection?>(null) }

    OutlinedTextField(value = name, onValueChange = { name = it.take(60) }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("Назва колекції")) })
    ToolButton("Створити колекцію") {
        // create reports success as a Boolean; on true the field is cleared, on false the same
        // fixed hint is shown whichever check the library rejected.
        if (model.library.create(name)) {
            name = ""
            createMessage = "Колекцію створено"
        } else {
            createMessage = "Вкажіть унікальну назву. Максимум 30 колекцій."
        }
    }
    if (createMessage.isNotEmpty()) Text(createMessage, color = hudTextSecondary)

    Text(
        text = tr("Відкрийте опис техніки, щоб додати її до колекції або залишити нотатку. Дані зберігаються на цьому пристрої."),
        color = hudTextSecondary,
    )

    // One expandable toggle per collection; its expanded flag is saved under the collection id, so
    // if the list changes and another collection takes this slot, that collection starts collapsed
    // instead of inheriting the flag.
    library.collections.forEach { collection ->
        var expanded by rememberSaveable(collection.id) { mutableStateOf(false) }
        // The label shows the title, the number of stored item ids and a minus or plus marker; the
        // count covers all ids, so a collection with 3 ids of which one no longer resolves still
        // shows 3 but lists 2 entries.
        ToolButton("${collection.title} · ${collection.itemIds.size} ${if (expanded) "−" else "+"}") { expanded = !expanded }
        if (expanded) {
            // The filter walks allItems, so entries appear in catalog order rather than in the
            // order they were added to the collection.
            val items = allItems.filter { collection.itemIds.contains(it.item.id) }
            // Empty when none of the stored ids match a loaded item, for example after the pack
            // that supplied them was removed.
            if (items.isEmpty()) {
                Text(tr("Немає доступних записів. Вилучений пакет можна встановити знову."), color = hudTextSecondary)
            }
            items.forEach { item -> ToolButton(item.item.name) { model.openDetail(item) } }
            // Removal is not immediate: the tap only stores the collection in pendingRemove, which
            // opens the confirmation dialog below.
            TextButton(onClick = { pendingRemove = collection }) { Text("Видалити колекцію") }
        }
    }

    // The notes section is shown only when at least one note exists in the library.
    if (library.notes.isNotEmpty()) {
        Text(tr("Мої нотатки"), color = hudCyanGlow)
        // Only items present in allItems are listed, so a note whose item is no longer loaded
        // stays stored but has no button.
        allItems.filter { library.notes.containsKey(it.item.id) }.forEach { item ->
            ToolButton("${item.item.name} · нотатка") { model.openDetail(item) }
        }
    }

    // The dialog exists while pendingRemove is set; confirm removes by id and clears it, while
    // dismiss or outside tap only clears it.
    pendingRemove?.let { collection ->
        AlertDialog(
            onDismissRequest = { pendingRemove = null },
            confirmButton = { TextButton(onClick = { model.library.remove(collection.id); pendingRemove = null }) { Text("Видалити") } },
            dismissButton = { TextButton(onClick = { pendingRemove = null }) { Text("Скасувати") } },
            title = { Text("Видалити «${collection.title}»?") },
            text = { Text("Колекцію буде видалено") },
        )
    }
}

/**
 * Variant of the collections tool over a PersonalCollectionLibrary with selection, per-item
 * archive and restore, and one note per collection; its dialogs are driven by nullable id and text
 * state.
 */
@Composable
private fun CollectionsTool(
    collections: PersonalCollectionLibrary,
    modifier: Modifier
) {
    // The same pending title feeds both create and rename, so the text in this field is what the
    // rename button applies.
    var pendingTitle by rememberSaveable { mutableStateOf("") }
    var confirmDeleteId by remember { mutableStateOf<String?>(null) }
    var noteText by remember { mutableStateOf<String?>(null) }
    var archiveId by remember { mutableStateOf<String?>(null) }
    var restoreId by remember { mutableStateOf<String?>(null) }
    val state by collections.state.collectAsState()
    // Recomputed each time a new state object is collected, so the selection follows the library's
    // own selected value.
    val selectedCollection = remember(state) { state.selected }
    // While a delete confirmation is pending, only the dialog is composed and the function returns
    // afterwards, hiding the rest of the tool.
    if (confirmDeleteId != null) {
        val collectionId = confirmDeleteId ?: return
        // The collection may already be gone from state, in which case the dialog text uses a
        // fallback title.
        val collection = state.collections.firstOrNull { it.id == collectionId }
        AlertDialog(
            onDismissRequest = { confirmDeleteId = null },
            title = { Text("Видалити колекцію?") },
            modifier = modifier,
            text = {
                Text(
                    "Колекцію “${collection?.title ?: "без назви"}” та її нотатки буде видалено без повернення. Продовжити?"
                )
            },
            confirmButton = {
                Button(onClick = {
                    collections.deleteCollection(collectionId)
                    confirmDeleteId = null
                }) { Text("Видалити", color = hudTextPrimary) }
            },
            dismissButton = {
                Button(onClick = { confirmDeleteId = null }) { Text("Скасувати") }
            }
        )
        // Returning here skips the form and lists for as long as the delete dialog is open.
        return
    }

    ToolCard(
        "Створити новий набір",
        "Автозбереження на пристрої. Зміст і нотатки доступні без мережі.",
        modifier
    )
    TacticalTextField(pendingTitle, { pendingTitle = it }, "Назва колекції (до 80 символів)")
    ToolButton("Створити") {
        // The field is cleared after the call whether or not the library accepted the title.
        collections.createCollection(pendingTitle)
        pendingTitle = ""
    }

    // With no collections the tool stops after the create form and an empty-state card.
    if (state.collections.isEmpty()) {
        ToolCard("Колекцій ще немає", "Створіть набір, щоб зберігати об’єкти та нотатки.", modifier)
        return
    }

    Text(
        "Оберіть колекцію:",
        color = hudTextSecondary,
        fontWeight = FontWeight.SemiBold
    )
    state.collections.forEach { collection ->
        ToolButton("${collection.title} (${collection.items.size})") {
            // Selecting goes through the library, and the choice comes back through collected
            // state rather than local state.
            collections.select(collection.id)
        }
    }

    // Management controls need a selected collection, so nothing below renders until one is
    // chosen.
    if (selectedCollection == null) {
        ToolCard("Оберіть колекцію", "Після вибору можна керувати вмістом і нотатками.", modifier)
        return
    }

    // A blank note shows a placeholder, and the text is cut to 260 characters, so a 300-character
    // note shows only its first 260.
    ToolCard(
        selectedCollection.title,
        selectedCollection.note.ifBlank { "Поки без нотаток." }.take(260),
        modifier
    )
    // The note and rename buttons are hidden while the note editor dialog is open, signalled by a
    // non-null noteText.
    if (noteText == null) {
        // The editor starts from the collection's current note, which may be empty.
        ToolButton("Написати нотатку") { noteText = selectedCollection.note }
        ToolButton("Зберегти оновлення назви") {
            collections.renameCollection(selectedCollection.id, pendingTitle)
        }
    }
    ToolButton("Видалити колекцію") { confirmDeleteId = selectedCollection.id }

    // Items are split by status; an item whose status is neither ACTIVE nor ARCHIVED appears in
    // neither list.
    val activeItems = selectedCollection.items.filter { it.status == CollectionItemStatus.ACTIVE }
    val deletedItems = selectedCollection.items.filter { it.status == CollectionItemStatus.ARCHIVED }

    if (activeItems.isEmpty()) {
        ToolCard(
            "В наборі немає активних об’єктів",
            "Додайте об’єкти з каталогу або перегляньте видалені елементи, щоб повернути їх.",
            modifier
        )
    } else {
        // Tapping an active row only records its id; the archive dialog below asks before anything
        // changes.
        activeItems.forEach { item ->
            CollectionItemRow(item, modifier) { archiveId = item.id }
        }
    }

    // Archived items are listed separately, and tapping one records its id for the restore dialog.
    if (deletedItems.isNotEmpty()) {
        ToolCard("Видалені елементи", "Натисніть на елемент для відновлення.", modifier)
        deletedItems.forEach { item ->
            CollectionItemRow(item, modifier) { restoreId = item.id }
        }
    }

    // The target is looked up again at render time and may be null if the item is already gone,
    // which gives the dialog a fallback name.
    if (archiveId != null) {
        val target = selectedCollection.items.firstOrNull { it.id == archiveId }
        AlertDialog(
            onDismissRequest = { archiveId = null },
            modifier = modifier,
            title = { Text("Видалити елемент із набору?") },
            text = {
                Text(
                    "“${target?.name ?: "невідомий об’єкт"}” буде перенесено до архіву видалених елементів.\nНотатку до цього елемента буде видалено."
                )
            },
            confirmButton = {
                Button(onClick = {
                    collections.archiveItem(selectedCollection.id, archiveId!!)
                    archiveId = null
                }) { Text("До архіву", color = hudTextPrimary) }
            },
            dismissButton = {
                Button(onClick = { archiveId = null }) { Text("Скасувати") }
            }
        )
    }

    // Mirror of the archive dialog, moving an archived item back to the active list after
    // confirmation.
    if (restoreId != null) {
        val target = selectedCollection.items.firstOrNull { it.id == restoreId }
        AlertDialog(
            onDismissRequest = { restoreId = null },
            modifier = modifier,
            title = { Text("Відновити елемент?") },
            text = { Text("“${target?.name ?: "невідомий об’єкт"}” буде повернуто у активний список.") },
            confirmButton = {
                Button(onClick = {
                    collections.restoreItem(selectedCollection.id, restoreId!!)
                    restoreId = null
                }) {
                    Text("Відновити", color = hudTextPrimary)
                }
            },
            dismissButton = {
                Button(onClick = { restoreId = null }) { Text("Скасувати") }
            }
        )
    }

    // Non-null noteText means the editor is open; its title depends on whether the collection
    // already has a note.
    if (noteText != null) {
        val title = if (selectedCollection.note.isBlank()) "Нова нотатка" else "Оновити нотатку"
        AlertDialog(
            onDismissRequest = { noteText = null },
            title = { Text(title) },
            text = {
                TacticalTextField(
                    value = noteText.orEmpty(),
                    onValueChange = { noteText = it },
                    label = "Ваші нотатки..."
                )
            },
            confirmButton = {
                Button(onClick = {
                    val text = noteText.orEmpty()
                    if (selectedCollection.note.isBlank()) {
                        // A blank existing note, even one holding only spaces, takes the save
                        // path, and any other note takes the update path.
                        collections.saveNote(selectedCollection.id, text)
                    } else {
                        collections.updateNote(selectedCollection.id, text)
                    }
                    noteText = null
                }) { Text("Зберегти", color = hudTextPrimary) }
            },
            dismissButton = { Button(onClick = { noteText = null }) { Text("Скасувати") } }
        )
    }
}

/**
 * Card row for one collection item; the status label and hint depend on the item's status, and the
 * whole surface runs the callback supplied by the caller.
 */
@Composable
private fun CollectionItemRow(
    item: CollectionItem,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The whole card is the tap target. Callers pass either an archive or a restore action.
    Surface(
        color = glass(1.2f, Color.White),
        border = BorderStroke(1.2.dp, hudEdge),
        shape = RoundedCornerShape(12.dp),
        modifier = modifier.fillMaxWidth().padding(vertical = 6.dp),
        onClick = onClick
    ) {
        Column(modifier = modifier.padding(10.dp)) {
            val statusLabel = if (item.status == CollectionItemStatus.ARCHIVED) {
                "Архів"
            } else {
                "Активний"
            }
            Text(
                text = item.name,
                color = hudTextPrimary,
                fontWeight = FontWeight.SemiBold
            )
            // Shows the status label next to the name of the item's type as text.
            Text("$statusLabel · ${item.type.name}", color = hudTextSecondary)
            // The hint is chosen by comparison with ACTIVE, so it matches what the caller's
            // callback does for active rows.
            if (item.status == CollectionItemStatus.ACTIVE) {
                Text("Натисніть, щоб перенести до архіву", color = hudTextSecondary)
            } else {
                Text("Натисніть, щоб відновити", color = hudTextSecondary)
            }
        }
    }
}

/**
 * Offline quiz over ArsenalQuiz.questions; the question index, score and chosen option are
 * saveable ints, so progress survives rotation.
 */
@Composable
private fun QuizTool(model: ArsenalViewModel) {
    // Library state supplies the best stored result shown in the header.
    val snapshot by model.library.state.collectAsState()
    var qi by rememberSaveable { mutableIntStateOf(0) }
    var score by rememberSaveable { mutableIntStateOf(0) }
    // -1 marks an unanswered question; it gates the feedback and the next button.
    var chosen by rememberSaveable { mutableIntStateOf(-1) }
    val qs = ArsenalQuiz.questions

    Text(
        "Без таймера · офлайн · найкращий результат ${snapshot.quizBest}%",
        color = hudTextSecondary
    )

    // qi equal to the number of questions means the run is over and the result branch is shown.
    if (qi < qs.size) {
        val q = qs[qi]
        ToolCard(
            "Питання ${qi + 1} / ${qs.size}",
            q.prompt
        )
        // Only questions that carry a silhouette draw the wireframe canvas.
        q.silhouette?.let { silhouette ->
            TacticalWireframeCanvas(
                silhouette,
                Modifier
                    .fillMaxWidth()
                    .height(160.dp)
            )
        }

        q.options.forEachIndexed { index, option ->
            AnswerOption(option, index, chosen, q.correct) {
                // The score increases only when the tapped index equals q.correct.
                chosen = index
                if (index == q.correct) score += 1
            }
        }

        if (chosen >= 0) {
            // A wrong answer names the correct option before the shared explanation text.
            val feedback = buildString {
                if (chosen == q.correct) append("Правильно. ")
                else append("Правильна відповідь: ${q.options[q.correct]}. ")
                append(q.explanation)
            }
            Text(
                feedback,
                color = hudTextPrimary
            )
            // The button label switches to the result label on the last question.
            ToolButton(
                if (qi == qs.lastIndex) "Результат" else "Далі"
            ) {
                // Advancing resets the choice; crossing into the end state records the percentage
                // once, using integer division, so 7 correct of 9 gives 700 / 9 = 77.
                qi++
                chosen = -1
                if (qi == qs.size) {
                    model.library.recordQuiz(score * 100 / qs.size)
                }
            }
        }
    } else {
        ToolCard(
            "Результат: $score / ${qs.size}",
            "Пояснення допомагають запам’ятати відмінність техніки й термінів."
        )
        // Restarting resets local progress only; the recorded best result stays in the library.
        ToolButton(
            "Ще раз",
            {
                qi = 0
                score = 0
                chosen = -1
            }
        )
    }
}

/**
 * Терміни з легенди карти: натиснути — коротке пояснення.
 */
@Composable
fun TermLabel(label: String, modifier: Modifier = Modifier) {
    // The glossary lookup decides everything: with no matching term the label has no marker, no
    // click handler and no dialog.
    val term = Glossary.forLabel(label)
    var open by remember { mutableStateOf(false) }
    Text(
        text = label + if (term != null) " ⓘ" else "",
        modifier = if (term != null) modifier.clickable { open = true } else modifier,
        color = hudTextSecondary,
        fontSize = 12.sp
    )
    // The dialog needs both the open flag and a found term.
    if (open && term != null) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = { open = false }) { Text("OK") }
            },
            title = { Text(term.title) },
            text = { Text(term.explanation) }
        )
    }
}

/** Labels of the item card's personal tools. */
object TTX {
    val PersonalNote: String @Composable get() = tr("Особиста нотатка")
    val ExportPng: String @Composable get() = tr("Експорт PNG")
    val SavePng: String @Composable get() = tr("Зберегти PNG")
}

/**
 * Per-item personal tools: note editing and collection membership behind a toggle, plus PNG export
 * to the share sheet or to a chosen file.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailTools(vm: ArsenalViewModel, item: ArsenalItemFull) {
    val library by vm.library.state.collectAsState()
    val packList by vm.packs.state.collectAsState()
    // Source lookup uses the same order as the sources page: built-in reference first, then the
    // first installed pack item with the same id.
    val source = vm.builtin.reference(item.item.id) ?: packList.flatMap { it.items }.firstOrNull { it.full.item.id == item.item.id }
    // Keyed by item id, so opening a different item starts collapsed.
    var expanded by rememberSaveable(item.item.id) { mutableStateOf(false) }
    // The note field is seeded from the library when this item is first composed; later library
    // changes do not overwrite text already in the field.
    var note by rememberSaveable(item.item.id) { mutableStateOf(library.notes[item.item.id].orEmpty()) }
    // Kept as state holders because export receives and updates them directly.
    val status = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null uri means the user cancelled the save dialog, so nothing is exported.
    val createPng = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/png")) { uri -> if (uri != null) export(scope, context, busy, item, source, status, uri) }
    ToolButton(if (expanded) "Згорнути особисті записи" else "Нотатка та колекції") { expanded = !expanded }
    if (expanded) {
        // The note is capped at 3000 characters as typed.
        OutlinedTextField(note, { note = it.take(3000) }, modifier = Modifier.fillMaxWidth(), label = { Text(TTX.PersonalNote) }, minLines = 2)
        // Saving writes to the library and reuses the export status line for its confirmation.
        ToolButton("Зберегти нотатку") { vm.library.note(item.item.id, note); status.value = "Нотатку збережено" }
        if (library.collections.isEmpty()) Text(tr("Створіть колекцію в меню → Колекції та нотатки"), color = hudTextSecondary)
        library.collections.forEach { collection ->
            Row(Modifier.fillMaxWidth().clickable { vm.library.toggle(collection.id, item.item.id) }.padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
                Checkbox(collection.itemIds.contains(item.item.id), null)
                Text(collection.title, Modifier.padding(12.dp), color = hudTextPrimary)
            }
        }
    }
    // Export with a null uri shares the card; both export buttons are disabled while busy is true.
    FlatOutlinedButton({ export(scope, context, busy, item, source, status, null) }, Modifier.fillMaxWidth(), !busy.value) { Text(TTX.ExportPng) }
    // The suggested file name is built from the item id.
    FlatOutlinedButton({ createPng.launch("arsenal-${item.item.id}.png") }, Modifier.fillMaxWidth(), !busy.value) { Text(TTX.SavePng) }
    if (status.value.isNotEmpty()) Text(status.value, color = hudTextSecondary)
}

/**
 * Small accessors over the shared state holders; the export routine uses setBusy and setStatus
 * from this group.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readText(state: MutableState<String>): String = state.value

private fun getStatus(state: MutableState<String>): String = state.value

private fun setStatus(state: MutableState<String>, value: String) { state.value = value }

private fun isBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Renders the card off the main thread, then saves it to saveUri or shares it, and reports the outcome.
private fun export(
    scope: CoroutineScope,
    context: Context,
    busy: MutableState<Boolean>,
    full: ArsenalItemFull,
    item: PackItem?,
    status: MutableState<String>,
    saveUri: Uri?
) {
    // Runs in the scope handed in by DetailTools, so the work is tied to that composable's scope.
    scope.launch {
        // Busy is set first so both export buttons turn off before rendering starts.
        setBusy(busy, true)
        val message = try {
            // The bitmap is drawn on the Default dispatcher, keeping rendering off the main
            // thread.
            val bitmap = withContext(Dispatchers.Default) {
                detailToolsExportBitmap(full, item)
            }
            // The inner finally recycles the bitmap after saving or sharing, also when either of
            // them throws.
            try {
                if (saveUri != null) {
                    // Writing to the chosen document happens on the IO dispatcher.
                    withContext(Dispatchers.IO) { detailToolsExportSave(context, saveUri, bitmap) }
                    "Картку збережено"
                } else {
                    // Without a target uri the card is shared instead, and the status asks the
                    // user to pick a recipient.
                    ShareCard.share(context, bitmap)
                    "Оберіть одержувача"
                }
            } finally {
                bitmap.recycle()
            }
        } catch (e: Exception) {
            "Не вдалося створити картку. Спробуйте ще раз."
        }

        // Any Exception from render, save or share ends in one fixed failure text; status is
        // written before busy is cleared.
        setStatus(status, message)
        setBusy(busy, false)
    }
}

/**
 * Pack manager: reads a pack from the demo, a picked file, an offline set or a URL, shows a signed
 * preview, then installs, rolls back or removes after confirmation.
 */
@Composable
private fun PacksTool(model: ArsenalViewModel) {
    // Photo pack and translation storage sections are drawn above the pack controls.
    PhotoPacksTool(model)
    TranslationStorage()
    val packs = model.packs.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var url by rememberSaveable { mutableStateOf("") }
    // Status, busy, preview and confirmation are kept as state holders so the helper functions can
    // write them, with delegated vars for local reads.
    val statusState = remember { mutableStateOf("") }
    var status by statusState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val previewState = remember { mutableStateOf<ContentPack?>(null) }
    var preview by previewState
    // Pack action waiting for confirmation: action kind to pack id.
    val confirmationState = remember { mutableStateOf<Pair<String, String>?>(null) }
    var pendingAction by confirmationState
    // OpenDocument returns null on cancel, which is ignored; otherwise the picked file is read
    // through the inspect flow.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) packsToolInspect(scope, busyState, model, previewState, statusState) {
            // The picker returns a reader function that is invoked only inside the inspect
            // helper's IO block.
            PacksToolPicker(context, uri)()
        }
    }
    Text(
        tr(
            "Встановлені пакети доступні офлайн. Оновлення каталогу не потребує нового APK. " +
                "Приймаються лише пакети з підписом Арсеналу; публічний канал автоматичних оновлень ще не підключено."
        ),
        color = hudTextSecondary
    )
    // The demo pack goes through the same inspect step as any other source, so it is also
    // previewed before installing.
    FlatOutlinedButton(
        onClick = { packsToolInspect(scope, busyState, model, previewState, statusState) { packsToolLoadLeopardReference()() } },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy
    ) { Text("Показати демо-пакет") }
    // The picker accepts JSON or generic binary documents.
    FlatOutlinedButton(
        onClick = { launcher.launch(arrayOf("application/json", "application/octet-stream")) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy
    ) { Text("Вибрати пакет (.tpk)") }
    FlatOutlinedButton(
        onClick = { packsToolInspect(scope, busyState, model, previewState, statusState) { packsToolLoadExamplePack(context)() } },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy
    ) { Text("Відновити офлайн-набір") }
    // The URL text is capped at 1000 characters as typed.
    OutlinedTextField(
        value = url,
        onValueChange = { url = it.take(1000) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Пакет з інтернету") }
    )
    FlatOutlinedButton(
        onClick = {
            packsToolInspect(scope, busyState, model, previewState, statusState) {
                // Wraps the URL text current at tap time in a fresh state holder for the download
                // helper.
                packsToolDownloadUrl(mutableStateOf(url))()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy && url.isNotBlank()
    ) { Text("Завантажити з URL") }
    if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    if (status.isNotEmpty()) Text(status, color = hudTextSecondary)
    // Each installed pack gets a card, an optional rollback button and a remove button, and both
    // actions go through the confirmation dialog.
    packs.value.forEach { pack ->
        ToolCard(
            pack.title,
            "Версія ${pack.version} · ${pack.items.size} записів · доступний офлайн",
        )
        // Rollback is offered only when the pack registry reports a previous version for this pack
        // id.
        if (model.packs.canRollback(pack.id)) {
            // The pending action is stored as a pair of action kind and pack id.
            ToolButton("Повернути попередню версію") { pendingAction = "rollback" to pack.id }
        }
        TextButton(onClick = { pendingAction = "remove" to pack.id }) { Text("Видалити") }
    }
    // A non-null preview means inspection succeeded and the install dialog is shown.
    val pending = preview
    if (pending != null) {
        // The item list is joined with newlines and then cut to 600 characters, so the last
        // visible name can be cut mid-word.
        AlertDialog(
            onDismissRequest = { preview = null },
            confirmButton = {
                TextButton(onClick = {
                    packsToolInstallConfirm(previewState, model, pending, scope, busyState, statusState)()
                }) { Text("Встановити офлайн") }
            },
            dismissButton = { TextButton(onClick = { preview = null }) { Text("Скасувати") } },
            title = { Text(pending.title) },
            text = {
                Text(
                    "Версія ${pending.version}\n${pending.items.size} записів\n" +
                        pending.items.joinToString("\n") { packsToolItemName()(it) }.take(600)
                )
            }
        )
    }
    // Read once into a local value so the pair can be destructured into kind and pack id.
    val action = pendingAction
    if (action != null) {
        val (kind, packId) = action
        // Any kind other than "remove" gets the rollback title; the kind string itself is passed
        // on to the confirm helper.
        AlertDialog(
            onDismissRequest = { pendingAction = null },
            confirmButton = {
                TextButton(onClick = {
                    packsToolConfirmAction(confirmationState, kind, model, packId, scope, busyState, statusState)()
                }) { Text("Підтвердити") }
            },
            dismissButton = { TextButton(onClick = { pendingAction = null }) { Text("Скасувати") } },
            title = {
                Text(if (kind == "remove") "Видалити пакет?" else "Повернути попередню версію?")
            },
            text = { Text("Дію буде застосовано до встановленого пакета.") }
        )
    }
}

// The packs tool runs its pack operations and pack inspection off the main thread and reports
// the outcome in its status line while the busy flag is set.

// Runs a pack operation on the IO dispatcher; the status shows success or the error text.
fun packsToolWork(scope: CoroutineScope, busyState: MutableState<Boolean>, statusState: MutableState<String>, action: () -> Unit) {
    // Delegated vars write straight into the holders shared with PacksTool, so its progress bar
    // and status line update.
    var status by statusState
    var busy by busyState
        // Busy is set, the action runs on the IO dispatcher, and a fixed success text replaces the
        // status when it returns normally.
        scope.launch {
            busy = true
            status = try {
                withContext(Dispatchers.IO) { action() }
                "Готово"
            } catch (e: Exception) {
                // An error message is cut to 180 characters, so a 250-character message shows its
                // first 180; a null message gets a fixed fallback.
                e.message?.take(180) ?: "Не вдалося опрацювати пакет"
            }
            busy = false
        }
}

// Reads and verifies a pack on the IO dispatcher and shows it as a preview before installing.
fun packsToolInspect(scope: CoroutineScope, busyState: MutableState<Boolean>, vm: ArsenalViewModel, previewState: MutableState<ContentPack?>, statusState: MutableState<String>, read: () -> ByteArray) {
    // Same holder pattern as packsToolWork, with the preview holder added.
    var status by statusState
    var busy by busyState
    var preview by previewState
        scope.launch {
            busy = true
            try {
                // Calls the two-argument packsToolInspect overload, a different function chosen by
                // its parameters; the preview is set only when that call returns.
                preview = withContext(Dispatchers.IO) { packsToolInspect(vm, read) }
                status = "Підпис перевірено. Перегляньте пакет перед встановленням."
            } catch (e: Exception) {
                // On failure the previous preview stays as it was and the status shows the error
                // text, cut to 180 characters, or a fallback.
                status = e.message?.take(180) ?: "Пакет не підтримується"
            }
            // Busy is cleared after either outcome, enabling the pack buttons again.
            busy = false
        }
}
