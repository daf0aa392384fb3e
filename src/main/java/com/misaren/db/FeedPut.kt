/*
 * Fills ContentValues for a Feed row. The cursor holds the stored row on an update and is null on
 * an insert. Most columns are always copied. Follower count, featured and ordering are written
 * only when the model has a value or no row exists yet, so a partial model does not blank them.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Feed
import com.misaren.extensions.put

internal class FeedPut : (ContentValues, FeedTable.Companion, Feed, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: FeedTable.Companion, model: Feed, cursor: Cursor?) {
        values.put(table.TITLE, model.title)
        values.put(table.CREATOR, model.creator)
        values.put(table.CREATOR_URL, model.creatorUrl)
        values.put(table.LOCATION, model.location)
        values.put(table.DESCRIPTION, model.description)
        values.put(table.ICON_URL, model.iconUrl)
        values.put(table.BANNER_URL, model.bannerUrl)
        values.put(table.PRIVACY, model.privacy.dbValue)
        values.put(table.COMMENT_PERMISSION, model.commentPermission.dbValue)
        values.put(table.CATEGORY, model.category.dbValue)
        values.put(table.HAS_FOLLOWER_REQUESTS, model.hasFollowerRequests)
        values.put(table.SLUG, model.slug)
        values.put(table.AUTH_KEY, model.authKey)

        // For example, an update with followerCount null skips the key and keeps the stored count,
        // while an insert writes null.
        if (model.followerCount != null || cursor == null) values.put(table.FOLLOWER_COUNT, model.followerCount)
        // On insert, a missing featured flag is stored as false.
        if (model.featured != null || cursor == null) values.put(table.FEATURED, model.featured ?: false)
        if (model.ordering != null || cursor == null) values.put(table.ORDERING, model.ordering)
    }
}
