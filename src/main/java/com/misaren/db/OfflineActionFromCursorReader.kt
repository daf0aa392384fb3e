package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.extensions.long_
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull
import java.util.Date

/** Decodes a [Cursor] row into an [OfflineAction], using [table] for column info. */
internal val OfflineActionFromCursorReader: (OfflineActionTable.Companion, Cursor, Long?) -> OfflineAction =
    { table: OfflineActionTable.Companion, cursor: Cursor, id: Long? ->
        OfflineAction(
            _id = id,
            action = OfflineActionType.fromDbValue(cursor.string(table.ACTION)),
            date = Date(cursor.long_(table.DATE)),
            objectRemoteId = cursor.longOrNull(table.OBJECT_REMOTE_ID),
            objectLocalId = cursor.longOrNull(table.OBJECT_LOCAL_ID),
            associatedIdentifier = cursor.longOrNull(table.ASSOCIATED_IDENTIFIER),
            associatedString = cursor.stringOrNull(table.ASSOCIATED_STRING),
            associatedObjectType = cursor.stringOrNull(table.ASSOCIATED_TYPE)
                ?.let { ObjectType.fromDbValue(it) },
        )
    }
