/*
 * Immutable record of one entry: date, amount, type, category, account and note.
 */
package org.privotra.app.data

import java.time.LocalDate

data class Txn(
    val id: Long,
    val date: LocalDate,
    val cents: Long,
    val type: TxType,
    val category: Long,
    val account: Long,
    val note: String,
)
