/*
 * Bundles everything saveEntry needs into an object callable with no arguments, so a save can be
 * handed around as a plain click handler.
 */
package org.privotra.app.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import org.privotra.app.audio.Voice
import org.privotra.app.data.Account
import org.privotra.app.data.Store
import org.privotra.app.data.TxType

class SaveEntryAction(
    val tId: Long,
    val store: Store,
    val accounts: List<Account>,
    val voice: Voice,
    val onDone: () -> Unit,
    val accState: MutableLongState,
    val nameState: MutableState<String>,
    val noteState: MutableState<String>,
    val amountState: MutableLongState,
    val kindState: MutableState<TxType>
) : () -> Unit {

    /**
     * State objects are passed rather than their values, so saveEntry sees whatever the form holds
     * at call time.
     */
    override fun invoke() {
        saveEntry(tId, store, accounts, voice, onDone, accState, nameState, noteState, amountState, kindState)
    }
}
