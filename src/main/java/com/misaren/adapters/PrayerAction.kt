/*
 * Sealed set of actions for viewing people and reminders, working with comments, and managing
 * images. Objects carry no data, and classes carry the comment, user, view or URLs the handler
 * needs, so a when over the type can cover every case.
 */
package com.misaren.adapters

import android.view.View
import android.widget.EditText
import com.misaren.datamodel.Comment
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.User

sealed class PrayerAction {
    object ViewSharedWith : PrayerAction()
    object ViewPrayerFor : PrayerAction()
    class ViewSharer(val user: User) : PrayerAction()
    class ViewReminder(val reminder: Reminder) : PrayerAction()
    /**
     * The user object or its id may be absent, but a display name is always supplied.
     */
    class ViewUser(val user: User?, val userId: Long?, val userName: String) : PrayerAction()

    object AddReminder : PrayerAction()
    object LoadPreviousComments : PrayerAction()
    class BeginEditing(val editText: EditText) : PrayerAction()
    class ToggleCommentLike(val comment: Comment) : PrayerAction()
    class ToggleShowCommentLikeUsers(val show: Boolean, val users: List<User>, val fromHeartButton: View) : PrayerAction()
    class CommentLongClicked(val comment: Comment) : PrayerAction()
    class ReplyToComment(val comment: Comment) : PrayerAction()
    object AddComment : PrayerAction()

    object AddImage : PrayerAction()
    class ViewImage(val url: String) : PrayerAction()
    class DeleteImage(val url: String) : PrayerAction()
    /**
     * Carries the complete URL list in its new order.
     */
    class ImagesReordered(val urls: List<String>) : PrayerAction()
}
