/*
 * Wraps its constructor values as a no-argument function whose every call passes them unchanged to
 * applyFormState; the states are held by reference and read when invoked.
 */
package org.privotra.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class FormStateAction(
    val enabled: Boolean,
    val textState: MutableState<String>,
    val amountState: MutableState<Long>,
    val nameState: MutableState<String>,
    val countState: MutableIntState
) : () -> Unit {

    override fun invoke() {
        applyFormState(enabled, textState, amountState, nameState, countState)
    }
}
