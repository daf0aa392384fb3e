/*
 * Rebuilds a Feed model from the current cursor row. The caller supplies the local row id, and the
 * external id is read from the row itself. Required text columns go through string, nullable ones
 * go through the OrNull readers, and privacy, comment permission and category are decoded from
 * their stored dbValue strings.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.datamodel.FeedCommentPermission
import com.misaren.datamodel.FeedPrivacy
import com.misaren.extensions.boolean_
import com.misaren.extensions.booleanOrNull
import com.misaren.extensions.intOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull

/**
 * Receives the table companion for column names, a cursor already positioned on a row, and a local
 * id that may be null.
 */
internal class FeedFromCursor : (FeedTable.Companion, Cursor, Long?) -> Feed {
    /**
     * Only category has a fallback: when fromDbValue yields null it becomes OTHER. Featured,
     * ordering and follower count come back null when their columns are null.
     */
    override fun invoke(table: FeedTable.Companion, cursor: Cursor, id: Long?) = Feed(
        _id = id,
        id = cursor.externalId(),
        title = cursor.string(table.TITLE),
        creator = cursor.string(table.CREATOR),
        creatorUrl = cursor.stringOrNull(table.CREATOR_URL),
        location = cursor.stringOrNull(table.LOCATION),
        description = cursor.stringOrNull(table.DESCRIPTION),
        iconUrl = cursor.stringOrNull(table.ICON_URL),
        bannerUrl = cursor.stringOrNull(table.BANNER_URL),
        privacy = FeedPrivacy.fromDbValue(cursor.string(table.PRIVACY)),
        commentPermission = FeedCommentPermission.fromDbValue(cursor.string(table.COMMENT_PERMISSION)),
        category = FeedCategory.fromDbValue(cursor.string(table.CATEGORY)) ?: FeedCategory.OTHER,
        featured = cursor.booleanOrNull(table.FEATURED),
        hasFollowerRequests = cursor.boolean_(table.HAS_FOLLOWER_REQUESTS),
        ordering = cursor.intOrNull(table.ORDERING),
        slug = cursor.string(table.SLUG),
        authKey = cursor.stringOrNull(table.AUTH_KEY),
        followerCount = cursor.intOrNull(table.FOLLOWER_COUNT))
}
