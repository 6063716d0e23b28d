/*
 * Walks the Budget, Net worth and Goals screens of MainActivity and checks the shown text against
 * the Store. Fields are filled by text replacement, so a field that already holds a value ends up
 * with only what the test types.
 */
package org.privotra.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.privotra.app.audio.Lines
import org.privotra.app.data.AccKind
import org.privotra.app.data.Goal
import org.privotra.app.data.Store
import org.privotra.app.data.TxType
import org.privotra.app.data.Txn
import org.privotra.app.heardLines
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val store get() = Store(rule.activity)
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextReplacement(text)

    @Test fun aCategoryShowsWithinOrOverItsEditedBudget() {
        // 30_000 cents spent in category 2, which is the Groceries row edited below.
        store.addTxn(Txn(1, LocalDate.now(), 30_000, TxType.SPENT, 2, 0, ""))
        tap("Budget")
        rule.onNodeWithText("$100 left").assertExists()
        tap("🛒 Groceries")
        type("Budget ($)", "250")
        tap("Save")
        // $300 spent against the new $250 budget is over by $50. Before the edit, $100 left
        // implied a $400 budget.
        rule.onNodeWithText("over by $50").assertExists()
        // The budget is stored in cents at index 1 of categories().
        assertEquals(25_000L, store.categories()[1].budget)
    }

    @Test fun anAddedAccountChangesTheNetWorth() {
        tap("Net worth")
        tap("+ Account")
        type("Name", "Loan")
        type("Balance ($)", "1200")
        tap("OWE")
        tap("Save")
        // An OWE balance counts against net worth and is shown with a minus sign and a thousands
        // separator.
        rule.onNodeWithText("Net worth −$1,200").assertExists()
        // YearMonth.toString gives the current month as yyyy-MM.
        rule.onNodeWithText(YearMonth.now().toString()).assertExists()
        assertEquals(AccKind.OWE, store.accounts().single().kind)
    }

    @Test fun moneyPutTowardsAGoalMovesItsSavedAndSaysGoalThenGoalDone() {
        val heard = heardLines()
        tap("Goals")
        tap("+ Goal")
        type("Name", "Bike")
        type("Target ($)", "100")
        tap("Save")
        // The field label carries the goal's name.
        type("Put towards Bike ($)", "40")
        tap("Add")
        rule.onNodeWithText("$40 of $100").assertExists()
        // Replaces the 40 rather than appending to it, so this adds 60 and brings saved to 10_000
        // cents, the full target.
        type("Put towards Bike ($)", "60")
        tap("Add")
        assertEquals(10_000L, store.goals().single().saved)
        assertEquals(listOf(Lines.GOAL, Lines.GOAL_DONE), heard)
    }

    @Test fun aFormWithAnEmptyNameSavesNothing() {
        tap("Goals")
        tap("+ Goal")
        type("Target ($)", "100")
        tap("Save")
        // New goal still showing means the form stayed open.
        rule.onNodeWithText("New goal").assertExists()
        assertEquals(emptyList<Goal>(), store.goals())
    }
}
