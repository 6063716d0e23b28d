/*
 * Holds one account's balance in cents, tagged OWN or OWE.
 */
package org.privotra.app.data

data class Account(
    val id: Long,
    val emoji: String,
    val name: String,
    val kind: AccKind,
    val cents: Long,
    val note: String = "",
)
