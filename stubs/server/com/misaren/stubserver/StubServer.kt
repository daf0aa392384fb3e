package com.misaren.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Stand-in for the app's backend, which cannot be had: the REST API that networking/RetrofitService,
// networking/UpdateAPI (version check, organizations, shared-with-me, subscriptions) and the image
// upload of networking/CloudinaryService call. It keeps all state in memory (Store) and answers from
// it. Only the HTTP plumbing and the route table are here. Paths are served as the app builds them:
//   /auth/..., /user/..., /users/hashes      (base URLs ending in "/")
//   /api/versions                            (base URLs ending in "/api/")
//   /v1_1/example-cloud/image/upload[/name]  (the image service's base URL)
//   /legal/..., /compare, /account/password/new  (the web pages the app's web view opens)
// The token is the api_key query parameter; errors are {"error": msg, "message": msg}.

/** A non-JSON answer (an uploaded image, a web page). */
class Raw(val bytes: ByteArray, val contentType: String)

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

class Req(private val exchange: HttpExchange, private val body: ByteArray) {
    var params: Map<String, String> = emptyMap()
    var token: String? = null
    private var current: UserRec? = null
    var user: UserRec
        get() = current!!
        set(value) { current = value }
    private val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
    private val multipart = contentType.startsWith("multipart/", true)
    val query = decodePairs(exchange.requestURI.rawQuery)

    /** The body is read as JSON when it looks like JSON, else as a form; the app sends both. */
    private val json: JsonElement? by lazy {
        val text = String(body, Charsets.UTF_8).trim()
        if (multipart || !(text.startsWith("{") || text.startsWith("["))) null else try {
            JsonParser.parseString(text)
        } catch (e: Exception) {
            fail(400, "The request body is not valid JSON.")
        }
    }
    private val form by lazy { if (multipart || json != null) emptyMap() else decodePairs(String(body, Charsets.UTF_8)) }
    private val parts by lazy { if (multipart) parseMultipart(contentType, body) else emptyList() }

    /** The day on the user's device (the app's Local-Date header), else today in UTC. */
    val today: LocalDate by lazy {
        exchange.requestHeaders.getFirst("Local-Date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: LocalDate.now(ZoneOffset.UTC)
    }

    fun q(name: String): String? = query[name]?.firstOrNull()
    fun qLong(name: String): Long = q(name)?.toLongOrNull() ?: fail(422, "$name is required.")
    fun qInt(name: String, default: Int): Int = q(name)?.let { it.toIntOrNull() ?: fail(422, "$name must be a number.") } ?: default
    fun qDate(name: String): Date? = q(name)?.let { parseDate(it) ?: fail(422, "$name \"$it\" is not a date.") }
    fun id(name: String): Long = params[name]!!.toLongOrNull() ?: fail(404, "Not found.")
    fun int(name: String): Int = params[name]!!.toIntOrNull() ?: fail(404, "Not found.")

    fun jsonObject(): JsonObject = json?.takeIf { it.isJsonObject }?.asJsonObject ?: fail(400, "A JSON object body is required.")

    fun field(name: String): String? = form[name]?.firstOrNull() ?: json?.takeIf { it.isJsonObject }?.asJsonObject?.get(name)
        ?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun need(name: String): String = field(name) ?: fail(422, "$name is required.")
    fun fieldLong(name: String): Long? = field(name)?.let { it.toLongOrNull() ?: fail(422, "$name must be a number.") }
    fun needLong(name: String): Long = fieldLong(name) ?: fail(422, "$name is required.")
    fun bool(name: String): Boolean = field(name) == "true"

    fun list(name: String): List<String> = form[name] ?: json?.takeIf { it.isJsonObject }?.asJsonObject?.get(name)
        ?.takeIf { it.isJsonArray }?.asJsonArray?.map { if (it.isJsonPrimitive) it.asString else it.toString() } ?: emptyList()

    fun longs(name: String): List<Long> = list(name).map { it.toLongOrNull() ?: fail(422, "$name must hold numbers.") }
    fun part(name: String): Part? = parts.firstOrNull { it.name == name }
}

private fun decodePairs(text: String?): Map<String, List<String>> {
    if (text.isNullOrBlank()) return emptyMap()
    return text.split('&').filter { it.isNotEmpty() }.map {
        val key = it.substringBefore('=')
        val value = if ('=' in it) it.substringAfter('=') else ""
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }.groupBy({ it.first }, { it.second })
}

private fun parseMultipart(contentType: String, body: ByteArray): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
        ?: fail(400, "The multipart boundary is missing.")
    val text = String(body, Charsets.ISO_8859_1)
    val delimiter = "--$boundary"
    return text.split(delimiter).drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
        val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = chunk.substring(0, headerEnd).trim().lines()
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
        val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
        Part(name, fileName, type, content.toByteArray(Charsets.ISO_8859_1))
    }
}

private class Route(val method: String, path: String, val auth: Boolean, val handler: (Req) -> Any?) {
    val pattern = path.split('/')
    val literals = pattern.count { !it.startsWith("{") }
    fun matches(segments: List<String>) = segments.size == pattern.size &&
        pattern.indices.all { pattern[it].startsWith("{") || pattern[it] == segments[it] }
    fun params(segments: List<String>) =
        pattern.indices.filter { pattern[it].startsWith("{") }.associate { pattern[it].trim('{', '}') to segments[it] }
}

/** What a comment route is about: the group or feed, its prayer, and whether the user moderates it. */
private class Target(val type: String, val id: Long, val title: String, val prayer: PrayerRec, val moderator: Boolean)

class StubServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {
    val store = Store()
    private val routes = mutableListOf<Route>()

    /** The bound port; the base URL is http://127.0.0.1:<port>. */
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    // ---- Kotlin API for tests (no HTTP route does any of this)

    private fun <T> locked(block: Store.() -> T): T = synchronized(store) { store.block() }

    /** Makes a signed-up user a paid member until the given date. */
    fun setPaid(email: String, productId: String = "echo_plus_membership",
                until: Date = Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000)) = locked {
        val u = userByEmail(email) ?: throw IllegalArgumentException("No user with email $email")
        u.paidProduct = productId
        u.paidUntil = until
    }

    /** The latest app version numbers the version check reports (1 = no upgrade offered). */
    fun setLatestVersions(android: Int, ios: Int? = null) = locked {
        androidVersion = android
        ios?.let { iosVersion = it }
    }

    /** Adds an organization that feeds and groups can ask to be linked to; returns its id. */
    fun addOrganization(name: String, contactEmail: String? = null, contactName: String? = null, iconUrl: String? = null): Int = locked {
        OrgRec(newSmallId(), name, iconUrl, contactEmail, contactName).also { orgs[it.id] = it }.id
    }

    /** The organization accepts a link request: its status becomes "linked". */
    fun approveOrganizationLink(linkId: Int) = locked {
        val link = orgLinks[linkId]?.takeIf { it.status == "requested" } ?: throw IllegalArgumentException("No open link $linkId")
        link.status = "linked"
    }

    /** Adds a guided prayer feed with (title, description) prayers; returns the feed id. */
    fun addGuidedFeed(title: String, creator: String, prayers: List<Pair<String, String>>): Long = locked {
        val f = FeedRec(newId(), now()).apply {
            this.title = title
            this.creator = creator
            guided = true
            slug = title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
        }
        feeds[f.id] = f
        prayers.forEach { (t, d) -> PrayerRec(newId(), 0, null, f.id, t, d, emptyList(), now()).also { this.prayers[it.id] = it } }
        f.id
    }

    /** Marks a feed featured (shown in the featured list, by ordering). */
    fun setFeatured(feedId: Long, featured: Boolean = true, ordering: Int? = null) = locked {
        val f = feed(feedId)
        f.featured = featured
        f.ordering = ordering
    }

    /** A feed sends some of its prayers to a person by email (the "shared with me" batches); returns the batch id. */
    fun sendFeedBatch(feedId: Long, recipientEmail: String, subject: String, message: String, prayerIds: List<Long>): Int = locked {
        val f = feed(feedId)
        require(prayerIds.all { prayers[it]?.feedId == f.id }) { "All prayers must belong to feed $feedId" }
        val batch = BatchRec(newSmallId(), f.id, userForEmail(recipientEmail).id, subject, message, f.creator, now(), prayerIds)
        batches[batch.id] = batch
        batch.id
    }

    /** The token the server would mail to an address to prove it; user/account/link takes it. */
    fun emailAccessToken(email: String): String = locked {
        UUID.randomUUID().toString().replace("-", "").also { emailAccessTokens[it] = email.trim() }
    }

    // ---- HTTP

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes()
            val segments = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
            val matching = routes.filter { it.matches(segments) }
            if (matching.isEmpty()) fail(404, "Nothing is served at ${exchange.requestURI.path}.")
            val route = matching.filter { it.method == exchange.requestMethod }.maxByOrNull { it.literals }
                ?: fail(405, "${exchange.requestMethod} is not allowed on ${exchange.requestURI.path}.")
            val req = Req(exchange, body)
            req.params = route.params(segments)
            val result = synchronized(store) {
                if (route.auth) {
                    req.token = req.q("api_key")
                    req.user = store.userForToken(req.token)
                }
                route.handler(req)
            }
            when (result) {
                is JsonElement -> send(exchange, 200, gson.toJson(result).toByteArray(), "application/json; charset=utf-8")
                is Raw -> send(exchange, 200, result.bytes, result.contentType)
                else -> send(exchange, 200, ByteArray(0), null)
            }
        } catch (e: ApiError) {
            sendError(exchange, e.status, e.message ?: "Error")
        } catch (e: Exception) {
            e.printStackTrace()
            sendError(exchange, 500, "Internal server error: $e")
        } finally {
            exchange.close()
        }
    }

    private fun sendError(exchange: HttpExchange, status: Int, message: String) =
        send(exchange, status, gson.toJson(obj("error" to message, "message" to message)).toByteArray(), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, contentType: String?) {
        contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, auth: Boolean = true, handler: (Req) -> Any?) {
        routes += Route(method, path, auth, handler)
    }

    private fun get(path: String, auth: Boolean = true, h: (Req) -> Any?) = route("GET", path, auth, h)
    private fun post(path: String, auth: Boolean = true, h: (Req) -> Any?) = route("POST", path, auth, h)
    private fun put(path: String, h: (Req) -> Any?) = route("PUT", path, true, h)
    private fun patch(path: String, h: (Req) -> Any?) = route("PATCH", path, true, h)
    private fun delete(path: String, auth: Boolean = true, h: (Req) -> Any?) = route("DELETE", path, auth, h)

    init {
        val s = store
        fun prayerOut(r: Req, p: PrayerRec) = s.prayerJson(p, r.user)

        // ---- auth and account
        post("auth/signup", auth = false) { r ->
            val (u, token) = s.signUp(r.need("email"), r.need("password"), r.field("first_name").orEmpty(), r.field("last_name").orEmpty())
            s.payloadJson(u, token, r.today)
        }
        post("auth/signin", auth = false) { r ->
            val (u, token) = s.signIn(r.need("email"), r.need("password"))
            s.payloadJson(u, token, r.today)
        }
        delete("auth/signout", auth = false) { r ->
            val token = r.q("token") ?: r.q("api_key")
            s.userForToken(token)
            s.tokens.remove(token)
        }
        get("user/payload") { r -> s.payloadJson(r.user, r.token!!, r.today) }
        patch("user/account") { r ->
            s.updateAccount(r.user, r.field("email"), r.field("first_name"), r.field("last_name"),
                r.field("current_password"), r.field("password"))
            s.accountJson(r.user)
        }
        delete("user/account") { r -> s.deleteAccount(r.user) }
        delete("user/account/alias") { r -> s.unlinkAlias(r.user, r.q("email")) }
        post("user/account/link") { r -> s.linkAlias(r.user, r.need("email_access_token")) }
        post("users/hashes") { r -> jv(s.existingHashes(r.list("hashes"))) }
        post("user/gcm_registration_ids") { r -> r.user.fcmTokens.add(r.need("registration_id")) }

        // ---- settings, muting and blocking
        put("user/settings") { r ->
            s.updateSettings(r.user, r.need("settings"))
            s.settingsJson(r.user)
        }
        post("user/settings/mute_user") { r -> r.user.mutedUsers.add(s.user(r.needLong("user_id")).id) }
        delete("user/settings/mute_user") { r -> r.user.mutedUsers.remove(r.qLong("user_id")) }
        post("user/settings/block_user") { r -> r.user.blockedUsers.add(s.user(r.needLong("user_id")).id) }
        delete("user/settings/block_user") { r -> r.user.blockedUsers.remove(r.qLong("user_id")) }
        post("user/settings/mute_group") { r -> r.user.mutedGroups.add(s.group(r.user, r.needLong("group_id")).id) }
        delete("user/settings/mute_group") { r -> r.user.mutedGroups.remove(r.qLong("group_id")) }

        // ---- my prayers, their order and sharing
        post("user/prayers") { r ->
            prayerOut(r, s.createPrayer(r.user, r.need("title"), r.field("description").orEmpty(), r.list("images")))
        }
        put("user/prayers/order") { r -> s.setOrder(r.user, r.longs("prayer_ids")) }
        patch("user/prayers/{p}") { r ->
            val p = s.myPrayer(r.user, r.id("p"))
            s.editPrayer(p, r.need("title"), r.field("description").orEmpty(), r.list("images"))
            prayerOut(r, p)
        }
        delete("user/prayers/{p}") { r -> s.deletePrayer(s.myPrayer(r.user, r.id("p"))) }
        for ((state, answered) in listOf("active" to false, "answered" to true)) {
            put("user/prayers/{p}/$state") { r ->
                val p = s.myPrayer(r.user, r.id("p"))
                s.setAnswered(r.user, p, answered)
                prayerOut(r, p)
            }
            put("user/groups/{g}/prayers/{p}/$state") { r ->
                val (_, p) = s.groupPrayer(r.user, r.id("g"), r.id("p"))
                s.author(r.user, p)
                s.setAnswered(r.user, p, answered)
                prayerOut(r, p)
            }
            put("user/feeds/{f}/prayers/{p}/$state") { r ->
                val f = s.feed(r.id("f"))
                s.adminSub(r.user, f) { it.managePrayers }
                val p = s.feedPrayer(f, r.id("p"))
                s.setAnswered(r.user, p, answered)
                prayerOut(r, p)
            }
        }
        post("user/shared_prayers/{p}") { r ->
            jv(s.share(r.user, s.myPrayer(r.user, r.id("p")), r.list("emails")).map { s.userJson(it) })
        }
        delete("user/shared_prayers/{p}/shared") { r -> s.unshare(s.myPrayer(r.user, r.id("p")), r.q("email")) }
        delete("user/shared_prayers/{p}/received") { r -> s.removeReceived(r.user, r.id("p")) }
        get("user/shared_prayers/batch/feeds") { r -> s.batchFeeds(r.user) }
        get("user/shared_prayers/feeds/{f}/batches") { r -> s.feedBatches(r.user, r.id("f")) }
        get("user/shared_prayers/batch/{b}/associations") { r -> s.batchPrayers(r.user, r.int("b")) }

        // ---- groups, members, group prayers and messages
        get("user/groups") { r -> jv(s.groupsOf(r.user).map { s.groupJson(it, r.user) }) }
        post("user/groups") { r -> s.groupJson(s.createGroup(r.user, r.need("name")), r.user) }
        patch("user/groups/{g}") { r -> s.renameGroup(s.ownedGroup(r.user, r.id("g")), r.need("name")) }
        delete("user/groups/{g}") { r -> s.deleteGroup(r.user, s.ownedGroup(r.user, r.id("g"))) }
        put("user/groups/{g}/transfer") { r -> s.transferGroup(s.ownedGroup(r.user, r.id("g")), r.needLong("user_id")) }
        post("user/groups/{g}/users") { r ->
            val g = s.group(r.user, r.id("g"))
            val (added, exceeded) = s.addMembers(r.user, g, r.list("emails"))
            obj("new_members" to added.mapNotNull { s.memberJson(g, it.id) }, "attempted_to_exceed_max_members" to exceeded)
        }
        delete("user/groups/{g}/users") { r -> s.removeMember(s.ownedGroup(r.user, r.id("g")), r.qLong("user_id")) }
        delete("user/groups/{g}/user") { r -> s.leaveGroup(r.user, s.group(r.user, r.id("g"))) }
        get("user/groups/{g}/prayers") { r ->
            val g = s.group(r.user, r.id("g"))
            jv(s.prayers.values.filter { it.groupId == g.id }.map { prayerOut(r, it) })
        }
        post("user/groups/{g}/prayers") { r ->
            val g = s.group(r.user, r.id("g"))
            prayerOut(r, s.createGroupPrayer(r.user, g, r.need("title"), r.field("description").orEmpty(), r.list("images"),
                r.field("prayer_for"), r.longs("prayer_for_ids")))
        }
        patch("user/groups/{g}/prayers/{p}") { r ->
            val (g, p) = s.groupPrayer(r.user, r.id("g"), r.id("p"))
            s.author(r.user, p)
            s.editPrayer(p, r.need("title"), r.field("description").orEmpty(), r.list("images"))
            s.setGroupPrayerFields(g, p, r.field("prayer_for"), r.longs("prayer_for_ids"))
            g.updatedAt = s.now()
            prayerOut(r, p)
        }
        delete("user/groups/{g}/prayers/{p}") { r ->
            val (g, p) = s.groupPrayer(r.user, r.id("g"), r.id("p"))
            if (p.userId != r.user.id && g.ownerId != r.user.id) fail(403, "Only the prayer's author or the group's owner can remove it.")
            s.deletePrayer(p)
        }
        get("user/groups/{g}/comments") { r ->
            val g = s.group(r.user, r.id("g"))
            s.commentPage(r.user, "Group", g.id, null, r.qDate("before"), r.qDate("after"))
        }
        post("user/groups/{g}/comments") { r ->
            val g = s.group(r.user, r.id("g"))
            val c = s.postComment(r.user, "Group", g.id, g.name, null, r.need("text"), null)
            obj("comment" to s.commentJson(c, r.user), "comment_view" to viewJson(s.touchView(r.user, "Group", g.id)))
        }
        patch("user/groups/{g}/comments/{c}") { r ->
            val g = s.group(r.user, r.id("g"))
            val c = s.comment(null, "Group", g.id, r.id("c"))
            s.editComment(r.user, c, r.need("text"))
            obj("comment" to s.commentJson(c, r.user), "comment_view" to null)
        }
        delete("user/groups/{g}/comments/{c}") { r ->
            val g = s.group(r.user, r.id("g"))
            s.deleteComment(r.user, s.comment(null, "Group", g.id, r.id("c")), g.ownerId == r.user.id)
        }

        // ---- comments on group and feed prayers (same shapes for both)
        fun target(r: Req, kind: String, posting: Boolean): Target = if (kind == "groups") {
            val (g, p) = s.groupPrayer(r.user, r.id("o"), r.id("p"))
            Target("Group", g.id, g.name, p, g.ownerId == r.user.id)
        } else {
            val f = s.feed(r.id("o"))
            s.checkFeedComment(r.user, f, posting)
            Target("Feed", f.id, f.title, s.feedPrayer(f, r.id("p")), s.isModerator(r.user, f))
        }
        for (kind in listOf("groups", "feeds")) {
            val base = "user/$kind/{o}/prayers/{p}/comments"
            fun comment(r: Req, t: Target) = s.comment(t.prayer.id, t.type, t.id, r.id("c"))
            get(base) { r ->
                val t = target(r, kind, false)
                s.commentPage(r.user, t.type, t.id, t.prayer.id, r.qDate("before"), null)
            }
            post(base) { r ->
                val t = target(r, kind, true)
                val c = s.postComment(r.user, t.type, t.id, t.title, t.prayer, r.need("text"), r.fieldLong("parent_comment_id"))
                obj("comment" to s.commentJson(c, r.user), "comment_view" to viewJson(s.touchView(r.user, "Prayer", t.prayer.id)))
            }
            patch("$base/{c}") { r ->
                val t = target(r, kind, false)
                val c = comment(r, t)
                s.editComment(r.user, c, r.need("text"))
                obj("comment" to s.commentJson(c, r.user), "comment_view" to null)
            }
            delete("$base/{c}") { r ->
                val t = target(r, kind, false)
                s.deleteComment(r.user, comment(r, t), t.moderator)
            }
            post("$base/{c}/like") { r ->
                val t = target(r, kind, false)
                s.likeComment(r.user, comment(r, t), true, t.prayer)
            }
            delete("$base/{c}/like") { r ->
                val t = target(r, kind, false)
                s.likeComment(r.user, comment(r, t), false, t.prayer)
            }
        }

        // ---- events (notifications)
        get("user/events") { r -> jv(s.eventsFor(r.user, r.qDate("since")).map { eventJson(it) }) }
        put("user/events/viewed") { r ->
            val ids = r.longs("event_ids").toSet()
            s.events.filter { it.userId == r.user.id && it.id in ids }.forEach {
                it.unviewed = false
                it.isNew = false
            }
        }
        put("user/events/not_new") { r -> s.events.filter { it.userId == r.user.id }.forEach { it.isNew = false } }

        // ---- reminders
        post("user/reminders") { r ->
            s.reminderJson(s.saveReminder(r.user, null, r.need("reminder_at"), r.need("repeat_type"),
                r.fieldLong("obj_id"), r.field("obj_type"), r.field("tag")))
        }
        patch("user/reminders/{id}") { r ->
            s.reminderJson(s.saveReminder(r.user, s.reminder(r.user, r.id("id")), r.need("reminder_at"), r.need("repeat_type"),
                r.fieldLong("obj_id"), r.field("obj_type"), r.field("tag")))
        }
        delete("user/reminders/{id}") { r -> s.reminders.remove(s.reminder(r.user, r.id("id")).id) }

        // ---- prayer logs, stats, goal, paid membership
        post("user/prayed") { r ->
            val pairs = r.jsonObject().get("feed_prayers")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.map { it.asJsonObject.get("prayer_id").asLong }.orEmpty()
            s.logPrayer(r.user, r.today, r.needLong("seconds_prayed"), r.bool("is_new_prayer_session"),
                r.longs("prayed_for_user_ids"), r.longs("prayed_for_my_prayer_ids"), r.longs("prayed_for_shared_prayer_ids"),
                r.longs("prayed_for_group_prayer_ids"), (r.longs("prayed_for_feed_prayer_ids") + pairs).distinct())
        }
        post("user/prayed/notify") { r ->
            s.notifyPrayedFor(r.user, r.longs("users_to_notify"), r.longs("shared_prayer_ids"), r.longs("group_prayer_ids"))
        }
        get("user/stats/activity") { r -> s.activityJson(r.user, r.today) }
        post("user/stats/app_opened") { r -> r.user.appOpens++ }
        post("user/stats/weekly_goal") { r ->
            val minutes = r.needLong("minutes")
            if (minutes <= 0) fail(422, "minutes must be more than 0.")
            r.user.weeklyGoal = minutes.toInt()
            Unit
        }
        post("user/in_app_purchase/verify_google_receipt") { r ->
            r.need("subscription_id")
            r.need("purchase_token")
            fail(422, "This purchase could not be verified.")
        }
        get("user/subscriptions/list") { r ->
            val u = r.user
            val list = u.paidProduct?.let { listOf(obj("productId" to it, "is_active" to u.isPaid(), "subscriptionIdOrPurchaseToken" to null)) }
            obj("message" to "OK", "subscriptions" to list.orEmpty(), "success" to true)
        }
        get("user/subscriptions/customer-link") { r ->
            if (r.user.paidProduct == null) fail(404, "There is no billing account for this user.")
            obj("message" to "OK", "link" to "${s.baseUrl}/billing/customer/${r.user.id}", "success" to true)
        }
        // ---- the web pages the app opens in its web view
        fun page(title: String, body: String) =
            Raw("<html><body><h1>$title</h1>$body</body></html>".toByteArray(), "text/html; charset=utf-8")
        listOf("legal/terms-of-service" to "Terms of Service", "legal/privacy-policy" to "Privacy Policy",
            "legal/feeds-terms-of-service" to "Feeds Terms of Service").forEach { (path, title) ->
            get(path, auth = false) { page(title, "<p>The terms of this stand-in server.</p>") }
        }
        get("compare", auth = false) { page("Plans", "<p>Free: your prayers, joining groups and feeds.</p><p>Paid: groups, feeds, photos and prayer stats.</p>") }
        get("account/password/new", auth = false) {
            page("Forgot Password", "<form method=\"post\"><input name=\"email\" type=\"email\"><button>Send</button></form>")
        }
        post("account/password/new", auth = false) { r ->
            val email = r.need("email").trim()
            s.userByEmail(email)?.let { s.passwordResets[email] = UUID.randomUUID().toString() }
            page("Forgot Password", "<p>If an account exists for $email, it was sent a link to choose a new password.</p>")
        }
        get("billing/customer/{id}", auth = false) { r ->
            val u = s.user(r.id("id"))
            page("Billing", "<p>${u.email}: ${u.paidProduct ?: "no plan"}" + (u.paidUntil?.let { ", until ${formatDate(it)}" } ?: "") + "</p>")
        }

        // ---- feeds
        get("user/feeds") { r ->
            obj("feeds" to s.followedFeeds(r.user).map { s.feedJson(it, r.user) },
                "subscriptions" to s.subs.values.filter { it.userId == r.user.id && s.feeds[it.feedId]?.guided == false }.map { s.subJson(it) })
        }
        post("user/feeds") { r ->
            val (f, sub) = s.createFeed(r.user, r.jsonObject())
            obj("feed" to s.feedJson(f, r.user), "subscription" to s.subJson(sub))
        }
        get("user/feeds/featured") { _ ->
            jv(s.feeds.values.filter { it.featured && !it.guided && it.privacy != "private" }
                .sortedBy { it.ordering ?: Int.MAX_VALUE }.map { s.feedOutline(it) })
        }
        get("user/feeds/search") { r -> s.searchFeeds(r.q("query"), r.q("category"), r.qInt("page", 1)) }
        get("user/feeds/category") { r -> s.searchFeeds(null, r.q("category") ?: fail(422, "category is required."), r.qInt("page", 1)) }
        get("user/feeds/guided_prayers") { r ->
            obj("feeds" to s.feeds.values.filter { it.guided }.map { s.feedJson(it, r.user) },
                "subscriptions" to s.subs.values.filter { it.userId == r.user.id && s.feeds[it.feedId]?.guided == true }.map { s.subJson(it) })
        }
        post("user/feeds/send_feeds_intro") { r ->
            val emails = r.list("emails").map { it.trim() }
            emails.firstOrNull { !validEmail(it) }?.let { fail(422, "\"$it\" is not a valid email address.") }
            s.feedIntroEmails.addAll(emails)
        }
        get("user/feeds/{f}") { r ->
            val f = s.visibleFeed(r.user, r.id("f"), r.q("auth_key"))
            obj("feed" to s.feedJson(f, r.user), "subscription" to s.subOf(r.user, f)?.let { s.subJson(it) })
        }
        patch("user/feeds/{f}") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { false }
            s.applyFeedFields(f, r.jsonObject())
            s.feedJson(f, r.user)
        }
        delete("user/feeds/{f}") { r -> s.deleteFeed(r.user, s.feed(r.id("f"))) }
        get("user/feeds/{f}/stats") { r -> s.feedStats(r.user, s.feed(r.id("f")), r.today) }
        post("user/feeds/{f}/share_instructions") { r -> s.adminSub(r.user, s.feed(r.id("f"))) }
        post("user/feeds/{f}/prayers") { r ->
            prayerOut(r, s.createFeedPrayer(r.user, s.feed(r.id("f")), r.need("title"), r.field("description").orEmpty(), r.list("images")))
        }
        patch("user/feeds/{f}/prayers/{p}") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.managePrayers }
            val p = s.feedPrayer(f, r.id("p"))
            s.editPrayer(p, r.need("title"), r.field("description").orEmpty(), r.list("images"))
            prayerOut(r, p)
        }
        delete("user/feeds/{f}/prayers/{p}") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.managePrayers }
            s.deletePrayer(s.feedPrayer(f, r.id("p")))
        }

        // ---- feed subscriptions and admins
        post("user/feeds/{f}/subscriptions") { r -> s.subJson(s.follow(r.user, s.feed(r.id("f")), r.field("auth_key"))) }
        get("user/feeds/{f}/subscriptions") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.manageFollowers }
            val status = r.q("status")
            val all = s.subs.values.filter { it.feedId == f.id && !it.isAdmin && (status == null || it.status == status) }
            val page = r.qInt("page", 1).also { if (it < 1) fail(422, "page starts at 1.") }
            obj("has_more" to (all.size > page * PAGE_SIZE),
                "subscriptions" to all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { s.subJson(it) })
        }
        delete("user/feeds/{f}/subscriptions") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.manageFollowers }
            val userId = r.qLong("user_id")
            s.removeSub(r.user, f, s.subs.values.firstOrNull { it.feedId == f.id && it.userId == userId } ?: fail(404, "Subscription not found."))
        }
        post("user/feeds/{f}/subscriptions/approve_all") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.manageFollowers }
            s.approveAll(r.user, f)
        }
        post("user/feeds/{f}/subscriptions/invite") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.manageFollowers }
            s.invite(r.user, f, r.list("emails"))
        }
        patch("user/feeds/{f}/subscriptions/{sid}") { r ->
            val f = s.feed(r.id("f"))
            s.subJson(s.setSubscriptionStatus(r.user, f, s.sub(f, r.id("sid")), r.q("status") ?: fail(422, "status is required.")))
        }
        delete("user/feeds/{f}/subscriptions/{sid}") { r ->
            val f = s.feed(r.id("f"))
            s.removeSub(r.user, f, s.sub(f, r.id("sid")))
        }
        patch("user/feeds/{f}/subscriptions/{sid}/notifications") { r ->
            val sub = s.sub(s.feed(r.id("f")), r.id("sid"))
            if (sub.userId != r.user.id) fail(403, "You can only change your own notifications.")
            val body = r.jsonObject()
            SUB_EVENT_KEYS.forEach { key -> body.get(key)?.takeIf { it.isJsonPrimitive }?.let { sub.events[key] = it.asBoolean } }
            sub.updatedAt = s.now()
            Unit
        }
        post("user/feeds/{f}/subscriptions/{sid}/resend_invitation") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { it.manageFollowers }
            s.resendInvite(r.user, f, s.sub(f, r.id("sid")), false)
        }
        get("user/feeds/{f}/admins") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f)
            jv(s.subs.values.filter { it.feedId == f.id && it.isAdmin }.map { s.subJson(it) })
        }
        post("user/feeds/{f}/admins") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { false }
            val sub = s.invite(r.user, f, listOf(r.need("email")), admin = true).single()
            s.setAdminPermissions(sub, r.bool("can_manage_prayers"), r.bool("can_manage_followers"), r.bool("has_full_permissions"), f)
            s.subJson(sub)
        }
        patch("user/feeds/{f}/admins/{sid}") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { false }
            val sub = s.sub(f, r.id("sid")).also { if (!it.isAdmin) fail(404, "That person is not an admin of this feed.") }
            s.setAdminPermissions(sub, r.bool("can_manage_prayers"), r.bool("can_manage_followers"), r.bool("has_full_permissions"), f)
            s.subJson(sub)
        }
        delete("user/feeds/{f}/admins/{sid}") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { false }
            s.removeAdmin(f, s.sub(f, r.id("sid")))
        }
        post("user/feeds/{f}/admins/{sid}/resend_invitation") { r ->
            val f = s.feed(r.id("f"))
            s.adminSub(r.user, f) { false }
            s.resendInvite(r.user, f, s.sub(f, r.id("sid")), true)
        }

        // ---- version check, organizations (UpdateAPI)
        get("api/versions", auth = false) { _ ->
            obj("code" to 200, "message" to "OK", "data" to obj("android" to s.androidVersion, "ios" to s.iosVersion))
        }
        get("user/organizations/list") { _ -> obj("message" to "OK", "organizations" to s.orgs.values.map { orgJson(it) }) }
        get("user/organizations/search") { r ->
            val term = r.q("search").orEmpty().trim()
            val size = r.q("pageSize")?.toIntOrNull() ?: PAGE_SIZE
            obj("organizations" to s.orgs.values.filter { it.name.contains(term, true) }.take(size).map { orgJson(it) })
        }
        get("user/organization-links/feed/{id}") { r ->
            s.adminSub(r.user, s.feed(r.id("id")))
            s.linkJson(s.activeLink(r.id("id"), null))
        }
        get("user/organization-links/group/{id}") { r ->
            s.group(r.user, r.id("id"))
            s.linkJson(s.activeLink(null, r.id("id")))
        }
        post("user/organization-links/request/{org}") { r -> s.requestLink(r.user, r.int("org"), r.fieldLong("feed_id"), r.fieldLong("group_id")) }
        patch("user/organization-links/cancel/{link}") { r -> s.cancelLink(r.user, r.int("link")) }

        // ---- image upload (multipart: upload_preset, file) and the uploaded images
        post("v1_1/example-cloud/image/upload", auth = false) { r ->
            r.part("upload_preset") ?: fail(400, "upload_preset is required.")
            // The file part's bytes are taken as the image whatever they hold. A remote URL or a
            // base64 data URI sent in the file field is therefore stored as the image itself.
            // Cloudinary would fetch or decode such a value first.
            val file = r.part("file")?.takeIf { it.bytes.isNotEmpty() } ?: fail(400, "file is required.")
            // The format comes only from the part's declared Content-Type, or from the file name
            // when no type is given, and never from the bytes. Anything not marked png is stored
            // and served as JPEG. Cloudinary detects the real format and also accepts others, such
            // as GIF or WebP.
            val png = file.contentType?.contains("png") ?: file.fileName.orEmpty().endsWith(".png")
            val id = UUID.randomUUID().toString().replace("-", "")
            val name = "$id.${if (png) "png" else "jpg"}"
            s.images[name] = ImageRec(file.bytes, if (png) "image/png" else "image/jpeg")
            // The answer carries only secure_url, public_id, format and bytes, and the URL is
            // plain http on this local server. Cloudinary's upload response also includes fields
            // such as width, height, version and resource_type, and its secure_url is an https
            // delivery URL.
            obj("secure_url" to "${s.baseUrl}/v1_1/example-cloud/image/upload/$name", "public_id" to id,
                "format" to (if (png) "png" else "jpg"), "bytes" to file.bytes.size)
        }
        get("v1_1/example-cloud/image/upload/{name}", auth = false) { r ->
            s.images[r.params["name"]]?.let { Raw(it.bytes, it.contentType) } ?: fail(404, "Image not found.")
        }
    }

    companion object {
        /** Starts a server on 127.0.0.1 (port 0 = any free port). */
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newFixedThreadPool(4) { runnable -> Thread(runnable, "stub-server").apply { isDaemon = true } }
            val server = StubServer(http, pool)
            http.createContext("/") { server.handle(it) }
            http.executor = pool
            http.start()
            server.store.baseUrl = server.baseUrl
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8089)
            println(server.baseUrl)
        }
    }
}
