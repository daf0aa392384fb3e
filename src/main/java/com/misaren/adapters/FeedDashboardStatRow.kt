/*
 * Pairs a count with its period label for one stat line.
 */
package com.misaren.adapters

data class FeedDashboardStatRow(val value: Int, val title: String)
