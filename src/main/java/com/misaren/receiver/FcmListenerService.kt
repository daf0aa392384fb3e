/*
 * Turns Firebase Cloud Messaging data messages into local work: it runs the registered
 * interceptors, may post a system notification, may store a notification or grouped-message row in
 * the StorIO database, and may ask NetworkService for a payload or notification fetch.
 * onMessageReceived drives the flow. sendNotification picks a channel, an ID and a style through
 * one of the two builder helpers. The companion holds the interceptor set shared by every
 * instance, the ID helpers and channel setup. Injection and the instance's own interceptor exist
 * only between onCreate and onDestroy, so networkService and db must not be read outside that
 * span.
 */
package com.misaren.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.datamodel.Comment
import com.misaren.datamodel.GroupedNotification
import com.misaren.datamodel.Notification
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.ObjectType
import com.misaren.db.CommentTable
import com.misaren.db.GroupedPushNotificationTable
import com.misaren.dependencyinjection.AppContext
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.DependencyInjects
import com.misaren.dependencyinjection.inject
import com.misaren.dependencyinjection.performInjection
import com.misaren.echoprayer.MainActivity
import com.misaren.extensions.getAsSingle
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putBlocking
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FcmListenerService : FirebaseMessagingService(), DependencyInjects<AppContext> {

    /**
     * Resolved lazily through inject, so it only works after performInjection in onCreate has
     * bound the app context.
     */
    private val networkService: NetworkService by inject { networkService }
    private val db: StorIOSQLite by inject { db }

    /**
     * Holds the undo function returned by performInjection, and onDestroy calls it; it is lateinit
     * because no value exists before onCreate.
     */
    private lateinit var injectionUnbinder: () -> Unit

    /**
     * For these actions the push data is handled locally and setNeedsPayloadFetch is not called;
     * the edited and deleted actions are also handled by notificationInterceptor before this list
     * is checked.
     */
    private val notificationActionsWithoutPayloadFetch = listOf(
        NotificationAction.NEW_GROUP_COMMENT.value,
        "edited_group_comment",
        "deleted_group_comment",
        "new_group_prayer_comment",
        "new_comment_like"
    )

    override fun onCreate() {
        super.onCreate()
        injectionUnbinder = performInjection(DIService.appContext())
        // Adds this instance's lambda to the companion's shared set, so onMessageReceived on any
        // instance runs it until onDestroy removes it.
        registerNotificationInterceptor(notificationInterceptor)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal needs the same lambda instance that was added; the property holds that one
        // object for the life of the service.
        unregisterNotificationInterceptor(notificationInterceptor)
        injectionUnbinder()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data

        // Extract values from data payload
        val action = data["action"] ?: return  // Return early if no action
        // Missing fields become empty strings, so an empty title below means no system
        // notification is shown.
        val title = data["title"] ?: ""
        val description = data["description"] ?: ""
        val objId = data["obj_id"] ?: ""
        val relatedObjId = data["related_obj_id"] ?: ""
        // Only the exact string "true" counts; "True" or "1" leave the message non-silent.
        val isSilent = data["silent"] == "true"

        val intent = Intent(this, MainActivity::class.java)
        intent.action = action

        // Add all data to intent extras
        data.forEach { (key, value) ->
            intent.putExtra(key, value)
        }

        // Check if any interceptor handled the notification
        val wasIntercepted = registeredNotificationInterceptors.any {
            // any stops at the first interceptor that returns true, so later interceptors in the
            // set are not called for that message; the one in this class always returns false.
            it(action, objId, relatedObjId, data)
        }

        // Only send notification if not intercepted, has title, and not silent
        if (!wasIntercepted && title.isNotEmpty() && !isSilent) {
            // The data extras copied into intent travel into the PendingIntent, so tapping the
            // notification opens MainActivity with the push action and all fields.
            sendNotification(action, title, description, relatedObjId, data, intent)
        }

        // Handle payload fetching
        if (action !in notificationActionsWithoutPayloadFetch) {
            networkService.setNeedsPayloadFetch()
        } else {
            // Runs even when a notification was shown above, so a NEW_GROUP_COMMENT push can both
            // post a grouped message and store an event row.
            val eventInserted = insertEventFromData(action, isSilent, data)

            if (!eventInserted) {
                // Only reached when required event fields were missing or unparsable as numbers; a
                // stored or silent event skips this call.
                networkService.fetchNotificationsIfForeground()
            }
        }
    }

    /**
     * Returns false when event_id, event_created_at, title or related_obj_title is absent or
     * event_id is not a Long; for a silent message it returns true without writing anything.
     */
    private fun insertEventFromData(action: String, notificationIsSilent: Boolean, data: Map<String, String>): Boolean {
        val eventId = data["event_id"]?.toLongOrNull()
        val eventCreatedAt = data["event_created_at"]?.let { dateString ->
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
            // A trailing 'Z' is replaced by "+0000" so the 'Z' pattern can parse it
            val modifiedDateString = dateString.replace(Regex("Z$"), "+0000")
            // For example a string ending in ".000Z" becomes ".000+0000", which the 'Z' zone
            // pattern accepts; a string with another offset is parsed unchanged.
            formatter.parse(modifiedDateString)
        }
        val objId = data["obj_id"]?.toLongOrNull()
        val objType = data["obj_type"]?.let { ObjectType.fromDbValue(it) }
        val relObjId = data["related_obj_id"]?.toLongOrNull()
        val relObjType = data["related_obj_type"]?.let { ObjectType.fromDbValue(it) }
        val title = data["title"]
        val relatedObjectTitle = data["related_obj_title"]

        // obj_id, obj_type and the related fields may stay null, so the stored row can carry no
        // object reference.
        if (eventId == null || eventCreatedAt == null || title == null || relatedObjectTitle == null) {
            return false
        }

        if (!notificationIsSilent) {
            val notification = Notification(
                    null,
                    eventId,
                    eventCreatedAt,
                    action,
                    title,
                    relatedObjectTitle,
                    true,
                    true,
                    objId,
                    relObjId,
                    objType,
                    relObjType
            )
            db.putBlocking(notification)
        }

        return true
    }

    private fun sendNotification(action: String, title: String, message: String, relatedObjId: String?, data: Map<String, String>, intent: Intent) {
        // Determine sound resource
        val soundName = data["sound"] ?: ""
        // A missing or unrecognised sound name falls back to R.raw.chime, for example "other.caf"
        // gives chime.
        val soundResource = when (soundName) {
            "user_action.caf" -> R.raw.user_action
            "prayed_for.caf" -> R.raw.prayed_for
            "hello.caf" -> R.raw.hello
            else -> R.raw.chime
        }

        // Create notification builder and ID based on notification type
        val (builder, notificationId) = if (action == NotificationAction.NEW_GROUP_COMMENT.value) {
            // Falls back to the current time when event_created_at is missing, so the message
            // still gets a timestamp in the conversation.
            val eventCreatedAt = data["event_created_at"]?.let { dateString ->
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                val modifiedDateString = dateString.replace(Regex("Z$"), "+0000")
                formatter.parse(modifiedDateString)
            } ?: Date()

            val relObjId = relatedObjId?.toLongOrNull()
            val groupedNotification = GroupedNotification(
                null,
                eventCreatedAt,
                "new_group_comment",
                data["senders_name"],
                data["message"],
                true,
                relObjId,
                data["related_obj_title"] ?: ""
            )

            // Written before the builder is made so the unviewed-row query in
            // createNotificationBuilderForGroupMessage can include this message.
            db.putBlocking(groupedNotification)
            createNotificationBuilderForGroupMessage(relObjId)
        } else {
            createNotificationBuilderGeneric(title, message, data)
        }

        // Set up pending intent
        val pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_ONE_SHOT alone.
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }

        // Using notificationId as the request code keeps PendingIntents for different
        // notifications apart, since Android does not compare extras when matching them.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, pendingIntentFlag)

        // Build and configure the notification
        val notification = builder
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setContentIntent(pendingIntent)
            .setSound(Uri.parse("android.resource://$packageName/$soundResource"))
            .build()

        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = notification.flags or android.app.Notification.FLAG_AUTO_CANCEL

        val notificationManager = NotificationManagerCompat.from(this)
        // Posting with an ID already on screen replaces that notification instead of adding a new
        // one.
        notificationManager.notify(notificationId, notification)
    }

    private fun createNotificationBuilderGeneric(title: String, message: String, data: Map<String, String>): Pair<NotificationCompat.Builder, Int> {
        // Combines title, message and every data pair with the factor 31, letting Int overflow
        // wrap; with an empty title and message the seed is 0 + 31 * 0 = 0 before the loop. An
        // identical push in the same map order yields the same ID and so replaces the earlier
        // notification.
        var notificationId = title.hashCode() + 31 * message.hashCode()
        for ((key, value) in data) {
            notificationId = 31 * notificationId + key.hashCode()
            notificationId = 31 * notificationId + value.hashCode()
        }

        val builder = NotificationCompat.Builder(this, CHANNEL_ID_GENERAL)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)

        return Pair(builder, notificationId)
    }

    private fun createNotificationBuilderForGroupMessage(groupId: Long?): Pair<NotificationCompat.Builder, Int> {
        // A missing group is queried as -1, while the ID helper below maps null to 1 + 10_409.
        val groupIdValue = groupId ?: -1
        val unviewedNotifications = db.getListBlocking(
            GroupedNotification::class.java,
            GroupedPushNotificationTable.unviewedOfAction("new_group_comment", groupIdValue)
        )

        // One ID per group, for example group 5 gives 5 + 10_409 = 10_414, so each new message
        // reposts that group's single conversation notification.
        val notificationId = groupMessageNotificationId(groupId)
        val style = NotificationCompat.MessagingStyle("")

        // Set conversation title
        val title = unviewedNotifications.firstOrNull()?.relatedObjectTitle ?: "Group Message"
        // Uses the first unviewed row's related title; with no rows the fallback "Group Message"
        // is shown and no messages are added.
        style.setConversationTitle(title)

        // Add all messages to the style
        unviewedNotifications.forEach { notification ->
            style.addMessage(notification.message, notification.createdAt.time, notification.sender)
        }

        val builder = NotificationCompat.Builder(this, CHANNEL_ID_GROUP_MESSAGE)
            .setStyle(style)

        return Pair(builder, notificationId)
    }

    companion object {
        private const val CHANNEL_ID_GENERAL = "echo_channel_01"
        private const val CHANNEL_ID_GROUP_MESSAGE = "echo_channel_group_messages"
        private const val CHANNEL_ID_PRAYER_COMMENT = "echo_channel_prayer_comments"

        /**
         * Shared across all service instances through the companion and not synchronized; entries
         * stay until unregistered.
         */
        private val registeredNotificationInterceptors = mutableSetOf<(String, String, String, Map<String, String>) -> Boolean>()

        /**
         * Returns false when the same lambda object is already present, since the set ignores
         * duplicates.
         */
        fun registerNotificationInterceptor(listener: (String, String, String, Map<String, String>) -> Boolean): Boolean {
            return registeredNotificationInterceptors.add(listener)
        }

        fun unregisterNotificationInterceptor(listener: (String, String, String, Map<String, String>) -> Boolean): Boolean {
            return registeredNotificationInterceptors.remove(listener)
        }

        /**
         * toInt truncates Longs beyond the Int range, and null counts as 1.
         */
        fun groupMessageNotificationId(groupId: Long?): Int = (groupId?.toInt() ?: 1) + 10_409

        fun prayerCommentNotificationId(prayerId: Long?): Int = (prayerId?.toInt() ?: 1) + 10_410

        /**
         * Does nothing before API 26, where notification channels do not exist.
         */
        fun createNotificationChannels(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the notification channels
                val notificationChannels = listOf(
                    NotificationChannel(
                        CHANNEL_ID_GENERAL,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        description = "Echo Notifications"
                        enableLights(true)
                        lightColor = ContextCompat.getColor(context, R.color.toolbar_green)
                        enableVibration(true)
                    },
                    NotificationChannel(
                        CHANNEL_ID_GROUP_MESSAGE,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        description = "Group Messaging Notifications"
                        enableLights(true)
                        lightColor = ContextCompat.getColor(context, R.color.toolbar_green)
                        enableVibration(true)
                    },
                    NotificationChannel(
                        CHANNEL_ID_PRAYER_COMMENT,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        description = "Prayer Comment Notifications"
                        enableLights(true)
                        lightColor = ContextCompat.getColor(context, R.color.toolbar_green)
                        enableVibration(true)
                    })
                notificationChannels.forEach {
                    // From API 26 a notification plays its channel's sound, not the builder's.
                    it.setSound(Uri.parse("android.resource://${context.packageName}/${R.raw.chime}"), AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                    // Re-creating an existing channel does not change its sound, so a new sound
                    // only takes effect for a channel that is created fresh.
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(it)
                }
            }
        }
    }

    /**
     * Always returns false, so it updates stored comments without stopping the system notification
     * or the other interceptors.
     */
    private val notificationInterceptor : (String, String, String, Map<String, String>) -> Boolean = { action, objId, _, data ->
        when (action) {
            "edited_group_comment" -> {
                // A non-numeric obj_id is looked up as -1; if no comment matches, it.get() fails
                // and the chain ends in an error instead of a write.
                val comment = db.getAsSingle(
                    Comment::class.java,
                    CommentTable.externalIdQuery(objId.toLongOrNull() ?: -1)
                ).map { it.get() }.flatMap { comment ->
                    db.putAsSingle(
                        comment.copy(
                            text = data["obj_text"] ?: "",
                            isEmojiOnly = data["is_only_emoji"]?.toBoolean() ?: false
                        )
                    )
                }

                // Starts the read-then-write chain without waiting, so onMessageReceived continues
                // before the updated comment is saved.
                comment.subscribeIgnoringErrors()
            }
            "deleted_group_comment" -> {
                // Marks the comment as deleted by copying it with isDeleted set, keeping the row
                // rather than removing it.
                val comment = db.getAsSingle(
                    Comment::class.java,
                    CommentTable.externalIdQuery(objId.toLongOrNull() ?: -1)
                ).map { it.get() }.flatMap { comment ->
                    db.putAsSingle(
                        comment.copy(isDeleted = true)
                    )
                }

                comment.subscribeIgnoringErrors()
            }
        }

        false
    }
}
