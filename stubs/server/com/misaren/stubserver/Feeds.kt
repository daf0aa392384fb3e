package com.misaren.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.Date
import java.util.UUID

// Stub server state for prayer feeds (subscriptions, admins, feed prayers, stats), guided prayers,
// organizations and their links, prayer batches shared by feeds, and uploaded images.

val SUB_EVENT_KEYS = listOf(
    "event_for_new_feed_follower", "event_for_new_feed_follower_request", "event_for_feed_daily_digest",
    "event_for_new_feed_prayer", "event_for_feed_prayer_answered", "event_for_new_feed_prayer_comment",
    "event_for_new_feed_prayer_comment_reply", "event_for_new_feed_prayer_comment_like"
)
private val PRIVACIES = listOf("public", "public_with_approval", "private")
private val COMMENT_PERMISSIONS = listOf("followers", "admins", "no one")
private val CATEGORIES = listOf("echo", "church", "organization", "missionary", "business", "group", "other")
private val SUB_STATUSES = listOf("subscribed", "invited", "requested", "ignored")

class FeedRec(val id: Long, val createdAt: Date) {
    var title = ""
    var creator = ""
    var creatorUrl: String? = null
    var location: String? = null
    var description: String? = null
    var iconUrl: String? = null
    var bannerUrl: String? = null
    var privacy = "public"
    var commentPermission = "followers"
    var category = "other"
    var featured = false
    var ordering: Int? = null
    var slug = ""
    var authKey = UUID.randomUUID().toString().replace("-", "").take(12)
    var guided = false
}

class SubRec(val id: Long, var userId: Long, val feedId: Long, var status: String, val createdAt: Date) {
    var invitedById: Long? = null
    var isAdmin = false
    var full = false
    var managePrayers = false
    var manageFollowers = false
    var subscribedAt: Date? = null
    var updatedAt = createdAt
    val events = mutableMapOf<String, Boolean>()
}

class OrgRec(val id: Int, val name: String, val iconUrl: String?, val contactEmail: String?, val contactName: String?)
class OrgLinkRec(val id: Int, val orgId: Int, val feedId: Long?, val groupId: Long?, var status: String)
class BatchRec(val id: Int, val feedId: Long, val recipientId: Long, val subject: String, val message: String,
               val senderName: String, val sentAt: Date, val prayerIds: List<Long>)
class ImageRec(val bytes: ByteArray, val contentType: String)

// ---- access

fun Store.feed(id: Long): FeedRec = feeds[id] ?: fail(404, "Feed not found.")

fun Store.subOf(u: UserRec, f: FeedRec) = subs.values.firstOrNull { it.userId == u.id && it.feedId == f.id }

fun Store.canSeePrayers(u: UserRec, f: FeedRec) =
    f.privacy != "private" || subOf(u, f)?.let { it.status == "subscribed" || it.isAdmin } == true

/** A feed the user may look at: any public one, a private one only with a subscription or its auth key. */
fun Store.visibleFeed(u: UserRec, id: Long, authKey: String?): FeedRec {
    val f = feed(id)
    if (f.privacy == "private" && subOf(u, f) == null && authKey != f.authKey) fail(403, "This feed is private.")
    return f
}

/** The user's accepted admin subscription with the needed permission (full permission covers all). */
fun Store.adminSub(u: UserRec, f: FeedRec, need: (SubRec) -> Boolean = { true }): SubRec =
    subOf(u, f)?.takeIf { it.isAdmin && it.status == "subscribed" && (it.full || need(it)) }
        ?: fail(403, "You don't have permission to do that for this feed.")

fun Store.followedFeeds(u: UserRec): List<FeedRec> =
    subs.values.filter { it.userId == u.id && it.status == "subscribed" }.mapNotNull { feeds[it.feedId] }.filter { !it.guided }

fun Store.feedPrayer(f: FeedRec, prayerId: Long): PrayerRec =
    prayers[prayerId]?.takeIf { it.feedId == f.id } ?: fail(404, "Prayer not found.")

private fun Store.newSub(userId: Long, f: FeedRec, status: String) =
    SubRec(newId(), userId, f.id, status, now()).also { subs[it.id] = it }

private fun Store.adminsOf(f: FeedRec) = subs.values.filter { it.feedId == f.id && it.isAdmin && it.status == "subscribed" }

private fun Store.setStatus(s: SubRec, status: String) {
    if (status !in SUB_STATUSES) fail(422, "Unknown status \"$status\".")
    s.status = status
    if (status == "subscribed" && s.subscribedAt == null) s.subscribedAt = now()
    s.updatedAt = now()
}

// ---- feeds

private fun String?.blankToNull() = this?.takeIf { it.isNotBlank() }

/** Copies the Feed fields the app sends; featured, ordering, slug and auth key stay the server's. */
fun Store.applyFeedFields(f: FeedRec, body: JsonObject) {
    fun text(key: String) = body.get(key)?.takeIf { !it.isJsonNull }?.asString
    text("title")?.let { if (it.isBlank()) fail(422, "Please give your feed a title.") else f.title = it.trim() }
    text("creator")?.let { f.creator = it.trim() }
    if (body.has("creator_url")) f.creatorUrl = text("creator_url").blankToNull()
    if (body.has("location")) f.location = text("location").blankToNull()
    if (body.has("description")) f.description = text("description").blankToNull()
    if (body.has("icon_url")) f.iconUrl = text("icon_url").blankToNull()
    if (body.has("banner_url")) f.bannerUrl = text("banner_url").blankToNull()
    text("privacy")?.let { if (it in PRIVACIES) f.privacy = it else fail(422, "Unknown privacy \"$it\".") }
    text("allow_prayer_comments_from")?.let {
        if (it in COMMENT_PERMISSIONS) f.commentPermission = it else fail(422, "Unknown comment permission \"$it\".")
    }
    text("category")?.let { f.category = category(it) ?: fail(422, "Unknown category \"$it\".") }
}

/** A category as JSON value ("church") or as the app's enum name in a query ("CHURCH"). */
fun category(text: String): String? = CATEGORIES.firstOrNull { it.equals(text, true) }

fun Store.createFeed(u: UserRec, body: JsonObject): Pair<FeedRec, SubRec> {
    val f = FeedRec(newId(), now())
    applyFeedFields(f, body)
    if (f.title.isBlank()) fail(422, "Please give your feed a title.")
    if (f.creator.isBlank()) f.creator = u.name
    val base = f.title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "feed" }
    f.slug = generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base-$it" }.first { s -> feeds.values.none { it.slug == s } }
    feeds[f.id] = f
    val s = newSub(u.id, f, "subscribed").apply {
        subscribedAt = now(); isAdmin = true; full = true; managePrayers = true; manageFollowers = true
    }
    return f to s
}

fun Store.deleteFeed(u: UserRec, f: FeedRec) {
    adminSub(u, f) { false }
    subs.values.filter { it.feedId == f.id && it.status == "subscribed" }
        .forEach { notify(it.userId, u, "feed_deleted", "Feed", f.id, f.title) }
    prayers.values.filter { it.feedId == f.id }.forEach { deletePrayer(it) }
    comments.values.removeIf { it.ownerType == "Feed" && it.ownerId == f.id }
    reminders.values.removeIf { it.objType == "Feed" && it.objId == f.id }
    orgLinks.values.filter { it.feedId == f.id }.forEach { it.status = "cancelled" }
    subs.values.removeIf { it.feedId == f.id }
    feeds.remove(f.id)
}

fun Store.searchFeeds(query: String?, category: String?, page: Int): JsonObject {
    val cat = category?.let { category(it) ?: fail(422, "Unknown category \"$it\".") }
    val q = query?.trim().orEmpty()
    val found = feeds.values.filter { f ->
        !f.guided && f.privacy != "private" && (cat == null || f.category == cat) &&
            (q.isEmpty() || listOfNotNull(f.title, f.creator, f.location, f.description).any { it.contains(q, true) })
    }.sortedBy { it.title.lowercase() }
    return page(found, page)
}

fun Store.page(found: List<FeedRec>, page: Int): JsonObject {
    if (page < 1) fail(422, "page starts at 1.")
    val from = (page - 1) * PAGE_SIZE
    val hasMore = found.size > from + PAGE_SIZE
    return obj(
        "feeds" to found.drop(from).take(PAGE_SIZE).map { feedOutline(it) },
        "has_more" to hasMore, "next_page" to (if (hasMore) page + 1 else page)
    )
}

/** A feed as listed in search and featured answers: no prayers and no auth key. */
fun Store.feedOutline(f: FeedRec): JsonObject = feedJson(f, UserRec(0, "", f.createdAt)).apply { remove("prayers") }

fun Store.follow(u: UserRec, f: FeedRec, authKey: String?): SubRec {
    val existing = subOf(u, f)
    if (existing?.status == "subscribed") return existing
    val approved = f.privacy == "public" || existing?.status == "invited" || (authKey != null && authKey == f.authKey)
    if (!approved && f.privacy == "private") fail(403, "This feed is private.")
    val s = existing ?: newSub(u.id, f, "requested")
    setStatus(s, if (approved) "subscribed" else "requested")
    val (action, key) = if (approved) "new_feed_follower" to "event_for_new_feed_follower"
    else "new_feed_follower_request" to "event_for_new_feed_follower_request"
    adminsOf(f).filter { it.events[key] != false }.forEach { notify(it.userId, u, action, "Feed", f.id, f.title, "User", u.id, u.name) }
    return s
}

fun Store.sub(f: FeedRec, id: Long): SubRec = subs[id]?.takeIf { it.feedId == f.id } ?: fail(404, "Subscription not found.")

/** The subscriber answers for themself (follow, accept, ignore); an admin approves or ignores others. */
fun Store.setSubscriptionStatus(u: UserRec, f: FeedRec, s: SubRec, status: String): SubRec {
    if (s.userId == u.id) {
        if (status == "subscribed") return follow(u, f, null)
        if (status != "ignored") fail(422, "You can't set your own subscription to \"$status\".")
        setStatus(s, status)
        return s
    }
    adminSub(u, f) { it.manageFollowers }
    val wasRequested = s.status == "requested"
    setStatus(s, status)
    if (wasRequested && status == "subscribed") {
        notify(s.userId, u, "feed_follow_request_approved", "Feed", f.id, f.title)
    }
    return s
}

fun Store.approveAll(u: UserRec, f: FeedRec) {
    subs.values.filter { it.feedId == f.id && it.status == "requested" }.forEach { setSubscriptionStatus(u, f, it, "subscribed") }
}

private fun Store.checkNotLastAdmin(f: FeedRec, s: SubRec) {
    if (s.full && s.status == "subscribed" && adminsOf(f).count { it.full } == 1) {
        fail(422, "A feed needs at least one admin with full permissions.")
    }
}

fun Store.removeSub(u: UserRec, f: FeedRec, s: SubRec) {
    if (s.userId != u.id) adminSub(u, f) { it.manageFollowers }
    if (s.isAdmin) checkNotLastAdmin(f, s)
    subs.remove(s.id)
}

fun Store.invite(u: UserRec, f: FeedRec, emails: List<String>, admin: Boolean = false): List<SubRec> = emails.map { email ->
    val invitee = userForEmail(email)
    val s = subOf(invitee, f) ?: newSub(invitee.id, f, "invited")
    if (s.status == "ignored" || s.status == "requested") setStatus(s, "invited")
    if (s.status == "invited") s.invitedById = u.id
    if (admin) s.isAdmin = true
    if (admin || s.status == "invited") notify(invitee.id, u, if (admin) "invited_to_feed_admin" else "invited_to_feed", "Feed", f.id, f.title, "User", u.id, u.name)
    s
}

fun Store.resendInvite(u: UserRec, f: FeedRec, s: SubRec, admin: Boolean) {
    if (s.status != "invited" || (admin && !s.isAdmin)) fail(422, "There is no open invitation to resend.")
    notify(s.userId, u, if (admin) "invited_to_feed_admin" else "invited_to_feed", "Feed", f.id, f.title, "User", u.id, u.name)
}

fun Store.setAdminPermissions(s: SubRec, managePrayers: Boolean, manageFollowers: Boolean, full: Boolean, f: FeedRec) {
    if (s.full && !full) checkNotLastAdmin(f, s)
    s.managePrayers = managePrayers || full
    s.manageFollowers = manageFollowers || full
    s.full = full
    s.updatedAt = now()
}

fun Store.removeAdmin(f: FeedRec, s: SubRec) {
    if (!s.isAdmin) fail(404, "That person is not an admin of this feed.")
    checkNotLastAdmin(f, s)
    if (s.status == "invited") {
        subs.remove(s.id)
    } else {
        s.isAdmin = false
        s.full = false
        s.managePrayers = false
        s.manageFollowers = false
        s.updatedAt = now()
    }
}

fun Store.createFeedPrayer(u: UserRec, f: FeedRec, title: String, description: String, images: List<String>): PrayerRec {
    adminSub(u, f) { it.managePrayers }
    val p = createPrayer(u, title, description, images, feedId = f.id)
    subs.values.filter { it.feedId == f.id && it.status == "subscribed" && it.events["event_for_new_feed_prayer"] != false }
        .forEach { notify(it.userId, u, "new_feed_prayer", "Prayer", p.id, p.title, "Feed", f.id, f.title) }
    return p
}

/** Comments on a feed prayer: seen by anyone who may see its prayers, posted as the feed allows. */
fun Store.checkFeedComment(u: UserRec, f: FeedRec, posting: Boolean) {
    val s = subOf(u, f)
    val isAdmin = s?.isAdmin == true && s.status == "subscribed"
    val follower = s?.status == "subscribed"
    if (!posting) {
        if (!canSeePrayers(u, f)) fail(403, "This feed is private.")
        return
    }
    val allowed = when (f.commentPermission) {
        "followers" -> follower || isAdmin
        "admins" -> isAdmin
        else -> false
    }
    if (!allowed) fail(403, "Comments are not open to you on this feed.")
}

fun Store.isModerator(u: UserRec, f: FeedRec) = subOf(u, f)?.let { it.isAdmin && it.status == "subscribed" && (it.full || it.managePrayers) } == true

fun Store.feedStats(u: UserRec, f: FeedRec, today: LocalDate): JsonObject {
    adminSub(u, f)
    val feedPrayerIds = prayers.values.filter { it.feedId == f.id }.map { it.id }.toSet()
    val sessions = logs.filter { log -> log.feed.any { it in feedPrayerIds } }
    return obj(
        "prayer_sessions" to obj(
            "day" to sessions.count { it.day == today },
            "week" to sessions.count { it.day.isAfter(today.minusDays(7)) },
            "month" to sessions.count { it.day.isAfter(today.minusDays(30)) },
            "all" to sessions.size
        ),
        "top_prayers" to prayers.values.filter { it.feedId == f.id && it.timesPrayed > 0 }
            .sortedByDescending { it.timesPrayed }.take(5)
            .map { obj("prayer_title" to it.title, "times_prayed_for" to it.timesPrayed) }
    )
}

// ---- organizations and their links to feeds and groups

fun orgJson(o: OrgRec, link: OrgLinkRec? = null) = obj(
    "id" to o.id, "name" to o.name, "icon_url" to o.iconUrl, "contact_email" to o.contactEmail,
    "contact_name" to o.contactName, "status" to link?.status, "linkId" to link?.id
)

fun Store.activeLink(feedId: Long?, groupId: Long?): OrgLinkRec? = orgLinks.values.lastOrNull {
    it.status != "cancelled" && ((feedId != null && it.feedId == feedId) || (groupId != null && it.groupId == groupId))
}

fun Store.linkJson(link: OrgLinkRec?) = obj("link" to link?.let {
    obj("id" to it.id, "orgId" to it.orgId, "status" to it.status, "organization" to orgJson(orgs[it.orgId]!!, it))
})

/** Only a feed's full admin or a group's owner may link it or cancel its link. */
fun Store.checkLinkRights(u: UserRec, feedId: Long?, groupId: Long?) {
    if (feedId != null) adminSub(u, feed(feedId)) { false } else ownedGroup(u, groupId ?: fail(422, "feed_id or group_id is required."))
}

fun Store.requestLink(u: UserRec, orgId: Int, feedId: Long?, groupId: Long?): JsonObject {
    val org = orgs[orgId] ?: fail(404, "Organization not found.")
    checkLinkRights(u, feedId, groupId)
    if (activeLink(feedId, groupId) != null) fail(422, "This is already linked or waiting on a link request.")
    val id = newSmallId()
    orgLinks[id] = OrgLinkRec(id, org.id, feedId, groupId, "requested")
    return obj("message" to "Your link request was sent to ${org.name}.", "success" to true, "error" to null)
}

fun Store.cancelLink(u: UserRec, linkId: Int): JsonObject {
    val link = orgLinks[linkId]?.takeIf { it.status != "cancelled" } ?: fail(404, "Link not found.")
    checkLinkRights(u, link.feedId, link.groupId)
    link.status = "cancelled"
    return obj("message" to "The link to ${orgs[link.orgId]!!.name} was cancelled.", "success" to true, "error" to null)
}

// ---- prayer batches sent by feeds to a user ("shared with me")

fun Store.batchFeeds(u: UserRec) = obj("data" to batches.values.filter { it.recipientId == u.id }.map { it.feedId }.distinct()
    .mapNotNull { feeds[it] }.map { obj("id" to it.id, "title" to it.title, "individual" to false) })

fun Store.feedBatches(u: UserRec, feedId: Long) = obj("data" to batches.values.filter { it.recipientId == u.id && it.feedId == feedId }
    .map { obj("id" to it.id, "message" to it.message, "subject" to it.subject, "sender_name" to it.senderName, "send_date" to it.sentAt) })

fun Store.batchPrayers(u: UserRec, batchId: Int): JsonObject {
    val batch = batches[batchId]?.takeIf { it.recipientId == u.id } ?: fail(404, "Batch not found.")
    return obj("data" to batch.prayerIds.mapNotNull { prayers[it] }.map {
        obj("id" to it.id, "title" to it.title, "description" to it.description,
            "status" to (if (it.answeredAt != null) "answered" else "active"), "user_id" to it.userId,
            "created_at" to it.createdAt, "updated_at" to it.updatedAt, "answered_at" to it.answeredAt, "tags" to emptyList<String>())
    })
}
