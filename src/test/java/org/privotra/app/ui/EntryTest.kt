/*
 * Drives MainActivity's entry form with Compose test actions, then checks the screen, the spoken
 * lines and a Store read afterwards. The add helper runs one whole entry, so each test varies only
 * the amount and the chips.
 */
package org.privotra.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.privotra.app.audio.Lines
import org.privotra.app.data.AccKind
import org.privotra.app.data.Account
import org.privotra.app.data.Store
import org.privotra.app.data.TxType
import org.privotra.app.data.Txn
import org.privotra.app.heardLines
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EntryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * This is a getter, so each use builds a new Store on the activity, and that Store is read
     * after the UI steps have run.
     */
    private val store get() = Store(rule.activity)

    private fun add(amount: String, vararg chips: String) {
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Amount ($)").performTextInput(amount)
        chips.forEach { rule.onNodeWithText(it).performClick() }
        rule.onNodeWithText("Note (optional)").performTextInput("milk")
        rule.onNodeWithText("Save").performClick()
    }

    @Test fun aSpendShowsOnHomeMovesItsAccountAndSaysOverOnlyWhenItCrossesTheBudget() {
        val heard = heardLines()
        store.saveAccount(Account(7, "💳", "Visa card", AccKind.OWE, 10_000))
        add("25.50", "🛒 Groceries", "💳 Visa card")
        rule.onNodeWithText("−$25.50").assertExists()
        rule.onNodeWithText("Spent $26").assertExists()
        // The OWE account started at 10_000 cents, and spending 2_550 on it raises the balance to
        // 12_550.
        assertEquals(12_550L, store.accounts().single().cents)
        // With a $400 Groceries budget ($300 spent leaves $100 in ScreensTest), 25.50 + 380 =
        // 405.50 crosses it and is heard as OVER. The next $1 is already over, so it is heard as
        // SAVED.
        add("380", "🛒 Groceries")
        add("1", "🛒 Groceries")
        assertEquals(3, rule.onAllNodesWithText("🛒 Groceries").fetchSemanticsNodes().size)
        assertEquals(listOf(Lines.SAVED, Lines.OVER, Lines.SAVED), heard)
    }

    @Test fun aZeroAmountSavesNothing() {
        add("0")
        assertEquals(emptyList<Txn>(), store.txns())
        // Amount ($) still showing means Save left the form open.
        rule.onNodeWithText("Amount ($)").assertExists()
    }

    @Test fun deleteReversesTheBalanceAndKeepLeavesTheEntry() {
        store.saveAccount(Account(1, "🏦", "Bank", AccKind.OWN, 10_000))
        store.addTxn(Txn(1, LocalDate.now(), 2_500, TxType.SPENT, 2, 1, "milk"))
        // Switches away from Home and back before looking for the entry that was written straight
        // to the store.
        rule.onNodeWithText("Budget").performClick()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("🛒 Groceries").performClick()
        rule.onNodeWithText("Keep").performClick()
        // Store.addTxn already took 2_500 off the OWN account's 10_000, and Keep leaves the
        // balance at 7_500.
        assertEquals(7_500L, store.accounts().single().cents)
        rule.onNodeWithText("🛒 Groceries").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("🛒 Groceries").assertDoesNotExist()
        assertEquals(emptyList<Txn>(), store.txns())
        // Delete puts the 2_500 back, which returns the balance to 10_000.
        assertEquals(10_000L, store.accounts().single().cents)
    }
}
