/*
 * Composable lambdas stored as values: the root content that wraps App in AppTheme, plus the
 * labels and title used by a delete confirmation and a note field.
 */
package org.privotra.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val appContent: @Composable () -> Unit = {
    AppTheme { App() }
}

/**
 * The RowScope receiver matches the content slot of Compose buttons, so these labels can be passed
 * there directly.
 */
internal val confirmDeleteLabel: @Composable RowScope.() -> Unit = {
    T("Delete", 15, color = bad)
}

internal val keepLabel: @Composable RowScope.() -> Unit = {
    T("Keep", 15, color = C.Maroon)
}

internal val deleteEntryTitle: @Composable () -> Unit = {
    T("Delete this entry?", 18, FontWeight.Bold)
}

internal val noteLabel: @Composable () -> Unit = {
    T("Note (optional)", 14, color = C.Soft)
}
