/*
 * Robolectric tests that drive the app's group screens end to end: creating a group, which needs a
 * paid account, adding prayers, renaming and muting, the member limit, the group list's markers,
 * messages, comments on prayers, ownership transfer, member actions and offline creation. Each
 * test calls start() to sign up, seeds groups in the stub server's store under its lock, and moves
 * between screens by clicking shown texts and toolbar items. settle() advances the main looper in
 * steps so popups and animations finish between actions, and push() hands messages to the app's
 * Firebase messaging service. Results are checked on screen, in the server's store and in the
 * app's local database.
 */
package com.misaren.jobs

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.google.firebase.messaging.RemoteMessage
import com.misaren.AppHarness
import com.misaren.datamodel.Comment
import com.misaren.datamodel.OfflineAction
import com.misaren.db.CommentTable
import com.misaren.db.OfflineActionTable
import com.misaren.dependencyinjection.DIService
import com.misaren.extensions.getListBlocking
import com.misaren.receiver.FcmListenerService
import com.misaren.stubserver.CommentRec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    private val app = AppHarness()

    @After
    fun stop() = app.stop()

    @Test
    fun createGroupIsPaidAndAddsMembers() {
        start()
        openGroups()
        app.waitUntil { app.shows("LEARN HOW GROUPS WORK") }

        clickText("CREATE A NEW GROUP")
        settle()
        assertTrue(app.shows("7 DAY FREE TRIAL!"))
        app.activity.onBackPressed()
        settle()

        // The server marks the user paid, and the blocking fetchPayload makes the app load that
        // before the next click.
        app.server.setPaid("ann@example.com")
        DIService.appContext()!!.networkService.fetchPayload().blockingGet()
        clickText("CREATE A NEW GROUP")
        settle()
        app.view<ViewGroup>(R.id.layoutTitle).let { app.all(it).filterIsInstance<EditText>().first().setText("Prayer Team") }
        // The button text comes from the app's string resources, so the test follows any wording
        // change.
        clickText(app.activity.getString(R.string.add_person_to_group))
        settle()
        app.all(app.view(R.id.tvSearch)).filterIsInstance<EditText>().first().setText("bob@example.com")
        app.idle()
        // The typed email is added as a pending member before the group is created.
        app.menu(R.id.add_to_group)
        settle()
        assertTrue(app.shows("bob@example.com"))
        app.menu(R.id.create_group)
        app.waitUntil { app.shows("Your group was created!") }
        settle()
        val g = app.server.store.groups.values.single()
        assertEquals("Prayer Team", g.name)
        // Two members: the creator and the added email.
        assertEquals(2, g.members.size)
        app.waitUntil { app.shows("Prayer Team") }
    }

    @Test
    fun addsAPrayerToAGroup() {
        start()
        // seedGroup makes the signed-up user the owner, with one other member.
        seedGroup("Choir")
        openGroups()
        app.waitUntil { app.shows("Choir") }
        clickText("Choir")
        settle()
        clickText(app.activity.getString(R.string.add_a_prayer_cap))
        settle()
        app.all(app.view(R.id.layoutTitle)).filterIsInstance<EditText>().first().setText("Rain for the farm")
        app.all(app.view(R.id.layoutDescription)).filterIsInstance<EditText>().first().setText("Dry since May")
        // Choosing whom it is for leaves the form and comes back to it with both texts in place.
        app.click(R.id.layoutPrayerFor)
        settle()
        clickText("Entire group")
        app.activity.onBackPressed()
        settle()
        // The title must still be there after the trip to the chooser and back.
        assertEquals("Rain for the farm", app.all(app.view(R.id.layoutTitle)).filterIsInstance<EditText>().first().text.toString())
        app.menu(R.id.done)
        app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }
        settle()
        // A non-null groupId shows the prayer was stored as a group prayer.
        assertTrue(synchronized(app.server.store) { app.server.store.prayers.values.any { it.title == "Rain for the farm" && it.description == "Dry since May" && it.groupId != null } })
        app.waitUntil { app.shows("Rain for the farm") }
        // Opened again, it shows whom it is for and has nothing to save.
        clickText("Rain for the farm")
        settle()
        // Whom the prayer is for is shown at the end of the details list.
        scrollToEnd()
        assertTrue(app.texts().toString(), app.shows("Entire Group"))
        // findItem returns null when the toolbar has no done item, so the opened prayer offers
        // nothing to save.
        assertTrue(app.activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.done) == null)
    }

    @Test
    fun ownerDeletesAGroup() {
        start()
        seedGroup("Choir")
        openGroupDetails("Choir")
        clickText("DELETE GROUP")
        settle()
        clickText("DELETE THIS GROUP")
        app.waitUntil { synchronized(app.server.store) { app.server.store.groups.isEmpty() } }
        app.waitUntil { !app.shows("YOU ARE THE OWNER OF THIS GROUP") }
    }

    @Test
    fun ownerRenamesMutesAndAddsMembersUpToTheLimit() {
        start()
        val g = seedGroup("Choir")
        openGroupDetails("Choir")
        assertTrue(app.shows("YOU ARE THE OWNER OF THIS GROUP"))
        // The seeded group has 2 members, so with a 100-member limit 98 spots are left.
        assertTrue(app.shows("98 spots available"))
        assertTrue(app.shows("bob@example.com"))

        // Tapping the name starts the editing, with a heads-up the first time.
        val name = app.all(app.activity.window.decorView).filterIsInstance<EditText>().single { it.isShown && it.text.toString() == "Choir" }
        // With touch mode on, focusing the field starts the editing; the first time, a notice must
        // be closed with GOT IT.
        name.requestFocus()
        settle()
        clickText("GOT IT")
        settle()
        name.setText("Choir Team")
        app.idle()
        app.menu(R.id.done)
        // g is the server's own record, so the rename shows on it directly.
        app.waitUntil { synchronized(app.server.store) { g.name == "Choir Team" } }
        settle()

        app.menu(R.id.settings)
        settle()
        clickText(app.activity.getString(R.string.mute_all_notifications))
        // Muting must leave exactly this group in the user's muted set.
        app.waitUntil { synchronized(app.server.store) { app.server.store.userByEmail("ann@example.com")!!.mutedGroups == setOf(g.id) } }
        settle()

        // Others filled the group on the server meanwhile: one spot is left for two people.
        synchronized(app.server.store) { app.server.store.addMembers(app.server.store.userByEmail("bob@example.com")!!, g, (1..97).map { "m$it@example.com" }) }
        // The blocking fetch makes the app load the new member count.
        DIService.appContext()!!.networkService.fetchPayload().blockingGet()
        app.waitUntil { app.shows("1 spot available") }
        scrollToEnd()
        clickText(app.activity.getString(R.string.add_person_to_group))
        settle()
        val field = app.all(app.view(R.id.tvSearch)).filterIsInstance<EditText>().first()
        field.setText("cat@example.com")
        // The IME done action keeps the first email as an entry, and a second one is typed after
        // it, so two people are added for one spot.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        field.setText("zed@example.com")
        app.idle()
        app.menu(R.id.add_to_group)
        app.waitUntil { app.shows("YOU'VE REACHED THE MEMBER LIMIT!") }
        // The server ends at 100 members, the 99 from before plus one of the two, so the limit is
        // met and not passed.
        assertEquals(100, synchronized(app.server.store) { g.members.size })
        settle()
    }

    @Test
    fun myGroupsListsMembersRefreshesOnPullAndShowsNewDotAndMessageBubble() {
        start()
        // With bobName the other member signs up with a first and last name, so the group list can
        // show it.
        val g = seedGroup("Choir", bobName = true)
        openGroups()
        app.waitUntil { app.shows("Choir") }
        // The row's subtitle names the members after "In Group:".
        assertTrue(app.texts().any { it.startsWith("In Group:") && it.contains("Bob") })

        synchronized(app.server.store) {
            val s = app.server.store
            val bob = s.userByEmail("bob@example.com")!!
            // The second group exists only on the server until the list is refreshed.
            s.addMembers(bob, s.createGroup(bob, "Book club"), listOf("ann@example.com"))
            s.postComment(bob, "Group", g.id, g.name, null, "Hi all", null)
        }
        app.pullToRefresh()
        app.waitUntil { app.shows("Book club") }
        // The push names the Choir group as its related object, with the message as its title.
        push("action" to "new_group_comment", "title" to "Bob Ray: Hi all", "related_obj_id" to g.id.toString())
        // Book club is new to Ann; Choir has an unread message.
        app.waitUntil { rowOf("Book club").findViewById<View>(R.id.notificationDot).isShown }
        // compoundDrawables[2] is the right-hand drawable; the message bubble sits there on a
        // group with unread messages.
        app.waitUntil { rowOf("Choir").findViewById<TextView>(R.id.tvGroupName).compoundDrawables[2] != null }
        assertTrue(!rowOf("Choir").findViewById<View>(R.id.notificationDot).isShown)
        assertTrue(rowOf("Book club").findViewById<TextView>(R.id.tvGroupName).compoundDrawables[2] == null)
    }

    @Test
    fun groupMessagesReadSendEditDeleteOlderAndBadgeClears() {
        start()
        val g = seedGroup("Choir", bobName = true)
        val ann = synchronized(app.server.store) { app.server.store.userByEmail("ann@example.com")!! }
        synchronized(app.server.store) {
            val s = app.server.store
            val bob = s.userByEmail("bob@example.com")!!
            // The base time is one hour ago, and message i is placed i minutes after it: Message 1
            // is 59 minutes old, Message 25 is 35 minutes old.
            val base = System.currentTimeMillis() - 3_600_000
            (1..25).forEach { i ->
                val c = CommentRec(s.newId(), bob.id, "Message $i", Date(base + i * 60_000L), "Group", g.id, null, null)
                s.comments[c.id] = c
            }
            // The server creates an unviewed new-message event for the signed-up user, to be
            // cleared later.
            s.notify(ann.id, bob, "new_group_comment", "User", bob.id, bob.name, "Group", g.id, g.name, g.id)
        }
        push("action" to "new_group_comment", "title" to "Bob Ray: Message 25", "related_obj_id" to g.id.toString())
        openGroups()
        app.waitUntil { app.shows("Choir") && rowOf("Choir").findViewById<TextView>(R.id.tvGroupName).compoundDrawables[2] != null }
        clickText("Choir")
        settle()
        clickText(app.activity.getString(R.string.group_messages_cap))
        app.waitUntil { app.shows("Message 25") }
        // The first page holds only the newest messages, so an old one such as Message 5 is not
        // loaded yet.
        assertTrue(!app.shows("Message 5"))
        // Older messages come when the list is scrolled to its top.
        app.waitUntil { app.view<RecyclerView>(R.id.recyclerView).scrollToPosition(0); app.idle(); app.shows("Message 1") }

        // The server answers once the sent message shows, as over a slow connection.
        synchronized(app.server.store) {
            // Any server code that synchronizes on the store waits until this block ends, so the
            // message that shows here is the app's own copy.
            app.type(R.id.editText, "Hello choir")
            app.click(R.id.btnSend)
            app.waitUntil { app.shows("Hello choir") }
        }
        val db = DIService.appContext()!!.db
        // A non-null id shows the server's answer was written into the locally stored message.
        app.waitUntil { db.getListBlocking(Comment::class.java, CommentTable.forGroup(g.id)).any { it.text == "Hello choir" && it.id != null } }

        longClickText("Hello choir")
        clickText("Edit message")
        (ShadowDialog.getLatestDialog() as MaterialDialog).inputEditText!!.setText("Hello all")
        clickText("OK")
        app.waitUntil { synchronized(app.server.store) { app.server.store.comments.values.any { it.text == "Hello all" } } }
        app.waitUntil { app.shows("Hello all") }
        settle()
        longClickText("Hello all")
        clickText("Delete message")
        // The server keeps the comment and marks it deleted.
        app.waitUntil { synchronized(app.server.store) { app.server.store.comments.values.single { it.text == "Hello all" }.deleted } }
        // The app drops its copy once the server has answered.
        app.waitUntil { !app.shows("Hello all") && app.activity.popupRouter.backstack.isEmpty() }

        // Ann's new-message notification for the group was marked viewed.
        assertTrue(synchronized(app.server.store) { app.server.store.events.none { it.userId == ann.id && it.action == "new_group_comment" && it.unviewed } })
        // Two back presses return to the group list, where the bubble must be gone.
        app.activity.onBackPressed()
        settle()
        app.activity.onBackPressed()
        settle()
        app.waitUntil { rowOf("Choir").findViewById<TextView>(R.id.tvGroupName).compoundDrawables[2] == null }
    }

    @Test
    fun commentsOnAGroupPrayerPostReplyEditDeleteAndLike() {
        start()
        val g = seedGroup("Choir", bobName = true)
        val bobsComment = synchronized(app.server.store) {
            val s = app.server.store
            val bob = s.userByEmail("bob@example.com")!!
            // The prayer and the comment on it are seeded on the server; postComment returns the
            // comment record, kept for later checks.
            val p = s.createGroupPrayer(bob, g, "Rain for the farm", "", emptyList(), null, emptyList())
            s.postComment(bob, "Group", g.id, g.name, p, "We need it", null)
        }
        openGroups()
        app.waitUntil { app.shows("Choir") }
        clickText("Choir")
        app.waitUntil { app.shows("Rain for the farm") }
        clickText("Rain for the farm")
        // Each check scrolls to the end first, since comments sit below the prayer.
        app.waitUntil { scrollToEnd(); app.shows("We need it") }

        rowOf("We need it").findViewById<View>(R.id.btnHeart).performClick()
        // The like is recorded on the server's comment record.
        app.waitUntil { synchronized(app.server.store) { bobsComment.likes.isNotEmpty() } }

        rowOf("We need it").findViewById<View>(R.id.btnReply).performClick()
        app.idle()
        enterInDialog("Amen")
        clickText("POST")
        app.waitUntil { scrollToEnd(); app.shows("Amen") }
        // The reply's parentId must point to the comment it answers.
        assertEquals(bobsComment.id, synchronized(app.server.store) { app.server.store.comments.values.single { it.text == "Amen" }.parentId })

        scrollToEnd()
        // A top-level comment is added from the end of the list.
        clickText("ADD A COMMENT")
        enterInDialog("Praying too")
        clickText("POST")
        app.waitUntil { scrollToEnd(); app.shows("Praying too") }
        settle()

        longClickText("Praying too")
        clickText("Edit comment")
        enterInDialog("Praying daily")
        clickText("SAVE")
        app.waitUntil { synchronized(app.server.store) { app.server.store.comments.values.any { it.text == "Praying daily" } } }
        app.waitUntil { scrollToEnd(); app.shows("Praying daily") }
        settle()

        longClickText("Praying daily")
        clickText("Delete comment")
        app.waitUntil { synchronized(app.server.store) { app.server.store.comments.values.single { it.text == "Praying daily" }.deleted } }
        app.waitUntil { scrollToEnd(); !app.shows("Praying daily") }
    }

    @Test
    fun ownerTransfersTheGroupThenLeavesIt() {
        start()
        val g = seedGroup("Choir")
        openGroupDetails("Choir")
        // The button texts come from string resources.
        clickText(app.activity.getString(R.string.transfer_ownership))
        settle()
        clickText("bob@example.com")
        // The new owner is picked, saved with done, and then confirmed with the transfer button.
        app.menu(R.id.done)
        clickText(app.activity.getString(R.string.transfer))
        app.waitUntil { synchronized(app.server.store) { g.ownerId == app.server.store.userByEmail("bob@example.com")!!.id } }
        // A member who is not the owner sees the leave button, in uppercase.
        app.waitUntil { app.shows(app.activity.getString(R.string.leave_group).uppercase()) }
        settle()
        assertTrue(!app.shows("YOU ARE THE OWNER OF THIS GROUP"))

        // The first click opens the confirmation; the second matches its button, since clickWhere
        // prefers matches in a showing dialog.
        clickText(app.activity.getString(R.string.leave_group))
        clickText(app.activity.getString(R.string.leave_group))
        // After leaving, the new owner is the only member left.
        app.waitUntil { synchronized(app.server.store) { g.members.keys == setOf(app.server.store.userByEmail("bob@example.com")!!.id) } }
        app.waitUntil { !app.shows("PEOPLE IN THIS GROUP") && !app.shows(app.activity.getString(R.string.leave_group).uppercase()) }
    }

    @Test
    fun aMemberIsShownMutedBlockedAndRemoved() {
        start()
        val g = seedGroup("Choir", bobName = true)
        synchronized(app.server.store) {
            val s = app.server.store
            // A third member is added so there is someone to remove.
            s.addMembers(s.userByEmail("ann@example.com")!!, g, listOf("cat@example.com"))
        }
        openGroupDetails("Choir")
        // Tapping a member opens that member's page.
        clickText("Bob Ray")
        settle()
        assertTrue(app.shows("bob@example.com"))
        val ann = synchronized(app.server.store) { app.server.store.userByEmail("ann@example.com")!! }
        val bob = synchronized(app.server.store) { app.server.store.userByEmail("bob@example.com")!! }

        app.menu(R.id.settings)
        clickText("Mute this user")
        // Muting puts the member's id, and only that id, in the user's muted set.
        app.waitUntil { synchronized(app.server.store) { ann.mutedUsers == setOf(bob.id) } }
        settle()
        app.menu(R.id.settings)
        clickText("Block this user")
        settle()
        clickText("BLOCK USER")
        app.waitUntil { synchronized(app.server.store) { ann.blockedUsers == setOf(bob.id) } }
        // Blocking returns to the member list, under either of its two headings.
        app.waitUntil { app.shows("PEOPLE IN THIS GROUP") || app.shows("GROUP MEMBERS") }
        settle()

        scrollToEnd()
        clickText("cat@example.com")
        settle()
        clickText(app.activity.getString(R.string.remove))
        settle()
        clickText("REMOVE FROM GROUP")
        // The removed member's id must be gone from the group's member map.
        app.waitUntil { synchronized(app.server.store) { app.server.store.userByEmail("cat@example.com")!!.id !in g.members } }
        app.waitUntil { scrollToEnd(); app.shows("Bob Ray") && !app.shows("cat@example.com") }
    }

    @Test
    fun offlineAGroupIsCreatedLocallyAndSentWhenBackOnline() {
        start()
        app.server.setPaid("ann@example.com")
        val ctx = DIService.appContext()!!
        ctx.networkService.fetchPayload().blockingGet()
        openGroups()
        app.waitUntil { app.shows("LEARN HOW GROUPS WORK") }
        // Connectivity is set to false after the group list has loaded.
        ctx.connectivityHandler.isNetworkConnected.accept(false)
        clickText("CREATE A NEW GROUP")
        settle()
        app.view<ViewGroup>(R.id.layoutTitle).let { app.all(it).filterIsInstance<EditText>().first().setText("Prayer Team") }
        app.idle()
        app.menu(R.id.create_group)
        app.waitUntil { app.shows("Your group was created!") }
        settle()
        app.waitUntil { app.shows("Prayer Team") }
        // The group shows in the app while the server has none, so it exists only locally.
        assertTrue(synchronized(app.server.store) { app.server.store.groups.isEmpty() })
        // One queued offline action stands for the group's creation.
        assertEquals(1, ctx.db.getListBlocking(OfflineAction::class.java, OfflineActionTable.ALL_QUERY).size)
        // Two prayers added to the new group while still offline go with it.
        clickText("Prayer Team")
        settle()
        for (title in listOf("Rain for the farm", "Peace at work")) {
            clickText(app.activity.getString(R.string.add_a_prayer_cap))
            settle()
            app.all(app.view(R.id.layoutTitle)).filterIsInstance<EditText>().first().setText(title)
            app.idle()
            app.menu(R.id.done)
            app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }
            settle()
        }
        // A prayer of one's own, added after them, waits for none of them.
        while (runCatching { app.view<View>(R.id.btnAddPrayer) }.isFailure) { app.activity.onBackPressed(); settle() }
        app.click(R.id.btnAddPrayer)
        app.all(app.view(R.id.layoutTitle)).filterIsInstance<EditText>().first().setText("Job interview")
        app.idle()
        app.menu(R.id.done)
        app.waitUntil { app.shows("YOUR PRAYER WAS ADDED!") }

        // Going back online starts the sending of queued actions.
        ctx.connectivityHandler.isNetworkConnected.accept(true)
        app.waitUntil { synchronized(app.server.store) { app.server.store.groups.values.singleOrNull()?.name == "Prayer Team" } }
        // Both prayers must reach the server as group prayers.
        app.waitUntil { synchronized(app.server.store) { app.server.store.prayers.values.filter { it.groupId != null }.map { it.title }.toSet() == setOf("Rain for the farm", "Peace at work") } }
        // The personal prayer, with no group, must reach the server as well.
        app.waitUntil { synchronized(app.server.store) { app.server.store.prayers.values.any { it.groupId == null && it.title == "Job interview" } } }
        // The offline queue empties once everything has been sent.
        app.waitUntil { ctx.db.getListBlocking(OfflineAction::class.java, OfflineActionTable.ALL_QUERY).isEmpty() }
    }

    /**
     * Builds the group on the server under the store's lock, owned by the signed-up user with one
     * added member, and returns the server's group record.
     */
    private fun seedGroup(name: String, bobName: Boolean = false) = synchronized(app.server.store) {
        val s = app.server.store
        if (bobName) s.signUp("bob@example.com", "secret1", "Bob", "Ray")
        val g = s.createGroup(s.userByEmail("ann@example.com")!!, name)
        s.addMembers(s.userByEmail("ann@example.com")!!, g, listOf("bob@example.com"))
        g
    }

    /** A push message as Firebase hands it to the app. */
    private fun push(vararg data: Pair<String, String>) {
        // Robolectric builds and creates a real instance of the app's messaging service, and the
        // bundle's strings become the message's data.
        val service = Robolectric.buildService(FcmListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        app.idle()
    }

    /** Scrolls the shown list to its last row, as a finger would. */
    private fun scrollToEnd() {
        // The last shown RecyclerView in the tree is treated as the current screen's list.
        val list = app.all(app.activity.window.decorView).filterIsInstance<RecyclerView>().last { it.isShown }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        app.idle()
    }

    /** The list row that shows [text]. */
    private fun rowOf(text: String): View {
        // Climbs from the text until the parent is a RecyclerView; the view reached is the whole
        // row.
        var v: View = shownText(text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Matches the whole text exactly, and the last shown match wins.
     */
    private fun shownText(text: String): TextView =
        app.all(app.activity.window.decorView).filterIsInstance<TextView>().lastOrNull { it.isShown && it.text.toString() == text }
            ?: error("no '$text'; screen: ${app.texts()}")

    /** Holds a finger on the text until its long press fires. */
    private fun longClickText(text: String) {
        var v: View = shownText(text)
        // Climbs to the nearest ancestor that accepts a long press.
        while (!v.isLongClickable) v = v.parent as View
        v.performLongClick()
        app.idle()
    }

    private fun enterInDialog(text: String) {
        (ShadowDialog.getLatestDialog() as MaterialDialog).inputEditText!!.setText(text)
        app.idle()
    }

    private fun start() {
        // A phone's screen is in touch mode, where no field takes focus until it is tapped.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        app.launch().signUp()
        settle()
    }

    /** Lets animations and auto-dismissing popups run their course. */
    private fun settle() {
        // Four steps of 1.5 seconds advance the main looper's clock by 6 seconds in all.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)) }
    }

    /** Opens the group [name] from the group list, then its details (members, settings). */
    private fun openGroupDetails(name: String) {
        openGroups()
        app.waitUntil { app.shows(name) }
        clickText(name)
        settle()
        clickContaining("PEOPLE IN THIS GROUP")
        settle()
    }

    private fun openGroups() {
        // The drawer opens and closes without animation, from the left.
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.LEFT, false)
        app.idle()
        clickText("Groups")
        app.activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(android.view.Gravity.LEFT, false)
        settle()
    }

    /**
     * The whole text must match, ignoring case.
     */
    private fun clickText(text: String) = clickWhere { it.equals(text, true) }

    /**
     * Part of the text must match, ignoring case.
     */
    private fun clickContaining(text: String) = clickWhere { it.contains(text, true) }

    /** Clicks the nearest clickable view around a shown text view whose text passes [test]. */
    private fun clickWhere(test: (String) -> Boolean) {
        // A showing dialog's views come last, so its texts win over the screen behind it.
        val roots = listOfNotNull(app.activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        val tv = roots.flatMap { app.all(it) }.filterIsInstance<TextView>().lastOrNull { it.isShown && test(it.text.toString()) }
            ?: error("no such text; screen: ${app.texts()}")
        var v: View = tv
        // Climbs from the text to the nearest clickable ancestor and clicks that.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        app.idle()
    }
}
