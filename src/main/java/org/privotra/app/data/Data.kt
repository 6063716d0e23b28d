/*
 * Holds the starter categories, with budgets in cents, and cent-to-dollar text formatting. It also
 * builds a month summary from a transaction list.
 */
package org.privotra.app.data

import java.time.YearMonth

/** The starter set of categories. */
val DefaultCategories = listOf(
    Category(1, "🏠", "Rent", 120_000),
    Category(2, "🛒", "Groceries", 40_000),
    Category(3, "🍜", "Eating out", 20_000),
    Category(4, "🚗", "Transport", 15_000),
    Category(5, "🎬", "Fun", 12_000),
    Category(6, "📺", "Subscriptions", 5_000),
    Category(7, "💊", "Health", 5_000),
    Category(8, "🎁", "Gifts", 5_000),
    Category(9, "📦", "Other", 5_000),
)

/** 1234500 cents -> "$12,345"  (show cents:true → "$12,345.00") */
fun money(cents: Long, showCents: Boolean = false): String {
    val neg = cents < 0
    val a = kotlin.math.abs(cents)
    // Without cents the value is rounded to whole dollars, so 1234550 cents gives 12345.5 and
    // prints "12,346".
    val s = if (showCents) String.format(java.util.Locale.US, "%,.2f", a / 100.0)
    else String.format(java.util.Locale.US, "%,d", Math.round(a / 100.0))
    // The sign goes before "$", so -150 cents prints "−$2" because 1.5 rounds up.
    return (if (neg) "−" else "") + "$" + s
}

fun summary(txns: List<Txn>, m: YearMonth): MonthSummary {
    // Keeps only transactions in month m, whatever their day; types other than SPENT and EARNED
    // drop out below.
    val month = txns.filter { YearMonth.from(it.date) == m }
    val spent = month.filter { it.type == TxType.SPENT }
    val earned = month.filter { it.type == TxType.EARNED }
    return MonthSummary(
        earned.sumOf { it.cents },
        spent.sumOf { it.cents },
        spent.groupBy { it.category }.mapValues { (_, v) -> v.sumOf { it.cents } },
    )
}
