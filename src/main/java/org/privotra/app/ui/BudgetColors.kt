/*
 * Two fully opaque pale tints, written as 0xAARRGGBB values.
 */
package org.privotra.app.ui

import androidx.compose.ui.graphics.Color

object BudgetColors {
    val SlipSoft = Color(0xFFF3DAD3)
    val GoodSoft = Color(0xFFE2EEDF)
}
