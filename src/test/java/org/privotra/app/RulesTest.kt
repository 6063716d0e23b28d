/*
 * Checks the store and reminder rules directly under Robolectric, writing raw preference values
 * where a test needs malformed rows.
 */
package org.privotra.app

import android.app.AlarmManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.privotra.app.audio.Lines
import org.privotra.app.data.AccKind
import org.privotra.app.data.Account
import org.privotra.app.data.Category
import org.privotra.app.data.DefaultCategories
import org.privotra.app.data.MonthSummary
import org.privotra.app.data.Store
import org.privotra.app.data.TxType.EARNED
import org.privotra.app.data.TxType.SPENT
import org.privotra.app.data.Txn
import org.privotra.app.data.summary
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId

/** The rules that the jobs rest on: balances, order, sums, the alarm's time, the CSV, the line files. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = Store(context)
    /**
     * The preferences file the store reads, opened here to plant raw rows.
     */
    private val prefs = context.getSharedPreferences("money", Context.MODE_PRIVATE)
    private val today = LocalDate.now()

    @Test fun entriesMoveOwnAndOweBalancesOppositeWaysAndDeletingReversesThem() {
        store.saveAccount(Account(1, "🏦", "Bank", AccKind.OWN, 10_000))
        store.saveAccount(Account(2, "💳", "Card", AccKind.OWE, 10_000))
        // Spent lowers an OWN balance and raises an OWE one, and earned does the reverse: Bank
        // 10000 − 2500 + 1000 = 8500, Card 10000 + 2500 − 1000 = 11500, so net worth is 8500 −
        // 11500 = −3000. Txn 5 has account 0 and moves neither balance.
        val txns = listOf(Txn(1, today, 2_500, SPENT, 0, 1, ""), Txn(2, today, 1_000, EARNED, 0, 1, ""),
            Txn(3, today, 2_500, SPENT, 0, 2, ""), Txn(4, today, 1_000, EARNED, 0, 2, ""), Txn(5, today, 9, SPENT, 0, 0, ""))
        txns.forEach(store::addTxn)
        assertEquals(listOf(8_500L, 11_500L), store.accounts().map { it.cents })
        assertEquals(-3_000L, store.netWorth())
        txns.forEach(store::deleteTxn)
        assertEquals(listOf(10_000L, 10_000L), store.accounts().map { it.cents })
    }

    @Test fun txnsRunNewestFirstHigherIdFirstAndSkipBadRows() {
        // Rows 4, 5 and 6 have a bad date, an unknown type and no amount, so only 1 to 3 load; 3
        // and 2 share the newest date, and 3 comes first by id.
        prefs.edit().putString("txns", """[{"id":1,"d":"2026-01-02","c":5,"t":"SPENT"},
            {"id":2,"d":"2026-01-03","c":5,"t":"EARNED"},{"id":3,"d":"2026-01-03","c":5,"t":"SPENT"},
            {"id":4,"d":"soon","c":5,"t":"SPENT"},{"id":5,"d":"2026-01-03","c":5,"t":"LENT"},
            {"id":6,"d":"2026-01-03","t":"SPENT"}]""").apply()
        assertEquals(listOf(3L, 2L, 1L), store.txns().map { it.id })
    }

    @Test fun summaryCountsItsMonthOnlyAndSpendingByCategory() {
        val m = YearMonth.of(2026, 3)
        // Inside March, 100 + 50 in category 2 and 70 in category 3 give 220 spent and 1000
        // earned; entries 5 and 6 fall in the next and previous month.
        val txns = listOf(Txn(1, m.atDay(1), 100, SPENT, 2, 0, ""), Txn(2, m.atEndOfMonth(), 50, SPENT, 2, 0, ""),
            Txn(3, m.atDay(5), 70, SPENT, 3, 0, ""), Txn(4, m.atDay(9), 1_000, EARNED, 0, 0, ""),
            Txn(5, m.plusMonths(1).atDay(1), 999, SPENT, 2, 0, ""), Txn(6, m.minusMonths(1).atEndOfMonth(), 9, EARNED, 0, 0, ""))
        assertEquals(MonthSummary(1_000, 220, mapOf(2L to 150L, 3L to 70L)), summary(txns, m))
    }

    @Test fun historySkipsBadKeysAndRunsOldestFirst() {
        // nw_soon names no month and nw_2026-01 holds a string, so only the two good keys remain,
        // oldest first.
        prefs.edit().putLong("nw_2026-05", 5).putLong("nw_2025-12", 1).putLong("nw_soon", 2).putString("nw_2026-01", "x").apply()
        assertEquals(listOf(YearMonth.of(2025, 12) to 1L, YearMonth.of(2026, 5) to 5L), store.history())
    }

    @Test fun categoriesAreTheDefaultsUntilSavedAndASavedEmptyListStaysEmpty() {
        assertEquals(DefaultCategories, store.categories())
        // A saved empty list is kept, not replaced by the defaults.
        store.saveCategories(emptyList())
        assertEquals(emptyList<Category>(), store.categories())
    }

    @Test fun syncArmsATimeAlreadyPassedTodayForTomorrow() {
        val now = LocalDateTime.now()
        // The current minute has already begun, so its time today has passed and the alarm goes to
        // tomorrow.
        store.remindAt = now.hour * 60 + now.minute
        Reminders.sync(context)
        val at = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().triggerAtTime
        assertEquals(today.plusDays(1).atTime(now.hour, now.minute), LocalDateTime.ofInstant(Instant.ofEpochMilli(at), ZoneId.systemDefault()))
    }

    @Test fun csvQuotesEveryFieldRunsOldestFirstAndNamesIncome() {
        store.saveAccount(Account(1, "🏦", "Bank", AccKind.OWN, 0))
        // The note holds quotes and a comma, checking that inner quotes double inside quoted
        // fields; category 2 reads as Groceries from the defaults, and account 0 gives an empty
        // field.
        store.addTxn(Txn(1, LocalDate.of(2026, 1, 2), 1_250, SPENT, 2, 1, "a \"b\", c"))
        store.addTxn(Txn(2, LocalDate.of(2026, 1, 1), 100_000, EARNED, 0, 0, ""))
        // Amounts print with two decimals, so 1250 shows as 12.50; an income's category column
        // reads Income.
        assertEquals("Date,Type,Amount,Category,Account,Note\n" +
            "\"2026-01-01\",\"earned\",\"1000.00\",\"Income\",\"\",\"\"\n" +
            "\"2026-01-02\",\"spent\",\"12.50\",\"Groceries\",\"Bank\",\"a \"\"b\"\", c\"", store.csv())
    }

    @Test fun everyLineHasItsShippedFile() {
        val shipped = context.assets.list("voice")!!.toSet()
        // Each line's file name must be among the shipped voice assets.
        allLines.forEach { assertTrue(it, Lines.fileFor(it) in shipped) }
    }
}
