/*
 * Defines the per-table mappings that turn domain models into ContentValues and Cursor rows back
 * into models, each bundled in a PutReferenceSQLiteTypeMapping with its table companion. Writers
 * receive the values, the table, the model and an optional cursor. Readers receive the table, the
 * cursor and a local id and build the model from them. Some mappings add a fourth argument for
 * where or update clauses. ObjectMappingSet ties a mapping to its model class, and its ALL list is
 * built once, on first access, by AllObjectMappingSets.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.Alias
import com.misaren.datamodel.Comment
import com.misaren.datamodel.CommentView
import com.misaren.datamodel.DbModel
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupUser
import com.misaren.datamodel.GroupedNotification
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User
import com.misaren.extensions.boolean_
import com.misaren.extensions.longOrNull
import com.misaren.extensions.long_
import com.misaren.extensions.put
import com.misaren.extensions.string
import java.util.Date

/**
 * Both helpers read CommonColumns.EXTERNAL_ID, the remote id column shared by the tables; this one
 * uses long_, while externalIdOrNull uses longOrNull so readers can keep a null id.
 */
internal fun Cursor.externalId(): Long {
    return long_(CommonColumns.EXTERNAL_ID)
}

internal fun Cursor.externalIdOrNull(): Long? {
    return longOrNull(CommonColumns.EXTERNAL_ID)
}

class ObjectMapping {

    /**
     * Pairs a table companion with a model class and the mapping used for it; the table is
     * private, so outside code sees only cls and mapping.
     */
    data class ObjectMappingSet<T:DbModel>(
        private val table:TableCompanion,
        val cls: Class<T>,
        val mapping: PutReferenceSQLiteTypeMapping<T, *>
    ) {

        companion object {
            /**
             * Built by AllObjectMappingSets on first read and then reused; Kotlin's default lazy
             * is synchronized, so concurrent first reads build it only once.
             */
            val ALL: List<ObjectMappingSet<*>> by lazy {
                AllObjectMappingSets()
            }
        }
    }

    companion object {

        val PRAYER = PutReferenceSQLiteTypeMapping<Prayer, PrayerTable.Companion>(
            PrayerTable,
            PrayerValuesWriter,
            PrayerFromCursor
        )

        val REMINDER = PutReferenceSQLiteTypeMapping<Reminder, ReminderTable.Companion>(
            ReminderTable,
            ReminderToValues,
            ReminderFromCursor
        )

        val GROUP = PutReferenceSQLiteTypeMapping<Group, GroupTable.Companion>(
            GroupTable,
            GroupPut(),
            GroupFromCursor()
        )

        /**
         * Its fourth argument, UserUpdateQueryBuilder, narrows updates to rows that match by
         * email, external id or local id.
         */
        internal val USER = PutReferenceSQLiteTypeMapping<User, UserTable.Companion>(
            UserTable,
            UserContentValuesMapper,
            UserFromCursorMapper,
            UserUpdateQueryBuilder
        )

        val NOTIFICATION = PutReferenceSQLiteTypeMapping<Notification, NotificationTable.Companion>(
            NotificationTable,
            NotificationValuesWriter,
            NotificationFromCursorReader
        )

        val OFFLINE_ACTION = PutReferenceSQLiteTypeMapping<OfflineAction, OfflineActionTable.Companion>(
            OfflineActionTable,
            OfflineActionValuesWriter,
            OfflineActionFromCursorReader
        )

        /**
         * Alias stores only its email; its reader sets the local id and the email and does not
         * read the external id.
         */
        val ALIAS = PutReferenceSQLiteTypeMapping<Alias, AliasTable.Companion>(
            AliasTable,
            { values, table, model, _ ->
                values.put(table.EMAIL, model.email)
            },
            { table, cursor, id ->
                Alias(
                    _id = id,
                    email = cursor.string(table.EMAIL)
                )
            }
        )

        /**
         * Comment rows store both dates as epoch milliseconds via Date.time and store the owner
         * type as its dbValue string; the reader reverses both, so a createdAt of Date(1000) is
         * written as 1000 and read back as Date(1000).
         */
        val COMMENT = PutReferenceSQLiteTypeMapping<Comment, CommentTable.Companion>(
            CommentTable,
            { values, table, model, _ ->
                values.put(table.USER_ID, model.userId)
                values.put(table.TEXT, model.text)
                values.put(table.CREATED_AT, model.createdAt.time)
                values.put(table.OWNER_ID, model.ownerId)
                values.put(table.OWNER_TYPE, model.ownerType.dbValue)
                values.put(table.IS_EMOJI_ONLY, model.isEmojiOnly)
                values.put(table.UPDATED_AT, model.updatedAt.time)
                values.put(table.IS_DELETED, model.isDeleted)
                values.put(table.PARENT_COMMENT_ID, model.parentCommentId)
                values.put(table.HAD_ERROR_SENDING, model.hadErrorSending)
            },
            { table, cursor, id ->

                val externalId = cursor.externalIdOrNull()

                val userId = cursor.long_(table.USER_ID)
                val text = cursor.string(table.TEXT)
                val createdAt = cursor.long_(table.CREATED_AT)
                val createdAtDate = Date(createdAt)

                val ownerId = cursor.long_(table.OWNER_ID)
                // If fromDbValue returns null for the stored string, the !! throws and the row
                // cannot be read.
                val ownerType = ObjectType.fromDbValue(cursor.string(table.OWNER_TYPE))!!
                val isEmojiOnly = cursor.boolean_(table.IS_EMOJI_ONLY)

                val updatedAt = cursor.long_(table.UPDATED_AT)
                val updatedAtDate = Date(updatedAt)
                val isDeleted = cursor.boolean_(table.IS_DELETED)

                // The parent id is read with longOrNull, so a row without a parent comment keeps
                // null; the other numeric and flag columns use the non-null readers.
                val parentCommentId = cursor.longOrNull(table.PARENT_COMMENT_ID)
                val hadErrorSending = cursor.boolean_(table.HAD_ERROR_SENDING)


                Comment(
                    _id = id,
                    id = externalId,
                    userId = userId,
                    text = text,
                    createdAt = createdAtDate,
                    ownerId = ownerId,
                    ownerType = ownerType,
                    isEmojiOnly = isEmojiOnly,
                    updatedAt = updatedAtDate,
                    isDeleted = isDeleted,
                    parentCommentId = parentCommentId,
                    hadErrorSending = hadErrorSending
                )
            }
        )

        /**
         * Stores the viewed object's id, its type as dbValue and the update time in milliseconds;
         * the fourth argument is CommentViewWhere, just as PRAYER_SHARED_WITH and GROUP_USER pass
         * their own where builders.
         */
        val COMMENT_VIEW = PutReferenceSQLiteTypeMapping<CommentView, CommentViewTable.Companion>(
            table = CommentViewTable,
            putTransformer = { values, table, model, _ ->
                values.put(table.OBJECT_ID, model.objectId)
                values.put(table.OBJECT_TYPE, model.objectType.dbValue)
                values.put(table.UPDATED_AT, model.updatedAt.time)
            },
            { table, cursor, id ->

                val externalId = cursor.externalIdOrNull()
                val objectId = cursor.long_(table.OBJECT_ID)
                // The stored type string must resolve here too, as it must for comments.
                val objectType = ObjectType.fromDbValue(cursor.string(table.OBJECT_TYPE))!!

                val updatedAt = cursor.long_(table.UPDATED_AT)
                val updatedAtDate = Date(updatedAt)

                CommentView(
                    _id = id,
                    id = externalId,
                    objectId = objectId,
                    objectType = objectType,
                    updatedAt = updatedAtDate
                )
            },
            CommentViewWhere()
        )

        val GROUPED_PUSH_NOTIFICATION = PutReferenceSQLiteTypeMapping<GroupedNotification, GroupedPushNotificationTable.Companion>(
            GroupedPushNotificationTable,
            GroupedPushNotificationPut(),
            GroupedPushNotificationFromCursor()
        )

        val FEED = PutReferenceSQLiteTypeMapping<Feed, FeedTable.Companion>(
            FeedTable,
            FeedPut(),
            FeedFromCursor()
        )

        val GUIDED = PutReferenceSQLiteTypeMapping<Guided, GuidedTable.Companion>(
            GuidedTable,
            GuidedValuesWriter,
            GuidedFromCursorReader
        )

        val SUBSCRIPTION =
            PutReferenceSQLiteTypeMapping<Subscription, SubscriptionTable.Companion>(
                SubscriptionTable,
                SubscriptionToValues,
                SubscriptionFromCursor
            )

        val PRAYER_SHARED_WITH =
            PutReferenceSQLiteTypeMapping<PrayerSharedWith, PrayerSharedWithTable.Companion>(
                PrayerSharedWithTable,
                PrayerSharedWithToValues,
                PrayerSharedWithFromCursor,
                PrayerSharedWithWhereClause
            )

        val GROUP_USER = PutReferenceSQLiteTypeMapping<GroupUser, GroupUserTable.Companion>(
            GroupUserTable,
            GroupUserPut(),
            GroupUserFromCursor(),
            GroupUserWhere()
        )
    }

}
