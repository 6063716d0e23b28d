package org.privotra.app.data

/**
 * Holds a savings goal with its target and saved amounts.
 */
data class Goal(
    val id: Long,
    val emoji: String,
    val name: String,
    val target: Long,
    val saved: Long,
    val by: String = "",
)
