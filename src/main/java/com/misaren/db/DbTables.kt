package com.misaren.db

/**
 * Table names as compile-time constants, for annotations that cannot read a TableCompanion's
 * TABLE_NAME. Each must stay equal to the name its table declares.
 */
object DbTables {
    const val COMMENT = "Comments"
    const val COMMENT_VIEW = "CommentViews"
}
