/*
 * Robolectric tests for notifications from end to end: the in-app notification list, FCM pushes
 * handled by FcmListenerService, and the offline queue that replays server changes when the
 * connection returns. Each test signs up through the AppHarness and seeds its stub server store.
 * It then drives the app and polls the local database or the store, reading the store under the
 * store's own lock. push builds a fresh service for each message. firebaseToken writes a token
 * into the messaging library's own store, and a test that writes one must remove it again.
 */
package com.misaren.jobs

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cloversites.echo.R
import com.google.firebase.messaging.RemoteMessage
import com.misaren.AppHarness
import com.misaren.datamodel.Comment
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.db.CommentTable
import com.misaren.extensions.current
import com.misaren.extensions.putBlocking
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.db.PrayerTable
import com.misaren.datamodel.OfflineAction
import com.misaren.db.NotificationTable
import com.misaren.db.OfflineActionTable
import com.misaren.dependencyinjection.DIService
import com.misaren.extensions.getListBlocking
import com.misaren.receiver.FcmListenerService
import com.misaren.echoprayer.MainActivity
import com.misaren.datamodel.Group
import com.misaren.db.GroupTable
import com.misaren.stubserver.createFeed
import com.misaren.stubserver.follow
import com.misaren.stubserver.invite
import com.misaren.stubserver.obj
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.After
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun notificationListRefreshesMarksAndOpensAnEvent() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        val prayer = app.server.store.createPrayer(user, "Healing for Tom", "Surgery on Monday", emptyList())
        val ctx = DIService.appContext()!!
        // Subscribing with empty handlers starts the payload fetch and ignores how it ends. The
        // wait on the ACTIVE prayer query confirms the new prayer reached the local database
        // before the list is opened.
        ctx.networkService.fetchPayload().subscribe({}, {})
        app.waitUntil { ctx.db.getListBlocking(Prayer::class.java, PrayerTable.statusQuery(PrayerStatus.ACTIVE, null, null)).isNotEmpty() }
        app.click(R.id.btnNotifications)
        assertTrue(app.shows("You have no notifications yet."))
        // The list's own fetch on opening may still be under way; reopen it after the event, so no fetch from
        // before the event can land after the pull.
        app.activity.onBackPressed()
        app.idle()
        app.server.store.notify(user.id, null, "pray_for_prayer", "Prayer", prayer.id, "Healing for Tom")
        app.click(R.id.btnNotifications)
        app.pullToRefresh()
        app.waitUntil { app.shows("Healing for Tom") }
        // Just after the pull, the single stored event is still new. The next waits require the
        // server to have no new events and the local row to follow, so viewing the list marks
        // events as seen in both places.
        assertTrue(ctx.db.getListBlocking(Notification::class.java, NotificationTable.ALL_QUERY).single().isNew)
        app.waitUntil { synchronized(app.server.store) { app.server.store.events.none { it.isNew } } }
        app.waitUntil { ctx.db.getListBlocking(Notification::class.java, NotificationTable.ALL_QUERY).none { it.isNew } }
        // A partial match lets a text view whose text only contains the title count. Tapping the
        // row must clear unviewed on the server and open the prayer screen, which shows FINISHED
        // PRAYING.
        clickText("Healing for Tom", partial = true)
        app.waitUntil { synchronized(app.server.store) { app.server.store.events.none { it.unviewed } } }
        app.waitUntil { app.shows("FINISHED PRAYING") }
    }

    @Test
    fun pushMessageStoresEventAndNotifiesAndItsTapOpensTheApp() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        val prayer = app.server.store.createPrayer(user, "Healing for Tom", "Surgery on Monday", emptyList())
        val service = Robolectric.buildService(FcmListenerService::class.java).create().get()
        // The payload's event_id and related_obj_id become the stored row's id (9001) and
        // relatedObjectId. The sound key names a file, while the channel check below expects the
        // app's own chime resource.
        val data = Bundle().apply {
            putString("action", "new_comment_like")
            putString("title", "Bob liked your comment")
            putString("description", "on Healing for Tom")
            putString("event_id", "9001")
            putString("event_created_at", "2026-12-17T08:00:00.000Z")
            putString("obj_id", "77")
            putString("obj_type", "Comment")
            putString("related_obj_id", prayer.id.toString())
            putString("related_obj_type", "Prayer")
            putString("related_obj_title", "Healing for Tom")
            putString("sound", "hello.caf")
        }
        service.onMessageReceived(RemoteMessage(data))
        app.idle()
        val row = DIService.appContext()!!.db.getListBlocking(Notification::class.java, NotificationTable.ALL_QUERY).single()
        assertEquals(9001L, row.id)
        assertEquals(prayer.id, row.relatedObjectId)
        val manager = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).allNotifications
        assertEquals("echo_channel_01", posted.single().channelId)
        // From Android 8 the channel's sound is the one played.
        assertEquals("android.resource://${app.activity.packageName}/${R.raw.chime}", manager.getNotificationChannel("echo_channel_01").sound.toString())
        assertEquals("Bob liked your comment", shadowOf(posted.single()).contentTitle)
        // The posted notification's content intent is sent back into the activity. It must open
        // the related prayer, whose description then shows.
        app.controller.newIntent(shadowOf(posted.single().contentIntent).savedIntent)
        app.waitUntil { app.shows("Surgery on Monday") }
    }

    @Test
    fun notNewMarkedOfflineIsQueuedThenReplayedOnce() {
        start()
        val user = app.server.store.userByEmail("ann@example.com")!!
        val prayer = app.server.store.createPrayer(user, "Healing for Tom", "Surgery on Monday", emptyList())
        app.server.store.notify(user.id, null, "pray_for_prayer", "Prayer", prayer.id, "Healing for Tom")
        val ctx = DIService.appContext()!!
        // The notification is fetched while online, so the local row exists before the app goes
        // offline.
        ctx.networkService.fetchNotifications().subscribe({}, {})
        app.waitUntil { ctx.db.getListBlocking(Notification::class.java, NotificationTable.ALL_QUERY).isNotEmpty() }
        // With isNetworkConnected set to false, opening the list must queue the not-new marking as
        // an OfflineAction. The server event stays new until the connection returns.
        ctx.connectivityHandler.isNetworkConnected.accept(false)
        app.click(R.id.btnNotifications)
        app.waitUntil { ctx.db.getListBlocking(OfflineAction::class.java, OfflineActionTable.ALL_QUERY).isNotEmpty() }
        assertTrue(app.server.store.events.single().isNew)
        // Once back online, the queued action must reach the server, so the event turns not-new,
        // and the local queue must then be empty.
        ctx.connectivityHandler.isNetworkConnected.accept(true)
        app.waitUntil { synchronized(app.server.store) { !app.server.store.events.single().isNew } }
        app.waitUntil { ctx.db.getListBlocking(OfflineAction::class.java, OfflineActionTable.ALL_QUERY).isEmpty() }
    }

    @Test
    fun withoutAFirebaseTokenNoTokenIsRegistered() {
        start()
        // Pausing and resuming the activity gives the app a chance to send a token. firebaseToken
        // planted none, so the user's token list must stay empty.
        app.controller.pause().resume()
        app.idle()
        assertTrue(app.server.store.userByEmail("ann@example.com")!!.fcmTokens.isEmpty())
    }

    @Test
    fun pushWithoutEventDataRefetchesThePayload() {
        start()
        val bob = app.server.store.signUp("bob@example.com", "secret1", "Bob", "Ray").first
        val shared = app.server.store.createPrayer(bob, "Bob's new job", "", emptyList())
        app.server.store.share(bob, shared, listOf("ann@example.com"))
        // This push carries no event data. The prayer exists only on the server, so the test
        // passes only when a new fetch brings it into the local ACTIVE prayers.
        push("action" to "new_prayer_share", "title" to "Bob shared a prayer", "obj_id" to shared.id.toString())
        val ctx = DIService.appContext()!!
        app.waitUntil { ctx.db.getListBlocking(Prayer::class.java, PrayerTable.statusQuery(PrayerStatus.ACTIVE, null, null)).any { it.title == "Bob's new job" } }
    }

    @Test
    fun groupCommentEditAndDeletePushesChangeTheStoredComment() {
        start()
        val db = DIService.appContext()!!.db
        // Seeds a group comment with external id 500, the value externalIdQuery(500L) looks up.
        // The edit push must replace its text. The delete push must flag it deleted while keeping
        // the row, since single() still has to find it.
        db.putBlocking(Comment(null, 500L, 7L, "See you at 7", java.util.Date(), 3L, ObjectType.GROUP, false))
        push("action" to "edited_group_comment", "obj_id" to "500", "obj_text" to "See you at 8")
        app.waitUntil { db.getListBlocking(Comment::class.java, CommentTable.externalIdQuery(500L)).single().text == "See you at 8" }
        push("action" to "deleted_group_comment", "obj_id" to "500")
        app.waitUntil { db.getListBlocking(Comment::class.java, CommentTable.externalIdQuery(500L)).single().isDeleted }
        val manager = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Neither of these pushes may post a notification.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun pushTokenIsSentOncePerAccount() {
        app.launch()
        // The token is planted after launch and before sign-up, so it is in place before the
        // account exists. The finally block removes it, because the library's store outlives the
        // test.
        firebaseToken("token-ann-phone")
        try {
            app.signUp()
            // Four seconds of main-looper time let delayed work after sign-up run before the test
            // waits for home.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            app.waitUntil { runCatching { app.view<View>(R.id.btnAddPrayer) }.isSuccess }
            val user = app.server.store.userByEmail("ann@example.com")!!
            app.waitUntil { synchronized(app.server.store) { user.fcmTokens.toList() } == listOf("token-ann-phone") }
            // After the server's copy is cleared, any token sent on the restart would show up in
            // the list again.
            synchronized(app.server.store) { user.fcmTokens.clear() }
            // The app is closed and started again.
            app.controller.pause().stop().destroy()
            app.controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            app.waitUntil { runCatching { app.view<View>(R.id.btnAddPrayer) }.isSuccess }
            // After a full restart with the same account and the same token, the server must have
            // received no token.
            assertTrue(synchronized(app.server.store) { user.fcmTokens.isEmpty() })
        } finally {
            firebaseToken(null)
        }
    }

    @Test
    fun notificationListShowsFeedRequestAndInvitationBanners() {
        start()
        val store = app.server.store
        // All seeding runs under one lock. Carl follows Ann's public_with_approval feed, which
        // makes a follow request, and Bob invites Ann to his private feed.
        synchronized(store) {
            val ann = store.userByEmail("ann@example.com")!!
            val circle = store.createFeed(ann, obj("title" to "Ann's Circle", "privacy" to "public_with_approval")).first
            store.follow(store.signUp("carl@example.com", "secret1", "Carl", "Reed").first, circle, null)
            val bob = store.signUp("bob@example.com", "secret1", "Bob", "Stone").first
            store.invite(bob, store.createFeed(bob, obj("title" to "Bob's Parish", "privacy" to "private")).first, listOf("ann@example.com"))
        }
        app.click(R.id.btnNotifications)
        app.pullToRefresh()
        app.waitUntil { app.shows("NEW REQUESTS TO FOLLOW YOUR FEED") && app.shows("YOU'VE BEEN INVITED TO A FEED!") }
        val texts = app.texts()
        // The follow-request banner must come before the invitation banner in the screen's text
        // order.
        assertTrue(texts.indexOf("NEW REQUESTS TO FOLLOW YOUR FEED") < texts.indexOf("YOU'VE BEEN INVITED TO A FEED!"))
        clickText("YOU'VE BEEN INVITED TO A FEED!")
        // The invitation banner must open the invited feed. After going back, the request banner
        // must open a screen showing the requester, Carl.
        app.waitUntil { app.shows("Bob's Parish") }
        app.activity.onBackPressed()
        app.waitUntil { app.shows("NEW REQUESTS TO FOLLOW YOUR FEED") }
        clickText("NEW REQUESTS TO FOLLOW YOUR FEED")
        app.waitUntil { app.shows("Carl") }
    }

    @Test
    fun offlinePrayerAndGroupChangesAreReplayedWhenOnline() {
        start()
        val store = app.server.store
        // The server-side prayer and group records are kept so that later checks read answeredAt
        // and name straight from the store.
        val (prayer, group) = synchronized(store) {
            val ann = store.userByEmail("ann@example.com")!!
            store.createPrayer(ann, "Healing for Tom", "", emptyList()) to store.createGroup(ann, "Home")
        }
        val ctx = DIService.appContext()!!
        ctx.networkService.fetchPayload().subscribe({}, {})
        app.waitUntil { ctx.db.getListBlocking(Group::class.java, GroupTable.ALL_QUERY).isNotEmpty() && ctx.db.getListBlocking(Prayer::class.java, PrayerTable.statusQuery(PrayerStatus.ACTIVE, null, null)).isNotEmpty() }
        ctx.connectivityHandler.isNetworkConnected.accept(false)
        ctx.networkService.markPrayerAnswered(ctx.db.getListBlocking(Prayer::class.java, PrayerTable.statusQuery(PrayerStatus.ACTIVE, null, null)).single()).subscribe({}, {})
        ctx.networkService.updateGroupName(ctx.db.getListBlocking(Group::class.java, GroupTable.ALL_QUERY).single().copy(name = "Family")).subscribe({}, {})
        // Both calls made while offline must each queue one action, two in all, and must leave the
        // server records unchanged.
        app.waitUntil { ctx.db.getListBlocking(OfflineAction::class.java, OfflineActionTable.ALL_QUERY).size == 2 }
        assertTrue(synchronized(store) { prayer.answeredAt == null && group.name == "Home" })
        ctx.connectivityHandler.isNetworkConnected.accept(true)
        app.waitUntil { synchronized(store) { prayer.answeredAt != null && group.name == "Family" } }
        app.waitUntil { ctx.db.getListBlocking(OfflineAction::class.java, OfflineActionTable.ALL_QUERY).isEmpty() }
    }

    /**
     * Stores [token] (or removes it, for null) where the messaging library keeps the token Play services gave it,
     * so the library's FirebaseInstanceId.getInstanceId answers with it, as on a phone (Robolectric has no Play
     * services). The library keeps its store across tests, so a test that sets a token removes it again.
     */
    private fun firebaseToken(token: String?) {
        val iid = FirebaseInstanceId.getInstance()
        fun field(name: String) = FirebaseInstanceId::class.java.getDeclaredField(name).apply { isAccessible = true }
        val tokenStore = field("zzb").get(null)
        val metadata = field("zzf").get(iid)
        // The sender id comes from a static helper that is given the default FirebaseApp, and the
        // app version comes from the metadata object. Both key the store call below.
        val senderId = metadata.javaClass.getDeclaredMethod("zza", FirebaseApp::class.java).apply { isAccessible = true }.invoke(null, FirebaseApp.getInstance())
        val appVersion = metadata.javaClass.getDeclaredMethod("zzb").apply { isAccessible = true }.invoke(metadata)
        val s = String::class.java
        // Setting takes five strings, the last two being the token and the app version. Removing
        // takes the same first three, so a later call with null undoes an earlier set.
        if (token != null) {
            tokenStore.javaClass.getDeclaredMethod("zza", s, s, s, s, s).apply { isAccessible = true }.invoke(tokenStore, "", senderId, "*", token, appVersion)
        } else {
            tokenStore.javaClass.getDeclaredMethod("zzb", s, s, s).apply { isAccessible = true }.invoke(tokenStore, "", senderId, "*")
        }
    }

    @Test
    fun groupMessagesShareOneNotificationOnTheGroupChannelAndSilentPushesShowNothing() {
        start()
        val manager = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Both group pushes share these fields, including related_obj_id 31. They must end up as
        // one notification on the group channel, whose MessagingStyle lists both texts in arrival
        // order.
        val message = arrayOf("action" to "new_group_comment", "title" to "Home", "related_obj_id" to "31", "related_obj_title" to "Home")
        push(*message, "senders_name" to "Bob", "message" to "See you at 7")
        push(*message, "senders_name" to "Cay", "message" to "Running late")
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("echo_channel_group_messages", posted.channelId)
        val style = androidx.core.app.NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted)!!
        assertEquals(listOf("See you at 7", "Running late"), style.messages.map { it.text.toString() })

        // A push marked silent must add no notification, leaving the count at 1. It must also
        // store no local row, even though it carries an event_id.
        push("action" to "new_comment_like", "title" to "Bob liked your comment", "silent" to "true", "event_id" to "9002",
            "event_created_at" to "2026-12-17T08:00:00.000Z", "related_obj_title" to "Healing for Tom")
        assertEquals(1, shadowOf(manager).allNotifications.size)
        assertTrue(DIService.appContext()!!.db.getListBlocking(Notification::class.java, NotificationTable.ALL_QUERY).isEmpty())
    }

    private fun push(vararg data: Pair<String, String>) {
        // A new service instance is created through Robolectric for each push, and the harness
        // idles after each call.
        val service = Robolectric.buildService(FcmListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        app.idle()
    }

    /** Clicks the nearest clickable view holding a text view that reads [text]. */
    private fun clickText(text: String, partial: Boolean = false) {
        // Searches every view under the decor view. Matching is exact and ignores case, or with
        // partial it is a case-sensitive contains. On failure, the error lists the screen's texts.
        val tv = app.all(app.activity.window.decorView).filterIsInstance<TextView>().firstOrNull {
            it.isShown && (it.text.toString().equals(text, true) || partial && it.text.contains(text))
        } ?: error("no '$text'; screen: ${app.texts()}")
        var v: View = tv
        // Walks up the parents from the matched text view until it reaches a clickable view, which
        // then gets the click.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        app.idle()
    }

    /** Signs up and lets the welcome popup go, leaving the home screen. */
    private fun start() {
        app.signUpToHome()
        app.waitUntil { runCatching { app.view<View>(R.id.btnAddPrayer) }.isSuccess }
        // Waits until the payload fetch started by sign-up has ended, so later fetches and polls
        // in a test do not overlap it.
        app.waitUntil { !DIService.appContext()!!.networkService.isFetchingPayload.current }
    }
}
