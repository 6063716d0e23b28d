package org.privotra.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import java.math.BigDecimal

/** Dollars as typed, "12.5" -> 1250 cents; null when the text is no amount. */
internal fun centsOf(text: String): Long? = text.trim().toBigDecimalOrNull()?.movePointRight(2)?.toLong()

/** Cents as dollars to type into a field, 1250 -> "12.5". */
internal fun dollars(cents: Long): String = BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString()

/**
 * Applies a complete form: the typed amount text goes to amountState in cents, the name is
 * trimmed, and countState counts one more save for the form's owner. An incomplete form changes
 * nothing.
 */
internal fun applyFormState(
    enabled: Boolean, textState: MutableState<String>, amountState: MutableState<Long>,
    nameState: MutableState<String>, countState: MutableIntState,
) {
    if (!enabled) return
    amountState.value = centsOf(textState.value) ?: return
    nameState.value = nameState.value.trim()
    countState.intValue++
}

/** One text field of a form, bound to [state]. */
@Composable
internal fun Field(state: MutableState<String>, label: String) {
    OutlinedTextField(state.value, { state.value = it }, label = { T(label, 14, color = C.Soft) }, singleLine = true)
}

/**
 * The add or edit form of a category, account or goal: emoji, name, an amount in dollars, what
 * [more] adds and, with [extraLabel], one more text. Save is enabled once it has a name and an
 * amount; Delete shows when [onDelete] is given.
 */
@Composable
internal fun EditForm(
    title: String, emoji: String, name: String, amount: Long, amountLabel: String,
    extraLabel: String?, extra: String, onDelete: (() -> Unit)?, onCancel: () -> Unit,
    more: @Composable () -> Unit = {}, onSave: (emoji: String, name: String, cents: Long, extra: String) -> Unit,
) {
    val emojiState = remember { mutableStateOf(emoji) }
    val nameState = remember { mutableStateOf(name) }
    val textState = remember { mutableStateOf(if (amount == 0L) "" else dollars(amount)) }
    val extraState = remember { mutableStateOf(extra) }
    val amountState = remember { mutableStateOf(amount) }
    val saves = remember { mutableIntStateOf(0) }
    LaunchedEffect(saves.intValue) {
        if (saves.intValue > 0) onSave(emojiState.value, nameState.value, amountState.value, extraState.value)
    }
    val complete = nameState.value.isNotBlank() && centsOf(textState.value) != null
    AlertDialog(
        onDismissRequest = onCancel,
        title = { T(title, 18, FontWeight.Bold) },
        text = {
            Column {
                Field(emojiState, "Emoji")
                Field(nameState, "Name")
                Field(textState, amountLabel)
                more()
                if (extraLabel != null) Field(extraState, extraLabel)
            }
        },
        confirmButton = {
            TextButton(FormStateAction(complete, textState, amountState, nameState, saves),
                enabled = complete, content = saveLabel)
        },
        dismissButton = {
            Row {
                if (onDelete != null) TextButton(onDelete, content = deleteLabel)
                TextButton(onCancel, content = cancelLabel)
            }
        },
    )
}
