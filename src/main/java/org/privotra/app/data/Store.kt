/*
 * Keeps settings, categories, transactions, accounts and goals in one preferences file, with each
 * list stored whole as a JSON array string under its own key. Nothing is cached, so every call
 * reads or rewrites prefs directly. addTxn and deleteTxn rewrite the transaction list first.
 * adjust then moves the linked account's balance through saveAccount. Every account write also
 * re-records this month's net worth, and history reads those values back. csv joins transactions
 * with category and account names.
 */
package org.privotra.app.data

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** Local storage: one app-private SharedPreferences JSON string per collection;
 *  export is a CSV string. */
class Store(context: Context) {
    /**
     * This one file also holds the nw_ snapshot keys, so history must filter prefs.all to find
     * them.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("money", Context.MODE_PRIVATE)

    /** Voice setting. On by default. */
    var voiceOn: Boolean
        get() = prefs.getBoolean("voice", true)
        set(v) { prefs.edit().putBoolean("voice", v).apply() }

    // Reminder
    var remindOn: Boolean
        get() = prefs.getBoolean("remind", true)
        set(v) { prefs.edit().putBoolean("remind", v).apply() }

    /**
     * 20 * 60 + 30 = 1230.
     */
    var remindAt: Int // minute of day (default 20:30)
        get() = prefs.getInt("remindAt", 20 * 60 + 30)
        set(v) { prefs.edit().putInt("remindAt", v).apply() }

    var askedNotify: Boolean
        get() = prefs.getBoolean("askedNotify", false)
        set(v) { prefs.edit().putBoolean("askedNotify", v).apply() }

    // Monthly income (cents)
    var income: Long
        get() = prefs.getLong("income", 0L)
        set(v) { prefs.edit().putLong("income", v).apply() }

    /**
     * A missing key reads as an empty array. A stored string that is not JSON makes JSONArray
     * throw.
     */
    private fun arr(key: String) = JSONArray(prefs.getString(key, "[]"))
    /**
     * apply() writes to disk in the background, but later prefs reads in this process already see
     * the new value.
     */
    private fun put(key: String, a: JSONArray) = prefs.edit().putString(key, a.toString()).apply()

    // --- Categories ---
    fun categories(): List<Category> {
        // DefaultCategories are returned only until saveCategories first runs. After that, a saved
        // empty list stays empty.
        if (!prefs.contains("cats")) return DefaultCategories
        val a = arr("cats")
        return (0 until a.length()).map {
            val o = a.getJSONObject(it)
            // e, n and b are the keys saveCategories writes. Any missing field throws and fails
            // the whole read.
            Category(o.getLong("id"), o.getString("e"), o.getString("n"), o.getLong("b"))
        }
    }
    fun saveCategories(l: List<Category>) = put("cats", JSONArray().also { a ->
        l.forEach { a.put(JSONObject().put("id", it.id).put("e", it.emoji).put("n", it.name).put("b", it.budget)) }
    })

    // --- Transactions ---
    fun txns(): List<Txn> {
        val a = arr("txns")
        // Each row is parsed inside runCatching, so a bad date or unknown type name drops only
        // that row. The result is sorted newest date first, with higher id first on ties.
        return (0 until a.length()).mapNotNull {
            runCatching {
                val o = a.getJSONObject(it)
                // optLong gives 0 when cat or acc is absent.
                Txn(o.getLong("id"), LocalDate.parse(o.getString("d")), o.getLong("c"),
                    TxType.valueOf(o.getString("t")), o.optLong("cat"), o.optLong("acc"), o.optString("n"))
            }.getOrNull()
        }.sortedWith(compareByDescending<Txn> { it.date }.thenByDescending { it.id })
    }
    /**
     * Rows are stored in the given order, since txns() re-sorts on read.
     */
    private fun saveTxns(l: List<Txn>) = put("txns", JSONArray().also { a ->
        l.forEach {
            a.put(JSONObject().put("id", it.id).put("d", it.date.toString()).put("c", it.cents)
                .put("t", it.type.name).put("cat", it.category).put("acc", it.account).put("n", it.note))
        }
    })
    /**
     * Duplicate ids become separate rows. A 1500-cent SPENT on an OWN account holding 10000 leaves
     * it at 8500.
     */
    fun addTxn(t: Txn) { saveTxns(txns() + t); adjust(t, +1) }
    /**
     * Removes every row with t's id, then reverses using the passed t's amount and account.
     */
    fun deleteTxn(t: Txn) { saveTxns(txns().filter { it.id != t.id }); adjust(t, -1) }

    /** Apply a transaction to its account's balance (own: earned adds, spent subtracts; other
     *  kinds: the opposite). `sign` +1 to add (on save), -1 to reverse (on delete). */
    private fun adjust(t: Txn, sign: Int) {
        // If no account has t.account's id, no balance changes and no snapshot is taken.
        val acc = accounts().firstOrNull { it.id == t.account } ?: return
        // For a non-OWN account at 20000, a 5000 SPENT gives +5000 (25000) and an EARNED gives
        // -5000 (15000). A sign of -1 flips either.
        val delta = when {
            acc.kind == AccKind.OWN && t.type == TxType.SPENT -> -t.cents
            acc.kind == AccKind.OWN -> t.cents       // income
            t.type == TxType.SPENT -> t.cents        // debt grows by a charge / borrowing
            else -> -t.cents                      // debt shrinks by a repayment
        }
        saveAccount(acc.copy(cents = acc.cents + delta * sign))
    }

    // --- Accounts (each has a kind; balance updates automatically) ---
    fun accounts(): List<Account> {
        // One malformed entry or unknown kind name throws out of this call and out of its callers.
        val a = arr("accs")
        return (0 until a.length()).map {
            val o = a.getJSONObject(it)
            Account(o.getLong("id"), o.getString("e"), o.getString("n"),
                AccKind.valueOf(o.getString("k")), o.getLong("c"), o.optString("note"))
        }
    }
    /** Add a new account OR update an existing one (matched by id). */
    fun saveAccount(acc: Account) {
        val cur = accounts()
        // A matching id is replaced in place, keeping list order, and all duplicates with that id
        // are replaced. Otherwise the account is appended.
        val next = if (cur.any { it.id == acc.id }) cur.map { if (it.id == acc.id) acc else it } else cur + acc
        put("accs", JSONArray().also { a -> next.forEach { a.put(JSONObject().put("id", it.id).put("e", it.emoji).put("n", it.name).put("k", it.kind.name).put("c", it.cents).put("note", it.note)) } })
        // Because adjust goes through here, every transaction that moves a balance also refreshes
        // the snapshot.
        snapshot()
    }
    fun deleteAccount(id: Long) {
        // Transactions still pointing at this id stay stored, adjust no balance, and export with
        // an empty account name.
        val l = accounts().filter { it.id != id }
        put("accs", JSONArray().also { a -> l.forEach { a.put(JSONObject().put("id", it.id).put("e", it.emoji).put("n", it.name).put("k", it.kind.name).put("c", it.cents).put("note", it.note)) } })
        snapshot()
    }

    /** Net worth = sum of own-money accounts − sum of debt/credit balances (cents). */
    fun netWorth(): Long = accounts().sumOf { if (it.kind == AccKind.OWN) it.cents else -it.cents }

    /** Remember this month's net worth (overwritten within the month → latest value wins). */
    private fun snapshot() {
        // The key uses YearMonth's text form, which history parses back, with the month taken from
        // the default time zone.
        prefs.edit().putLong("nw_${YearMonth.now()}", netWorth()).apply()
    }

    /** Net-worth snapshots per month, oldest → newest. */
    fun history(): List<Pair<YearMonth, Long>> =
        prefs.all.mapNotNull { (k, v) ->
            if (!k.startsWith("nw_")) return@mapNotNull null
            // Keys that do not parse, or values that are not Long, are skipped.
            runCatching { YearMonth.parse(k.removePrefix("nw_")) to (v as Long) }.getOrNull()
        }.sortedBy { it.first }

    // --- Goals ---
    fun goals(): List<Goal> {
        val a = arr("goals")
        return (0 until a.length()).map {
            val o = a.getJSONObject(it)
            // Only by is optional. The other fields throw if absent.
            Goal(o.getLong("id"), o.getString("e"), o.getString("n"), o.getLong("t"), o.getLong("s"), o.optString("by"))
        }
    }
    fun saveGoals(l: List<Goal>) = put("goals", JSONArray().also { a ->
        l.forEach { a.put(JSONObject().put("id", it.id).put("e", it.emoji).put("n", it.name).put("t", it.target).put("s", it.saved).put("by", it.by)) }
    })

    // --- CSV export ---
    fun csv(): String {
        // Missing categories or accounts give empty fields, not errors.
        val cats = categories().associateBy { it.id }
        val accs = accounts().associateBy { it.id }
        // Rows run oldest first. The stable sort keeps id-descending order within a date.
        // Locale.US always gives a dot, so 1234 cents becomes 12.34, and EARNED rows show Income
        // instead of a category.
        val rows = txns().sortedBy { it.date }.joinToString("\n") { t ->
            listOf(t.date.toString(), t.type.name.lowercase(),
                "%.2f".format(Locale.US, t.cents / 100.0),
                if (t.type == TxType.SPENT) cats[t.category]?.name ?: "" else "Income",
                accs[t.account]?.name ?: "", t.note)
                .joinToString(",") { it.csvQuote() }
        }
        // With no transactions, the output is just the header plus a newline.
        return "Date,Type,Amount,Category,Account,Note\n$rows"
    }
    /**
     * Quotes every field and doubles inner quotes, so a note such as a,"b" stays one field.
     */
    private fun String.csvQuote() = "\"" + replace("\"", "\"\"") + "\""
}
