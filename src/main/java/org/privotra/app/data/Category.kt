/*
 * Holds one spending category with its budget amount in cents.
 */
package org.privotra.app.data

data class Category(
    val id: Long,
    val emoji: String,
    val name: String,
    val budget: Long,
)
