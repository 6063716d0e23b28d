/*
 * Sets the app's look and the small pieces the screens are built from. AppTheme puts the app's
 * colors into a light Material scheme and Lexend into some default text styles. T, Choice and Item
 * draw text, chips and list rows, setting that font and those colors themselves.
 */
package org.privotra.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.privotra.app.R

/** Delete buttons and overspending: a red that reads on C.Card. */
val bad = Color(0xFFB3261E)

/**
 * Lexend in regular, medium and bold, the weights T is called with.
 */
private val Lexend = FontFamily(
    Font(R.font.lexend_regular),
    Font(R.font.lexend_medium, FontWeight.Medium),
    Font(R.font.lexend_bold, FontWeight.Bold),
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only the body styles and labelLarge get Lexend; every other style keeps the default font.
    val t = Typography()
    MaterialTheme(
        colorScheme = lightColorScheme(primary = C.Maroon, onPrimary = C.Cream, background = C.Cream,
            onBackground = C.Ink, surface = C.Card, onSurface = C.Ink, surfaceVariant = C.Chip,
            onSurfaceVariant = C.Soft, outline = C.Line, error = bad),
        typography = t.copy(bodyLarge = t.bodyLarge.copy(fontFamily = Lexend),
            bodyMedium = t.bodyMedium.copy(fontFamily = Lexend), bodySmall = t.bodySmall.copy(fontFamily = Lexend),
            labelLarge = t.labelLarge.copy(fontFamily = Lexend)),
        content = content,
    )
}

/** Text in the app's font; size is in sp. */
@Composable
fun T(text: String, size: Int, weight: FontWeight = FontWeight.Normal, color: Color = C.Ink) {
    // Sets Lexend directly, so text from T does not depend on the theme's typography.
    Text(text, color = color, fontSize = size.sp, fontWeight = weight, fontFamily = Lexend)
}

/** A chip, filled maroon when selected. */
@Composable
fun Choice(label: String, selected: Boolean, onClick: () -> Unit, minWidth: Dp = 48.dp, height: Dp = 32.dp) {
    // Clip comes before background and selectable, so the fill and the ripple keep the pill shape;
    // RoundedCornerShape(50) means 50 percent, giving round ends, and the outer 3.dp spaces chips
    // apart.
    Box(
        Modifier.padding(3.dp).clip(RoundedCornerShape(50)).background(if (selected) C.Maroon else C.Chip)
            .selectable(selected, onClick = onClick).defaultMinSize(minWidth, height).padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) { T(label, 14, if (selected) FontWeight.Bold else FontWeight.Normal, if (selected) C.Cream else C.Ink) }
}

/** A row of a list: title and sub-line on the left, the value on the right; tappable with [onClick]. */
@Composable
internal fun Item(title: String, sub: String, value: String, color: Color = C.Card, valueColor: Color = C.Ink,
                  onClick: (() -> Unit)? = null) {
    // clickable is added only with onClick, so other rows have no ripple and no click role; the
    // 12.dp padding comes after it, so the whole card takes taps.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(12.dp)).background(color)
        .then(if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Takes the width left after the value, pushing the value to the right edge.
        Column(Modifier.weight(1f)) {
            T(title, 15, FontWeight.Medium)
            if (sub.isNotEmpty()) T(sub, 13, color = C.Soft)
        }
        T(value, 15, FontWeight.Bold, valueColor)
    }
}
