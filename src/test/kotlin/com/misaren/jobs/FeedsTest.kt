/*
 * Robolectric tests that drive the app's feed screens end to end: searching for feeds and
 * following them, requesting access, answering invitations, creating, editing, deleting and
 * sharing feeds, managing prayers, follow requests and admin rights. Each test first seeds the
 * stub server's store inside a synchronized(app.server.store) block, then launches the app through
 * the harness and signs up. It moves between screens by clicking shown texts, toolbar menu items
 * and list rows. Between steps, later() advances the main looper's clock so posted and delayed
 * work runs. Results are checked on screen and in the server's store, and sometimes in the app's
 * local database.
 */
package com.misaren.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.cloversites.echo.R
import com.google.gson.JsonObject
import com.misaren.AppHarness
import com.misaren.controller.FeedSearchController
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.DIService
import com.misaren.extensions.getListBlocking
import com.misaren.stubserver.FeedRec
import com.misaren.stubserver.createFeed
import com.misaren.stubserver.createFeedPrayer
import com.misaren.stubserver.follow
import com.misaren.stubserver.invite
import com.misaren.stubserver.subOf
import com.misaren.widget.SwipeButton
import com.misaren.widget.WalkthroughView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    /**
     * JUnit creates a new instance of the class for each test method, so each test gets a fresh
     * harness and its own server store.
     */
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun findAndFollowAFeed() {
        // The feed belongs to the other seeded user and has one prayer; its id is used later to
        // read the signed-up user's subscription status from the store.
        val feedId = otherUsersFeed("Grace Church", "Pray for the roof")
        app.launch().signUp()
        // Five seconds of looper time let the delayed work from sign-up finish before the drawer
        // is opened.
        later(5000)
        openFeedsFromDrawer()
        // The welcome dialog and the walkthrough appear the first time feed search opens; the test
        // dismisses the dialog and then clicks through the walkthrough steps.
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        // The flag is checked on the server: the user's settings JSON must contain it set to true,
        // which shows the app reported the walkthrough as seen.
        app.waitUntil { settingsOf("ann@example.com").contains("\"has_seen_feed_search_walkthrough\":true") }
        // Three queries cover the search states in order: two letters are too short to search,
        // "Zion" matches nothing, and "Grace" matches the seeded feed.
        app.type(R.id.editText, "Gr")
        app.waitUntil { app.shows("Need more info to search") }
        app.type(R.id.editText, "Zion")
        app.waitUntil { app.shows("No results found.") }
        app.type(R.id.editText, "Grace")
        app.waitUntil { app.shows("Grace Church") }
        clickText("Grace Church")
        // The follower count shows once the feed's own page has loaded.
        app.waitUntil { app.shows("1 follower") }
        // a public feed shows its prayers before the user follows it
        app.waitUntil { listShows("Pray for the roof") }
        clickText("FOLLOW", ignoreCase = true)
        // subStatus does not take the store's lock itself, so the caller wraps it; the wait ends
        // only when the server holds a "subscribed" row for the signed-up user.
        app.waitUntil { synchronized(app.server.store) { subStatus(feedId) } == "subscribed" }
        // hudGone() waits for the progress popup to close before the button label is read.
        app.waitUntil { hudGone() && listShows("FOLLOWING") }
        // back from the followed feed leads to the user's feed list, not to the search
        app.activity.onBackPressed()
        later(1000)
        // "CREATE A FEED" appears on the user's feed list, so finding it together with the title
        // shows the back press landed there.
        app.waitUntil { app.shows("CREATE A FEED") && app.shows("Grace Church") }
    }

    @Test
    fun aFeedWithApprovalIsRequestedNotFollowed() {
        val feedId = otherUsersFeed("Grace Church", "Pray for the roof")
        // Privacy is changed directly on the server's record before the app loads anything, so the
        // feed page offers a request instead of a follow.
        synchronized(app.server.store) { app.server.store.feeds[feedId]!!.privacy = "public_with_approval" }
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        app.type(R.id.editText, "Grace")
        app.waitUntil { app.shows("Grace Church") }
        clickText("Grace Church")
        app.waitUntil { app.shows("1 follower") }
        clickText("Request to follow", ignoreCase = true)
        app.waitUntil { synchronized(app.server.store) { subStatus(feedId) } == "requested" }
        // Either casing of the label is accepted.
        app.waitUntil { app.shows("ACCESS REQUESTED") || app.shows("Access requested") }
    }

    @Test
    fun unfollowAFeedRemovesItAndItsPrayers() {
        // The subscription already exists on the server, so the feed page opens in the following
        // state.
        val feedId = openFollowedFeed()
        app.waitUntil { listShows("Pray for the roof") }
        listShows("FOLLOWING")
        // Tapping FOLLOWING opens a choice; the half second lets it appear before "Unfollow" is
        // clicked.
        clickText("FOLLOWING")
        later(500)
        clickText("Unfollow")
        // A null status means the server has no subscription row left for this user and feed.
        app.waitUntil { synchronized(app.server.store) { subStatus(feedId) } == null }
        // Unfollowing must also remove the feed's prayers from the app's local database, not only
        // from the screen.
        app.waitUntil { storedFeedPrayers(feedId).isEmpty() }
        later(1000)
        // with no feed left, the feed search takes the feed's place
        app.waitUntil { runCatching { app.view<View>(R.id.editText) }.isSuccess }
    }

    @Test
    fun unfollowingTheLastFeedFromACategoryLeavesOneSearch() {
        // The test starts on the feed list with the feed already followed.
        val feedId = followGraceAndOpenFeeds()
        clickText("FIND A NEW FEED")
        later(1000)
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        // a category opens as a second search screen, above the feed list
        app.tap("Other")
        later(1000)
        // The category's results must be on a FeedSearchController at the top of the navigation
        // stack.
        app.waitUntil { app.top() is FeedSearchController && app.shows("Grace Church") }
        clickText("Grace Church")
        later(1000)
        app.waitUntil { listShows("FOLLOWING") }
        clickText("FOLLOWING")
        later(500)
        clickText("Unfollow")
        app.waitUntil { synchronized(app.server.store) { subStatus(feedId) } == null }
        later(1000)
        // the feed list gives way to one search, not a second one on top of the category's
        assertEquals(1, app.activity.navigatorFactory.router.backstack.count { it.controller is FeedSearchController })
    }

    @Test
    fun invitationsAreFollowedOrIgnoredAndTheScreenClosesWhenNoneAreLeft() {
        // Two feeds are created, each inviting the signed-up user right after it is made; their
        // ids are destructured for the two separate answers.
        val (grace, hope) = synchronized(app.server.store) {
            val s = app.server.store
            val bob = s.userForEmail("bob@example.com")
            listOf("Grace Church", "Hope Chapel").map { title ->
                s.createFeed(bob, JsonObject().apply { addProperty("title", title); addProperty("creator", "Bob") }).first
                    .also { s.invite(bob, it, listOf("ann@example.com")) }.id
            }
        }
        app.launch().signUp()
        later(5000)
        // Invitations are reached through the notifications screen.
        app.click(R.id.btnNotifications)
        app.waitUntil { app.shows("YOU'VE BEEN INVITED") }
        clickText("YOU'VE BEEN INVITED", contains = true)
        later(1000)
        app.waitUntil { app.shows("Invited you to follow a feed") }
        // clickIn finds the row by its title and clicks that row's own follow button, so the
        // second feed is left alone.
        clickIn("Grace Church", R.id.btnFollow)
        app.waitUntil { synchronized(app.server.store) { subStatus(grace) } == "subscribed" }
        // The progress popup must clear before the next row's button is used.
        app.waitUntil { hudGone() }
        later(1000)
        clickIn("Hope Chapel", R.id.btnIgnore)
        app.waitUntil { synchronized(app.server.store) { subStatus(hope) } == null }
        app.waitUntil { hudGone() }
        val ann = synchronized(app.server.store) { app.server.store.userByEmail("ann@example.com")!!.id }
        // Ignoring an invitation must also leave no local subscription row for this user and feed
        // in the app's database.
        assertTrue(DIService.appContext()!!.db.getListBlocking(Subscription::class.java, SubscriptionTable.userFeedQuery(ann, hope)).isEmpty())
        later(1000)
        // Once no invitations are left, the invitations screen closes.
        app.waitUntil { !app.shows("Invited you to follow a feed") }
    }

    @Test
    fun anInvitationToAPrivateFeedOpensItWithoutPrayersUntilFollowed() {
        val feedId = otherUsersFeed("Grace Church", "Pray for the roof")
        synchronized(app.server.store) {
            val s = app.server.store
            // The feed is made private, and the invitation is added after that.
            s.feeds[feedId]!!.privacy = "private"
            s.invite(s.userForEmail("bob@example.com"), s.feeds[feedId]!!, listOf("ann@example.com"))
        }
        app.launch().signUp()
        later(5000)
        app.click(R.id.btnNotifications)
        app.waitUntil { app.shows("YOU'VE BEEN INVITED") }
        clickText("YOU'VE BEEN INVITED", contains = true)
        later(1000)
        app.waitUntil { app.shows("Invited you to follow a feed") }
        clickText("Grace Church")
        later(1000)
        // Before the user follows it, a private feed shows this notice in place of its prayers.
        app.waitUntil { listShows("You'll be able to see this feed's prayers when you're following.") }
        clickText("Follow", ignoreCase = true)
        app.waitUntil { synchronized(app.server.store) { subStatus(feedId) } == "subscribed" }
        app.waitUntil { hudGone() }
        later(1000)
        // After following, the feed's prayers load into the list.
        app.waitUntil { listShows("Pray for the roof") }
    }

    @Test
    fun paidUserCreatesAFeedWithTitleAndCreatorRequired() {
        app.launch().signUp()
        later(5000)
        // The server marks the user as paid; fetchPayload is then called and blocked on, so the
        // app picks up the new state before the drawer is opened.
        app.server.setPaid("ann@example.com")
        DIService.appContext()!!.networkService.fetchPayload().blockingGet()
        openFeedsFromDrawer()
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        // The create action first shows a screen whose button opens the empty feed form.
        menuItem(R.id.create_feed)
        later(1000)
        app.click(R.id.btnCreateFeed)
        later(1000)
        // Submitting the empty form checks that the title is required before the creator; each
        // error dialog is closed with OK before the next step.
        menuItem(R.id.create_feed)
        app.waitUntil { app.shows("Please enter a title before submitting.") }
        clickText("OK")
        later(1000)
        editWithHint("Enter feed title").setText("Harvest Church")
        menuItem(R.id.create_feed)
        app.waitUntil { app.shows("Please enter a creator name before submitting.") }
        clickText("OK")
        later(1000)
        editWithHint("Your name or name of organization").setText("Pastor Ann")
        menuItem(R.id.create_feed)
        app.waitUntil { app.shows("YOUR FEED HAS BEEN CREATED") }
        // single() also asserts that the server holds exactly one feed.
        val created = synchronized(app.server.store) { app.server.store.feeds.values.single() }
        assertEquals("Pastor Ann", created.creator)
        // Four seconds of looper time let the confirmation go away, so the new feed's page with
        // its EDIT button can show.
        later(4000)
        app.waitUntil { app.shows("Harvest Church") && app.shows("EDIT") }
    }

    @Test
    fun adminEditsHisFeed() {
        // The test keeps the server's own record and later reads its title under the store's lock,
        // after the app's update has changed it.
        val feed = annsFeed("Ann Circle")
        openAnnsFeed("Ann Circle")
        clickText("EDIT")
        later(1000)
        editWithHint("Enter feed title").setText("Ann Prayer Circle")
        menuItem(R.id.done)
        app.waitUntil { app.shows("YOUR FEED HAS BEEN UPDATED") }
        assertEquals("Ann Prayer Circle", synchronized(app.server.store) { feed.title })
        later(4000)
        app.waitUntil { app.shows("Ann Prayer Circle") }
    }

    @Test
    fun adminDeletesHisFeed() {
        annsFeed("Ann Circle")
        openAnnsFeed("Ann Circle")
        clickText("EDIT")
        later(1000)
        clickText("Delete feed", ignoreCase = true)
        later(500)
        clickText("DELETE THIS FEED")
        // An empty feed map on the server means the delete went through.
        app.waitUntil { synchronized(app.server.store) { app.server.store.feeds.isEmpty() } }
        later(1000)
        app.waitUntil { !app.shows("Ann Circle") }
    }

    @Test
    fun adminAddsAFeedPrayerAndMarksItAnswered() {
        val feed = annsFeed("Ann Circle")
        openAnnsFeed("Ann Circle")
        // A newly created feed shows this placeholder in place of prayers.
        assertTrue(listShows("No prayers added yet!"))
        app.click(R.id.fab)
        later(1000)
        // The title input is the first EditText inside the layoutTitle group.
        app.view<ViewGroup>(R.id.layoutTitle).let { all(it).filterIsInstance<EditText>().first().setText("Rain for the farm") }
        app.idle()
        menuItem(R.id.done)
        // The server must hold a prayer with this title in this feed before the confirmation is
        // awaited.
        app.waitUntil { synchronized(app.server.store) { app.server.store.prayers.values.any { it.feedId == feed.id && it.title == "Rain for the farm" } } }
        app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }
        later(4000)
        // "PHOTOS" belongs to the prayer form, so its absence shows the form has closed.
        app.waitUntil { !app.shows("PHOTOS") && listShows("Rain for the farm") }
        // shownOnly = false also searches views that are not shown, so the swipe button is found
        // either way; single() fails if more than one exists.
        all(app.activity.window.decorView, shownOnly = false).filterIsInstance<SwipeButton>().single().performClick()
        app.idle()
        clickText("MARK AS ANSWERED")
        app.waitUntil { app.shows("THIS PRAYER WAS ANSWERED!") }
        // The server's prayer gets an answeredAt time once it is marked answered.
        assertTrue(synchronized(app.server.store) { app.server.store.prayers.values.single { it.feedId == feed.id }.answeredAt != null })
    }

    @Test
    fun adminSharesAFeedByEmailAndAsksForShareInstructions() {
        val feed = annsFeed("Ann Circle")
        openAnnsFeed("Ann Circle")
        clickText("SHARE")
        later(1000)
        // Sharing the public link makes the app show a notice to check email, which is closed with
        // OK.
        clickText("SHARE PUBLIC LINK")
        app.waitUntil { app.shows("CHECK YOUR EMAIL!") }
        clickText("OK")
        later(1000)
        clickText("SHARE WITH CONTACTS")
        later(1000)
        // tvSearch is a container; the text input is its first EditText.
        all(app.view(R.id.tvSearch)).filterIsInstance<EditText>().first().setText("bob@example.com")
        app.idle()
        menuItem(R.id.invite_to_feed)
        app.waitUntil { app.shows("YOUR INVITE WAS SENT!") }
        // subOf gives null when the invited user has no subscription, and ?.status turns that into
        // a failed comparison rather than an exception.
        assertEquals("invited", synchronized(app.server.store) { app.server.store.run { subOf(userByEmail("bob@example.com")!!, feed) }?.status })
        later(4000)
        clickText("SHARE ON SOCIAL MEDIA")
        // The app starts a chooser; its EXTRA_INTENT holds the share intent, whose EXTRA_TEXT
        // carries the shared text.
        val chooser = shadowOf(app.activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is used as the assertion message, so a failure prints it.
        assertTrue(shared, shared.endsWith("links.example/ann-circle"))
    }

    @Test
    fun muteButtonChangesTheFeedsNotificationSettings() {
        val feedId = openFollowedFeed()
        app.waitUntil { app.shows("FOLLOWING") }
        app.click(R.id.btnMute)
        later(1000)
        // Tapping this option switches off the notification for new prayers on this feed.
        clickText("New Prayer is Added")
        app.activity.onBackPressed()
        // the change is sent on the way out; leaving the screen must not cancel it
        later(1000)
        // The setting lands in the subscription's events map under this key, with false meaning
        // off.
        app.waitUntil { synchronized(app.server.store) { app.server.store.run { subOf(userByEmail("ann@example.com")!!, feeds[feedId]!!) }!!.events["event_for_new_feed_prayer"] } == false }
    }

    @Test
    fun adminApprovesIgnoresAndApprovesAllFollowRequests() {
        // Three other users follow the approval-only feed, giving the admin three entries to
        // handle on the requests tab.
        val feed = annsFeed("Ann Circle")
        synchronized(app.server.store) {
            val s = app.server.store
            feed.privacy = "public_with_approval"
            listOf("bob", "carl", "dan").forEach { s.follow(s.userForEmail("$it@example.com"), feed, null) }
        }
        openAnnsFeed("Ann Circle")
        clickText("1 follower")
        later(1000)
        // The requests list sits on the tab at index 2.
        app.view<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        app.idle()
        app.waitUntil { app.shows("bob@example.com") && app.shows("dan@example.com") }
        clickIn("bob@example.com", R.id.btnAdd)
        // requestStatus reads each user's subscription status on the server, so approving shows as
        // "subscribed" and ignoring as "ignored".
        app.waitUntil { requestStatus("bob") == "subscribed" }
        app.waitUntil { hudGone() }
        later(1000)
        clickIn("carl@example.com", R.id.btnX)
        app.waitUntil { requestStatus("carl") == "ignored" }
        app.waitUntil { hudGone() }
        later(1000)
        clickText("ADD ALL FOLLOWERS")
        app.waitUntil { requestStatus("dan") == "subscribed" }
        // Adding all followers must not bring back the request that was ignored.
        assertEquals("ignored", requestStatus("carl"))
        // with no request left, the button to add them all goes away
        app.waitUntil { hudGone() }
        later(1000)
        // Checked once the popups have cleared.
        assertFalse(app.shows("ADD ALL FOLLOWERS"))
    }

    @Test
    fun adminUpdatesInvitesAndRemovesAdministrators() {
        val feed = annsFeed("Ann Circle")
        synchronized(app.server.store) {
            val s = app.server.store
            // Two other users become admins who can manage prayers but not followers.
            s.follow(s.userForEmail("bob@example.com"), feed, null).apply { isAdmin = true; managePrayers = true }
            s.follow(s.userForEmail("dan@example.com"), feed, null).apply { isAdmin = true; managePrayers = true }
        }
        openAnnsFeed("Ann Circle")
        clickText("EDIT")
        later(1000)
        clickText("Manage administrators", ignoreCase = true)
        app.waitUntil { app.shows("bob@example.com") && app.shows("Ann Lee") }
        // saveAdminRight opens the admin, taps the right and saves it.
        saveAdminRight("bob@example.com", "Manage Followers")
        app.waitUntil { adminSub("bob")?.manageFollowers == true }
        // full access turned on while followers is off stays on and is saved
        app.waitUntil { app.shows("dan@example.com") }
        saveAdminRight("dan@example.com", "FULL ADMIN ACCESS")
        app.waitUntil { adminSub("dan")?.manageFollowers == true }
        // Turning on full access also sets the full flag on the same subscription.
        assertTrue(adminSub("dan")!!.full)
        app.waitUntil { app.shows("INVITE NEW ADMINS") }
        clickText("INVITE NEW ADMINS")
        later(1000)
        all(app.view(R.id.tvSearch)).filterIsInstance<EditText>().first().setText("carl@example.com")
        app.idle()
        // Inviting an admin takes two toolbar steps: next after picking the contact, then the
        // invite itself.
        menuItem(R.id.next)
        later(1000)
        menuItem(R.id.invite_admin)
        app.waitUntil { app.shows("YOUR INVITE WAS SENT!") }
        // The invited user gets a subscription that is both an admin one and "invited".
        assertTrue(adminSub("carl")!!.let { it.isAdmin && it.status == "invited" })
        later(4000)
        // the invite closes the admin's screen and leaves the contact picker for more invites
        app.activity.onBackPressed()
        later(1000)
        app.waitUntil { app.shows("carl@example.com (invited)") }
        clickText("carl@example.com (invited)")
        later(1000)
        clickText("Resend invite", ignoreCase = true)
        app.waitUntil { app.shows("YOUR INVITE WAS SENT!") }
        // Two invitation events are expected for the invited admin: one for the first invite and
        // one for the resend; adminSub takes the same lock again, which Java monitors allow on the
        // same thread.
        assertEquals(2, synchronized(app.server.store) { app.server.store.events.count { it.action == "invited_to_feed_admin" && it.userId == adminSub("carl")!!.userId } })
        later(4000)
        app.waitUntil { app.shows("bob@example.com") }
        clickText("bob@example.com")
        later(1000)
        clickText("Remove administrator", ignoreCase = true)
        later(500)
        clickText("REMOVE AS ADMIN")
        // Removing an admin clears isAdmin but keeps the subscription.
        app.waitUntil { adminSub("bob")?.isAdmin == false }
    }

    @Test
    fun adminLeavesHisFeed() {
        val feed = annsFeed("Ann Circle")
        synchronized(app.server.store) {
            val s = app.server.store
            // The other user is a full admin, so the signed-up user is not the last full admin and
            // may leave.
            s.follow(s.userForEmail("bob@example.com"), feed, null).apply { isAdmin = true; full = true; managePrayers = true; manageFollowers = true }
        }
        leaveAnnsFeedAsAdmin()
        // Leaving removes the signed-up user's subscription altogether.
        app.waitUntil { adminSub("ann") == null }
        later(1000)
        // With no feed left to show, the search field takes the feed list's place.
        app.waitUntil { runCatching { app.view<View>(R.id.editText) }.isSuccess }
    }

    @Test
    fun freeUserCreatingAFeedGetsTheUpgradeScreen() {
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("WELCOME TO ECHO FEEDS!") }
        clickText("GOT IT!")
        finishWalkthrough()
        menuItem(R.id.create_feed)
        later(1000)
        app.click(R.id.btnCreateFeed)
        later(1000)
        // A free user sees the upgrade screen instead of the feed form.
        assertTrue(app.shows("BECOME AN ECHO+"))
    }

    @Test
    fun adminOpensMyFeedAndItsDashboard() {
        synchronized(app.server.store) {
            val s = app.server.store
            // The user's own feed is created on the server before sign-up.
            s.createFeed(s.userForEmail("ann@example.com"), JsonObject().apply { addProperty("title", "Ann Circle"); addProperty("creator", "Ann") })
        }
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("Ann Circle") }
        // The feed list shows both entry buttons next to the user's feed.
        assertTrue(app.shows("FIND A NEW FEED") && app.shows("CREATE A FEED"))
        clickText("Ann Circle")
        later(1000)
        clickText("VIEW DASHBOARD", contains = true)
        later(1000)
        // A new feed has no dashboard data yet.
        app.waitUntil { app.shows("Not enough data yet.") }
    }

    @Test
    fun theLastFullAdminCannotLeaveHisFeed() {
        annsFeed("Ann Circle")
        leaveAnnsFeedAsAdmin()
        app.waitUntil { app.shows("A feed needs at least one admin with full permissions.") }
        // The refused leave keeps the subscription as "subscribed".
        assertEquals("subscribed", adminSub("ann")?.status)
    }

    @Test
    fun editingAndSharingAFeedOfflineAskForAConnection() {
        annsFeed("Ann Circle")
        openAnnsFeed("Ann Circle")
        // A false value is pushed into the connectivity relay, so the app acts as offline from
        // here on.
        DIService.appContext()!!.connectivityHandler.isNetworkConnected.accept(false)
        clickText("EDIT")
        app.waitUntil { app.shows("You’ll need to be online") }
        clickText("OK")
        later(1000)
        clickText("SHARE")
        app.waitUntil { app.shows("You’ll need to be online") }
        clickText("OK")
        later(1000)
        // The feed page is still shown, and neither the edit form nor the share options opened.
        assertTrue(app.shows("Ann Circle") && !app.shows("FEED TITLE") && !app.shows("SHARE PUBLIC LINK"))
    }

    /** Ann's own feed (she is its full admin), set up on the server before she signs up. */
    private fun annsFeed(title: String): FeedRec = synchronized(app.server.store) {
        val s = app.server.store
        // createFeed returns a pair; its first part is the feed record.
        s.createFeed(s.userForEmail("ann@example.com"), JsonObject().apply { addProperty("title", title); addProperty("creator", "Ann") }).first
    }

    /** Ann, an admin of her feed, picks herself in its administrators and leaves the feed. */
    private fun leaveAnnsFeedAsAdmin() {
        openAnnsFeed("Ann Circle")
        clickText("EDIT")
        later(1000)
        clickText("Manage administrators", ignoreCase = true)
        app.waitUntil { app.shows("Ann Lee") }
        clickText("Ann Lee")
        later(1000)
        clickText("Leave feed", ignoreCase = true)
        later(500)
        clickText("UNFOLLOW FEED")
    }

    /** Ann follows Bob's feed Grace Church, then opens it from her feed list. */
    private fun openFollowedFeed(): Long {
        val feedId = followGraceAndOpenFeeds()
        clickText("Grace Church")
        return feedId
    }

    /** Ann follows Bob's feed Grace Church and opens her feed list, which shows it. */
    private fun followGraceAndOpenFeeds(): Long {
        val feedId = otherUsersFeed("Grace Church", "Pray for the roof")
        // The follow is made on the server before launch, so the app loads it with its first data.
        synchronized(app.server.store) { app.server.store.run { follow(userForEmail("ann@example.com"), feeds[feedId]!!, null) } }
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows("Grace Church") }
        return feedId
    }

    /**
     * Signs up, opens the feed list, then the feed, and waits for the EDIT button this admin gets
     * on the feed's page.
     */
    private fun openAnnsFeed(title: String) {
        app.launch().signUp()
        later(5000)
        openFeedsFromDrawer()
        app.waitUntil { app.shows(title) }
        clickText(title)
        later(1000)
        app.waitUntil { app.shows("EDIT") }
    }

    /**
     * Assumes the server holds exactly one feed, since single() fails otherwise; the !! fails if
     * the user is unknown, and the result is null when the user has no subscription to the feed.
     */
    private fun adminSub(name: String) = synchronized(app.server.store) {
        val s = app.server.store
        s.subOf(s.userByEmail("$name@example.com")!!, s.feeds.values.single())
    }

    private fun requestStatus(name: String) = adminSub(name)?.status

    /**
     * Reads the app's local prayers for this feed, with null as the query's first argument.
     */
    private fun storedFeedPrayers(feedId: Long) =
        DIService.appContext()!!.db.getListBlocking(Prayer::class.java, PrayerTable.feedQuery(null, feedId))

    /** The form's text field with [hint], scrolling the form's list until it is on screen. */
    private fun editWithHint(hint: String): EditText {
        // A local function, so the field is searched again after scrolling rather than held from
        // before it.
        fun field() = all(app.activity.window.decorView).filterIsInstance<EditText>().firstOrNull { it.hint?.contains(hint) == true }
        scrollUntil { field() != null }
        // The error message lists the screen's texts, to show what was shown instead.
        return field() ?: error("no field '$hint'; screen: ${app.texts()}")
    }

    /** Whether [text] is shown, after scrolling the shown lists row by row until it is. */
    private fun listShows(text: String): Boolean {
        // Returns false when the text never appears after every list has been scrolled.
        scrollUntil { app.shows(text) }
        return app.shows(text)
    }

    /** Scrolls the shown lists down, a row at a time, until [found]. */
    private fun scrollUntil(found: () -> Boolean) {
        // Each shown RecyclerView is stepped through from row 0 to its last row, checking found()
        // before every scroll and giving each step 100 ms of looper time; a list of three rows
        // gets checks before rows 0, 1 and 2, and the last check is left to the caller.
        for (list in all(app.activity.window.decorView).filterIsInstance<RecyclerView>()) {
            for (position in 0 until (list.adapter?.itemCount ?: 0)) {
                if (found()) return
                list.scrollToPosition(position)
                later(100)
            }
        }
    }

    /** Clicks the view [id] in the row that shows [text]. */
    private fun clickIn(text: String, id: Int) {
        // Searches the activity window and any showing dialog; last() picks the latest match and
        // throws if none exists.
        var v: View = roots().flatMap { all(it) }.filterIsInstance<TextView>().last { it.text.toString() == text }
        // Climbs from the text view to the first ancestor that contains the wanted id, which is
        // the row holding both.
        while (v.findViewById<View>(id) == null) v = v.parent as View
        v.findViewById<View>(id).performClick()
        app.idle()
    }

    /** No progress popup (or any other) is up. */
    private fun hudGone() = app.activity.popupRouter.backstackSize == 0

    /**
     * Takes no lock itself; every caller wraps it in synchronized(app.server.store).
     */
    private fun subStatus(feedId: Long): String? {
        val s = app.server.store
        return s.subOf(s.userByEmail("ann@example.com")!!, s.feeds[feedId]!!)?.status
    }

    /** A public feed of another user with one prayer, set up on the server; returns its id. */
    private fun otherUsersFeed(title: String, prayer: String): Long = synchronized(app.server.store) {
        val s = app.server.store
        val bob = s.userForEmail("bob@example.com")
        val (f, _) = s.createFeed(bob, JsonObject().apply { addProperty("title", title); addProperty("creator", "Bob") })
        s.createFeedPrayer(bob, f, prayer, "Before winter", emptyList())
        f.id
    }

    /**
     * Returns the user's settings as a JSON string, so callers can look for a key and value in it.
     */
    private fun settingsOf(email: String) = synchronized(app.server.store) { app.server.store.userByEmail(email)!!.settings.toString() }

    /** Runs the main looper's delayed work (auto-dismissing popups, posted walkthroughs). */
    /** Opens the administrator [email]'s rights, taps [right] and saves them. */
    private fun saveAdminRight(email: String, right: String) {
        clickText(email)
        later(1000)
        scrollUntil { app.shows(right) }
        clickText(right)
        menuItem(R.id.update_admin)
    }

    /**
     * Advances the main looper's clock by ms, running every task due within that time.
     */
    private fun later(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Clicks the topmost walkthrough view ten times, a second apart; lastOrNull makes a click a
     * no-op once none is left, so walkthroughs of up to ten steps finish.
     */
    private fun finishWalkthrough() {
        later(1000)
        repeat(10) {
            all(app.activity.window.decorView).filterIsInstance<WalkthroughView>().lastOrNull()?.performClick()
            later(1000)
        }
    }

    private fun openFeedsFromDrawer() {
        // The drawer opens and closes without animation, so one second of looper time is enough.
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        later(1000)
        clickText("Feeds")
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START, false)
        later(1000)
    }

    private fun menuItem(id: Int) {
        // The last toolbar in the tree that has the item is used, so the topmost screen's menu
        // wins.
        val toolbar = all(app.activity.window.decorView).filterIsInstance<Toolbar>().last { it.menu.findItem(id) != null }
        toolbar.menu.performIdentifierAction(id, 0)
        app.idle()
    }

    /**
     * Depth-first and parent before children; with shownOnly, a view that is not shown is skipped
     * together with its whole subtree.
     */
    private fun all(root: View, shownOnly: Boolean = true): List<View> =
        if (shownOnly && !root.isShown) emptyList() else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), shownOnly) } } ?: emptyList())

    /** The activity's window and, last, a dialog that is showing (bottom sheets). */
    private fun roots(): List<View> =
        listOfNotNull(app.activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    /** Clicks the last shown text equal to [text] (popups come last), through its nearest clickable parent. */
    private fun clickText(text: String, contains: Boolean = false, ignoreCase: Boolean = false) {
        // With contains the match is a case-sensitive substring; otherwise the text is trimmed and
        // compared whole, with ignoreCase.
        val v = roots().flatMap { all(it) }.filterIsInstance<TextView>()
            .lastOrNull { if (contains) it.text.contains(text) else it.text.toString().trim().equals(text, ignoreCase) }
            ?: error("no text '$text'; screen: ${app.texts()}")
        var c: View = v
        // Climbs to the nearest ancestor with a click listener; if none has one, the climb stops
        // at the root, which is clicked.
        while (!c.hasOnClickListeners() && c.parent is View) c = c.parent as View
        c.performClick()
        app.idle()
    }
}
