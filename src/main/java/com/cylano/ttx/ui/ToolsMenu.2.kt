package com.cylano.ttx.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.EquipmentProfiles
import com.cylano.ttx.data.Glossary
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
fun ToolsMenu(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    // The page title doubles as the route key and the heading, and it survives rotation. "Меню" is
    // the root, and every other value must match a branch below exactly.
    var page by rememberSaveable { mutableStateOf("Меню") }
    // Back is intercepted only away from the root, so on the menu the system back press reaches
    // the activity as usual.
    BackHandler(page != "Меню") { page = "Меню" }
    val scroll = rememberScrollState()
    // One scroll state is shared by every page, so it is reset whenever the page changes.
    // Otherwise a new page could open partway down.
    LaunchedEffect(page) { scroll.scrollTo(0) }
    Column(Modifier.fillMaxSize().verticalScroll(scroll).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (page != "Меню") FlatOutlinedButton(onClick = { page = "Меню" }) { Text("<", fontSize = 14.sp) }
        // Falls back to "uk" when no study state is provided, which also hides the translation
        // notice.
        val language = localStudy.current?.language?.collectAsState()?.value ?: "uk"
        if (language != "uk") Notice("Переклад карток доступний після завантаження мовних моделей.")
        Text(tr(page), color = hudTextPrimary, fontSize = 26.sp)
        // The root menu is drawn bare. Every other page is wrapped in a rounded, bordered surface.
        Column(Modifier.fillMaxWidth().then(if (page == "Меню") Modifier else Modifier.background(hudSurface, RoundedCornerShape(16.dp)).border(1.dp, hudBorder, RoundedCornerShape(16.dp)).padding(16.dp)), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // A page string with no branch shows the heading and back button over an empty body.
            when (page) {
            "Меню" -> run {
                Text(tr("Інструменти для навчання та власної бібліотеки"), color = hudTextSecondary)
                FineUkraineCard()
                // The grid reports the chosen page by its title string, which has to match one of
                // the branches here.
                ToolsGrid { page = it }
                FlatCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Арсенал 1.5.23", color = hudTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        Text("${items.size} " + tr("записів"), color = hudCyanGlow, fontSize = 13.sp)
                        HorizontalDivider(color = hudBorder)
                        Text(tr("Базовий каталог доступний без інтернету."), color = hudTextPrimary, fontSize = 14.sp, lineHeight = 21.sp)
                        Text(tr("Онлайн — активні сеанси за останні 90 секунд."), color = hudTextSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                        Text(tr("Сервер отримує тимчасовий випадковий код, без облікового запису та геолокації."), color = hudTextSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                    }
                }
            }
            "Словник" -> run {
                // Saved state kept only while this branch is composed, so the query survives
                // rotation but not leaving the glossary.
                var query by rememberSaveable { mutableStateOf("") }
                // Input is capped at 100 characters, including pasted text.
                OutlinedTextField(query, { query = it.take(100) }, label = { Text("Пошук терміна") }, modifier = Modifier.fillMaxWidth())
                // Case-insensitive match on either the title or the explanation. An empty query
                // matches every term.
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
                Text(tr("Початкова добірка: сімейство Leopard 2. Національні виконання можуть відрізнятися."), color = hudTextSecondary)
                ToolCard("Leopard 2A4 → 2A5", "A5 отримав змінений захист башти. Позначення версії важливе при порівнянні описів.")
                ToolCard("Leopard 2A5 → 2A6", "У A6 застосована подовжена 120-мм гармата L55.")
                ToolCard("Leopard 2A6 → 2A6M", "Версія A6M має додатковий протимінний захист. Її масу не слід переносити на всі машини A6.")
                Text(tr("Перевірено 28.11.2026 · джерела"), color = hudTextSecondary)
                SourceLink("https://www.bundeswehr.de/de/ausruestung-technik-bundeswehr/kampfpanzer-leopard-versionen-bundeswehr")
                SourceLink("https://knds.com/de/produkte/systeme/leopard/leopard-2-a6")
            }
            "Джерела та зміни" -> run {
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
                Text(tr("Джерела опису та джерела числових характеристик позначено окремо. Цифровий підпис засвідчує походження пакета, а не точність кожного факту."), color = hudTextSecondary)
                // One card per catalogue item, followed by whatever source links are known for it.
                items.forEach { full ->
                    val profile = EquipmentProfiles.forItem(full.item)
                    // Each iteration subscribes to the same pack list, so a pack install
                    // recomposes this whole list.
                    val packs by vm.packs.state.collectAsState()
                    // Built-in reference first, then any installed pack that carries the same item
                    val packItem = vm.builtin.reference(full.item.id) ?: packs.flatMap { it.items }.firstOrNull { it.full.item.id == full.item.id }
                    // Caption priority is a built-in or pack reference first, then a checked
                    // profile, then the demo notice.
                    ToolCard(
                        full.item.name,
                        if (packItem != null) "Характеристики: джерела в пакеті · ${packItem.checkedOn}"
                        else if (profile != null) "Опис: джерела перевірено ${profile.checkedOn}. Числові ТТХ демобази потребують перевірки."
                        else "Демонстраційний запис. Джерела ще не перевірено."
                    )
                    // Profile and pack sources are not exclusive. An item with both gets both sets
                    // of links, even though the caption names only the reference.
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
        // Extra room below the last card, outside the framed block.
        Spacer(Modifier.height(20.dp))
    }
}
