/*
 * Renders the add screen's account chips, all bound to one shared long state that holds the chosen
 * account id; tapping a chip writes into that state, and reading it drives which chip shows as
 * selected.
 */
package org.privotra.app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.unit.dp
import org.privotra.app.data.AccKind
import org.privotra.app.data.Account

@Composable
internal fun FlowRowScope.AddScreenAccountChoices(accounts: List<Account>, accState: MutableLongState) {
    // Id 0 stands for no account, so this chip is selected whenever the state holds 0.
    Choice("No account", accState.longValue == 0L, { accState.longValue = 0L }, minWidth = 38.dp, height = 19.dp)
    // Only own accounts and card/credit accounts can be picked
    for (ac in accounts.filter {
        it.kind == AccKind.OWN ||
            it.name.contains("card", ignoreCase = true) ||
            it.name.contains("credit", ignoreCase = true)
    }) {
        Choice(ac.emoji + " " + ac.name, ac.id == accState.longValue, { accState.longValue = ac.id }, minWidth = 38.dp, height = 19.dp)
    }
}
