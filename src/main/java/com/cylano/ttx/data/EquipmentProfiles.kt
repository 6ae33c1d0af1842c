/*
 * Looks up a hand-written reference profile for an arsenal item. A profile has an introduction,
 * titled text sections and cited sources. forItem compares the item's country code, category id
 * and name with two fixed combinations and returns the matching profile, or null for any other
 * item. Both profiles are private values of a singleton object, so every matching call returns the
 * same shared instance. Callers must treat null as "no profile available".
 */
package com.cylano.ttx.data

/**
 * Being an object, its private profile values are created once, when the object is first
 * initialized, and that happens before any call to forItem can run.
 */
object EquipmentProfiles {

    /**
     * The when has no subject, so branches are tested top to bottom and the first true one wins.
     * Matching is exact, case-sensitive string equality. An item named "Т-84 Оплот" without the
     * typographic quotes, or with an extra space, falls through to null. Adding a profile means
     * adding both a private value and a branch here.
     */
    fun forItem(item: ArsenalItemEntity): EquipmentProfile? = when {
        // All three conditions must hold, and && stops at the first false one. A tank named
        // exactly like this but with country code "DE" gets no profile.
        item.countryCode == "UA" &&
            item.categoryId == "tanks" &&
            item.name == "Т-84 «Оплот»" -> oplot
        // For example, countryCode "DE", categoryId "tanks" and name "Leopard 2A6" return leopard,
        // while the same name under categoryId "ifv" returns null.
        item.countryCode == "DE" &&
            item.categoryId == "tanks" &&
            item.name == "Leopard 2A6" -> leopard
        else -> null
    }

    /**
     * The Ukrainian-language text is kept verbatim. The sections list keeps its declared order,
     * which is the order a consumer reading the list will see. Each source pairs a display title
     * with a URL string, which this code does not check.
     */
    private val oplot = EquipmentProfile(
        introduction = "«Оплот» — український основний бойовий танк. Його конструкція поєднує бронований захист, гусеничну ходову частину, автомат заряджання та засоби спостереження для роботи вдень і вночі.",
        sections = listOf(
            ProfileSection(
                title = "Походження та виробництво",
                text = "Виробництво «Оплота» пов’язане із заводом імені Малишева у Харкові. У повідомленні РНБО від 23 червня 2017 року йшлося про виготовлення танків за експортними контрактами та пропозицію передбачити закупівлю для українського війська. Це історичний факт, а не підтвердження нинішніх обсягів виробництва чи кількості машин на озброєнні."
            ),
            ProfileSection(
                title = "Призначення",
                text = "За описом державного експортера «Прогрес», танк призначений для дій в обороні та наступі за різних дорожніх і кліматичних умов. Панорамні та тепловізійні прилади доповнюють можливості екіпажу спостерігати за навколишнім середовищем."
            ),
            ProfileSection(
                title = "Конструкція та обладнання",
                text = "Експортер описує 125-мм гармату, автомат заряджання, комбіноване бронювання та динамічний захист. Для наведеної ним конфігурації зазначений двотактний дизель 6ТД-2 потужністю 1200 к.с. Окремо згадані командирський приціл, цифрова панель механіка-водія та допоміжні засоби зменшення помітності."
            ),
            ProfileSection(
                title = "Модифікації: важливе уточнення",
                text = "Назва «Т-84 «Оплот»» у початковій демобазі не уточнює модифікацію достатньо точно. Не слід автоматично переносити на неї всі параметри БМ «Оплот» або експортного виконання. «Прогрес» окремо перелічує опції замовника: інший зв’язок, кондиціонер, допоміжний генератор і варіант озброєння. Комплектація залежить від конкретної машини."
            ),
            ProfileSection(
                title = "Країни та стан даних",
                text = "Україна в цій картці означає країну походження. Перевірений повний перелік операторів саме цієї модифікації ще не додано. Числові характеристики нижче успадковані з демобази: їх не слід сприймати як перевірений паспорт конкретного виконання."
            )
        ),
        sources = listOf(
            ProfileSource(
                title = "Прогрес — опис танка Oplot",
                url = "https://progress.gov.ua/en/technika/osnovnyj-bojovyj-tank-oplot-4/"
            ),
            ProfileSource(
                title = "РНБО — виробництво «Оплота», 23.06.2017",
                url = "https://www.rnbo.gov.ua/en/Diialnist/2807.html"
            )
        )
    )

    /**
     * Built the same way as oplot, with five sections and two sources. Its text warns that the A6M
     * figures are not general A6 values, so new sections for this item should keep that
     * distinction.
     */
    private val leopard = EquipmentProfile(
        introduction = "Leopard 2A6 — німецький основний бойовий танк родини Leopard 2. Для читання його характеристик важливо відрізняти базове позначення A6 від A6M та національних варіантів оснащення.",
        sections = listOf(
            ProfileSection(
                title = "Історія родини",
                text = "Бундесвер описує Leopard як родину машин, яку послідовно вдосконалювали, поєднуючи захист, рухливість і вогневу потужність. Leopard 1 та Leopard 2 — різні покоління: відомості про ранній Leopard 1 не можна використовувати як характеристики Leopard 2A6."
            ),
            ProfileSection(
                title = "Призначення",
                text = "Основний бойовий танк поєднує бронований корпус, гусеничну ходову частину та гарматне озброєння. Такий клас техніки застосовують у складі сухопутних військ; довідкова картка пояснює будову та відмінності версій, а не оцінює результат окремого бойового застосування."
            ),
            ProfileSection(
                title = "Озброєння та рухливість",
                text = "Для A6M виробник KNDS вказує гладкоствольну 120-мм гармату L/55 і двигун потужністю 1500 к.с. Позначення L/55 стосується довжини ствола в калібрах, а не окремого калібру боєприпасу. Дані про масу, габарити та швидкість залежать від виконання й оснащення; цифри зі сторінки A6M не варто без пояснення записувати для будь-якого A6."
            ),
            ProfileSection(
                title = "Чим відрізняється A6M",
                text = "KNDS окремо виділяє протимінний захист A6M: посилене днище та зміни внутрішніх кріплень. Серед обладнання описані денна й нічна оптроніка; частина систем зв’язку та керування є опційною. Саме тому однакова базова назва родини ще не означає однакову комплектацію."
            ),
            ProfileSection(
                title = "Країни та стан даних",
                text = "Німеччина тут позначає походження техніки. Перелік користувачів усієї родини Leopard 2 не дорівнює переліку операторів A6. Повний перевірений перелік для A6 ще готується. Таблиця нижче залишена з демобази й потребує окремої перевірки кожного параметра."
            )
        ),
        sources = listOf(
            ProfileSource(
                title = "Бундесвер — розвиток родини Leopard",
                url = "https://www.bundeswehr.de/de/ausruestung-technik-bundeswehr/kampfpanzer-leopard-versionen-bundeswehr"
            ),
            ProfileSource(
                title = "KNDS — Leopard 2 A6M (відмінності версії)",
                url = "https://knds.com/de/produkte/systeme/leopard/leopard-2-a6"
            )
        )
    )
}
