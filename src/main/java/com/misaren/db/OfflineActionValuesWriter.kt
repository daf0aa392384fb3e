/*
 * Copies every column of an offline action into ContentValues; the Cursor argument is ignored, so
 * new and stored rows get the same values.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.OfflineAction
import com.misaren.extensions.put

/** Maps an [OfflineAction] onto a [ContentValues] row for [OfflineActionTable]. */
internal val OfflineActionValuesWriter: (ContentValues, OfflineActionTable.Companion, OfflineAction, Cursor?) -> Unit =
    { values: ContentValues, table: OfflineActionTable.Companion,
      model: OfflineAction, _: Cursor? ->
        with(table) {
            // The action is stored as its dbValue, which OfflineActionFromCursorReader turns back
            // with fromDbValue.
            values.put(ACTION, model.action.dbValue)
            values.put(OBJECT_REMOTE_ID, model.objectRemoteId)
            values.put(OBJECT_LOCAL_ID, model.objectLocalId)
            values.put(ASSOCIATED_IDENTIFIER, model.associatedIdentifier)
            values.put(ASSOCIATED_STRING, model.associatedString)
            // A null associated type passes null to put instead of leaving the column out.
            values.put(ASSOCIATED_TYPE, model.associatedObjectType?.dbValue)
            values.put(DATE, model.date)
        }
    }
