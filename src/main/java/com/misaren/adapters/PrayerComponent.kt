/*
 * Defines every kind of row the prayer list can show, each holding the data its row needs and a
 * divider descriptor fixed by its constructor. The adapter matches each kind to a delegate and
 * returns a row's dividerDescriptor for its position. Title, Images and Description keep their
 * values in BehaviorRelays, so those values can be read and replaced through the relay without
 * building a new row.
 */
package com.misaren.adapters

import com.misaren.datamodel.User
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition.BOTTOM
import com.misaren.util.DividerType.FULL
import com.misaren.util.DividerType.LEFT_MARGIN
import com.jakewharton.rxrelay2.BehaviorRelay

import java.util.Date

/**
 * Each subclass passes a constant to this constructor, so every instance of one kind has the same
 * divider; null is passed for kinds without one.
 */
sealed class PrayerComponent(val dividerDescriptor: DividerDescriptor?) {
    /**
     * height is 25 unless the caller gives another value.
     */
    class Header(val value: String, val height: Int = 25): PrayerComponent(null)
    class Banner(val count: Int, val isAnswered: Boolean) : PrayerComponent(null)
    class Title(val value: BehaviorRelay<String>, val editable: Boolean): PrayerComponent(
            DividerDescriptor(BOTTOM, FULL))
    class Images(val value: BehaviorRelay<List<String>>, val editable: Boolean): PrayerComponent(
            DividerDescriptor(BOTTOM, FULL))
    class Description(val value: BehaviorRelay<String>, val editable: Boolean): PrayerComponent(
            DividerDescriptor(BOTTOM, FULL))
    class Sharer(val user: User, val isMuted: Boolean, val showGearIcon: Boolean): PrayerComponent(
            DividerDescriptor(BOTTOM, FULL))
    class Feed(val value: String): PrayerComponent(DividerDescriptor(BOTTOM, FULL))
    class PrayerFor(val prayerFor: com.misaren.datamodel.PrayerFor, val users: List<User>): PrayerComponent(
            DividerDescriptor(BOTTOM, FULL))
    /**
     * Reminder is the only kind whose bottom divider is LEFT_MARGIN; all other kinds with a
     * divider use FULL.
     */
    class Reminder(val value: com.misaren.datamodel.Reminder): PrayerComponent(
            DividerDescriptor(BOTTOM, LEFT_MARGIN))
    class AnswerDate(val value: Date): PrayerComponent(null)
    /**
     * AddReminder, CommentsSeparator, Spinner and CommentLoadError carry no data, so the row kind
     * alone decides what is shown.
     */
    class AddReminder: PrayerComponent(null)
    class CommentsSeparator: PrayerComponent(null)
    class PreviousComments(val loading: Boolean): PrayerComponent(null)
    class Spinner: PrayerComponent(null)
    class Comment(val comment: com.misaren.datamodel.Comment, val sender: User?, val isTopComment: Boolean,
                  val hasChild: Boolean, val highlightedForReply: Boolean, val highlightedForNew: Boolean,
                  val isMuted: Boolean, val likers: List<User>?, val allowReply: Boolean, val allowLike: Boolean):
            PrayerComponent(null)
    class Reply(val replyingTo: com.misaren.datamodel.Comment?): PrayerComponent(null)
    class CommentLoadError: PrayerComponent(null)
    class AddComment(val text: String?): PrayerComponent(null)
    class Note(val text: String): PrayerComponent(null)
    class PrayerDate(val text: String): PrayerComponent(DividerDescriptor(BOTTOM, FULL))
}
