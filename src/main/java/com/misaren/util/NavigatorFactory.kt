/*
 * Builds navigator objects that each bind the shared Conductor Router to the arguments of one
 * screen or flow, so callers never handle the router themselves. The router must be assigned
 * before any method here is called, because every method reads it at call time. The home and login
 * navigators are created once, on first request, and then reused. Every other method builds a new
 * navigator on each call. Generic methods take a target whose type must be both a Controller and
 * the listener interface of the screen being opened, which the compiler enforces through the
 * where-clauses.
 */
package com.misaren.util

import android.net.Uri

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.CropImageListener
import com.misaren.controller.FeedAdvancedOptionsListener
import com.misaren.controller.GuidedPrayNowController
import com.misaren.controller.PrayNowController
import com.misaren.controller.PrayNowListener
import com.misaren.controller.PrayerTimerSetListener
import com.misaren.controller.SelectPrayerForListener
import com.misaren.controller.SelectPrayerListener
import com.misaren.controller.SelectPrayerSelection
import com.misaren.controller.SelectUserController
import com.misaren.controller.SelectUserListener
import com.misaren.controller.SharedWithMePrayNowController
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.datamodel.FeedCommentPermission
import com.misaren.datamodel.Group
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User

class NavigatorFactory {
    /**
     * The owner must assign this before the first factory call; reading a lateinit property before
     * assignment throws UninitializedPropertyAccessException. Reassigning it later affects every
     * navigator built afterwards, but not the two lazy ones below once they exist.
     */
    lateinit var router: Router

    /**
     * Created on first access and cached for the life of this factory, so it keeps whatever router
     * was set at that moment even if router is replaced afterwards.
     */
    private val homeNavigator by lazy { HomeNavigator(router!!) }

    /**
     * Cached the same way as homeNavigator: one instance, bound to the router present on first
     * access.
     */
    private val loginNavigator by lazy { LoginNavigator(router!!) }

    /**
     * Returns the same cached instance on every call, unlike most methods below, which construct a
     * fresh navigator each time.
     */
    fun homeNavigator(): HomeNavigator {
        return homeNavigator
    }

    fun loginNavigator(): LoginNavigator {
        return loginNavigator
    }

    /**
     * Every argument has a default, so a bare call passes null group, null feed and false to the
     * navigator.
     */
    fun createPrayerNavigator(
        group: Group? = null,
        feed: Feed? = null,
        dismissOnEdit: Boolean = false): CreatePrayerNavigator {
        return CreatePrayerNavigator(router!!, group, feed, dismissOnEdit)
    }

    /**
     * Unlike the other generic factories, target may be null here; when given, it must be a
     * Controller that also implements PrayNowListener. Both content ids are typed Any? and default
     * to null, so the caller can supply a local id, a remote id, both or neither.
     */
    fun <T> prayNowNavigator(
        target: T?,
        contentType: PrayNowController.Content,
        localContentId: Any? = null,
        remoteContentId: Any? = null): PrayNowNavigator<T> where T : Controller, T : PrayNowListener {
        return PrayNowNavigator(
            router!!, target, contentType, localContentId, remoteContentId
        )
    }

    /**
     * Only prayer is required to be non-null; group and feed are nullable but must be stated. The
     * four trailing options default to false, false, false and no comment id.
     */
    fun prayerNavigator(
        prayer: Prayer,
        group: Group?,
        feed: Feed?,
        dismissOnEdit: Boolean = false,
        markAsAnswered: Boolean = false,
        scrollToComments: Boolean = false,
        commentIdForScroll: Long? = null): PrayerNavigator {
        return PrayerNavigator(
            router!!,
            prayer,
            group,
            feed,
            markAsAnswered,
            dismissOnEdit,
            scrollToComments,
            commentIdForScroll)
    }

    /**
     * The where-clause rejects at compile time any target that is not both a Controller and a
     * PrayerTimerSetListener. timeInSeconds is forwarded as given, with no range check in this
     * method.
     */
    fun <T> prayerTimerNavigator(
        target: T,
        timeInSeconds: Int): PrayerTimerNavigator<T> where T : Controller, T : PrayerTimerSetListener {
        return PrayerTimerNavigator(router!!, target, timeInSeconds)
    }

    /**
     * context defaults to null, so callers with no prior selection can leave it out.
     */
    fun <T> reminderSelectPrayerNavigator(
        target: T,
        context: SelectPrayerSelection? = null): ReminderSelectPrayerNavigator<T> where T : Controller, T : SelectPrayerListener {
        return ReminderSelectPrayerNavigator(router!!, target, context)
    }

    /**
     * initialSelection has no default and must be passed, though an empty list is accepted here.
     */
    fun <T> prayNowSelectPrayerNavigator(
        target: T,
        initialSelection: List<SelectPrayerSelection>): PrayNowSelectPrayerNavigator<T> where T : Controller, T : SelectPrayerListener {
        return PrayNowSelectPrayerNavigator(router!!, target, initialSelection)
    }

    /**
     * group, prayerFor and prayerForUsers are forwarded unchanged, and the target must be a
     * Controller implementing SelectPrayerForListener.
     */
    fun <T> prayerForSelectionNavigator(
        target: T,
        group: Group,
        prayerFor: PrayerFor,
        prayerForUsers: List<User>): PrayerForSelelectionNavigator<T> where T : Controller, T : SelectPrayerForListener {
        return PrayerForSelelectionNavigator(
            router!!, target, group, prayerFor, prayerForUsers
        )
    }

    /**
     * All three lists are required and forwarded as given; this method does not check whether any
     * of them is empty.
     */
    fun sendNotificationsNavigator(
        users: List<User>,
        sharedPrayers: List<Prayer>,
        groupPrayers: List<Prayer>): SendNotificationsNavigator {
        return SendNotificationsNavigator(router!!, users, sharedPrayers, groupPrayers)
    }

    /**
     * localOwnerId and remoteOwnerId both default to null, so a caller may supply either id, both
     * or neither.
     */
    fun prayerListNavigator(
        title: String,
        forActive: Boolean,
        type: PrayerType,
        localOwnerId: Long? = null,
        remoteOwnerId: Long? = null): PrayerListNavigator {
        return PrayerListNavigator(
            router!!, title, forActive, type, localOwnerId, remoteOwnerId
        )
    }

    fun sharerListNavigator(forActive: Boolean): SharerListNavigator {
        return SharerListNavigator(router!!, forActive)
    }

    fun linkToOrganizationNavigator(isFeed: Boolean, dataId: Long): LinkToOrganizationNavigator {
        return LinkToOrganizationNavigator(router!!, isFeed, dataId)
    }

    fun sharedWithMeNavigator(): ShareWithMeNavigator {
        return ShareWithMeNavigator(router!!)
    }

    fun sharedWithMeDetailsNavigator(title: String, feedId: Int): ShareWithMeDetailsNavigator {
        return ShareWithMeDetailsNavigator(router!!, title, feedId)
    }

    fun sharedWithMeItemDetailsNavigator(
        title: String,
        batchId: Int,
        sharedBy: String): ShareWithMeItemDetailsNavigator {
        return ShareWithMeItemDetailsNavigator(router!!, title, batchId, sharedBy)
    }

    fun groupListNavigator(forActive: Boolean): GroupListNavigator {
        return GroupListNavigator(router!!, forActive)
    }

    fun copyToGroupNavigator(prayer: Prayer): CopyToGroupNavigator {
        return CopyToGroupNavigator(router!!, prayer)
    }

    /**
     * Like the other no-argument factories, this returns a new navigator on every call, bound only
     * to the current router.
     */
    fun createGroupNavigator(): CreateGroupNavigator {
        return CreateGroupNavigator(router!!)
    }

    /**
     * prayerId and reminderId are nullable but have no defaults, so each caller must state both
     * explicitly. Only style defaults to null.
     */
    fun reminderNavigator(
        prayerId: Long?,
        reminderId: Long?,
        style: Style? = null): ReminderNavigator {
        return ReminderNavigator(router!!, prayerId, reminderId, style)
    }

    fun reminderListNavigator(): ReminderListNavigator {
        return ReminderListNavigator(router!!)
    }

    fun answeredLandingNavigator(): AnsweredLandingNavigator {
        return AnsweredLandingNavigator(router!!)
    }

    fun groupNavigator(forActive: Boolean, group: Group): GroupNavigator {
        return GroupNavigator(router!!, forActive, group)
    }

    fun groupMessagingNavigator(group: Group): GroupMessagingNavigator {
        return GroupMessagingNavigator(router!!, group)
    }

    /**
     * Only forActive is required; user, group and subscription each default to null.
     */
    fun userNavigator(
        forActive: Boolean,
        user: User? = null,
        group: Group? = null,
        subscription: Subscription? = null): UserNavigator {
        return UserNavigator(router!!, forActive, user, group, subscription)
    }

    fun feedRequestsNavigator(): FeedRequestsNavigator {
        return FeedRequestsNavigator(router!!)
    }

    fun feedInvitationsNavigator(): FeedInvitationsNavigator {
        return FeedInvitationsNavigator(router!!)
    }

    fun feedListNavigator(forActive: Boolean): FeedListNavigator {
        return FeedListNavigator(router!!, forActive)
    }

    fun feedSearchNavigator(category: FeedCategory?): FeedSearchNavigator {
        return FeedSearchNavigator(router!!, category)
    }

    /**
     * showWalkthrough defaults to false and followFeedWithAuthKey defaults to null.
     */
    fun feedNavigator(
        feed: Feed,
        showWalkthrough: Boolean = false,
        followFeedWithAuthKey: String? = null): FeedNavigator{
        return FeedNavigator(router!!, feed, showWalkthrough, followFeedWithAuthKey)
    }

    fun createFeedTourNavigator(): CreateFeedTourNavigator {
        return CreateFeedTourNavigator(router!!)
    }

    /**
     * Both arguments are nullable without defaults, so every call must pass them, null included.
     */
    fun createEditFeedNavigator(feed: Feed?, subscription: Subscription?): CreateEditFeedNavigator {
        return CreateEditFeedNavigator(router!!, feed, subscription)
    }

    fun <T> feedAdvancedOptionsNavigator(
        target: T,
        commentPermission: FeedCommentPermission): FeedAdvancedOptionsNavigator<T> where T : Controller, T : FeedAdvancedOptionsListener {
        return FeedAdvancedOptionsNavigator(router!!, target, commentPermission)
    }

    fun feedAdminListNavigator(feed: Feed): FeedAdminListNavigator {
        return FeedAdminListNavigator(router!!, feed)
    }

    /**
     * Only feed is non-null; subscription, name and email may each be null and are forwarded
     * unchanged.
     */
    fun feedAdminNavigator(
        feed: Feed,
        subscription: Subscription?,
        name: String?,
        email: String?): FeedAdminNavigator {
        return FeedAdminNavigator(router!!, feed, subscription, name, email)
    }

    fun feedDashboardNavigator(feed: Feed, subscription: Subscription): FeedDashboardNavigator {
        return FeedDashboardNavigator(router!!, feed, subscription)
    }

    fun followerListNavigator(feed: Feed, status: SubscriptionStatus): FollowerListNavigator {
        return FollowerListNavigator(router!!, feed, status)
    }

    fun feedNotificationsNavigator(
        feed: Feed,
        subscription: Subscription): FeedNotificationsNavigator {
        return FeedNotificationsNavigator(router!!, feed, subscription)
    }

    fun shareFeedNavigator(feed: Feed, isAdmin: Boolean): ShareFeedNavigator {
        return ShareFeedNavigator(router!!, feed, isAdmin)
    }

    fun streaksNavigator(): StreaksNavigator {
        return StreaksNavigator(router!!)
    }

    /**
     * target must be a Controller implementing CropImageListener. backgroundColor is nullable but
     * has no default, so callers must pass it even when it is null.
     */
    fun <T> imageCroppingNavigator(
        target: T,
        imageUri: Uri,
        aspectRatio: Float,
        maxWidth: Int,
        maxHeight: Int,
        backgroundColor: Int?): ImageCroppingNavigator<T> where T : Controller, T : CropImageListener {
        return ImageCroppingNavigator(
            router!!, target, imageUri, aspectRatio, maxHeight, maxWidth, backgroundColor
        )
    }

    fun settingsTopLevelNavigator(): SettingsTopLevelNavigator {
        return SettingsTopLevelNavigator(router!!)
    }

    fun settingsAccountNavigator(): SettingsAccountNavigator {
        return SettingsAccountNavigator(router!!)
    }

    /**
     * isForNextPrayerNotification is the only argument and is forwarded as given.
     */
    fun settingsNotificationNavigator(isForNextPrayerNotification: Boolean)
            : SettingsNotificationNavigator {
        return SettingsNotificationNavigator(router!!, isForNextPrayerNotification)
    }

    fun settingsPrayerStreakNavigator(): SettingsPrayerStreakNavigator {
        return SettingsPrayerStreakNavigator(router!!)
    }

    fun settingsReminderNavigator(): SettingsReminderNavigator {
        return SettingsReminderNavigator(router!!)
    }

    fun settingsTimerNavigator(): SettingsTimerNavigator {
        return SettingsTimerNavigator(router!!)
    }

    fun settingsLegalNavigator(): SettingsLegalNavigator {
        return SettingsLegalNavigator(router!!)
    }

    fun settingsSupportNavigator(): SettingsSupportNavigator {
        return SettingsSupportNavigator(router!!)
    }

    fun settingsBlockedUsersNavigator(): SettingsBlockedUsersNavigator {
        return SettingsBlockedUsersNavigator(router!!)
    }

    fun settingsAliasesNavigator(): SettingsAliasesNavigator {
        return SettingsAliasesNavigator(router!!)
    }

    fun settingsIAPSubscriptionsNavigator(): SettingsIAPSubscritionsNavigator {
        return SettingsIAPSubscritionsNavigator(router!!)
    }

    fun notificationListFlowNavigator(): NotificationListFlowNavigator {
        return NotificationListFlowNavigator(router!!)
    }

    fun notificationListNavigator(): NotificationListNavigator {
        return NotificationListNavigator(router!!)
    }

    fun forgotPasswordWebViewNavigator(): ForgotPasswordWebViewNavigator {
        return ForgotPasswordWebViewNavigator(router!!)
    }

    fun tosWebViewNavigator(): TOSWebViewNavigator {
        return TOSWebViewNavigator(router!!)
    }

    fun privacyWebViewNavigator(): PrivacyWebViewNavigator {
        return PrivacyWebViewNavigator(router!!)
    }

    fun licensesWebViewNavigator(): LicensesWebViewNavigator {
        return LicensesWebViewNavigator(router!!)
    }

    fun feedsTOSWebViewNavigator(): FeedsTOSWebViewNavigator {
        return FeedsTOSWebViewNavigator(router!!)
    }

    fun learnMoreAboutEchoPlusWebViewNavigator(): LearnMoreAboutEchoPlusWebViewNavigator {
        return LearnMoreAboutEchoPlusWebViewNavigator(router!!)
    }

    /**
     * function is an optional callback that defaults to null and is forwarded alongside url.
     */
    fun compareEchoPlusWebViewNavigator(
        url: String,
        function: (() -> Unit)? = null): CompareEchoPlusWebViewNavigator {
        return CompareEchoPlusWebViewNavigator(router!!, url, function)
    }

    /**
     * This overload takes no target. It fixes the type argument to Nothing and passes null as the
     * target, and the star-projected return type hides that type argument from the caller.
     */
    fun selectUserNavigator(
        viewType: SelectUserController.ViewType,
        localObjectId: Long?,
        remoteObjectId: Long?): SelectUserNavigator<*> {
        return SelectUserNavigator<Nothing>(router!!, viewType, localObjectId, remoteObjectId, null)
    }

    /**
     * With a target, the type argument is inferred from target, which must be both a Controller
     * and a SelectUserListener.
     */
    fun <T> selectUserNavigator(
        viewType: SelectUserController.ViewType,
        localObjectId: Long?,
        remoteObjectId: Long?,
        target: T): SelectUserNavigator<T> where T : Controller, T : SelectUserListener {
        return SelectUserNavigator(router!!, viewType, localObjectId, remoteObjectId, target)
    }

    /**
     * User selection in share mode for the prayer, by its local and its server id.
     */
    fun sharePrayerNavigator(prayer: Prayer): SelectUserNavigator<*> {
        // This mirrors the targetless selectUserNavigator overload, with ViewType fixed to
        // SHARE_PRAYER.
        return SelectUserNavigator<Nothing>(
            router!!, SelectUserController.ViewType.SHARE_PRAYER, prayer._id, prayer.id, null
        )
    }

    fun sharedWithNavigator(prayer: Prayer): SharedWithNavigator {
        return SharedWithNavigator(router!!, prayer)
    }

    fun comparePlansNavigator(): ComparePlansNavigator {
        return ComparePlansNavigator(router!!)
    }

    fun transferOwnershipNavigator(group: Group, ownerId: Long): TransferOwnershipNavigator {
        return TransferOwnershipNavigator(router!!, group, ownerId)
    }

    /**
     * initialPosition is forwarded without a bounds check against urls, so callers must keep it
     * within the list's indices.
     */
    fun imageViewerGalleryNavigator(
        urls: List<String>,
        initialPosition: Int,
        style: Style): ImageViewerGalleryNavigator {
        return ImageViewerGalleryNavigator(router!!, urls, initialPosition, style)
    }

    fun echoPlusUpgradeNavigator(): EchoPlusUpgradeNavigator {
        return EchoPlusUpgradeNavigator(router!!)
    }

    fun desktopAppNavigator(): DesktopAppNavigator {
        return DesktopAppNavigator(router!!)
    }

    fun upgradeAppNavigator(): UpgradeAppNavigator {
        return UpgradeAppNavigator(router!!)
    }

    fun guidedPrayersNavigator(): GuidedPrayersNavigator {
        return GuidedPrayersNavigator(router!!)
    }

    fun guidedPrayerDetailsNavigator(guided: Guided): GuidedPrayerDetailsNavigator {
        return GuidedPrayerDetailsNavigator(router!!, guided)
    }

    /**
     * Only contentType and guided are required; both content ids, prayerId and prayerPos default
     * to null.
     */
    fun guidedPrayNowNavigator(
        contentType: GuidedPrayNowController.Content,
        guided: Guided,
        localContentId: Any?= null,
        remoteContentId: Any? = null,
        prayerId: Long? = null,
        prayerPos: Int? = null): GuidedPrayNowNavigator {
        return GuidedPrayNowNavigator(
            router!!,
            guided,
            contentType,
            localContentId,
            remoteContentId,
            prayerId,
            prayerPos
        )
    }

    /**
     * Uses the same defaults as guidedPrayNowNavigator, but requires batchName and prayersData in
     * place of guided.
     */
    fun sharedPrayNowNavigator(
        contentType: SharedWithMePrayNowController.Content,
        batchName: String,
        prayersData: List<Prayer>,
        localContentId: Any?= null,
        remoteContentId: Any? = null,
        prayerId: Long? = null,
        prayerPos: Int? = null): SharedPrayNowNavigator {
        return SharedPrayNowNavigator(
            router!!, contentType, batchName, prayersData,
            localContentId, remoteContentId, prayerId, prayerPos
        )
    }
}
