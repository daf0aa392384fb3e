/*
 * Renders one prayer page: configurePage wires the page's listeners and merges the prayer data
 * with the shared expanded flag, so each emission redraws the title, description, prayer-for list,
 * header and image button. Each configurePage call emits on configurationSubject before it
 * subscribes, which ends the streams from the previous call through takeUntil, so a reused page
 * follows only its newest data. The prayer-for users and their expanded state are kept in fields,
 * so tapping the list can switch between the short and the full list. A separate decoratorShown
 * stream fades the description button in and out.
 */
package com.misaren.controller

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.cloversites.echo.R
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService
import com.misaren.echoprayer.databinding.ControllerPrayNowPageBinding
import com.misaren.extensions.current
import com.misaren.extensions.CombinePair
import com.misaren.extensions.context
import com.misaren.extensions.gone
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class PrayNowPageController :
    AbstractBaseController<ControllerPrayNowPageBinding, ActivityContext>() {
    /**
     * Written only by setPrayerFor; the prayer-for click listener reads them to redraw the same
     * users with the expanded state flipped.
     */
    private var prayerForUsers: List<User>? = null
    private var prayerForExpanded: Boolean = false
    /**
     * Stays -1 until configurePage is called for the first time.
     */
    private var currentPosition = -1
    private val configurationSubject = PublishSubject.create<Unit>()
    /**
     * Set to the id of the prayer on every render emission.
     */
    private var currentPrayerId: Long? = null

    override val layoutResId = R.layout.controller_pray_now_page

    override fun injectionContext(): ActivityContext? = DIService.activityContext()

    /**
     * Gives false when the views are not bound, because the null-safe chain compares null with
     * VISIBLE.
     */
    val hasHeader get() = views?.headerBackground?.visibility == View.VISIBLE
    val hasImages get() = views?.btnViewImages?.visibility == View.VISIBLE

    fun setHeaderAlpha(value: Float) {
        views?.tvHeaderName?.alpha = value
        views?.headerBackground?.alpha = value
    }

    fun setBtnViewImagesAlpha(value: Float) {
        views?.btnViewImages?.alpha = value
    }

    /**
     * Callers may call this again on the same page; every stream set up here lasts only until the
     * next call or until the view is destroyed.
     */
    fun configurePage(
        position: Int,
        prayerData: Observable<PrayerData>,
        expanded: BehaviorRelay<Boolean>,
        decoratorShown: Observable<Boolean>,
        showExpandButton: Boolean,
        onTouchListener: (ev: MotionEvent) -> Boolean,
        viewImageListener: (List<String>) -> Unit
    ) {
        currentPosition = position
        // This emission comes before the new subscriptions below, so it ends only the earlier
        // ones: a PublishSubject does not replay to later subscribers.
        configurationSubject.onNext(Unit)
        views?.btnShowHideDescription?.setOnClickListener {
            expanded.current = !expanded.current
        }
        // The callback's return value decides whether the scroll view consumes the touch.
        views?.scrollView?.setOnTouchListener { v, ev -> onTouchListener(ev) }
        views?.layoutPrayer?.layoutTransition = null
        views?.layoutPrayerFor?.setOnClickListener {
            // Needed because prayerForUsers is set only after a render with a non-empty prayerFor
            // list; taps before that do nothing.
            if(views != null && prayerForUsers != null) {
                views!!.layoutPrayerFor.setPrayerFor(prayerForUsers!!, !prayerForExpanded)
            }
        }

        // combineLatest waits for both sources; the BehaviorRelay gives its current value at once,
        // so the first render waits only for prayerData.
        val prayerChangedObservable =
            Observable.combineLatest(prayerData, expanded, CombinePair<PrayerData, Boolean>())
                .takeUntil(configurationSubject)

        prayerChangedObservable.autoDispose(viewDestroyedLifecycleScopeProvider())
            .subscribe { (data, expanded) ->
                currentPrayerId = data.prayer.id
                views?.let { views ->
                    val (prayer, isOwned, prayerGroup, prayerUser, feed) = data

                    // With showExpandButton true and description "abc" the button is shown and its
                    // label follows expanded; an empty description hides it whatever the flag.
                    if (showExpandButton && prayer.description.isNotEmpty()) {
                        views.btnShowHideDescription.visibility = View.VISIBLE
                        views.btnShowHideDescription.setDescriptionButtonState(expanded)
                    } else {
                        views.btnShowHideDescription.visibility = View.GONE
                    }
                    views.btnViewImages.gone = prayer.images.isEmpty()

                    val textColor =
                        if (isOwned) Color.WHITE else ContextCompat.getColor(views.context, R.color.dark_blue)

                    views.tvPrayerTitle.setTextColor(textColor)
                    views.tvPrayerDescription.setTextColor(textColor)
                    views.tvPrayerTitle.text = prayer.title

                    views.layoutPrayerFor.gone = data.prayerFor.isNullOrEmpty()

                    // The divider shows only when the page is expanded, the description is not
                    // empty and there is no prayer-for list. For example, expanded with two
                    // prayer-for users keeps it gone.
                    views.divider.gone =
                        !expanded || prayer.description.isEmpty() || !data.prayerFor.isNullOrEmpty()
                    views.tvPrayerDescription.text = prayer.description
                    views.tvPrayerDescription.gone = !expanded || prayer.description.isEmpty()

                    if (!data.prayerFor.isNullOrEmpty()) {
                        // Every new emission redraws the list collapsed and sorted by display
                        // name, which discards an expansion made by tapping.
                        views.layoutPrayerFor.setPrayerFor(
                            data.prayerFor.sortedBy { u -> u.displayName() },
                            false
                        )
                    }


                    // The Boolean means gone, so false shows the three header views.
                    val setVisibility: (Boolean) -> Unit = {
                        views.headerBackground.gone = it
                        views.tvHeaderType.gone = it
                        views.tvHeaderName.gone = it
                    }
                    when {
                        // Only the first match is shown: a group wins over a user, and a user wins
                        // over a feed.
                        prayerGroup != null -> {
                            setVisibility(false)
                            views.tvHeaderType.text = "GROUP"
                            views.tvHeaderName.text = prayerGroup.name.toUpperCase()
                        }
                        prayerUser != null -> {
                            setVisibility(false)
                            views.tvHeaderType.text = "SHARED BY"
                            views.tvHeaderName.text = prayerUser.displayName().toUpperCase()
                        }
                        feed != null -> {
                            setVisibility(false)
                            views.tvHeaderType.text = "FEED"
                            views.tvHeaderName.text = feed.title.toUpperCase()
                        }
                        else -> setVisibility(true)
                    }

                    //Reset layout transition
                    views.layoutPrayer.layoutTransition = LayoutTransition()

                    views.btnViewImages.setOnClickListener {
                        viewImageListener(prayer.images)
                    }
                }
            }

        // Captured by the subscription, so the first decorator value sets the alpha at once and
        // later values animate.
        var hasSetButtonVisibility = false
        decoratorShown.distinctUntilChanged().takeUntil(configurationSubject)
            .observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider)
            .subscribe {
                setDescriptionButtonVisibility(!it, hasSetButtonVisibility)
                hasSetButtonVisibility = true
            }
    }

    /**
     * Expanded shows a down arrow below the text with top padding equal to its height; collapsed
     * shows an up arrow above with bottom padding, so the text keeps the same offset as the arrow
     * moves.
     */
    private fun Button.setDescriptionButtonState(expanded: Boolean) {
        text = if (expanded) "HIDE DESCRIPTION" else "VIEW DESCRIPTION"

        val upDrawable =
            if (expanded) null else ContextCompat.getDrawable(context, R.drawable.ic_up_arrow)
        val downDrawable =
            if (expanded) ContextCompat.getDrawable(
                context,
                R.drawable.ic_down_arrow
            ) else null
        val paddingTop = if (expanded) downDrawable!!.intrinsicHeight else 0
        val paddingBottom = if (expanded) 0 else upDrawable!!.intrinsicHeight
        setCompoundDrawablesWithIntrinsicBounds(null, upDrawable, null, downDrawable)
        setPadding(0, paddingTop, 0, paddingBottom)
    }

    private fun setDescriptionButtonVisibility(visible: Boolean, animated: Boolean) {
        views?.btnShowHideDescription?.let {
            // Only the alpha changes, so a hidden button still takes up layout space.
            val end = if (visible) 1F else 0F
            if (animated) {
                ObjectAnimator.ofFloat(it, View.ALPHA, end).start()
            } else {
                it.alpha = end
            }
        }
    }

    /**
     * removeViews keeps child 0 and drops earlier rows. Collapsed with more than three users, for
     * example 5, it shows two names and then "and 3 more…"; three or fewer users are all listed.
     */
    private fun LinearLayout.setPrayerFor(users: List<User>, expanded: Boolean) {
        prayerForExpanded = expanded
        prayerForUsers = users
        removeViews(1, childCount - 1)
        if (!expanded && users.size > 3) {
            addPrayerFor(users[0].displayName())
            addPrayerFor(users[1].displayName())
            AppCompatTextView(context).run {
                typeface = ResourcesCompat.getFont(this@setPrayerFor.context, R.font.brandon_text_regular_italic)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                val padding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    this@setPrayerFor.context.resources.displayMetrics
                ).toInt()
                setPadding(0, padding, 0, 0)
                text = "and ${users.size - 2} more…"
                gravity = Gravity.CENTER_HORIZONTAL
                setTextColor(ContextCompat.getColor(this@setPrayerFor.context, R.color.pray_now_dark_blue))
                addView(this, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
        } else {
            users.forEach { addPrayerFor(it.displayName()) }
        }
    }

    /**
     * Each name is one centered line and is cut with an ellipsis when it is too wide.
     */
    private fun LinearLayout.addPrayerFor(text: String) {
        AppCompatTextView(context).run {
            typeface = ResourcesCompat.getFont(this@addPrayerFor.context, R.font.brandon_text_regular)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            this.setText(text)
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(ContextCompat.getColor(this@addPrayerFor.context, R.color.pray_now_dark_blue))
            setSingleLine(true)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            addView(this, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

}
