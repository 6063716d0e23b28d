/*
 * Collects a new entry on the + tab and saves it. AddScreen keeps kind, amount, category name,
 * account id and note in remembered state holders and hands the holders themselves, not their
 * values, to SaveEntryAction together with the store, voice and onDone. saveEntry takes the same
 * holders in the same order, reads them only at save time, writes one Txn and then calls onDone.
 */
package org.privotra.app.ui

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.privotra.app.audio.Lines
import org.privotra.app.audio.Voice
import org.privotra.app.data.Account
import org.privotra.app.data.Store
import org.privotra.app.data.TxType
import org.privotra.app.data.Txn
import org.privotra.app.data.summary
import java.time.LocalDate
import java.time.YearMonth

/** The + tab: kind, amount, category (spent only), account and note of a new entry. */
@Composable
internal fun AddScreen(store: Store, voice: Voice, onDone: () -> Unit) {
    val kindState = remember { mutableStateOf(TxType.SPENT) }
    var amountText by remember { mutableStateOf("") }
    // Follows the typed text in cents; text that doesn't parse counts as 0, which saveEntry treats
    // as nothing to save.
    val amountState = remember { mutableLongStateOf(0L) }
    val nameState = remember { mutableStateOf("") }
    val accState = remember { mutableLongStateOf(0L) }
    val noteState = remember { mutableStateOf("") }
    // Read once when the screen enters composition, so the account chips and saveEntry's account
    // lookup both use that list.
    val accounts = remember { store.accounts() }
    FlowRow {
        Choice("Spent", kindState.value == TxType.SPENT, { kindState.value = TxType.SPENT })
        Choice("Earned", kindState.value == TxType.EARNED, { kindState.value = TxType.EARNED })
    }
    OutlinedTextField(amountText, { amountText = it; amountState.longValue = centsOf(it) ?: 0L },
        label = { T("Amount ($)", 14, color = C.Soft) }, singleLine = true)
    // Category chips show only for spent; a name picked before switching to Earned stays in
    // nameState, but saveEntry ignores it for earned entries.
    if (kindState.value == TxType.SPENT) FlowRow {
        store.categories().forEach { Choice(it.emoji + " " + it.name, nameState.value == it.name, { nameState.value = it.name }) }
    }
    FlowRow { AddScreenAccountChoices(accounts, accState) }
    OutlinedTextField(noteState.value, { noteState.value = it }, label = noteLabel)
    TextButton(SaveEntryAction(System.currentTimeMillis(), store, accounts, voice, onDone, accState, nameState,
        noteState, amountState, kindState), content = saveLabel)
}

/**
 * Adds the + screen's entry, dated today; an amount of zero saves nothing. nameState holds the
 * picked category's name. Says OVER when a spend takes its category over this month's budget.
 */
internal fun saveEntry(
    tId: Long, store: Store, accounts: List<Account>, voice: Voice, onDone: () -> Unit,
    accState: MutableLongState, nameState: MutableState<String>, noteState: MutableState<String>,
    amountState: MutableLongState, kindState: MutableState<TxType>,
) {
    val amount = amountState.longValue
    // Returns before onDone, so a zero or unparsed amount keeps the form open.
    if (amount == 0L) return
    val kind = kindState.value
    val cat = store.categories().firstOrNull { kind == TxType.SPENT && it.name == nameState.value }
    // Taken before addTxn, so it is this month's spending in the category without the new entry.
    val before = summary(store.txns(), YearMonth.now()).byCat[cat?.id] ?: 0L
    store.addTxn(Txn(tId, LocalDate.now(), amount, kind, cat?.id ?: 0L,
        accounts.firstOrNull { it.id == accState.longValue }?.id ?: 0L, noteState.value))
    if (store.voiceOn) {
        // OVER comes only with the entry that crosses the budget: budget 10000, before 9000 and
        // amount 1500 give 10500, so OVER; a later spend with before already at 10500 gets SAVED.
        voice.say(if (cat != null && before <= cat.budget && before + amount > cat.budget) Lines.OVER else Lines.SAVED)
    }
    onDone()
}
