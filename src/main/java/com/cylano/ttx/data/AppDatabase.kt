/*
 * Provides one shared Room database for the app and fills it with starter reference data the first
 * time it is opened. getDatabase builds the instance once per process under a lock, stores it,
 * then starts a background coroutine that calls ensureInitialData. That call wraps
 * populateInitialData in a single transaction. populateInitialData returns at once if any item
 * rows exist; otherwise it inserts countries, then categories, then each item with its specs
 * through addSample. Items refer to countries and categories by the short codes seeded here, such
 * as "UA" and "aviation", so those codes have to stay in step with the item rows.
 */
package com.cylano.ttx.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The schema holds four entity tables at version 1, and exportSchema = false means no schema JSON
 * is written. The builder in getDatabase adds no migrations, so raising the version after a change
 * to any entity makes Room fail when it opens an existing file.
 */
@Database(
    entities = [
        ArsenalItemEntity::class,
        ItemSpecEntity::class,
        CountryEntity::class,
        CategoryEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room generates the concrete subclass, so the class stays abstract. Callers reach it only through
 * getDatabase, which keeps one instance per process.
 */
abstract class AppDatabase : RoomDatabase() {

    /**
     * This is the single DAO the database exposes. Both the seeding code and the rest of the app
     * go through it.
     */
    abstract fun arsenalDao(): ArsenalDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking returns the cached instance without locking once it exists. Only
         * the first successful call builds the database and starts seeding. It returns before
         * seeding finishes, so a query made right after the first call can still find empty
         * tables.
         */
        fun getDatabase(context: Context): AppDatabase {
            // The lock is the companion object itself. Two threads that both see null queue here,
            // and only one of them builds.
            return INSTANCE ?: synchronized(this) {
                // This second null check is what stops the losing thread from building a second
                // database after the winner has already set INSTANCE.
                INSTANCE ?: run {
                    // Using applicationContext keeps the database from holding an Activity or
                    // other short-lived context. The file name fixes where the data is stored, so
                    // changing it starts over with a fresh, unseeded file.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "arsenal_ttx_hud.db"
                    ).build()
                    // INSTANCE is assigned before seeding is launched, so a later getDatabase call
                    // returns this same object even while the seed inserts are still running.
                    INSTANCE = instance
                    // Populate initial seed data asynchronously
                    CoroutineScope(Dispatchers.IO).launch {
                        // The launched job is not kept or awaited, so nothing waits for it or
                        // cancels it. Running on Dispatchers.IO keeps the disk writes off the
                        // calling thread.
                        ensureInitialData(instance)
                    }
                    // This is the value of run, and through it of synchronized, so the thread that
                    // builds the database gets the new instance directly.
                    instance
                }
            }
        }

        /**
         * This is kept apart from populateInitialData so the count check and every insert share
         * one transaction. Either the whole seed set is committed or none of it is, and a failure
         * partway through leaves the item table empty for the next attempt.
         */
        suspend fun ensureInitialData(database: AppDatabase) {
            // withTransaction suspends until the block ends and commits only if it finishes
            // without throwing.
            database.withTransaction {
                populateInitialData(database.arsenalDao())
            }
        }

        /**
         * The seed set is 10 countries, 6 categories and 14 items with 4 specs each, which makes
         * 56 spec rows. Countries and categories go in first, so the codes the items use already
         * exist when the items are inserted. It is meant to run inside ensureInitialData's
         * transaction, which makes the guard and the inserts atomic.
         */
        suspend fun populateInitialData(dao: ArsenalDao) {
            // The only guard is the item count. If one item exists, nothing at all is inserted,
            // countries and categories included. If items are empty but other tables are not, the
            // country and category inserts run again.
            if (dao.getItemCount() > 0) return

            // 1. Seed Countries
            dao.insertCountries(listOf(
                CountryEntity("UA", "Україна", "🇺🇦"),
                CountryEntity("US", "США", "🇺🇸"),
                CountryEntity("DE", "Німеччина", "🇩🇪"),
                CountryEntity("EE", "Естонія", "🇪🇪"),
                CountryEntity("TR", "Туреччина", "🇹🇷"),
                CountryEntity("IL", "Ізраїль", "🇮🇱"),
                CountryEntity("FR", "Франція", "🇫🇷"),
                CountryEntity("GB", "Велика Британія", "🇬🇧"),
                CountryEntity("CN", "Китай", "🇨🇳"),
                CountryEntity("RU", "РФ", "🇷🇺")
            ))

            // 2. Seed Categories
            dao.insertCategories(listOf(
                CategoryEntity("all", "Усі роди військ"),
                CategoryEntity("aviation", "Літаки / Авіація"),
                CategoryEntity("uav_fpv", "БПЛА / FPV"),
                CategoryEntity("armor", "Техніка"),
                CategoryEntity("robots", "Роботи (НРК/БЕК)"),
                CategoryEntity("weapons", "Зброя та ППО")
            ))

            // 3. Seed Items with Specs

            // -- AVIATION --
            // F-16
            addSample(dao,
                ArsenalItemEntity(0, "F-16 Fighting Falcon", "Багатоцільовий винищувач 4-го покоління", "US", "aviation", "1978 / модерн. MLU", "Легкий багатоцільовий винищувач із цифровою ЕДСУ, радаром AN/APG-68/83 та широкою номенклатурою ракет AIM-120 AMRAAM, AIM-9X і керованих бомб JDAM.", "JET"),
                listOf(
                    Triple("Макс. швидкість", "2120 км/год (2.0 Мах)", 0.85f),
                    Triple("Бойовий радіус", "550 км", 0.65f),
                    Triple("Точок підвіски", "9 (до 7700 кг)", 0.75f),
                    Triple("Практична стеля", "15 240 м", 0.78f)
                )
            )

            // MiG-29MU1
            addSample(dao,
                ArsenalItemEntity(0, "МіГ-29МУ1", "Модернізований фронтовий винищувач", "UA", "aviation", "2009", "Українська модернізація винищувача МіГ-29 зі збільшеною дальністю виявлення цілей БРЛС, інтегрованою супутниковою навігацією та адаптацією під західні ракети AGM-88 HARM і бомби JDAM-ER.", "JET"),
                listOf(
                    Triple("Макс. швидкість", "2450 км/год (2.3 Мах)", 0.92f),
                    Triple("Бойовий радіус", "700 км", 0.7f),
                    Triple("Точок підвіски", "7 (до 4000 кг)", 0.6f),
                    Triple("Практична стеля", "18 000 м", 0.88f)
                )
            )

            // Su-35S
            addSample(dao,
                ArsenalItemEntity(0, "Су-35С", "Багатоцільовий винищувач покоління 4++", "RU", "aviation", "2014", "Важкий двомоторний винищувач із двигунами керованого вектора тяги АЛ-41Ф1С та РЛС з пасивною ФАР «Ірбіс-Е». Носій ракет великої дальності Р-37М та Р-77-1.", "JET"),
                listOf(
                    Triple("Макс. швидкість", "2500 км/год (2.25 Мах)", 0.95f),
                    Triple("Бойовий радіус", "1600 км", 0.9f),
                    Triple("Точок підвіски", "12 (до 8000 кг)", 0.92f),
                    Triple("Практична стеля", "18 000 м", 0.88f)
                )
            )

            // Mirage 2000-5F
            addSample(dao,
                ArsenalItemEntity(0, "Dassault Mirage 2000-5F", "Багатоцільовий винищувач", "FR", "aviation", "1999", "Французький винищувач з трикутним крилом, багатоцільовим радаром RDY та можливістю застосування крилатих ракет SCALP-EG / Storm Shadow і високоточних бомб AASM Hammer.", "JET"),
                listOf(
                    Triple("Макс. швидкість", "2336 км/год (2.2 Мах)", 0.89f),
                    Triple("Бойовий радіус", "740 км", 0.72f),
                    Triple("Точок підвіски", "9 (до 6300 кг)", 0.75f),
                    Triple("Практична стеля", "17 060 м", 0.85f)
                )
            )

            // -- DRONES --
            // Fiber-optic FPV drone
            addSample(dao,
                ArsenalItemEntity(0, "FPV-дрон 10\" Оптоволокно", "Ударний квадрокоптер із дротовим каналом", "UA", "uav_fpv", "2024", "Ударний FPV-дрон на 10-дюймовій карбоновій рамі з котушкою одномодового оптичного волокна. Повністю невразливий до засобів радіоелектронної боротьби (РЕБ) та забезпечує чітке цифрове відео до моменту влучання.", "FPV"),
                listOf(
                    Triple("Тактичний радіус", "15–20 км (кабель)", 0.85f),
                    Triple("Корисне навантаження", "2.5–3.0 кг", 0.8f),
                    Triple("Стійкість до РЕБ", "100% (оптоволокно)", 1.0f),
                    Triple("Крейсерська швидкість", "65–85 км/год", 0.7f)
                )
            )

            // Leleka-100
            addSample(dao,
                ArsenalItemEntity(0, "Лелека-100", "Розвідувальний БПЛА тактичного рівня", "UA", "uav_fpv", "2021", "Безпілотний авіаційний комплекс для повітряної розвідки, патрулювання та коригування артилерії вдень і вночі за рахунок гіростабілізованої оптико-тепловізійної камери.", "UAV"),
                listOf(
                    Triple("Радіус зв'язку", "50 км", 0.75f),
                    Triple("Час у повітрі", "2.5–3.0 год", 0.82f),
                    Triple("Робоча висота", "1500 м", 0.65f),
                    Triple("Макс. швидкість", "120 км/год", 0.68f)
                )
            )

            // Bayraktar TB2
            addSample(dao,
                ArsenalItemEntity(0, "Bayraktar TB2", "Ударно-розвідувальний оперативний БПЛА", "TR", "uav_fpv", "2014", "Середньовисотний БПЛА великої тривалості польоту з 4 точками підвіски під високоточні плануючі боєприпаси MAM-L та MAM-C із лазерним наведенням.", "UAV"),
                listOf(
                    Triple("Радіус керування", "150–300 км", 0.9f),
                    Triple("Час у повітрі", "до 27 год", 0.95f),
                    Triple("Корисне навантаження", "150 кг", 0.85f),
                    Triple("Практична стеля", "7600 м", 0.8f)
                )
            )

            // -- ROBOTS (NRK / UGVS) --
            // Lyut UGV
            addSample(dao,
                ArsenalItemEntity(0, "НРК «Лють»", "Наземний бойовий роботизований комплекс", "UA", "robots", "2023", "Колісний безпілотний наземний дрон підвищеної прохідності з броньованим корпусом 4 класу захисту та дистанційно керованим бойовим модулем для вогневої підтримки штурмових груп.", "ROBOT"),
                listOf(
                    Triple("Запас ходу", "20 км", 0.72f),
                    Triple("Автономність роботи", "до 72 год (чергування)", 0.88f),
                    Triple("Озброєння", "Кулемет ПКТ 7.62 мм", 0.75f),
                    Triple("Дальність зв'язку", "до 2–5 км (ретранслятор)", 0.65f)
                )
            )

            // Milrem THeMIS
            addSample(dao,
                ArsenalItemEntity(0, "Milrem THeMIS", "Багатоцільова гусенична роботоплатформа", "EE", "robots", "2019", "Модульний безпілотний наземний транспортний засіб (UGV) із гібридною дизель-електричною силовою установкою. Використовується для медичної евакуації (CASEVAC), підвозу БК та розмінування.", "ROBOT"),
                listOf(
                    Triple("Вантажопідйомність", "1200 кг", 0.92f),
                    Triple("Час роботи", "до 15 год (гібрид)", 0.85f),
                    Triple("Макс. швидкість", "20 км/год", 0.65f),
                    Triple("Тягове зусилля", "21 000 Н", 0.88f)
                )
            )

            // MAGURA V5
            addSample(dao,
                ArsenalItemEntity(0, "MAGURA V5", "Морський ударний безекіпажний катер (БЕК)", "UA", "robots", "2023", "Багатоцільовий надводний безпілотний апарат із низьким профілем радіолокаційної помітності та супутниковим зв'язком для ураження надводних кораблів.", "ROBOT"),
                listOf(
                    Triple("Дальність ходу", "800 км", 0.95f),
                    Triple("Бойова частина", "320 кг", 0.85f),
                    Triple("Макс. швидкість", "78 км/год (42 вузли)", 0.9f),
                    Triple("Довжина корпусу", "5.5 м", 0.6f)
                )
            )

            // -- ARMOR --
            // T-84 Oplot
            addSample(dao,
                ArsenalItemEntity(0, "Т-84 «Оплот»", "Основний бойовий танк (ОБТ)", "UA", "armor", "2009", "Український основний бойовий танк із вбудованим динамічним захистом «Ніж-2», комплексом оптико-електронної протидії «Варта», панорамним прицілом ПНК-6 та двигуном 6ТД-2Е.", "TANK"),
                listOf(
                    Triple("Калібр гармати", "125 мм КБА-3", 0.88f),
                    Triple("Потужність двигуна", "1200 к.с.", 0.82f),
                    Triple("Макс. швидкість", "70 км/год", 0.85f),
                    Triple("Запас ходу", "500 км", 0.78f)
                )
            )

            // Leopard 2A6
            addSample(dao,
                ArsenalItemEntity(0, "Leopard 2A6", "Основний бойовий танк (ОБТ)", "DE", "armor", "2001", "Німецький основний бойовий танк із подовженою 55-каліберною гладкоствольною гарматою Rheinmetall Rh-120 L/55, багатошаровою композитною бронею та цифровою СУВ.", "TANK"),
                listOf(
                    Triple("Калібр гармати", "120 мм L/55", 0.92f),
                    Triple("Потужність двигуна", "1500 к.с. (MTU MB 873)", 0.94f),
                    Triple("Макс. швидкість", "68 км/год", 0.82f),
                    Triple("Екіпаж", "4 особи", 0.75f)
                )
            )

            // -- WEAPONS / MISSILES --
            // IRIS-T SLM
            addSample(dao,
                ArsenalItemEntity(0, "IRIS-T SLM", "Зенітний ракетний комплекс середньої дальності", "DE", "weapons", "2022", "Сучасний комплекс ППО з радаром з АФАР TRML-4D (огляд 360°) та ракетами з інфрачервоною головкою самонаведення, здатний перехоплювати крилаті ракети, літаки та БПЛА.", "MISSILE"),
                listOf(
                    Triple("Дальність ураження", "до 40 км", 0.85f),
                    Triple("Висота ураження", "до 20 км", 0.88f),
                    Triple("Дальність РЛС TRML-4D", "250 км", 0.95f),
                    Triple("Швидкість ракети", "3.0 Мах", 0.9f)
                )
            )

            // FGM-148 Javelin
            addSample(dao,
                ArsenalItemEntity(0, "FGM-148 Javelin", "Переносний протитанковий ракетний комплекс", "US", "weapons", "1996", "ПТРК 3-го покоління з принципом «вистрілив і забув» (інфрачервона ГСН) та можливістю атаки бронетехніки у верхню напівсферу (Top Attack).", "MISSILE"),
                listOf(
                    Triple("Ефективна дальність", "до 4750 м", 0.85f),
                    Triple("Бронепробиття", "до 800 мм за ДЗ", 0.92f),
                    Triple("Наведення", "Тепловізійна ГСН (IIR)", 0.95f),
                    Triple("Вага комплексу", "22.3 кг", 0.7f)
                )
            )
        }

        /**
         * Inserts one item, then its specs, linking each spec to the new item through the id that
         * insertItem returns. The order of the list is significant: it sets each spec's index, and
         * the index decides isHighlight.
         */
        private suspend fun addSample(
            dao: ArsenalDao,
            entity: ArsenalItemEntity,
            list: List<Triple<String, String, Float>>
        ) {
            // The returned id is narrowed with toInt below. Any value above Int.MAX_VALUE would
            // wrap, so the itemId on the specs would no longer match this row.
            val id = dao.insertItem(entity)
            // progressRatio keeps its own scale, and every seeded value lies between 0 and 1, for
            // example 0.85f. valueText holds the readable figure with its units.
            val specs = list.mapIndexed { index, triple ->
                ItemSpecEntity(
                    itemId = id.toInt(),
                    keyName = triple.first,
                    valueText = triple.second,
                    progressRatio = triple.third,
                    isHighlight = index < 3 // The first three specs are primary
                )
            }
            // The specs are inserted only after the item, because they need its id. With four
            // triples per seed item, indexes 0, 1 and 2 get isHighlight = true and index 3 gets
            // false. For the F-16, for example, the first three specs are highlighted and
            // "Практична стеля" is not.
            dao.insertSpecs(specs)
        }
    }
}
