/*
 * Launches MainActivity under Robolectric with native graphics, so drawing produces real pixels,
 * and checks every Tab label before any tap. It then taps each tab in turn and looks for one text
 * found on that tab's screen.
 */
package org.privotra.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start, as the README's start command runs it: prints the screen and saves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun opensOnTheFiveTabsAndEachShowsItsScreen() {
        Tab.entries.forEach { rule.onNodeWithText(it.label).assertExists() }
        println(rule.onRoot().printToString())
        val view = rule.activity.window.decorView
        // The bitmap is sized from the laid-out decor view, and createBitmap throws on a zero
        // width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream fails. PNG is lossless, so the quality of 100 is ignored.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        mapOf(Tab.BUDGET to "Monthly income ($)", Tab.ADD to "Amount ($)", Tab.WORTH to "+ Account",
            Tab.GOALS to "+ Goal", Tab.HOME to "This month").forEach { (tab, shown) ->
            rule.onNodeWithText(tab.label).performClick()
            rule.onNodeWithText(shown).assertExists()
        }
    }
}
