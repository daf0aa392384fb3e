/*
 * Copies a Guided model into ContentValues for its table; the optional Cursor is the stored row.
 * Follower count, featured and ordering are always written for a new row, but for a stored row
 * only when the model holds a value.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Guided
import com.misaren.extensions.put

/** Maps a [Guided] model onto a [ContentValues] row for [GuidedTable]. */
internal val GuidedValuesWriter: (ContentValues, GuidedTable.Companion, Guided, Cursor?) -> Unit =
    { values, table, model, cursor ->
        with(table) {
            values.put(TITLE, model.title)
            values.put(CREATOR, model.creator)
            values.put(CREATOR_URL, model.creatorUrl)
            values.put(LOCATION, model.location)
            values.put(DESCRIPTION, model.description)
            values.put(ICON_URL, model.iconUrl)
            values.put(BANNER_URL, model.bannerUrl)
            values.put(PRIVACY, model.privacy.dbValue)
            values.put(COMMENT_PERMISSION, model.commentPermission.dbValue)
            values.put(CATEGORY, model.category.dbValue)
            values.put(HAS_FOLLOWER_REQUESTS, model.hasFollowerRequests)
            values.put(SLUG, model.slug)
            values.put(AUTH_KEY, model.authKey)
            // With a stored row, a null count adds no FOLLOWER_COUNT entry.
            if (model.followerCount != null || cursor == null) {
                values.put(FOLLOWER_COUNT, model.followerCount)
            }
            // Example: a null featured on a new row writes false; with a stored row it adds no
            // entry.
            if (model.featured != null || cursor == null) {
                values.put(FEATURED, model.featured ?: false)
            }
            if (model.ordering != null || cursor == null) {
                values.put(ORDERING, model.ordering)
            }
        }
    }
