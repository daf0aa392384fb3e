/*
 * Builds a Prayer from the cursor's current row, reading each column named by the PrayerTable
 * companion through the cursor extension helpers. The local row id is supplied by the caller
 * rather than read from the row. Stored long timestamps are wrapped in Date, and answeredAt stays
 * null when its column is null. Status, type and prayerFor text is turned into values by each
 * type's fromDbValue.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.extensions.intOrNull
import com.misaren.extensions.long_
import com.misaren.extensions.longList
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringList
import com.misaren.extensions.stringOrNull
import java.util.Date
import kotlin.collections.emptyList

/**
 * As a three-argument function object it can be passed wherever a (table, cursor, id) to Prayer
 * mapper is expected. prayerFor hands a nullable string to PrayerFor.fromDbValue, whereas status
 * and type read required strings. The two prayerFor id lists are passed on as longList returns
 * them, with no empty-list fallback.
 */
object PrayerFromCursor : (PrayerTable.Companion, Cursor, Long?) -> Prayer {
    /**
     * Null image and tag lists become empty lists. dirty is true only when the column holds
     * exactly 1, so a null or any other value reads as not dirty.
     */
    override fun invoke(table: PrayerTable.Companion, cursor: Cursor, id: Long?) = Prayer(
        _id = id,
        id = cursor.externalIdOrNull(),
        title = cursor.string(table.TITLE),
        description = cursor.string(table.DESCRIPTION),
        images = cursor.stringList(table.IMAGES) ?: emptyList(),
        status = cursor.string(table.STATUS).let { PrayerStatus.fromDbValue(it) },
        createdAt = Date(cursor.long_(table.CREATED_AT)),
        updatedAt = Date(cursor.long_(table.UPDATED_AT)),
        answeredAt = cursor.longOrNull(table.ANSWERED_AT)?.let { Date(it) },
        tags = cursor.stringList(table.TAGS) ?: emptyList(),
        userId = cursor.longOrNull(table.USER_ID),
        type = cursor.string(table.TYPE).let { PrayerType.fromDbValue(it) },
        ownerId = cursor.longOrNull(table.OWNER_ID),
        ownerLocalId = cursor.longOrNull(table.OWNER_LOCAL_ID),
        dirty = cursor.intOrNull(table.DIRTY) == 1,
        prayerFor = PrayerFor.fromDbValue(cursor.stringOrNull(table.PRAYER_FOR)),
        prayerForIds = cursor.longList(table.PRAYER_FOR_IDS),
        prayerForLocalIds = cursor.longList(table.PRAYER_FOR_LOCAL_IDS)
    )
}
