/*
 * Draws the Home, Budget, Net worth and Goals tabs and Home's settings. Each screen copies the
 * store's lists into remembered state and re-reads them from the store right after each write, so
 * what it shows changes only at those points. Adding and editing share one pattern: a nullable
 * editing state opens EditForm, a new item gets its id from the clock, and an item counts as new
 * when no listed item has its id. Settings writes each change straight to the store and re-syncs
 * Reminders whenever the reminder changes.
 */
package org.privotra.app.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.privotra.app.Reminders
import org.privotra.app.audio.Lines
import org.privotra.app.audio.Voice
import org.privotra.app.data.AccKind
import org.privotra.app.data.Account
import org.privotra.app.data.Category
import org.privotra.app.data.Goal
import org.privotra.app.data.Store
import org.privotra.app.data.TxType
import org.privotra.app.data.Txn
import org.privotra.app.data.money
import org.privotra.app.data.summary
import java.time.LocalTime
import java.time.YearMonth

/** Home: this month's income and spending, the entries (tap one to delete it) and the settings. */
@Composable
internal fun HomeScreen(store: Store) {
    // Snapshot of the entries; only a confirmed delete refreshes it.
    var txns by remember { mutableStateOf(store.txns()) }
    var deleting by remember { mutableStateOf<Txn?>(null) }
    // Recomputed on each recomposition from the snapshot, so it follows deletions at once.
    val month = summary(txns, YearMonth.now())
    T("This month", 14, color = C.Soft)
    Row {
        T("Income " + money(month.income), 18, FontWeight.Bold, C.Maroon)
        Spacer(Modifier.width(16.dp))
        T("Spent " + money(month.spent), 18, FontWeight.Bold)
    }
    // A spent entry whose category id matches no category, such as a deleted one, gets an empty
    // title.
    val cats = store.categories().associateBy { it.id }
    txns.forEach { t ->
        val spent = t.type == TxType.SPENT
        // Spent amounts show negated, income shows as is in maroon; a tap opens the delete dialog.
        Item(if (spent) cats[t.category]?.let { it.emoji + " " + it.name } ?: "" else "Income",
            listOf(t.note, t.date.toString()).filter { it.isNotEmpty() }.joinToString(" · "),
            money(if (spent) -t.cents else t.cents, true), valueColor = if (spent) C.Ink else C.Maroon) { deleting = t }
    }
    // Only Delete touches the store; dismissing the dialog or tapping Keep just clears deleting.
    deleting?.let { t ->
        AlertDialog({ deleting = null },
            confirmButton = { TextButton({ store.deleteTxn(t); txns = store.txns(); deleting = null }, content = confirmDeleteLabel) },
            dismissButton = { TextButton({ deleting = null }, content = keepLabel) }, title = deleteEntryTitle)
    }
    Settings(store)
}

@Composable
private fun SwitchRow(label: String, on: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row toggles and the Switch gets no callback, so a tap anywhere acts once and the
    // switch only shows the state.
    Row(Modifier.toggleable(on, onValueChange = onChange).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        T(label, 15)
        Spacer(Modifier.width(12.dp))
        Switch(on, null)
    }
}

/** Voice, the daily reminder and its time, and the CSV export. */
@Composable
private fun Settings(store: Store) {
    val context = LocalContext.current
    var voiceOn by remember { mutableStateOf(store.voiceOn) }
    var remindOn by remember { mutableStateOf(store.remindOn) }
    // remindAt is minutes after midnight, so 435 shows as 07:15.
    var at by remember { mutableStateOf("%02d:%02d".format(store.remindAt / 60, store.remindAt % 60)) }
    T("Settings", 14, color = C.Soft)
    SwitchRow("Voice", voiceOn) { voiceOn = it; store.voiceOn = it }
    SwitchRow("Daily reminder", remindOn) { remindOn = it; store.remindOn = it; Reminders.sync(context) }
    OutlinedTextField(at, { text ->
        at = text
        // Padding lets 7:15 parse as 07:15; text that doesn't parse, such as a half-typed time,
        // stays in the field without being saved or re-syncing the reminder.
        runCatching { LocalTime.parse(text.trim().padStart(5, '0')) }.getOrNull()?.let {
            store.remindAt = it.hour * 60 + it.minute
            Reminders.sync(context)
        }
    }, label = { T("Reminder time (hh:mm)", 14, color = C.Soft) }, singleLine = true)
    Choice("Export CSV", false, {
        // The whole CSV goes out as the shared text, through a chooser.
        val send = Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_TEXT, store.csv())
        context.startActivity(Intent.createChooser(send, "Export"))
    })
}

/** Budget: the monthly income and each category's spending this month against its budget. */
@Composable
internal fun BudgetScreen(store: Store) {
    var cats by remember { mutableStateOf(store.categories()) }
    var editing by remember { mutableStateOf<Category?>(null) }
    var income by remember { mutableStateOf(if (store.income == 0L) "" else dollars(store.income)) }
    val byCat = summary(store.txns(), YearMonth.now()).byCat
    // Stores the income only when the text parses, so clearing the field leaves the stored value
    // unchanged.
    OutlinedTextField(income, { income = it; centsOf(it)?.let { c -> store.income = c } },
        label = { T("Monthly income ($)", 14, color = C.Soft) }, singleLine = true)
    cats.forEach { c ->
        val spent = byCat[c.id] ?: 0L
        // Over only when strictly above: with a budget of 5000, spent 6200 reads over by the 1200
        // difference, while spent 5000 reads as nothing left.
        val over = spent > c.budget
        Item(c.emoji + " " + c.name, if (over) "over by " + money(spent - c.budget) else money(c.budget - spent) + " left",
            money(spent) + " of " + money(c.budget), if (over) BudgetColors.SlipSoft else BudgetColors.GoodSoft,
            if (over) bad else C.Ink) { editing = c }
    }
    // A blank draft with budget 0; it counts as new because no saved category has this id.
    Choice("+ Category", false, { editing = Category(System.currentTimeMillis(), "📦", "", 0) })
    editing?.let { c ->
        val isNew = cats.none { it.id == c.id }
        // Categories save as a whole list: add, edit and delete each pass the full new list, then
        // the list is re-read and the form closes.
        val done = { l: List<Category> -> store.saveCategories(l); cats = store.categories(); editing = null }
        EditForm(if (isNew) "New category" else "Edit category", c.emoji, c.name, c.budget, "Budget ($)", null, "",
            if (isNew) null else ({ done(cats.filter { it.id != c.id }) }), { editing = null }) { e, n, budget, _ ->
            val cat = Category(c.id, e, n, budget)
            // An edit replaces the category in place, keeping the order; a new one goes last.
            done(if (isNew) cats + cat else cats.map { if (it.id == c.id) cat else it })
        }
    }
}

/** Net worth: the total, the accounts with their balances and the monthly history. */
@Composable
internal fun WorthScreen(store: Store) {
    var accounts by remember { mutableStateOf(store.accounts()) }
    var editing by remember { mutableStateOf<Account?>(null) }
    // Asked of the store on each recomposition, not taken from the accounts snapshot.
    T("Net worth " + money(store.netWorth()), 24, FontWeight.Bold, C.Maroon)
    accounts.forEach { a ->
        Item(a.emoji + " " + a.name, listOf(a.kind.name, a.note).filter { it.isNotEmpty() }.joinToString(" · "),
            money(a.cents, true)) { editing = a }
    }
    Choice("+ Account", false, { editing = Account(System.currentTimeMillis(), "🏦", "", AccKind.OWN, 0) })
    // The saved monthly totals, in the order the store returns them.
    store.history().forEach { (m, v) -> Item(m.toString(), "", money(v)) }
    editing?.let { a ->
        val isNew = accounts.none { it.id == a.id }
        // Keyed by the account id, so opening another account starts from that account's own kind.
        val kind = remember(a.id) { mutableStateOf(a.kind) }
        // Accounts save and delete one at a time through the store, then the list is re-read.
        val done = { accounts = store.accounts(); editing = null }
        EditForm(if (isNew) "New account" else "Edit account", a.emoji, a.name, a.cents, "Balance ($)", "Note", a.note,
            if (isNew) null else ({ store.deleteAccount(a.id); done() }), { editing = null },
            more = { Row { AccKind.entries.forEach { k -> Choice(k.name, kind.value == k, { kind.value = k }) } } },
        ) { e, n, cents, note -> store.saveAccount(Account(a.id, e, n, kind.value, cents, note)); done() }
    }
}

/** Goals: each goal's saved against its target, money put towards it, and the goal form. */
@Composable
internal fun GoalsScreen(store: Store, voice: Voice) {
    var goals by remember { mutableStateOf(store.goals()) }
    var editing by remember { mutableStateOf<Goal?>(null) }
    // Goals save as a whole list, then the list is re-read and any open form closes.
    val done = { l: List<Goal> -> store.saveGoals(l); goals = store.goals(); editing = null }
    goals.forEach { g ->
        Item(g.emoji + " " + g.name, if (g.by.isEmpty()) "" else "by " + g.by, money(g.saved) + " of " + money(g.target)) { editing = g }
        // The amount typed for each goal, kept across recompositions by the goal's id.
        val put = remember(g.id) { mutableStateOf("") }
        FlowRow(verticalArrangement = Arrangement.Center) {
            Field(put, "Put towards ${g.name} ($)")
            Choice("Add", false, {
                // Only a positive amount that parses is added; anything else does nothing and
                // keeps the text.
                centsOf(put.value)?.takeIf { it > 0 }?.let { c ->
                    val saved = g.saved + c
                    done(goals.map { if (it.id == g.id) it.copy(saved = saved) else it })
                    put.value = ""
                    // Compares the new total: saved 4000 plus 1000 against a 5000 target says
                    // GOAL_DONE, while plus 500 says GOAL.
                    if (store.voiceOn) voice.say(if (saved >= g.target) Lines.GOAL_DONE else Lines.GOAL)
                }
            })
        }
    }
    Choice("+ Goal", false, { editing = Goal(System.currentTimeMillis(), "🎯", "", 0, 0) })
    editing?.let { g ->
        val isNew = goals.none { it.id == g.id }
        EditForm(if (isNew) "New goal" else "Edit goal", g.emoji, g.name, g.target, "Target ($)", "By", g.by,
            if (isNew) null else ({ done(goals.filter { it.id != g.id }) }), { editing = null }) { e, n, target, by ->
            val goal = Goal(g.id, e, n, target, g.saved, by)
            done(if (isNew) goals + goal else goals.map { if (it.id == g.id) goal else it })
        }
    }
}
