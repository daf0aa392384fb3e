/*
 * Declares the Retrofit HTTP API the app calls for accounts, groups, prayers, feeds, comments,
 * reminders, notifications, settings and stats, together with the request and response body
 * classes those calls use. Every method returns an RxJava Single, so no request runs until
 * something subscribes, and each subscription makes one HTTP call that emits either the decoded
 * body or an error. Paths are relative, so the base URL and converters come from the Retrofit
 * instance that builds the implementation. Form-encoded methods send @Field values as a form body,
 * while @Body methods pass an object to the converter, where @SerializedName maps Kotlin names to
 * snake_case keys.
 */
package com.misaren.networking

import androidx.annotation.Keep

import com.misaren.datamodel.Account
import com.misaren.datamodel.Comment
import com.misaren.datamodel.CommentView
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.datamodel.FeedStats
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupMetadataUser
import com.misaren.datamodel.Guided
import com.misaren.datamodel.IAPSubscription
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Payload
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.RepeatType
import com.misaren.datamodel.Settings
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.datamodel.UserActivity
import com.google.gson.annotations.SerializedName

import io.reactivex.Single

import java.util.Date

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitService {
    /**
     * Takes no parameters, so whatever identifies the user has to be attached to the request
     * outside this interface.
     */
    @GET("user/payload")
    fun getPayload(): Single<Payload>

    /**
     * Returns the same Payload type as getPayload and createAccount, so signing in, signing up and
     * reloading all yield one result shape.
     */
    @POST("auth/signin")
    fun login(@Body requestBody: LoginDataClass): Single<Payload>

    /**
     * The token goes in the query string of the DELETE, so a token abc requests
     * auth/signout?token=abc, with Retrofit URL-encoding the value.
     */
    @DELETE("auth/signout")
    fun logout(@Query("token") token: String): Single<Unit>

    @FormUrlEncoded
    @PATCH("user/groups/{remoteGroupId}")
    fun updateGroupName(@Path("remoteGroupId") groupId: Long, @Field("name") name: String): Single<Unit>

    @DELETE("user/groups/{remoteGroupId}")
    fun deleteGroup(@Path("remoteGroupId") groupId: Long): Single<Unit>

    @POST("user/groups")
    @FormUrlEncoded
    fun createGroup(@Field("name") name: String): Single<Group>

    /**
     * The group comes from the path and the new owner's id goes in the form field user_id.
     */
    @PUT("user/groups/{remoteGroupId}/transfer")
    @FormUrlEncoded
    fun transferGroupOwnership(
        @Path("remoteGroupId") groupId: Long,
        @Field("user_id") userId: Long,
    ): Single<Unit>

    @FormUrlEncoded
    @POST("user/prayers")
    fun createPrayer(
        @Field("title") title: String,
        @Field("description") description: String,
        @Field("images") images: List<String>,
    ): Single<Prayer>

    @Keep
    data class PrayerUpdate(
        val title: String,
        val description: String,
        val images: List<String>,
    )
    /**
     * Same form fields as createPrayer, but posted under the feed named in the path.
     */
    @FormUrlEncoded
    @POST("user/feeds/{remoteFeedId}/prayers")
    fun createFeedPrayer(
        @Path("remoteFeedId") feedId: Long,
        @Field("title") title: String,
        @Field("description") description: String,
        @Field("images") images: List<String>,
    ): Single<Prayer>

    /**
     * Both ids are path segments. Title, description and images all come from the PrayerUpdate, so
     * every update resends all three.
     */
    @PATCH("user/feeds/{remoteFeedId}/prayers/{remotePrayerId}")
    fun updateFeedPrayer(
        @Path("remoteFeedId") feedId: Long,
        @Path("remotePrayerId") prayerId: Long,
        @Body prayer: PrayerUpdate,
    ): Single<Prayer>

    /**
     * Counterpart of updateFeedPrayer with only the prayer id in the path and the same
     * PrayerUpdate body.
     */
    @PATCH("user/prayers/{remotePrayerId}")
    fun updatePrayer(
        @Path("remotePrayerId") prayerId: Long,
        @Body prayer: PrayerUpdate,
    ): Single<Prayer>

    /**
     * Addresses a personal prayer by id alone. The group and feed removals below also put the
     * container's id in the path.
     */
    @DELETE("user/prayers/{remotePrayerId}")
    fun deletePrayer(@Path("remotePrayerId") prayerId: Long): Single<Unit>

    @DELETE("user/groups/{remoteGroupId}/prayers/{remotePrayerId}")
    fun removeGroupPrayer(
        @Path("remoteGroupId") groupId: Long,
        @Path("remotePrayerId") prayerId: Long,
    ): Single<Unit>

    /**
     * The first parameter, whatever its Kotlin name, fills {remoteFeedId}, so the value passed
     * there is used as the feed id.
     */
    @DELETE("user/feeds/{remoteFeedId}/prayers/{remotePrayerId}")
    fun removeFeedPrayer(
        @Path("remoteFeedId") groupId: Long,
        @Path("remotePrayerId") prayerId: Long,
    ): Single<Unit>

    /**
     * Sign-up sends all six form fields, none nullable, and receives a Payload just as login does.
     */
    @FormUrlEncoded
    @POST("auth/signup")
    fun createAccount(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("device_name") deviceName: String,
        @Field("device_type") deviceType: String,
    ): Single<Payload>

    /**
     * updateAccount and updatePassword both use PATCH user/account. This one sends the whole
     * Account through the converter and returns the Account decoded from the response.
     */
    @PATCH("user/account")
    fun updateAccount(@Body account: Account): Single<Account>

    /**
     * Form-encoded form of the same PATCH. All five parameters are non-null, so every call sends
     * first_name, last_name, email, current_password and password together.
     */
    @PATCH("user/account")
    @FormUrlEncoded
    fun updatePassword(
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("email") email: String,
        @Field("current_password") currentPassword: String,
        @Field("password") password: String,
    ): Single<Account>

    /**
     * A GET: it returns the group's prayers as a list and sends no data.
     */
    @GET("user/groups/{groupId}/prayers")
    fun updateGroupPrayers(@Path("groupId") groupId: Long): Single<List<Prayer>>

    /**
     * GroupPrayerBody carries the prayer fields plus prayer_for and prayer_for_ids.
     */
    @POST("user/groups/{remoteGroupId}/prayers")
    fun createGroupPrayer(
        @Path("remoteGroupId") groupId: Long,
        @Body createBody: GroupPrayerBody,
    ): Single<Prayer>

    /**
     * Reuses GroupPrayerBody, so an update resends every field, including the prayer_for ids.
     */
    @PATCH("user/groups/{remoteGroupId}/prayers/{remotePrayerId}")
    fun updateGroupPrayer(
        @Path("remoteGroupId") groupId: Long,
        @Path("remotePrayerId") prayerId: Long,
        @Body updateBody: GroupPrayerBody,
    ): Single<Prayer>

    /**
     * No id is passed, so the account removed is whichever one the request itself identifies.
     */
    @DELETE("user/account")
    fun destroyAccount(): Single<Unit>

    /**
     * Wraps the strings under the key hashes for checkIfUsersExist.
     */
    @Keep
    data class EmailHashes(val hashes: List<String>)

    /**
     * Shared body for addUsersToGroup, sharePrayer, inviteEmailsToCreateFeed and
     * inviteUsersToFeed, with the list under the key emails.
     */
    @Keep
    data class Emails(val emails: List<String>)

    @Keep
    data class GroupPrayerBody(
        val title: String,
        val description: String,
        val images: List<String>,
        @SerializedName("prayer_for") val prayerFor: PrayerFor,
        @SerializedName("prayer_for_ids") val prayerForIds: List<Long>,
    )

    /**
     * Sends Emails as the body and gets back the new members plus a flag about the member limit.
     */
    @POST("user/groups/{remoteGroupId}/users")
    fun addUsersToGroup(
        @Path("remoteGroupId") groupId: Long,
        @Body emails: Emails,
    ): Single<AddUsersToGroupResponse>

    /**
     * Both properties are decoded from snake_case keys. exceededMax holds the server's
     * attempted_to_exceed_max_members flag as given.
     */
    @Keep
    data class AddUsersToGroupResponse(
        @SerializedName("new_members") val newMembers: List<GroupMetadataUser>,
        @SerializedName("attempted_to_exceed_max_members") val exceededMax: Boolean,
    )

    /**
     * Posts to the group's own comment list, not to one of its prayers. The text is the only form
     * field.
     */
    @FormUrlEncoded
    @POST("user/groups/{remoteGroupId}/comments")
    fun postGroupComment(
        @Path("remoteGroupId") groupId: Long,
        @Field("text") text: String,
    ): Single<PostGroupCommentResponse>

    /**
     * An edit sends only the new text. The comment is located by both the group id and the comment
     * id.
     */
    @FormUrlEncoded
    @PATCH("user/groups/{remoteGroupId}/comments/{remoteCommentId}")
    fun editGroupComment(
        @Path("remoteGroupId") groupId: Long,
        @Path("remoteCommentId") commentId: Long,
        @Field("text") text: String,
    ): Single<PostGroupCommentResponse>

    @DELETE("user/groups/{remoteGroupId}/comments/{remoteCommentId}")
    fun deleteGroupComment(
        @Path("remoteGroupId") groupId: Long,
        @Path("remoteCommentId") commentId: Long,
    ): Single<Unit>

    /**
     * Paging cursors are plain strings that the caller formats. A null before or after drops that
     * query key, so passing both as null sends no cursor. The response's hasMore and nextTimestamp
     * are returned for the caller to decide on a further request.
     */
    @GET("user/groups/{remoteGroupId}/comments")
    fun fetchGroupComments(
        @Path("remoteGroupId") groupId: Long,
        @Query("before") before: String?,
        @Query("after") after: String?,
    ): Single<FetchGroupCommentsResponse>

    /**
     * Shared by fetchGroupComments, getGroupPrayerComments and getFeedPrayerComments.
     * nextTimestamp is decoded into a Date, so its wire format must be one the converter can
     * parse. nextTimestamp and commentView are nullable.
     */
    @Keep
    data class FetchGroupCommentsResponse(
        @SerializedName("has_more") val hasMore: Boolean,
        @SerializedName("next_timestamp") val nextTimestamp: Date?,
        val comments: List<Comment>,
        @SerializedName("comment_view") val commentView: CommentView?,
        @SerializedName("comment_ids_liked_by_user") val likedCommentIds: List<Long>,
    )

    /**
     * Reply type for posting or editing any comment, whether on a group, a group prayer or a feed
     * prayer.
     */
    @Keep
    data class PostGroupCommentResponse(
        val comment: Comment,
        @SerializedName("comment_view") val commentView: CommentView?,
    )

    /**
     * PUT with no body, where the last path segment selects the state. The Prayer in the response
     * carries the result.
     */
    @PUT("user/groups/{remoteGroupId}/prayers/{remotePrayerId}/active")
    fun setGroupPrayerActive(
        @Path("remoteGroupId") groupId: Long,
        @Path("remotePrayerId") prayerId: Long,
    ):
        Single<Prayer>

    /**
     * Same ids as setGroupPrayerActive, with answered as the final segment instead of active.
     */
    @PUT("user/groups/{remoteGroupId}/prayers/{remotePrayerId}/answered")
    fun setGroupPrayerAnswered(
        @Path("remoteGroupId") groupId: Long,
        @Path("remotePrayerId") prayerId: Long,
    ):
        Single<Prayer>

    /**
     * since is optional: null leaves the query key out of the URL.
     */
    @GET("user/events")
    fun fetchNotifications(@Query("since") since: String?): Single<List<Notification>>

    /**
     * EventIds puts the ids under event_ids. markAllNotificationsNotNew, by contrast, takes no ids
     * at all.
     */
    @PUT("user/events/viewed")
    fun markNotificationsViewed(@Body notificationIds: EventIds): Single<Unit>

    /**
     * The token is sent as the single form field registration_id.
     */
    @FormUrlEncoded
    @POST("user/gcm_registration_ids")
    fun updateFcmToken(
        @Field("registration_id") token: String,
    ): Single<Unit>

    /**
     * No parameters or body, so the call applies to the user's events as a whole, not to a chosen
     * set.
     */
    @PUT("user/events/not_new")
    fun markAllNotificationsNotNew(): Single<Unit>

    @Keep
    data class EventIds(@SerializedName("event_ids") val eventIds: List<Long>)

    /**
     * The list order is the order sent: prayerIds [7, 3, 9] goes out as prayer_ids [7, 3, 9], with
     * 7 first.
     */
    @PUT("user/prayers/order")
    fun setSortOrder(@Body prayerIds: PrayerIds): Single<Unit>

    @Keep
    data class PrayerIds(@SerializedName("prayer_ids") val prayerIds: List<Long>)

    /**
     * Feed-prayer counterpart of setGroupPrayerAnswered, with feedId filling the first path
     * segment.
     */
    @PUT("user/feeds/{feedId}/prayers/{prayerId}/answered")
    fun setFeedPrayerAnswered(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
    ):
        Single<Prayer>

    /**
     * Same path as setFeedPrayerAnswered except for the final active segment.
     */
    @PUT("user/feeds/{feedId}/prayers/{prayerId}/active")
    fun setFeedPrayerActive(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
    ):
        Single<Prayer>

    /**
     * Personal prayer: only the prayer id is in the path, and the updated Prayer is returned.
     */
    @PUT("user/prayers/{remotePrayerId}/active")
    fun markPrayerActive(
        @Path("remotePrayerId") prayerId: Long,
    ): Single<Prayer>

    @PUT("user/prayers/{remotePrayerId}/answered")
    fun markPrayerAnswered(
        @Path("remotePrayerId") prayerId: Long,
    ): Single<Prayer>

    /**
     * Removes a chosen member by user_id in the query string. removeCurrentUserFromGroup uses the
     * singular /user path with no user id.
     */
    @DELETE("user/groups/{remoteGroupId}/users")
    fun removeUserFromGroup(
        @Path("remoteGroupId") groupId: Long,
        @Query("user_id") userId: Long,
    ): Single<Unit>

    /**
     * A null email omits the query key, so the DELETE then carries no email at all.
     */
    @DELETE("user/account/alias")
    fun unlinkAccount(@Query("email") email: String?): Single<Unit>

    /**
     * The token is sent as the form field email_access_token and no data is returned.
     */
    @FormUrlEncoded
    @POST("user/account/link")
    fun linkAccount(
        @Field("email_access_token") accessToken: String,
    ): Single<Unit>

    @DELETE("user/groups/{remoteGroupId}/user")
    fun removeCurrentUserFromGroup(
        @Path("remoteGroupId") groupId: Long,
    ): Single<Unit>

    /**
     * All three ids are path segments, so the comment is addressed through its feed and prayer.
     */
    @DELETE("user/feeds/{feedId}/prayers/{prayerId}/comments/{commentId}")
    fun deleteFeedPrayerComment(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
    ): Single<Unit>

    @DELETE("user/groups/{groupId}/prayers/{prayerId}/comments/{commentId}")
    fun deleteGroupPrayerComment(
        @Path("groupId") groupId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
    ): Single<Unit>

    /**
     * Liking is a POST to /like. The matching unlike methods send a DELETE to the same path with
     * the same three ids.
     */
    @POST("user/groups/{groupId}/prayers/{prayerId}/comments/{commentId}/like")
    fun likeGroupPrayerComment(
        @Path("groupId") groupId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
    ): Single<Unit>

    @POST("user/feeds/{feedId}/prayers/{prayerId}/comments/{commentId}/like")
    fun likeFeedPrayerComment(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
    ): Single<Unit>

    @DELETE("user/groups/{groupId}/prayers/{prayerId}/comments/{commentId}/like")
    fun unlikeGroupPrayerComment(
        @Path("groupId") groupId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
    ): Single<Unit>

    @DELETE("user/feeds/{feedId}/prayers/{prayerId}/comments/{commentId}/like")
    fun unlikeFeedPrayerComment(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
    ): Single<Unit>

    /**
     * Mute and unmute, block and unblock, and the group pair all follow one pattern. The POST
     * sends the id as a form field. The DELETE sends the same key in the query string because it
     * has no form body.
     */
    @FormUrlEncoded
    @POST("user/settings/mute_user")
    fun muteUser(@Field("user_id") userId: Long): Single<Unit>

    @DELETE("user/settings/mute_user")
    fun unmuteUser(@Query("user_id") userId: Long): Single<Unit>

    @FormUrlEncoded
    @POST("user/settings/block_user")
    fun blockUser(@Field("user_id") userId: Long): Single<Unit>

    @DELETE("user/settings/block_user")
    fun unblockUser(@Query("user_id") userId: Long): Single<Unit>

    @FormUrlEncoded
    @POST("user/settings/mute_group")
    fun muteGroup(@Field("group_id") groupId: Long): Single<Unit>

    @DELETE("user/settings/mute_group")
    fun unmuteGroup(@Query("group_id") groupId: Long): Single<Unit>

    /**
     * Returns the user's groups as a plain list, with no paging parameters.
     */
    @GET("user/groups")
    fun fetchGroups(): Single<List<Group>>

    /**
     * When parentCommentId is null, Retrofit drops parent_comment_id from the form, so only text
     * is sent. A value sends that id along with the text.
     */
    @FormUrlEncoded
    @POST("user/feeds/{feedId}/prayers/{prayerId}/comments")
    fun postFeedPrayerComment(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
        @Field("text") text: String,
        @Field("parent_comment_id") parentCommentId: Long?,
    ): Single<PostGroupCommentResponse>

    @FormUrlEncoded
    @POST("user/groups/{groupId}/prayers/{prayerId}/comments")
    fun postGroupPrayerComment(
        @Path("groupId") groupId: Long,
        @Path("prayerId") prayerId: Long,
        @Field("text") text: String,
        @Field("parent_comment_id") parentCommentId: Long?,
    ): Single<PostGroupCommentResponse>

    @FormUrlEncoded
    @PATCH("user/feeds/{feedId}/prayers/{prayerId}/comments/{commentId}")
    fun editFeedPrayerComment(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
        @Field("text") text: String,
    ): Single<PostGroupCommentResponse>

    @FormUrlEncoded
    @PATCH("user/groups/{groupId}/prayers/{prayerId}/comments/{commentId}")
    fun editGroupPrayerComment(
        @Path("groupId") groupId: Long,
        @Path("prayerId") prayerId: Long,
        @Path("commentId") commentId: Long,
        @Field("text") text: String,
    ): Single<PostGroupCommentResponse>

    /**
     * Prayer comments page only backwards: there is a before cursor but no after, unlike
     * fetchGroupComments.
     */
    @GET("user/groups/{groupId}/prayers/{prayerId}/comments")
    fun getGroupPrayerComments(
        @Path("groupId") groupId: Long,
        @Path("prayerId") prayerId: Long,
        @Query("before") before: String?,
    ): Single<FetchGroupCommentsResponse>

    @GET("user/feeds/{feedId}/prayers/{prayerId}/comments")
    fun getFeedPrayerComments(
        @Path("feedId") feedId: Long,
        @Path("prayerId") prayerId: Long,
        @Query("before") before: String?,
    ): Single<FetchGroupCommentsResponse>

    /**
     * Returned by fetchFeed and createFeed. subscription is nullable and feed is not.
     */
    @Keep
    data class FeedSubscriptionResponse(
        val feed: Feed,
        val subscription: Subscription?,
    )

    @Keep
    data class FeedsSubscriptionsResponse(
        val feeds: List<Feed>,
        val subscriptions: List<Subscription>,
    )

    /**
     * The key is still feeds, but the elements are decoded as Guided objects, not Feed.
     */
    @Keep
    data class GuidedSubscriptionsResponse(
        val feeds: List<Guided>,
        val subscriptions: List<Subscription>,
    )

    @Keep
    data class GuidedSubscriptionResponse(
        val feed: Guided,
        val subscription: Subscription?,
    )

    /**
     * One POST that sends a whole PrayerLog.
     */
    @POST("user/prayed")
    fun logPrayer(@Body prayerLog: PrayerLog): Single<Unit>

    /**
     * Pairs a feed prayer with its feed, for the feed_prayers list in PrayerLog.
     */
    @Keep
    data class PrayedForFeedPrayer(
        @SerializedName("prayer_id")
        val prayerId: Long,
        @SerializedName("feed_id")
        val feedId: Long,
    )

    /**
     * Each id list has its own prayed_for key. For example, 90 seconds spent on two group prayers
     * sends seconds_prayed 90 and prayed_for_group_prayer_ids holding both ids, while each unused
     * list goes out as its own key.
     */
    @Keep
    data class PrayerLog(
        @SerializedName("prayed_for_user_ids")
        val userIds: List<Long>,
        @SerializedName("prayed_for_my_prayer_ids")
        val myPrayerIds: List<Long>,
        @SerializedName("prayed_for_shared_prayer_ids")
        val sharedPrayerIds: List<Long>,
        @SerializedName("prayed_for_group_prayer_ids")
        val groupPrayerIds: List<Long>,
        @SerializedName("prayed_for_feed_prayer_ids")
        val feedPrayerIds: List<Long>,
        @SerializedName("seconds_prayed")
        val secondsPrayed: Long,
        @SerializedName("feed_prayers")
        val feedPrayers: List<PrayedForFeedPrayer>,
        @SerializedName("is_new_prayer_session")
        val isNewPrayerSession: Boolean,
    )

    /**
     * reminderAt is a preformatted string. repeatType and objectType are enums that Retrofit turns
     * into strings. A null objectId, objectType or tag leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("user/reminders")
    fun createReminder(
        @Field("reminder_at") reminderAt: String,
        @Field("repeat_type") repeatType: RepeatType,
        @Field("obj_id") objectId: Long?,
        @Field("obj_type") objectType: ObjectType?,
        @Field("tag") tag: String?,
    ): Single<Reminder>

    @DELETE("user/reminders/{reminderId}")
    fun deleteReminder(@Path("reminderId") reminderId: Long): Single<Unit>

    /**
     * Same fields and null handling as createReminder, with the reminder id added to the path.
     */
    @FormUrlEncoded
    @PATCH("user/reminders/{reminderId}")
    fun updateReminder(
        @Path("reminderId") reminderId: Long,
        @Field("reminder_at") reminderAt: String,
        @Field("repeat_type") repeatType: RepeatType,
        @Field("obj_id") objectId: Long?,
        @Field("obj_type") objectType: ObjectType?,
        @Field("tag") tag: String?,
    ): Single<Reminder>

    @GET("user/stats/activity")
    fun getUserStats(): Single<UserActivity>

    @POST("user/stats/app_opened")
    fun logAppOpen(): Single<Unit>

    /**
     * minutes goes out as a decimal string in the form field minutes, so 150 is sent as
     * minutes=150.
     */
    @FormUrlEncoded
    @POST("user/stats/weekly_goal")
    fun setPrayerGoal(@Field("minutes") minutes: Int): Single<Unit>

    /**
     * settingsJson is a String, so the body holds it as a quoted string value under settings, not
     * as a nested object. Any JSON must be serialized before it is wrapped here.
     */
    @Keep
    data class WrappedSettings(@SerializedName("settings") val settingsJson: String)

    /**
     * PUT with WrappedSettings as the body. The server's Settings come back decoded.
     */
    @PUT("user/settings")
    fun updateSettings(@Body settings: WrappedSettings): Single<Settings>

    /**
     * Uses the plural users path. Sends EmailHashes and gets back a list of strings.
     */
    @POST("users/hashes")
    fun checkIfUsersExist(@Body hashes: EmailHashes): Single<List<String>>

    @GET("user/feeds/featured")
    fun fetchFeaturedFeeds(): Single<List<Feed>>

    /**
     * fetchFeed and fetchGuided call the same path with the same parameters and differ only in the
     * response type they decode. A null authKey omits auth_key.
     */
    @GET("user/feeds/{feedId}")
    fun fetchFeed(@Path("feedId") feedId: Long, @Query("auth_key") authKey: String?): Single<FeedSubscriptionResponse>

    @POST("user/feeds")
    fun createFeed(@Body feed: Feed): Single<FeedSubscriptionResponse>

    @PATCH("user/feeds/{feedId}")
    fun updateFeed(@Path("feedId") feedId: Long, @Body feed: Feed): Single<Feed>

    /**
     * Form-encoded, so a null authKey drops the auth_key field and the POST sends an empty form.
     */
    @FormUrlEncoded
    @POST("user/feeds/{feedId}/subscriptions")
    fun followFeed(@Path("feedId") feedId: Long, @Field("auth_key") authKey: String?): Single<Subscription>

    @GET("user/feeds")
    fun fetchFeeds(): Single<FeedsSubscriptionsResponse>

    /**
     * Sends Emails as the body and gets back a list of User objects.
     */
    @POST("user/shared_prayers/{remotePrayerId}")
    fun sharePrayer(
        @Path("remotePrayerId") prayerId: Long,
        @Body emails: Emails,
    ): Single<List<User>>

    /**
     * Same path as unsharePrayerWithEveryone. When email is null, the query key is omitted and the
     * two requests are identical.
     */
    @DELETE("user/shared_prayers/{remotePrayerId}/shared")
    fun unsharePrayerWithUser(
        @Path("remotePrayerId") prayerId: Long,
        @Query("email") email: String?,
    ): Single<Unit>

    @DELETE("user/shared_prayers/{remotePrayerId}/shared")
    fun unsharePrayerWithEveryone(
        @Path("remotePrayerId") prayerId: Long,
    ): Single<Unit>

    /**
     * Uses the /received segment, not /shared.
     */
    @DELETE("user/shared_prayers/{remotePrayerId}/received")
    fun removeSharedPrayer(
        @Path("remotePrayerId") prayerId: Long,
    ): Single<Unit>

    @POST("user/feeds/send_feeds_intro")
    fun inviteEmailsToCreateFeed(@Body emails: Emails): Single<Unit>

    @POST("user/feeds/{feedId}/subscriptions/invite")
    fun inviteUsersToFeed(
        @Path("feedId") feedId: Long,
        @Body emails: Emails,
    ): Single<Unit>

    /**
     * Booleans are sent as the strings true or false, one form field per permission.
     */
    @FormUrlEncoded
    @POST("user/feeds/{feedId}/admins")
    fun inviteAdmin(
        @Path("feedId") feedId: Long,
        @Field("email") email: String,
        @Field("can_manage_prayers") canManagePrayers: Boolean,
        @Field("can_manage_followers") canManageFollowers: Boolean,
        @Field("has_full_permissions") hasFullPermissions: Boolean,
    ): Single<Subscription>

    /**
     * Same three permission fields as inviteAdmin. The admin is addressed by its subscription id
     * in the path.
     */
    @FormUrlEncoded
    @PATCH("user/feeds/{feedId}/admins/{subscriptionId}")
    fun updateAdmin(
        @Path("feedId") feedId: Long,
        @Path("subscriptionId") subscriptionId: Long,
        @Field("can_manage_prayers") canManagePrayers: Boolean,
        @Field("can_manage_followers") canManageFollowers: Boolean,
        @Field("has_full_permissions") hasFullPermissions: Boolean,
    ): Single<Subscription>

    @DELETE("user/feeds/{feedId}")
    fun deleteFeed(
        @Path("feedId") feedId: Long,
    ): Single<Unit>

    @GET("user/feeds/{feedId}/stats")
    fun fetchFeedStats(@Path("feedId") feedId: Long): Single<FeedStats>

    /**
     * status is an enum converted to a string for the query. page is an Int, so each call fetches
     * one page of subscriptions.
     */
    @GET("user/feeds/{feedId}/subscriptions")
    fun fetchSubscriptions(
        @Path("feedId") feedId: Long,
        @Query("status") status: SubscriptionStatus,
        @Query("page") page: Int,
    ): Single<SubscriptionListResponse>

    @POST("user/feeds/{feedId}/subscriptions/approve_all")
    fun approveAllRequests(@Path("feedId") feedId: Long): Single<Unit>

    @POST("user/feeds/{feedId}/subscriptions/{subscriptionId}/resend_invitation")
    fun resendInvite(@Path("feedId") feedId: Long, @Path("subscriptionId") subscriptionId: Long): Single<Unit>

    @POST("user/feeds/{feedId}/admins/{subscriptionId}/resend_invitation")
    fun resendAdminInvite(@Path("feedId") feedId: Long, @Path("subscriptionId") subscriptionId: Long): Single<Unit>

    @GET("user/feeds/{feedId}/admins")
    fun fetchAdminsForFeed(@Path("feedId") feedId: Long): Single<List<Subscription>>

    /**
     * A null category drops that query key, while query and page are always sent.
     */
    @GET("user/feeds/search")
    fun searchFeeds(
        @Query("query") query: String,
        @Query("category") category: FeedCategory?,
        @Query("page") page: Int,
    ): Single<FeedSearchResponse>

    @GET("user/feeds/category")
    fun fetchFeedsForCategory(
        @Query("category") category: FeedCategory,
        @Query("page") page: Int,
    ): Single<FeedSearchResponse>

    /**
     * Shared by searchFeeds and fetchFeedsForCategory. nextPage is non-null and comes with
     * hasMore.
     */
    @Keep
    data class FeedSearchResponse(
        val feeds: List<Feed>,
        @SerializedName("has_more") val hasMore: Boolean,
        @SerializedName("next_page") val nextPage: Int,
    )

    /**
     * Unlike FeedSearchResponse, there is no next page number here; callers track the page they
     * pass to fetchSubscriptions.
     */
    @Keep
    data class SubscriptionListResponse(
        @SerializedName("has_more") val hasMore: Boolean,
        val subscriptions: List<Subscription>,
    )

    /**
     * Goes to the notify path with PrayedForIds, separate from logPrayer's PrayerLog.
     */
    @POST("user/prayed/notify")
    fun markPrayersPrayedFor(@Body prayedForIds: PrayedForIds): Single<Unit>

    /**
     * The user ids go under users_to_notify; the two prayer-id lists keep their own keys.
     */
    @Keep
    data class PrayedForIds(
        @SerializedName("users_to_notify") val userIds: List<Long>,
        @SerializedName("shared_prayer_ids") val sharedPrayerIds: List<Long>,
        @SerializedName("group_prayer_ids") val groupPrayerIds: List<Long>,
    )

    @GET("user/feeds/guided_prayers")
    fun fetchGuidedPrayers(): Single<GuidedSubscriptionsResponse>

    @GET("user/feeds/{feedId}")
    fun fetchGuided(@Path("feedId") feedId: Long, @Query("auth_key") authKey: String?): Single<GuidedSubscriptionResponse>

    /**
     * PATCH with no body: the new status travels only in the query string.
     */
    @PATCH("user/feeds/{feedId}/subscriptions/{subscriptionId}")
    fun setSubscriptionStatus(
        @Path("feedId") feedId: Long,
        @Path("subscriptionId") subscriptionId: Long,
        @Query("status") status: SubscriptionStatus,
    ): Single<Subscription>

    /**
     * Sends the whole Subscription as the body and expects no data back.
     */
    @PATCH("user/feeds/{feedId}/subscriptions/{subscriptionId}/notifications")
    fun updateFeedNotifications(
        @Path("feedId") feedId: Long,
        @Path("subscriptionId") subscriptionId: Long,
        @Body subscription: Subscription,
    ): Single<Unit>

    @POST("user/feeds/{feedId}/share_instructions")
    fun shareFeedPublicly(@Path("feedId") feedId: Long): Single<Unit>

    /**
     * Sends the product id and purchase token as form fields. The result is decoded as an
     * IAPSubscription.
     */
    @FormUrlEncoded
    @POST("user/in_app_purchase/verify_google_receipt")
    fun verifySubscriptionReceipt(
        @Field("subscription_id") subscriptionId: String,
        @Field("purchase_token") token: String,
    ): Single<IAPSubscription>

    /**
     * Removes a follower subscription by id. removeFeedAdmin uses the admins path instead.
     */
    @DELETE("user/feeds/{feedId}/subscriptions/{subscriptionId}")
    fun removeFeedSubscription(
        @Path("feedId") feedId: Long,
        @Path("subscriptionId") subscriptionId: Long,
    ): Single<Unit>

    @DELETE("user/feeds/{feedId}/admins/{subscriptionId}")
    fun removeFeedAdmin(
        @Path("feedId") feedId: Long,
        @Path("subscriptionId") subscriptionId: Long,
    ): Single<Unit>

    /**
     * Addresses the user by user_id in the query string, not by a subscription id.
     */
    @DELETE("user/feeds/{feedId}/subscriptions")
    fun removeUserFromFeed(
        @Path("feedId") feedId: Long,
        @Query("user_id") userId: Long,
    ): Single<Unit>
}
