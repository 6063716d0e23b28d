/*
 * Label content for save, delete and cancel buttons: save is bold in Maroon, delete is drawn in
 * bad, and cancel uses the muted Soft color.
 */
package org.privotra.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val saveLabel: @Composable RowScope.() -> Unit = {
    T("Save", 15, FontWeight.Bold, C.Maroon)
}

internal val deleteLabel: @Composable RowScope.() -> Unit = {
    T("Delete", 15, color = bad)
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    T("Cancel", 15, color = C.Soft)
}
