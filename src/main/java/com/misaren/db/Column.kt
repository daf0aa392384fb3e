package com.misaren.db

/**
 * One column of a table: its name and its SQL type with constraints, as written after the name in
 * CREATE TABLE and ALTER TABLE ADD COLUMN. toString gives the bare name, so a column can be put
 * straight into SQL text with "$COLUMN = ?".
 */
data class Column(val name: String, val type: String) {
    override fun toString(): String = name
}
