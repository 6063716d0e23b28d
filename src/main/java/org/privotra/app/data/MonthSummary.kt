/*
 * One month's income and spent totals, plus byCat sums keyed by Long ids.
 */
package org.privotra.app.data

data class MonthSummary(val income: Long, val spent: Long, val byCat: Map<Long, Long>)
