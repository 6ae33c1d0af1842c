package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.StudyChoices
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudDanger
import com.cylano.ttx.ui.theme.hudEmerald
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary
import java.time.LocalDate

// Flashcards screen: picks the next due card, lays out its answer options and
// shows the result after an answer.

@Composable
fun Flashcards(vm: ArsenalViewModel, items: List<ArsenalItemFull>) {
    val today = LocalDate.now().toEpochDay()
    val rev by vm.study.revision.collectAsState()
    var lastShownId by rememberSaveable { mutableIntStateOf(-1) } // щоб не показувати двічі поспіль

    // Comparing on the boolean puts false first, so the card just answered sorts last and comes
    // back right away only when it is the sole due card; ties go to the earliest due day, then the
    // lowest id. Keyed on rev so an answer rebuilds the list.
    val pending = remember(rev, items, lastShownId) {
        items.filter { vm.study.due(it.item.id) <= today }
            .sortedWith(
                compareBy<ArsenalItemFull> { it.item.id == lastShownId }
                    .thenBy { vm.study.due(it.item.id) }
                    .thenBy { it.item.id })
    }
    val card = pending.firstOrNull() ?: run {
        Notice("На сьогодні все. Поверніться завтра.")
        return
    }

    val options = remember(card.item.id, items) { StudyChoices.options(card, items) }
    // Keyed by card id so a new card starts with no option chosen.
    var chosen by rememberSaveable(card.item.id) { mutableIntStateOf(-1) }
    // Stays -1 when the card's own key is missing from the options, and then no choice counts as
    // correct.
    val correctIndex = options.indexOfFirst { it.key == StudyChoices.key(card) }

    Notice(tr("Залишилось") + ": ${pending.size}")

    FlatCard(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = hudBgDark)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(card.item.name, color = hudTextPrimary, fontSize = 24.sp)
            Text(tr("Оберіть країну походження та категорію"), color = hudTextSecondary)
        }
    }

    // The card title is still drawn above this notice.
    if (options.size < 2) { Notice("Недостатньо різних записів для питання"); return }

    options.forEachIndexed { i, opt ->
        val label = "${tr(opt.country)} · ${tr(opt.category)}"
        AnswerOption(label = label, index = i, chosen = chosen, correctIndex = correctIndex) { chosen = i }
    }

    if (chosen >= 0) {
        FlatCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val ok = chosen == correctIndex
                Text(if (ok) tr("Правильно") else tr("Правильна відповідь"),
                    color = if (ok) hudEmerald else hudDanger)
                Text("${tr(card.country.nameUk)} · ${tr(card.category.nameUk)}", color = hudTextPrimary)
                Text(card.item.subType, color = hudTextSecondary)
            }
        }
        // Setting lastShownId together with the answer keeps this card from being picked next
        // unless it is the only one left.
        FlatButton(modifier = Modifier.fillMaxWidth(), onClick = {
            val ok = chosen == correctIndex
            vm.study.answer(card.item.id, ok, today)
            lastShownId = card.item.id
            chosen = -1
        }) { Text(tr("Далі →")) }
    }
}
