/*
 * Defines five tabs, each carrying its own label text; ADD's label is "+".
 */
package org.privotra.app.ui

enum class Tab(val label: String) { HOME("Home"), BUDGET("Budget"), ADD("+"), WORTH("Net worth"), GOALS("Goals") }
