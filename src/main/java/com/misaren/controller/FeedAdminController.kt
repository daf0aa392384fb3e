/*
 * Shows one administrator of a feed and lets the current user invite them, change their
 * permissions, resend a pending invite, remove them, or leave the feed when the shown subscription
 * is the user's own. The feed, optional subscription, name and email arrive as controller
 * arguments. Three BehaviorRelays hold the permission switches and are shared with
 * FeedAdminAdapter through the Switch components. onContextAvailable seeds those relays from the
 * subscription, builds the rows and links the relays so full access and the two single permissions
 * stay consistent. updateMenu compares the relays with the stored subscription to pick the menu.
 * Every network action shows a progress popup that becomes a success or error message.
 */
package com.misaren.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bluelinelabs.conductor.RouterTransaction
import com.cloversites.echo.R
import com.misaren.adapters.FeedAdminAdapter
import com.misaren.adapters.FeedAdminComponent
import com.misaren.controller.PopupAlertController.Button
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerUserBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.current
import com.misaren.extensions.getBlocking
import com.misaren.extensions.context
import com.misaren.extensions.resources
import com.misaren.extensions.dpToPx
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.FadeHandler
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.OptionalObjectArgSerializer
import com.misaren.util.Span.Font
import com.misaren.util.Span.TextSize
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Locale

class FeedAdminController: BaseInjectedController<ControllerUserBinding>() {

    companion object {
        /**
         * Name and email fall back to the subscription's user fields when null, so an existing
         * admin can be opened from a subscription alone; a new invite passes no subscription and
         * relies on the given email.
         */
        fun instance(feed: Feed, subscription: Subscription?, name: String?, email: String?) =
                FeedAdminController().also {
                    it.feed = feed
                    it.subscription = subscription
                    it.name = name ?: subscription?.userFullName
                    it.email = email ?: subscription?.userEmail
                }
    }

    /**
     * Feed and subscription go through object serializers, while name and email use the delegate's
     * default serializer.
     */
    private var feed by ControllerArg<Feed>(ObjectArgSerializer(Feed::class.java))
    private var subscription by ControllerArg<Subscription?>(OptionalObjectArgSerializer(Subscription::class.java))
    private var name by ControllerArg<String?>()
    private var email by ControllerArg<String?>()

    private var adminAdapter: FeedAdminAdapter? = null
    /**
     * Defaults describe a fresh invite: both single permissions on and full access off;
     * onContextAvailable overwrites all three when a subscription exists.
     */
    private val hasManagePrayers = BehaviorRelay.createDefault(true)
    private val hasManageFollowers = BehaviorRelay.createDefault(true)
    private val hasFullPermissions = BehaviorRelay.createDefault(false)
    /**
     * Holds the row list that FeedAdminAdapter reads; it starts empty and is filled once in
     * onContextAvailable.
     */
    private val adminComponents : BehaviorRelay<List<FeedAdminComponent>> = BehaviorRelay.createDefault(listOf())

    override val layoutResId = R.layout.controller_user

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }

    @SuppressLint("CheckResult")
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // Set before the adapter is built and before onViewCreated, whose divider decoration reads
        // theme.current.
        theme.current = Theme.DarkGreen(forEditing = true)
        // Seeding happens before the subscriptions below, so their first replayed values are the
        // stored permissions rather than the defaults.
        subscription?.also {
            hasManagePrayers.current = it.canManagePrayers
            hasManageFollowers.current = it.canManageFollowers
            hasFullPermissions.current = it.hasFullPermissions
        }

        // Built after seeding so the Switch rows wrap relays already holding the subscription's
        // values.
        adminComponents.current = adminComponents()
        // Returns early while no view exists yet; onViewCreated calls it again once the bottom
        // layout is available.
        configureBottomButtons()
        adminAdapter = FeedAdminAdapter(adminComponents, this)

        // Full access implies both individual permissions. Setting them here fires the
        // combineLatest below, which leaves this relay alone while both are being set, so the two
        // subscriptions do not loop. The relay replays its value on subscribe, so updateMenu also
        // runs once at setup.
        var applyingFullAccess = false
        hasFullPermissions.autoDispose(scopeProvider)
                .subscribe {
                    if (it) {
                        applyingFullAccess = true
                        hasManagePrayers.current = true
                        hasManageFollowers.current = true
                        applyingFullAccess = false
                    }

                    updateMenu()
                }

        // Both relays have defaults, so combineLatest emits at once. Turning either single
        // permission off clears full access. Example: full on, followers switched off, so the pair
        // is (true, false), full becomes false, and its subscriber runs with false, leaves the
        // single permissions alone and refreshes the menu.
        Observable.combineLatest(hasManagePrayers, hasManageFollowers, CombinePair())
                .autoDispose(scopeProvider)
                .subscribe {
                    if (!applyingFullAccess && (!it.first or !it.second)) hasFullPermissions.current = false
                    updateMenu()
                }

    }

    /**
     * Sends the feed id, the entered email and the current values of all three relays.
     */
    private fun inviteAdmin() {
        val views = views ?: return

        // The same popup instance later turns into either the success message or the error.
        val inviting = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.inviteAdmin(feed.id!!, email!!, hasManagePrayers.current, hasManageFollowers.current,
                hasFullPermissions.current).observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider)
                .subscribe({

                    inviting.setIcon(R.drawable.ic_check_invited_admin)
                            .setTitle("YOUR INVITE WAS SENT!")
                            .setAutoDismissing(true)
                            .transform()

                    // The controller pops at once while the auto-dismissing popup stays on
                    // popupRouter.
                    router.popController(this)

                }) {
                    val context = views.context
                    inviting.setError(context, it).transform()
                }
    }

    /**
     * Resends using only the existing subscription; the switch values are not sent.
     */
    private fun resendInvite() {
        val views = views ?: return

        val inviting = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.resendAdminInvite(subscription!!)
                .observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider)
                .subscribe({

                    inviting.setIcon(R.drawable.ic_check_invited_admin)
                            .setTitle("YOUR INVITE WAS SENT!")
                            .setAutoDismissing(true)
                            .transform()

                    router.popController(this)

                }) {
                    val context = views.context
                    inviting.setError(context, it).transform()
                }
    }

    /**
     * Sends the edited switch values for an existing subscription; on success the popup just
     * closes, with no message.
     */
    private fun updateAdmin() {
        val views = views ?: return

        val inviting = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        networkService.updateAdmin(subscription!!, hasManagePrayers.current, hasManageFollowers.current,
                hasFullPermissions.current).observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider).subscribe({

                    inviting.dismiss()
                    router.popController(this)

                }) {
                    val context = views.context
                    inviting.setError(context, it).transform()
                }
    }

    override fun onViewCreated(view: View, views: ControllerUserBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        // Uses the adapter created in onContextAvailable, which runs before the view exists.
        views.recyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
            adapter = adminAdapter
        }

        // Repeated here because the bottom layout did not exist when onContextAvailable first
        // called it.
        configureBottomButtons()
        updateMenu()

    }

    /**
     * The two ids come from the menus chosen by updateMenu; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.invite_admin -> inviteAdmin()
            R.id.update_admin -> updateAdmin()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Returns an empty list when no email is known. The shown name falls back to the email when
     * the name is null or empty. The date line only appears when the subscription has a creation
     * date, and its boolean is true only when an INVITED BY row follows it.
     */
    private fun adminComponents(): List<FeedAdminComponent> {
        val components = mutableListOf<FeedAdminComponent>()
        val email = this.email ?: return components

        val name = if (!name.isNullOrEmpty()) name!! else email
        val dateString = subscription?.createdAt?.let { SimpleDateFormat("MMM d, yyyy", Locale.US).format(it) }
        val invitedByFullName = subscription?.invitedByFullName

        components.run {
            add(FeedAdminComponent.Header("ADMINISTRATOR"))
            add(FeedAdminComponent.Name(name))
            add(FeedAdminComponent.Header("EMAIL"))
            add(FeedAdminComponent.SingleLine(email, true))
            dateString?.also {
                add(FeedAdminComponent.Header("DATE FOLLOWED"))
                add(FeedAdminComponent.SingleLine(it, invitedByFullName != null))
            }
            invitedByFullName?.also {
                add(FeedAdminComponent.Header("INVITED BY"))
                add(FeedAdminComponent.SingleLine(it, false))
            }
            add(FeedAdminComponent.LargeSeparator())
            add(FeedAdminComponent.Header("PERMISSIONS"))
            // Each Switch receives the relay itself, so the adapter and this controller share one
            // value per permission.
            add(FeedAdminComponent.Switch("Add/Edit Prayers", hasManagePrayers, true))
            add(FeedAdminComponent.Switch("Manage Followers", hasManageFollowers,false))
            add(FeedAdminComponent.SwitchSeparator())
            add(FeedAdminComponent.Switch("FULL ADMIN ACCESS", hasFullPermissions, false))
            add(FeedAdminComponent.FullPermissionsNote())
        }
        return components
    }

    /**
     * Clears the layout first so repeated calls never stack duplicate buttons; a new invite with
     * no subscription gets no buttons.
     */
    private fun configureBottomButtons() {
        val views = views ?: return
        views.bottomButtonLayout.removeAllViews()

        val subscription = subscription ?: return

        //Configure button for current user
        if (subscription.userId == accountManager.account?.id) {
            views.bottomButtonLayout.addView(BottomButton(views.context, BottomButton.Position.ALONE,
                    R.drawable.ic_remove_delete_x, R.string.leave_feed, clickListener = { unfollowFeed() }))

            //Configure buttons if invitation sent to admin
        } else if (subscription.status == SubscriptionStatus.INVITED) {
            //ADD INVITE BUTTONS WITH EXTRA MARGIN
            views.bottomButtonLayout.addView(BottomButton(views.context, BottomButton.Position.ALONE_LARGE,
                    null, R.string.resend_invite, clickListener = { resendInvite() }))

            // Puts an 8 dp gap between the resend and remove buttons.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = views.resources.dpToPx(8f).toInt()
            views.bottomButtonLayout.addView(BottomButton(views.context, BottomButton.Position.ALONE_LARGE,
                    null, R.string.remove_administrator, clickListener = { removeAdmin() }), params)

            //Configure button for another admin of the feed
        } else {
            views.bottomButtonLayout.addView(BottomButton(views.context, BottomButton.Position.ALONE_LARGE,
                    R.drawable.ic_remove_delete_x, R.string.remove_administrator, clickListener = { removeAdmin() }))

        }
    }

    /**
     * With a subscription, the menu is hidden while all three relays match the stored values and
     * switches to the update menu on any difference, e.g. stored canManagePrayers true and the
     * switch turned off. Without one, the invite menu is always shown.
     */
    private fun updateMenu() {
         subscription?.run {
             if (hasManagePrayers.current == this.canManagePrayers &&
                     hasManageFollowers.current == this.canManageFollowers &&
                     this@FeedAdminController.hasFullPermissions.current == this.hasFullPermissions) {
                 setMenu(null)
             } else {
                 setMenu(R.menu.update_admin)
             }
         } ?: run {
             setMenu(R.menu.invite_admin)
         }
    }


    /**
     * Asks for confirmation first; only the first popup button runs the nested unfollow.
     */
    private fun unfollowFeed() {
        val views = views ?: return

        fun unfollow() {
            val unfollowing = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.removeFeedSubscription(subscription!!)
                    .observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider)
                    .subscribe({

                        unfollowing.dismiss()

                        // Clears every entry between the root (index 0) and this controller on
                        // top. Example: size 5 removes indices 3, 2 and 1; size 2 removes nothing.
                        // A new screen is then inserted at index 1: the feed list if the local
                        // database still holds a subscribed subscription for this account,
                        // otherwise feed search. Popping this controller reveals it with a fade.
                        val backstack = router.backstack
                        for (i in (backstack.size - 2) downTo 1) {
                            backstack.removeAt(i)
                        }
                        val primary = db.getBlocking(Subscription::class.java, SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.SUBSCRIBED))
                        if (primary == null) {
                            backstack.add(1, RouterTransaction.with(FeedSearchController.instance(null)).popChangeHandler(FadeHandler()))
                        } else {
                            backstack.add(1, RouterTransaction.with(FeedListController.instance(true)).popChangeHandler(FadeHandler()))
                        }
                        router.setBackstack(backstack, null)

                        router.popController(this)

                    }) {
                        val context = views.context
                        unfollowing.setError(context, it).transform()
                    }
        }

        PopupAlertController().setIcon(R.drawable.ic_warning)
                .setTitle(Spans("HEADS UP!", Font(views.context, R.font.brandon_text_medium_italic),
                        TextSize(views.context, 20.5f)))
                .setDetail(Spans("Unfollowing will also remove you as an admin of this feed.",
                        Font(views.context, R.font.brandon_text_regular_italic),
                        TextSize(views.context, 16.5f)))
                .setButtons(
                        Button("UNFOLLOW FEED", true, onClick = { unfollow() }),
                        Button("or, NEVER MIND", false)
                ).setOpaque(true).present(popupRouter)

    }

    /**
     * Removes only admin rights after confirmation; the user keeps following the feed.
     */
    private fun removeAdmin() {
        val views = views ?: return

        fun remove() {
            val unfollowing = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.removeFeedAdmin(subscription!!)
                    .observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider)
                    .subscribe({

                        unfollowing.dismiss()
                        router.popController(this)

                    }) {
                        val context = views.context
                        unfollowing.setError(context, it).transform()
                    }
        }

        // Fall back to the email when the user has no full name
        val displayName = if (subscription?.userFullName.isNullOrEmpty()) subscription?.userEmail else subscription?.userFullName

        // Title shows the upper-cased display name worked out just above.
        PopupAlertController().setIcon(R.drawable.ic_warning)
                .setTitle(Spans("REMOVE ${displayName?.toUpperCase()} AS ADMINISTRATOR",
                        Font(views.context, R.font.brandon_text_medium_italic),
                        TextSize(views.context, 20.5f)))
                .setDetail(Spans("Once removed, this user will have no administrator access, but will still be following this feed.",
                        Font(views.context, R.font.brandon_text_regular_italic),
                        TextSize(views.context, 16.5f)))
                .setButtons(
                        Button("REMOVE AS ADMIN", true, onClick = { remove() }),
                        Button("or, NEVER MIND", false)
                ).setOpaque(true).present(popupRouter)

    }
}
