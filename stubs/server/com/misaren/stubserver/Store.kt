/*
 * Keeps the stub server's whole state in the maps and lists of one Store object and applies the
 * API's rules to it. Any rejected request ends in an ApiError thrown through fail, carrying the
 * HTTP status and message. A request is first tied to a user by looking its token up in tokens,
 * with 401 when that fails. Records are then reached through lookups such as myPrayer, group or
 * reminder, which give 404 when a record is missing or not visible to that user, and 403 where
 * only its author or owner may act. Changes update related records together: deleting a prayer
 * also drops its comments, its reminders and its place in every user's order. Actions that concern
 * other users append EventRec entries through notify, and every id a record is built with here is
 * drawn from one shared counter.
 */
package com.misaren.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigInteger
import java.security.MessageDigest
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

// In-memory state of the stub server: users and their tokens, settings, prayers, groups, comments,
// events, reminders and prayer logs. Feeds, organizations, shared batches and images are in Feeds.kt.
// Callers hold the Store's lock around every use.

/** An error answer: the HTTP status, and the message sent as both "error" and "message". */
class ApiError(val status: Int, message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

const val PAGE_SIZE = 20
const val MAX_GROUP_MEMBERS = 100
val REPEAT_TYPES = listOf("none", "daily", "weekday", "weekly", "monthly on date", "monthly on day", "yearly")
val OBJECT_TYPES = listOf("Prayer", "User", "Tag", "Group", "Feed", "Comment", "Reminder")
private val SERVER_KEPT_SETTINGS = setOf("muted_users", "muted_groups", "blocked_users")

class UserRec(val id: Long, var email: String, val createdAt: Date) {
    /** Null for a user known only by email (shared with, added, invited); signing up claims it. */
    var password: String? = null
    var firstName = ""
    var lastName = ""
    val settings: JsonObject = defaultSettings()
    val mutedUsers = linkedSetOf<Long>()
    val mutedGroups = linkedSetOf<Long>()
    val blockedUsers = linkedSetOf<Long>()
    val aliases = mutableListOf<String>()
    var paidProduct: String? = null
    var paidUntil: Date? = null
    var prayerOrder = listOf<Long>()
    val fcmTokens = linkedSetOf<String>()
    var weeklyGoal: Int? = null
    var appOpens = 0
    val fullName: String? get() = "$firstName $lastName".trim().ifEmpty { null }
    val name: String get() = fullName ?: email
    fun isPaid() = paidProduct != null && paidUntil!!.after(Date())
}

class PrayerRec(
    val id: Long, val userId: Long, val groupId: Long?, val feedId: Long?,
    var title: String, var description: String, var images: List<String>, val createdAt: Date
) {
    var updatedAt = createdAt
    var answeredAt: Date? = null
    var prayerFor: String? = null
    var prayerForIds = listOf<Long>()
    val sharedWith = linkedSetOf<Long>()
    var timesPrayed = 0
}

class MemberRec(val addedAt: Date, val addedById: Long?)

class GroupRec(val id: Long, var name: String, var ownerId: Long, var updatedAt: Date) {
    val members = linkedMapOf<Long, MemberRec>()
}

/** A group message (prayerId null, owner the group) or a comment on a group or feed prayer. */
class CommentRec(
    val id: Long, val userId: Long, var text: String, val createdAt: Date,
    val ownerType: String, val ownerId: Long, val prayerId: Long?, val parentId: Long?
) {
    var updatedAt = createdAt
    var deleted = false
    val likes = linkedSetOf<Long>()
}

class ViewRec(val id: Long, val userId: Long, val objType: String, val objId: Long, var viewedAt: Date)

class ReminderRec(val id: Long, val userId: Long, val createdAt: Date) {
    var reminderAt = createdAt
    var repeatType = "none"
    var objId: Long? = null
    var objType: String? = null
    var tag: String? = null
}

class EventRec(
    val id: Long, val userId: Long, val createdAt: Date, val action: String,
    val objType: String?, val objId: Long?, val objTitle: String,
    val relatedType: String?, val relatedId: Long?, val relatedTitle: String
) {
    var isNew = true
    var unviewed = true
}

class LogRec(
    val userId: Long, val day: LocalDate, val seconds: Long, val newSession: Boolean,
    val users: List<Long>, val mine: List<Long>, val shared: List<Long>, val group: List<Long>, val feed: List<Long>
) {
    val prayerCount get() = users.size + mine.size + shared.size + group.size + feed.size
}

fun defaultSettings(): JsonObject = obj(
    "show_description" to "ask", "advance_automatically" to true, "how_long_per_prayer" to 30,
    "next_prayer_notification_sound" to "mezzo", "next_prayer_notification_vibration" to true,
    "finished_praying_notification_sound" to "amen", "finished_praying_notification_vibration" to true,
    "prayer_list_sort_order" to "newest to oldest", "pray_now_sort_order" to "newest to oldest",
    "add_new_prayer_location" to "top", "observe_daylight_savings" to true, "email_status" to "active",
    "has_seen_app_walkthrough" to false, "has_seen_feed_search_walkthrough" to false,
    "has_seen_reminders_walkthrough" to false, "ask_to_send_prayed_for_notifications" to true,
    "show_prayer_streak_on_home_screen" to true,
    "notifications" to obj(
        "push" to listOf("prayer_reminder", "new_prayer_share", "prayed_for_share", "added_to_group", "group_deleted",
            "new_group_prayer", "new_group_comment", "new_group_prayer_comment", "prayer_answered",
            "feed_invitation_or_approval", "streak_and_goal_reminder").associateWith { true },
        "email" to listOf("prayer_reminder", "new_prayer_share", "added_to_group", "group_deleted",
            "new_group_prayer", "feed_invitation_or_approval").associateWith { true }
    )
)

fun validEmail(email: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)

/** The app's hash of an email: MD5, as lowercase hex without leading zeros. */
fun emailHash(email: String): String = BigInteger(1, MessageDigest.getInstance("MD5").digest(email.toByteArray())).toString(16)

class Store {
    var baseUrl = ""
    var androidVersion = 1
    var iosVersion = 1
    private var lastId = 0L
    private var lastSmallId = 0
    fun newId() = ++lastId
    fun newSmallId() = ++lastSmallId
    fun now() = Date()

    val users = linkedMapOf<Long, UserRec>()
    val tokens = mutableMapOf<String, Long>()
    val emailAccessTokens = mutableMapOf<String, String>()
    /** Password reset links asked for on the forgot-password page, by email (no mail is sent). */
    val passwordResets = mutableMapOf<String, String>()
    val prayers = linkedMapOf<Long, PrayerRec>()
    val groups = linkedMapOf<Long, GroupRec>()
    val comments = linkedMapOf<Long, CommentRec>()
    val views = mutableListOf<ViewRec>()
    val reminders = linkedMapOf<Long, ReminderRec>()
    val events = mutableListOf<EventRec>()
    val logs = mutableListOf<LogRec>()
    val feeds = linkedMapOf<Long, FeedRec>()
    val subs = linkedMapOf<Long, SubRec>()
    val orgs = linkedMapOf<Int, OrgRec>()
    val orgLinks = linkedMapOf<Int, OrgLinkRec>()
    val batches = linkedMapOf<Int, BatchRec>()
    val images = mutableMapOf<String, ImageRec>()
    val feedIntroEmails = mutableListOf<String>()

    // ---- users, tokens, account

    fun userByEmail(email: String): UserRec? = users.values.firstOrNull { u ->
        u.email.equals(email.trim(), true) || u.aliases.any { it.equals(email.trim(), true) }
    }

    fun userForToken(token: String?): UserRec =
        token?.let { tokens[it] }?.let { users[it] } ?: fail(401, "Your session has expired. Please sign in again.")

    fun user(id: Long): UserRec = users[id] ?: fail(404, "User not found.")

    private fun newToken(u: UserRec) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    /** The user with this email, made as a bare email-only user when there is none yet. */
    fun userForEmail(email: String): UserRec {
        val address = email.trim()
        if (!validEmail(address)) fail(422, "\"$email\" is not a valid email address.")
        return userByEmail(address) ?: UserRec(newId(), address, now()).also { users[it.id] = it }
    }

    fun signUp(email: String, password: String, firstName: String, lastName: String): Pair<UserRec, String> {
        if (!validEmail(email.trim())) fail(422, "Please enter a valid email address.")
        if (password.length < 6) fail(422, "Your password must be at least 6 characters long.")
        if (userByEmail(email)?.password != null) fail(422, "An account with this email already exists.")
        val u = userForEmail(email)
        u.password = password
        u.firstName = firstName.trim()
        u.lastName = lastName.trim()
        return u to newToken(u)
    }

    fun signIn(email: String, password: String): Pair<UserRec, String> {
        val u = userByEmail(email)
        if (u?.password == null || u.password != password) fail(401, "Incorrect email or password.")
        return u to newToken(u)
    }

    /** Changes names and email; with a current password it also sets the new one. Checks all first. */
    fun updateAccount(u: UserRec, email: String?, firstName: String?, lastName: String?,
                      currentPassword: String? = null, newPassword: String? = null) {
        if (currentPassword != null || newPassword != null) {
            if (u.password != currentPassword) fail(422, "Your current password is incorrect.")
            if ((newPassword ?: "").length < 6) fail(422, "Your password must be at least 6 characters long.")
        }
        val newEmail = email?.trim()?.takeIf { !it.equals(u.email, true) }
        if (newEmail != null) {
            if (!validEmail(newEmail)) fail(422, "Please enter a valid email address.")
            val other = userByEmail(newEmail)
            if (other != null && other !== u) fail(422, "That email is already in use.")
            u.aliases.removeIf { it.equals(newEmail, true) }
            u.email = newEmail
        }
        firstName?.let { u.firstName = it.trim() }
        lastName?.let { u.lastName = it.trim() }
        newPassword?.let { u.password = it }
    }

    fun author(u: UserRec, p: PrayerRec) {
        if (p.userId != u.id) fail(403, "Only the person who posted this prayer can change it.")
    }

    fun deleteAccount(u: UserRec) {
        groups.values.filter { it.ownerId == u.id }.forEach { deleteGroup(u, it) }
        groups.values.forEach { it.members.remove(u.id) }
        prayers.values.filter { it.userId == u.id && it.feedId == null }.forEach { deletePrayer(it) }
        prayers.values.forEach { it.sharedWith.remove(u.id) }
        subs.values.removeIf { it.userId == u.id }
        reminders.values.removeIf { it.userId == u.id }
        events.removeIf { it.userId == u.id }
        views.removeIf { it.userId == u.id }
        tokens.values.removeIf { it == u.id }
        users.remove(u.id)
    }

    /** The email behind an access token becomes an alias of u; an email-only user of it is merged in. */
    fun linkAlias(u: UserRec, accessToken: String) {
        val email = emailAccessTokens.remove(accessToken) ?: fail(422, "This link is invalid or has expired.")
        val other = userByEmail(email)
        if (other === u) return
        if (other?.password != null) fail(422, "That email belongs to another account.")
        if (other != null) {
            prayers.values.forEach { if (it.sharedWith.remove(other.id)) it.sharedWith.add(u.id) }
            groups.values.forEach { g -> g.members.remove(other.id)?.let { g.members.putIfAbsent(u.id, it) } }
            subs.values.filter { it.userId == other.id }.forEach { s ->
                if (subs.values.none { it.userId == u.id && it.feedId == s.feedId }) s.userId = u.id else subs.remove(s.id)
            }
            users.remove(other.id)
        }
        u.aliases.add(email)
    }

    fun unlinkAlias(u: UserRec, email: String?) {
        if (email == null || !u.aliases.removeIf { it.equals(email, true) }) fail(404, "That email is not linked to your account.")
    }

    fun existingHashes(hashes: List<String>): List<String> {
        val known = users.values.filter { it.password != null }.flatMap { listOf(it.email) + it.aliases }.map { emailHash(it) }.toSet()
        return hashes.filter { it in known }
    }

    fun updateSettings(u: UserRec, text: String) {
        val incoming = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            fail(422, "settings must be a JSON object.")
        }
        for ((key, value) in incoming.entrySet()) {
            if (key !in SERVER_KEPT_SETTINGS && u.settings.has(key) && !value.isJsonNull) u.settings.add(key, value)
        }
    }

    // ---- events

    /** Records an event for a user, unless the actor is that user, or muted or blocked by them, or the group is muted. */
    fun notify(to: Long, actor: UserRec?, action: String, objType: String?, objId: Long?, objTitle: String,
               relatedType: String? = null, relatedId: Long? = null, relatedTitle: String = "", groupId: Long? = null) {
        val recipient = users[to] ?: return
        if (actor != null && (actor.id == to || actor.id in recipient.mutedUsers || actor.id in recipient.blockedUsers)) return
        if (groupId != null && groupId in recipient.mutedGroups) return
        events += EventRec(newId(), to, now(), action, objType, objId, objTitle, relatedType, relatedId, relatedTitle)
    }

    fun eventsFor(u: UserRec, since: Date?): List<EventRec> =
        events.filter { it.userId == u.id && (since == null || it.createdAt.after(since)) }.sortedByDescending { it.id }

    // ---- my prayers, sharing, order

    fun myPrayers(u: UserRec) = prayers.values.filter { it.userId == u.id && it.groupId == null && it.feedId == null }

    fun myPrayer(u: UserRec, id: Long): PrayerRec =
        prayers[id]?.takeIf { it.userId == u.id && it.groupId == null && it.feedId == null } ?: fail(404, "Prayer not found.")

    private fun checkTitle(title: String) {
        if (title.isBlank()) fail(422, "Please give your prayer a title.")
        if (title.length > 255) fail(422, "Sorry, this prayer title is too long. It must be 255 characters or less.")
    }

    fun createPrayer(u: UserRec, title: String, description: String, images: List<String>,
                     groupId: Long? = null, feedId: Long? = null): PrayerRec {
        checkTitle(title)
        val p = PrayerRec(newId(), u.id, groupId, feedId, title, description, images, now())
        prayers[p.id] = p
        if (groupId == null && feedId == null && u.prayerOrder.isNotEmpty()) {
            val atBottom = u.settings.get("add_new_prayer_location")?.asString == "bottom"
            u.prayerOrder = if (atBottom) u.prayerOrder + p.id else listOf(p.id) + u.prayerOrder
        }
        return p
    }

    fun editPrayer(p: PrayerRec, title: String, description: String, images: List<String>) {
        checkTitle(title)
        p.title = title
        p.description = description
        p.images = images
        p.updatedAt = now()
    }

    fun setAnswered(actor: UserRec, p: PrayerRec, answered: Boolean) {
        if (answered == (p.answeredAt != null)) return
        p.answeredAt = if (answered) now() else null
        p.updatedAt = now()
        if (!answered) return
        val group = p.groupId?.let { groups[it] }
        val feed = p.feedId?.let { feeds[it] }
        when {
            group != null -> group.members.keys.forEach {
                notify(it, actor, "group_prayer_answered", "Prayer", p.id, p.title, "Group", group.id, group.name, group.id)
            }
            feed != null -> subs.values.filter { it.feedId == feed.id && it.status == "subscribed" && it.events["event_for_feed_prayer_answered"] != false }
                .forEach { notify(it.userId, actor, "feed_prayer_answered", "Prayer", p.id, p.title, "Feed", feed.id, feed.title) }
            else -> p.sharedWith.forEach { notify(it, actor, "shared_prayer_answered", "Prayer", p.id, p.title, "User", actor.id, actor.name) }
        }
    }

    fun deletePrayer(p: PrayerRec) {
        prayers.remove(p.id)
        comments.values.removeIf { it.prayerId == p.id }
        reminders.values.removeIf { it.objType == "Prayer" && it.objId == p.id }
        users.values.forEach { it.prayerOrder -= p.id }
    }

    fun share(u: UserRec, p: PrayerRec, emails: List<String>): List<UserRec> {
        val recipients = emails.map { userForEmail(it) }.filter { it.id != u.id }.distinct()
        recipients.forEach {
            if (p.sharedWith.add(it.id)) notify(it.id, u, "new_prayer_share", "Prayer", p.id, p.title, "User", u.id, u.name)
        }
        return recipients
    }

    fun unshare(p: PrayerRec, email: String?) {
        if (email == null) p.sharedWith.clear() else userByEmail(email)?.let { p.sharedWith.remove(it.id) }
    }

    fun removeReceived(u: UserRec, id: Long) {
        val p = prayers[id]?.takeIf { u.id in it.sharedWith } ?: fail(404, "Prayer not found.")
        p.sharedWith.remove(u.id)
    }

    fun receivedBy(u: UserRec): Map<UserRec, List<PrayerRec>> = prayers.values
        .filter { u.id in it.sharedWith && it.userId !in u.blockedUsers && users[it.userId] != null }
        .groupBy { users[it.userId]!! }

    fun setOrder(u: UserRec, ids: List<Long>) {
        u.prayerOrder = ids.distinct()
    }

    // ---- groups

    fun groupsOf(u: UserRec) = groups.values.filter { u.id in it.members }

    fun group(u: UserRec, id: Long): GroupRec = groups[id]?.takeIf { u.id in it.members } ?: fail(404, "Group not found.")

    fun ownedGroup(u: UserRec, id: Long): GroupRec =
        group(u, id).also { if (it.ownerId != u.id) fail(403, "Only the group's owner can do that.") }

    fun createGroup(u: UserRec, name: String): GroupRec {
        if (name.isBlank()) fail(422, "Please give your group a name.")
        val g = GroupRec(newId(), name.trim(), u.id, now())
        g.members[u.id] = MemberRec(now(), null)
        groups[g.id] = g
        return g
    }

    fun renameGroup(g: GroupRec, name: String) {
        if (name.isBlank()) fail(422, "Please give your group a name.")
        g.name = name.trim()
        g.updatedAt = now()
    }

    fun deleteGroup(actor: UserRec, g: GroupRec) {
        g.members.keys.forEach { notify(it, actor, "group_deleted", "Group", g.id, g.name, "User", actor.id, actor.name) }
        prayers.values.filter { it.groupId == g.id }.forEach { deletePrayer(it) }
        comments.values.removeIf { it.ownerType == "Group" && it.ownerId == g.id }
        orgLinks.values.filter { it.groupId == g.id }.forEach { it.status = "cancelled" }
        groups.remove(g.id)
    }

    fun transferGroup(g: GroupRec, userId: Long) {
        if (userId !in g.members) fail(422, "That user is not a member of the group.")
        g.ownerId = userId
        g.updatedAt = now()
    }

    fun addMembers(u: UserRec, g: GroupRec, emails: List<String>): Pair<List<UserRec>, Boolean> {
        var exceeded = false
        val added = mutableListOf<UserRec>()
        for (email in emails) {
            val m = userForEmail(email)
            if (m.id in g.members) continue
            if (g.members.size >= MAX_GROUP_MEMBERS) {
                exceeded = true
                continue
            }
            g.members[m.id] = MemberRec(now(), u.id)
            added += m
            notify(m.id, u, "added_to_group", "Group", g.id, g.name, "Group", g.id, g.name, g.id)
        }
        if (added.isNotEmpty()) g.updatedAt = now()
        return added to exceeded
    }

    fun removeMember(g: GroupRec, userId: Long) {
        if (userId == g.ownerId) fail(422, "The owner can't be removed from the group.")
        g.members.remove(userId) ?: fail(404, "That user is not a member of the group.")
        g.updatedAt = now()
    }

    fun leaveGroup(u: UserRec, g: GroupRec) {
        when {
            g.ownerId != u.id -> g.members.remove(u.id)
            g.members.size == 1 -> deleteGroup(u, g)
            else -> fail(422, "Transfer ownership of the group before leaving it.")
        }
        g.updatedAt = now()
    }

    fun groupPrayer(u: UserRec, groupId: Long, prayerId: Long): Pair<GroupRec, PrayerRec> {
        val g = group(u, groupId)
        return g to (prayers[prayerId]?.takeIf { it.groupId == g.id } ?: fail(404, "Prayer not found."))
    }

    fun setGroupPrayerFields(g: GroupRec, p: PrayerRec, prayerFor: String?, ids: List<Long>) {
        if (prayerFor != null && prayerFor !in listOf("all", "some", "none")) fail(422, "Unknown prayer_for \"$prayerFor\".")
        if (ids.any { it !in g.members }) fail(422, "Prayers can only be for members of the group.")
        p.prayerFor = prayerFor ?: "none"
        p.prayerForIds = ids
    }

    fun createGroupPrayer(u: UserRec, g: GroupRec, title: String, description: String, images: List<String>,
                          prayerFor: String?, ids: List<Long>): PrayerRec {
        if (ids.any { it !in g.members }) fail(422, "Prayers can only be for members of the group.")
        val p = createPrayer(u, title, description, images, groupId = g.id)
        setGroupPrayerFields(g, p, prayerFor, ids)
        g.updatedAt = now()
        g.members.keys.forEach { notify(it, u, "new_group_prayer", "Prayer", p.id, p.title, "Group", g.id, g.name, g.id) }
        return p
    }

    // ---- comments (group messages and prayer comments) and comment views

    fun touchView(u: UserRec, objType: String, objId: Long): ViewRec {
        val view = views.firstOrNull { it.userId == u.id && it.objType == objType && it.objId == objId }
            ?: ViewRec(newId(), u.id, objType, objId, now()).also { views += it }
        view.viewedAt = now()
        return view
    }

    fun commentPage(u: UserRec, ownerType: String, ownerId: Long, prayerId: Long?, before: Date?, after: Date?): JsonObject {
        val all = comments.values
            .filter { it.ownerType == ownerType && it.ownerId == ownerId && it.prayerId == prayerId && it.userId !in u.blockedUsers }
            .filter { (before == null || it.createdAt.before(before)) && (after == null || it.createdAt.after(after)) }
            .sortedWith(compareByDescending<CommentRec> { it.createdAt }.thenByDescending { it.id })
        val page = all.take(PAGE_SIZE)
        val hasMore = all.size > PAGE_SIZE
        val view = touchView(u, if (prayerId == null) ownerType else "Prayer", prayerId ?: ownerId)
        return obj(
            "has_more" to hasMore, "next_timestamp" to (if (hasMore) page.last().createdAt else null),
            "comments" to page.map { commentJson(it, u) }, "comment_view" to viewJson(view),
            "comment_ids_liked_by_user" to page.filter { u.id in it.likes }.map { it.id }
        )
    }

    /** Posts a comment; ownerType/ownerId name the group or feed, prayer is null for a group message. */
    fun postComment(u: UserRec, ownerType: String, ownerId: Long, ownerTitle: String, prayer: PrayerRec?,
                    text: String, parentId: Long?): CommentRec {
        if (text.isBlank()) fail(422, "A comment can't be empty.")
        val parent = parentId?.let { id -> comments[id]?.takeIf { prayer != null && it.prayerId == prayer.id } ?: fail(404, "Comment not found.") }
        val c = CommentRec(newId(), u.id, text, now(), ownerType, ownerId, prayer?.id, parentId)
        comments[c.id] = c
        val groupId = if (ownerType == "Group") ownerId else null
        if (prayer == null) {
            groups[ownerId]?.members?.keys?.forEach {
                notify(it, u, "new_group_comment", "User", u.id, u.name, "Group", ownerId, ownerTitle, groupId)
            }
            return c
        }
        val kind = ownerType.lowercase()
        fun wants(userId: Long, key: String) =
            ownerType != "Feed" || subs.values.firstOrNull { it.userId == userId && it.feedId == ownerId }?.events?.get(key) != false
        if (parent != null && wants(parent.userId, "event_for_new_feed_prayer_comment_reply")) {
            notify(parent.userId, u, "new_${kind}_prayer_comment_reply", "Prayer", prayer.id, prayer.title, ownerType, ownerId, ownerTitle, groupId)
        }
        if (parent?.userId != prayer.userId && wants(prayer.userId, "event_for_new_feed_prayer_comment")) {
            notify(prayer.userId, u, "new_${kind}_prayer_comment", "Prayer", prayer.id, prayer.title, ownerType, ownerId, ownerTitle, groupId)
        }
        return c
    }

    fun comment(prayerId: Long?, ownerType: String, ownerId: Long, commentId: Long): CommentRec =
        comments[commentId]?.takeIf { it.prayerId == prayerId && it.ownerType == ownerType && it.ownerId == ownerId }
            ?: fail(404, "Comment not found.")

    fun editComment(u: UserRec, c: CommentRec, text: String) {
        if (c.userId != u.id) fail(403, "You can only edit your own comments.")
        if (c.deleted) fail(422, "This comment was deleted.")
        if (text.isBlank()) fail(422, "A comment can't be empty.")
        c.text = text
        c.updatedAt = now()
    }

    fun deleteComment(u: UserRec, c: CommentRec, moderator: Boolean) {
        if (c.userId != u.id && !moderator) fail(403, "You can only delete your own comments.")
        c.deleted = true
        c.updatedAt = now()
    }

    fun likeComment(u: UserRec, c: CommentRec, like: Boolean, prayer: PrayerRec) {
        if (!like) {
            c.likes.remove(u.id)
        } else if (c.likes.add(u.id) && (c.ownerType != "Feed" || subs.values.firstOrNull { it.userId == c.userId && it.feedId == c.ownerId }?.events?.get("event_for_new_feed_prayer_comment_like") != false)) {
            notify(c.userId, u, "new_comment_like", "Prayer", prayer.id, prayer.title, c.ownerType, c.ownerId,
                (if (c.ownerType == "Group") groups[c.ownerId]?.name else feeds[c.ownerId]?.title) ?: "",
                if (c.ownerType == "Group") c.ownerId else null)
        }
    }

    // ---- reminders

    fun saveReminder(u: UserRec, existing: ReminderRec?, at: String, repeatType: String, objId: Long?, objType: String?, tag: String?): ReminderRec {
        val date = parseDate(at) ?: fail(422, "reminder_at \"$at\" is not a date.")
        if (repeatType !in REPEAT_TYPES) fail(422, "Unknown repeat_type \"$repeatType\".")
        if (objType != null && objType !in OBJECT_TYPES) fail(422, "Unknown obj_type \"$objType\".")
        val r = existing ?: ReminderRec(newId(), u.id, now()).also { reminders[it.id] = it }
        r.reminderAt = date
        r.repeatType = repeatType
        r.objId = objId
        r.objType = objType
        r.tag = tag
        return r
    }

    fun reminder(u: UserRec, id: Long): ReminderRec = reminders[id]?.takeIf { it.userId == u.id } ?: fail(404, "Reminder not found.")

    // ---- prayer logs and stats

    fun logPrayer(u: UserRec, day: LocalDate, seconds: Long, newSession: Boolean, users: List<Long>, mine: List<Long>,
                  shared: List<Long>, group: List<Long>, feed: List<Long>) {
        if (seconds < 0) fail(422, "seconds_prayed can't be negative.")
        logs += LogRec(u.id, day, seconds, newSession, users, mine, shared, group, feed)
        (mine + shared + group + feed).distinct().forEach { id -> prayers[id]?.let { it.timesPrayed++ } }
    }

    fun notifyPrayedFor(u: UserRec, userIds: List<Long>, sharedIds: List<Long>, groupIds: List<Long>) {
        val notified = mutableSetOf<Long>()
        sharedIds.mapNotNull { prayers[it]?.takeIf { p -> u.id in p.sharedWith } }.forEach {
            notify(it.userId, u, "prayed_for_share", "Prayer", it.id, it.title, "User", u.id, u.name)
            notified += it.userId
        }
        userIds.filter { it !in notified && users[it] != null }.forEach {
            notify(it, u, "prayed_for_share", "User", u.id, u.name, "User", u.id, u.name)
        }
        groupIds.mapNotNull { prayers[it]?.takeIf { p -> p.groupId != null && u.id in (groups[p.groupId]?.members?.keys ?: emptySet()) } }.forEach {
            notify(it.userId, u, "prayed_for_group_prayer", "Prayer", it.id, it.title, "Group", it.groupId, groups[it.groupId]!!.name, it.groupId)
        }
    }

    fun streakJson(u: UserRec, today: LocalDate): JsonObject {
        val days = logs.filter { it.userId == u.id }.map { it.day }.toSortedSet()
        var current = 0
        var day = if (today in days) today else today.minusDays(1)
        while (day in days) {
            current++
            day = day.minusDays(1)
        }
        var longest = 0
        var run = 0
        var previous: LocalDate? = null
        for (d in days) {
            run = if (previous?.plusDays(1) == d) run + 1 else 1
            longest = maxOf(longest, run)
            previous = d
        }
        val perfectWeeks = days.groupBy { it.with(DayOfWeek.MONDAY) }.count { it.value.size == 7 }
        return obj("current_streak" to current, "longest_streak" to longest, "perfect_weeks" to perfectWeeks)
    }

    /** The user's activity (streak, weekly goal, stats): a paid feature, 403 for others. */
    fun activityJson(u: UserRec, today: LocalDate): JsonObject {
        if (!u.isPaid()) fail(403, "Prayer stats are part of the paid membership.")
        val mine = logs.filter { it.userId == u.id }
        val weekStart = today.with(DayOfWeek.MONDAY)
        val thisWeek = mine.filter { !it.day.isBefore(weekStart) }
        val sessions = mine.filter { it.newSession }
        val goal = u.weeklyGoal
        val groupIds = groupsOf(u).map { it.id }.toSet()
        val feedIds = followedFeeds(u).map { it.id }.toSet()
        val weekly = obj(
            "weekly_goal" to goal,
            "current_week_minutes_prayed" to thisWeek.sumOf { it.seconds } / 60,
            "current_week_prayer_sessions" to thisWeek.count { it.newSession },
            "current_week_prayer_count" to thisWeek.sumOf { it.prayerCount },
            "weeks_completed" to (goal?.let { g -> mine.groupBy { it.day.with(DayOfWeek.MONDAY) }.values.count { w -> w.sumOf { it.seconds } / 60 >= g } } ?: 0),
            "total_minutes_prayed" to mine.sumOf { it.seconds } / 60
        )
        val since = u.createdAt
        val stats = obj(
            "prayer_sessions" to obj(
                "week" to sessions.count { it.day.isAfter(today.minusDays(7)) },
                "month" to sessions.count { it.day.isAfter(today.minusDays(30)) },
                "all" to sessions.size, "since" to since
            ),
            "prayers_for_others" to obj(
                "users" to mine.sumOf { it.users.size + it.shared.size }, "group_prayers" to mine.sumOf { it.group.size },
                "feed_prayers" to mine.sumOf { it.feed.size }, "since" to since
            ),
            "answered_prayers" to obj(
                "my_prayers" to myPrayers(u).count { it.answeredAt != null },
                "group_prayers" to prayers.values.count { it.groupId in groupIds && it.answeredAt != null },
                "feed_prayers" to prayers.values.count { it.feedId in feedIds && it.answeredAt != null },
                "since" to since
            ),
            "other" to obj(
                "reminders_received" to reminders.values.filter { it.userId == u.id }
                    .sumOf { occurrences(it, Date(it.createdAt.time - 1), 1000, Date()).size },
                "comments_posted" to comments.values.count { it.userId == u.id && it.prayerId != null },
                "group_messages_sent" to comments.values.count { it.userId == u.id && it.prayerId == null },
                "since" to since
            )
        )
        return obj("streak" to streakJson(u, today), "goal" to weekly, "stats" to stats)
    }
}

/** Up to count occurrences of a reminder after a date (and not after until), in UTC. */
fun occurrences(r: ReminderRec, after: Date, count: Int, until: Date? = null): List<Date> {
    if (r.repeatType == "none") {
        return if (r.reminderAt.after(after) && (until == null || !r.reminderAt.after(until))) listOf(r.reminderAt) else emptyList()
    }
    val base = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = r.reminderAt }
    val out = mutableListOf<Date>()
    var k = -1
    while (out.size < count && k < 20000) {
        k++
        val c = base.clone() as Calendar
        when (r.repeatType) {
            "daily", "weekday" -> c.add(Calendar.DAY_OF_MONTH, k)
            "weekly" -> c.add(Calendar.DAY_OF_MONTH, 7 * k)
            "monthly on date" -> c.add(Calendar.MONTH, k)
            "yearly" -> c.add(Calendar.YEAR, k)
            "monthly on day" -> {
                c.set(Calendar.DAY_OF_MONTH, 1)
                c.add(Calendar.MONTH, k)
                val month = c.get(Calendar.MONTH)
                c.set(Calendar.DAY_OF_WEEK, base.get(Calendar.DAY_OF_WEEK))
                c.set(Calendar.DAY_OF_WEEK_IN_MONTH, base.get(Calendar.DAY_OF_WEEK_IN_MONTH))
                if (c.get(Calendar.MONTH) != month) continue
            }
        }
        if (r.repeatType == "weekday" && c.get(Calendar.DAY_OF_WEEK) in listOf(Calendar.SATURDAY, Calendar.SUNDAY)) continue
        val date = c.time
        if (until != null && date.after(until)) break
        if (date.after(after)) out += date
    }
    return out
}
