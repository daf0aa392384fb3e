/*
 * Shows a bell icon with a count badge whose total comes from three reactive database counts.
 * During init the two children are added at fixed dp margins, and the colour style is read from
 * the buttonColorStyle attribute. observeNotificationCount joins the follower-request, invitation
 * and notification counts with combineLatest. It then switches to the main thread and, on each
 * total, swaps the bell drawable, shows or hides the badge and sets its text. AutoDispose ends the
 * subscription with the given scope, and each call adds a separate subscription.
 */
package com.misaren.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.cloversites.echo.R
import com.misaren.datamodel.NotificationAction
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.FeedTable
import com.misaren.db.NotificationTable
import com.misaren.db.SubscriptionTable
import com.misaren.echoprayer.R.styleable
import com.misaren.extensions.countAsFlowable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.dpToPx
import com.misaren.extensions.gone
import com.misaren.extensions.tintedDrawable
import com.misaren.util.AccountManager
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.BackpressureStrategy.LATEST
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class NotificationsButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The bell image; its drawable is set only in the subscribe block, so it stays empty until the
     * first count arrives.
     */
    private val imgIcon = AppCompatImageView(context)
    private val tvCount = AppCompatTextView(context)

    /**
     * xmlValue is the value matched against the buttonColorStyle attribute, and color tints the
     * bell drawable.
     */
    enum class Style(val xmlValue: Int, val color: Int) {
        GREEN(1, Color.parseColor("#" + "ffffff")),
        BLUE(2, Color.parseColor("#" + "ffffff"))
    }

    /**
     * Assigned once in init, then read on every count update to tint the icon.
     */
    private val style: Style



    init {
        tvCount.setBackgroundResource(R.drawable.bg_notifications_button_label)
        tvCount.minWidth = context.dpToPx(15f).toInt()
        tvCount.textSize = context.dpToPx(12f)
        tvCount.gravity = Gravity.CENTER
        tvCount.typeface = ResourcesCompat.getFont(context, R.font.brandon_text_medium_normal)

        isClickable = true
        isFocusable = true

        addView(imgIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = context.dpToPx(11f).toInt()
            topMargin = context.dpToPx(6f).toInt()
        })

        addView(tvCount, LayoutParams(LayoutParams.WRAP_CONTENT,
                context.dpToPx(15f).toInt()).apply {
            leftMargin = context.dpToPx(24f).toInt()
            topMargin = context.dpToPx(7f).toInt()
        })

        context.obtainStyledAttributes(attrs, styleable.NotificationsButton).run {
            // An absent attribute defaults to 1, which is GREEN. first() throws
            // NoSuchElementException if the value matches no entry.
            style = Style.values().first { it.xmlValue == getInt(styleable.NotificationsButton_buttonColorStyle, 1) }
            recycle()
        }

        tvCount.setTextColor(style.color)

        tvCount.setTextColor(Color.parseColor("#" + "0A1D29"))
    }

    /**
     * Needs an account stream and a scope provider. The optional updateListener runs after every
     * badge update, for example so a parent can react.
     */
    fun observeNotificationCount(
            db: StorIOSQLite,
            accountManager: AccountManager,
            scopeProvider: LifecycleScopeProvider<*>,
            updateListener: (() -> Unit)? = null
    ) {
        // Each account change restarts the chain through switchMap. It loads the subscriptions
        // whose followers the account can manage, then counts follower requests for their feedIds.
        // A missing account uses id -1. Any positive count becomes 1, so requests add at most 1 to
        // the total.
        val requestsObservable = accountManager.accountChanged.toFlowable(LATEST)
                .switchMap { db.getListAsFlowable(Subscription::class.java,
                        SubscriptionTable.canManageFollowersQuery(accountManager.account?.id
                                ?: -1)) }
                .switchMap { subs -> db.countAsFlowable(FeedTable.hasFollowerRequests(
                        subs.map(Subscription::feedId)
                )) }
                .map { if (it > 0) 1 else 0 }

        // Counts the account's INVITED subscriptions, again reduced to 0 or 1, so pending
        // invitations add at most 1.
        val invitationsObservable = accountManager.accountChanged.toFlowable(LATEST)
                .switchMap {
                    db.countAsFlowable(SubscriptionTable.forUser(
                            accountManager.account?.id ?: -1, SubscriptionStatus.INVITED)) }
                .map { if (it > 0) 1 else 0 }

        // combineLatest emits only after all three sources have emitted, and then on any change.
        // The third source is a raw count rather than 0 or 1. Example: 3 requests give 1, no
        // invitations give 0, and 5 notifications give a total of 6.
        Flowable.combineLatest(requestsObservable, invitationsObservable,
                db.countAsFlowable(NotificationTable
                        .newNotOfActions(
                                NotificationAction.INVITED_TO_FEED,
                                NotificationAction.NEW_FEED_FOLLOWER_REQUEST,
                                NotificationAction.START_NEW_STREAK,
                                NotificationAction.STREAK_ENDING,
                                NotificationAction.START_NEW_GOAL_WEEK,
                                NotificationAction.GOAL_WEEK_ENDING
                        ))
        ) { requests, invitations, notifications ->
            requests + invitations + notifications
        }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { count ->
                    imgIcon.setImageDrawable(context.tintedDrawable(
                            if (count > 0)
                                R.drawable.ic_notification_bell
                            else R.drawable.ic_notification_bell_empty,
                            style.color))

                    // At zero the badge is hidden and the when below matches nothing, so its old
                    // text stays but is not shown.
                    tvCount.gone = count == 0

                    when {
                        // Totals above 99 (e.g. 150) show an ellipsis with larger text and a
                        // raised top padding in place of the digits.
                        count > 99 -> {
                            tvCount.text = "···"
                            tvCount.setPadding(0, -context.dpToPx(6f).toInt(), 0,
                                    context.dpToPx(3f).toInt())
                            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                        }
                        // Totals from 1 to 99 show the number itself at 10dp.
                        count > 0 -> {
                            tvCount.text = count.toString()
                            tvCount.setPadding(0, -context.dpToPx(2f).toInt(), 0, 0)
                            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                        }
                    }
                    // Called after every emission, including zero.
                    updateListener?.invoke()
                }
    }

}
