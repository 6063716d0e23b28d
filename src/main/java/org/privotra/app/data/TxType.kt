/*
 * Transaction direction: adjust and csv branch on it, and Store saves it by name.
 */
package org.privotra.app.data

enum class TxType { SPENT, EARNED }
