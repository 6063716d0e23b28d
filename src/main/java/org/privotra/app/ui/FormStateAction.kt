package org.privotra.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Wraps the form state as a zero-argument callback, and each call forwards it to applyFormState.
 */
class FormStateAction(
    val enabled: Boolean,
    val textState: MutableState<*>,
    val amountState: MutableState<*>,
    val nameState: MutableState<*>,
    val countState: MutableIntState
) : () -> Any? {

    override fun invoke(): Any? {
        return applyFormState(enabled, textState, amountState, nameState, countState)
    }
}
