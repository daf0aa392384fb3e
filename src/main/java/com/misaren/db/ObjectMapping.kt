package com.misaren.db

import android.database.Cursor
import com.misaren.extensions.long_
import com.misaren.extensions.longOrNull

/**
 * Reads the external id column, which the cursor must contain.
 */
internal fun Cursor.externalId(): Long {
    return long_(CommonColumns.EXTERNAL_ID)
}

/**
 * Variant of externalId that returns null instead of a value when the column is empty.
 */
internal fun Cursor.externalIdOrNull(): Long? {
    return longOrNull(CommonColumns.EXTERNAL_ID)
}
