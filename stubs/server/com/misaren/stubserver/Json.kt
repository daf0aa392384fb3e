package com.misaren.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// JSON building for the stub server: every answer is a Gson tree in the shapes the app's datamodel
// classes read (their @SerializedName keys). Nulls are written out, so a missing value reads as null.

internal val gson: Gson = GsonBuilder().serializeNulls().create()

private val outFormat = ThreadLocal.withInitial {
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}

/** Dates go out as ISO 8601 in UTC with milliseconds, e.g. 2026-12-17T09:30:00.000Z. */
fun formatDate(date: Date): String = outFormat.get().format(date)

private val inPatterns = listOf(
    "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSX",
    "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ssZ"
)

/** Reads the date texts the app sends (its own "yyyy-MM-dd'T'HH:mm:ss.SSSZ" and ISO 8601); null if none fits. */
fun parseDate(text: String): Date? {
    for (pattern in inPatterns) {
        val format = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
        val position = ParsePosition(0)
        val date = format.parse(text, position)
        if (date != null && position.index == text.length) return date
    }
    return null
}

fun jv(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Date -> JsonPrimitive(formatDate(value))
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), jv(v)) } }
    is Iterable<*> -> JsonArray().apply { value.forEach { add(jv(it)) } }
    else -> JsonPrimitive(value.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, jv(v)) } }

fun Store.userJson(u: UserRec) =
    obj("id" to u.id, "first_name" to u.firstName, "last_name" to u.lastName, "email" to u.email)

fun Store.accountJson(u: UserRec) = obj(
    "id" to u.id, "created_at" to u.createdAt, "email" to u.email,
    "first_name" to u.firstName, "last_name" to u.lastName
)

fun Store.memberJson(g: GroupRec, userId: Long): JsonObject? {
    val u = users[userId] ?: return null
    val m = g.members[userId] ?: return null
    return userJson(u).apply {
        add("added_at", jv(m.addedAt))
        add("added_by_id", jv(m.addedById))
    }
}

/** "type" and "ownerId" are the app's own Prayer fields; they are sent so a lone Prayer reads whole. */
fun Store.prayerJson(p: PrayerRec, viewer: UserRec): JsonObject {
    val (type, ownerId) = when {
        p.groupId != null -> "GROUP" to p.groupId
        p.feedId != null -> (if (feeds[p.feedId]?.guided == true) "GUIDED" else "FEED") to p.feedId
        p.userId == viewer.id -> "MINE" to null
        else -> "RECEIVED" to p.userId
    }
    val json = obj(
        "id" to p.id, "title" to p.title, "description" to p.description, "images" to p.images,
        "status" to (if (p.answeredAt != null) "answered" else "active"),
        "created_at" to p.createdAt, "updated_at" to p.updatedAt, "answered_at" to p.answeredAt,
        "tags" to emptyList<String>(), "user_id" to p.userId, "type" to type, "ownerId" to ownerId,
        "prayer_for" to p.prayerFor, "prayer_for_ids" to (if (p.groupId != null) p.prayerForIds else null)
    )
    if (type == "MINE") json.add("shared_with", jv(p.sharedWith.mapNotNull { users[it] }.map { userJson(it) }))
    return json
}

fun Store.groupJson(g: GroupRec, viewer: UserRec) = obj(
    "id" to g.id, "name" to g.name, "owner" to obj("id" to g.ownerId), "updated_at" to g.updatedAt,
    "dirty" to false,
    "users" to g.members.keys.mapNotNull { memberJson(g, it) },
    "prayers" to prayers.values.filter { it.groupId == g.id }.map { prayerJson(it, viewer) }
)

/** A Feed or Guided; prayers are left out (null) when the viewer may not see them. */
fun Store.feedJson(f: FeedRec, viewer: UserRec): JsonObject {
    val json = obj(
        "id" to f.id, "title" to f.title, "creator" to f.creator, "creator_url" to f.creatorUrl,
        "location" to f.location, "description" to f.description, "icon_url" to f.iconUrl,
        "banner_url" to f.bannerUrl, "privacy" to f.privacy, "allow_prayer_comments_from" to f.commentPermission,
        "category" to f.category, "featured" to f.featured,
        "has_follower_requests" to subs.values.any { it.feedId == f.id && it.status == "requested" },
        "ordering" to f.ordering, "slug" to f.slug,
        "auth_key" to (if (subOf(viewer, f)?.isAdmin == true) f.authKey else null),
        "follower_count" to subs.values.count { it.feedId == f.id && it.status == "subscribed" }
    )
    if (canSeePrayers(viewer, f)) {
        json.add("prayers", jv(prayers.values.filter { it.feedId == f.id }.map { prayerJson(it, viewer) }))
    }
    return json
}

fun Store.subJson(s: SubRec): JsonObject {
    val u = users[s.userId]
    val json = obj(
        "id" to s.id, "user_id" to s.userId, "feed_id" to s.feedId, "feed_title" to feeds[s.feedId]?.title,
        "user_full_name" to u?.fullName, "user_email" to (u?.email ?: ""), "status" to s.status,
        "invited_by_full_name" to s.invitedById?.let { users[it]?.name },
        "is_admin" to s.isAdmin, "has_full_permissions" to s.full,
        "can_manage_prayers" to s.managePrayers, "can_manage_followers" to s.manageFollowers,
        "subscribed_at" to s.subscribedAt, "created_at" to s.createdAt, "updated_at" to s.updatedAt
    )
    SUB_EVENT_KEYS.forEach { json.add(it, jv(s.events[it] ?: true)) }
    return json
}

fun Store.commentJson(c: CommentRec, viewer: UserRec) = obj(
    "id" to c.id, "user_id" to c.userId, "text" to c.text, "created_at" to c.createdAt,
    "updated_at" to c.updatedAt, "ownerId" to c.ownerId, "ownerType" to c.ownerType,
    "is_only_emoji" to isOnlyEmoji(c.text), "is_deleted" to c.deleted, "parent_comment_id" to c.parentId,
    "user_full_name" to users[c.userId]?.name, "likes" to c.likes.map { obj("user_id" to it) },
    "liked_by_current_user" to (viewer.id in c.likes), "like_count" to c.likes.size
)

fun viewJson(v: ViewRec) = obj("id" to v.id, "obj_id" to v.objId, "obj_type" to v.objType, "viewed_at" to v.viewedAt)

fun Store.reminderJson(r: ReminderRec) = obj(
    "id" to r.id, "obj_id" to r.objId, "obj_type" to r.objType, "tag" to r.tag, "reminder_at" to r.reminderAt,
    "repeat_type" to r.repeatType, "upcoming_occurrences" to occurrences(r, Date(), 10)
)

fun eventJson(e: EventRec) = obj(
    "id" to e.id, "created_at" to e.createdAt, "action" to e.action, "obj_title" to e.objTitle,
    "related_obj_title" to e.relatedTitle, "is_new" to e.isNew, "is_unviewed" to e.unviewed,
    "obj_id" to e.objId, "related_obj_id" to e.relatedId, "obj_type" to e.objType, "related_obj_type" to e.relatedType
)

fun Store.settingsJson(u: UserRec): JsonObject = u.settings.deepCopy().apply {
    add("muted_users", jv(u.mutedUsers))
    add("muted_groups", jv(u.mutedGroups))
    add("blocked_users", jv(u.blockedUsers.mapNotNull { users[it] }.map { userJson(it) }))
}

/** The paid membership as the app reads it; null membership for a user who never paid. */
fun iapJson(u: UserRec): JsonObject {
    val product = u.paidProduct ?: return obj("echo_plus" to null)
    val until = u.paidUntil!!
    val active = until.after(Date())
    return obj("echo_plus" to obj(
        "is_active" to active, "has_expired" to !active, "sku" to product, "product_id" to product,
        "expiration_date" to until
    ))
}

fun Store.payloadJson(u: UserRec, token: String, today: java.time.LocalDate): JsonObject {
    val streak = streakJson(u, today)
    return obj(
        "account" to accountJson(u),
        "settings" to settingsJson(u),
        "prayers" to myPrayers(u).map { prayerJson(it, u) },
        "reminders" to reminders.values.filter { it.userId == u.id }.map { reminderJson(it) },
        "received_prayers" to receivedBy(u).map { (sender, list) ->
            obj("sender" to userJson(sender), "prayers" to list.map { prayerJson(it, u) })
        },
        "groups" to groupsOf(u).map { groupJson(it, u) },
        "feeds" to followedFeeds(u).map { feedJson(it, u) },
        "requested_feeds" to subs.values.filter { it.userId == u.id && it.status == "requested" }
            .mapNotNull { feeds[it.feedId] }.map { feedJson(it, u) },
        "subscriptions" to subs.values.filter { it.userId == u.id }.map { subJson(it) },
        "events" to eventsFor(u, null).map { eventJson(it) },
        "aliases" to u.aliases.map { obj("email" to it) },
        "token" to token,
        "in_app_purchase_subscription" to iapJson(u),
        "echo_plus_pricing_promotion" to obj("end_date" to null),
        "current_streak" to streak["current_streak"],
        "streak_info" to streak,
        "prayer_sort_order" to u.prayerOrder.withIndex().associate { (i, id) -> id.toString() to i }
    )
}

/** True when the text has something and all of it is emoji (symbols, joiners, modifiers) or spaces. */
fun isOnlyEmoji(text: String): Boolean = text.isNotBlank() && text.codePoints().allMatch {
    Character.isWhitespace(it) || when (Character.getType(it).toByte()) {
        Character.OTHER_SYMBOL, Character.MODIFIER_SYMBOL, Character.NON_SPACING_MARK,
        Character.ENCLOSING_MARK, Character.FORMAT -> true
        else -> false
    }
}
