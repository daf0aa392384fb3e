/*
 * Renders one page of a guided prayer: configurePage wires the listeners, then combines the page's
 * prayer data with its expanded flag and rebuilds the title, description, header and prayer-for
 * list on every emission. A second subscription fades the description button in or out as the
 * decorator is shown or hidden. Each call to configurePage emits on configurationSubject first,
 * which ends the subscriptions from the previous call. setPrayerFor and the prayer-for click
 * listener share the stored user list and expanded flag. changeDarkMode shares isDarkThemeOn and
 * currentPrayer with the rendering subscription.
 */
package com.misaren.controller

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible

import com.cloversites.echo.R
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService
import com.misaren.echoprayer.databinding.ControllerGuidedPrayNowPageBinding
import com.misaren.extensions.current
import com.misaren.extensions.CombinePair
import com.misaren.extensions.gone
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.Locale

class GuidedPrayNowPageController : AbstractBaseController<ControllerGuidedPrayNowPageBinding, ActivityContext>() {

    override val layoutResId = R.layout.controller_guided_pray_now_page
    /**
     * Each configurePage call emits here before it subscribes, so takeUntil ends the older
     * subscriptions but not the new ones.
     */
    private val configurationSubject = PublishSubject.create<Unit>()

    private var currentPrayerId: Long? = null
    /**
     * Stays -1 until configurePage is first called.
     */
    private var currentPosition: Int = -1

    /**
     * Both are written only by setPrayerFor, so a click on the prayer-for layout re-renders the
     * last stored list with the opposite expanded state.
     */
    private var prayerForExpanded = false
    private var prayerForUsers: List<User>? = null

    // Store current prayer data for dark mode changes
    private var currentPrayer: Prayer? = null

    /**
     * Starts as true, so text renders white until changeDarkMode says otherwise.
     */
    private var isDarkThemeOn = true // Track if dark mode is on

    /**
     * Is false when the views are not bound, as well as when the header is hidden.
     */
    val hasHeader: Boolean get() = views?.headerBackground?.isVisible == true
    val hasImages: Boolean get() = views?.btnViewImages?.isVisible == true

    /**
     * Fades the name and the background only; tvHeaderType keeps its alpha.
     */
    fun setHeaderAlpha(value: Float) {
        views?.tvHeaderName?.alpha = value
        views?.headerBackground?.alpha = value
    }

    fun setBtnViewImagesAlpha(value: Float) {
        views?.btnViewImages?.alpha = value
    }

    override fun injectionContext(): ActivityContext? = DIService.activityContext()

    fun configurePage(
        position: Int,
        prayerData: Observable<PrayerData>,
        expanded: BehaviorRelay<Boolean>,
        decoratorShown: Observable<Boolean>,
        showExpandButton: Boolean,
        onTouchListener: (MotionEvent) -> Boolean,
        viewImageListener: (List<String>) -> Unit
    ) {
        this.currentPosition = position
        configurationSubject.onNext(Unit)

        views?.btnShowHideDescription?.setOnClickListener {
            // Flipping the relay feeds combineLatest below, which re-renders the page with the new
            // state.
            expanded.current = !expanded.current
        }

        views?.scrollView?.setOnTouchListener { _, event ->
            onTouchListener(event)
        }

        // disable auto animation for layoutPrayer
        views?.layoutPrayer?.layoutTransition = null

        views?.layoutPrayerFor?.setOnClickListener {
            if (views != null && prayerForUsers != null) views?.layoutPrayerFor?.setPrayerFor(prayerForUsers!!, !prayerForExpanded)
        }

        // combineLatest waits until both sources have emitted, then emits again on each change
        // from either one. The subscription is disposed when the view is destroyed.
        Observable.combineLatest(prayerData, expanded, CombinePair())
            .takeUntil(configurationSubject)
            .`as`(AutoDispose.autoDisposable(viewDestroyedLifecycleScopeProvider()))
            .subscribe { (it, isExpanded) ->
                currentPrayerId = it.prayer.id
                currentPrayer = it.prayer

                views?.run {
                    // The second component of PrayerData is not used here.
                    val (prayer, _, group, user, feed) = it
                    // The toggle button shows only when the caller allows it and there is a
                    // description to toggle.
                    if (showExpandButton && prayer.description.isNotEmpty()) {
                        btnShowHideDescription.isVisible = true
                        btnShowHideDescription.setDescriptionButtonState(isExpanded)
                    } else {
                        btnShowHideDescription.isVisible = false
                    }

                    btnViewImages.gone = prayer.images.isEmpty()
                    // Reads the flag stored by changeDarkMode, so later emissions keep the chosen
                    // theme.
                    val themeColor = if (isDarkThemeOn) Color.WHITE else Color.BLACK
                    tvPrayerTitle.setTextColor(themeColor)
                    tvPrayerDescription.setTextColor(themeColor)

                    tvPrayerTitle.text = prayer.title
                    layoutPrayerFor.gone = it.prayerFor.isNullOrEmpty()
                    // Six newlines are appended after the description text.
                    tvPrayerDescription.text = prayer.description + "\n\n\n\n\n\n"
                    // Hidden when collapsed or when there is no description, even while expanded.
                    tvPrayerDescription.gone =
                        if (!isExpanded || prayer.description.isEmpty()) true else false
                    divider.gone = true

                    // Sorts by display name and always renders collapsed. Any data or expanded
                    // emission therefore resets a list the user had expanded.
                    if (!it.prayerFor.isNullOrEmpty()) layoutPrayerFor.setPrayerFor(
                        it.prayerFor!!.sortedWith { o1, o2 ->
                            compareValues(
                                o1.displayName(),
                                o2.displayName()
                            )
                        },
                        false
                    )
                    // Hides or shows the header background, type and name together.
                    val setHeaderGone = { isGone: Boolean ->
                        headerBackground.gone = isGone
                        tvHeaderType.gone = isGone
                        tvHeaderName.gone = isGone
                    }

                    // Group wins over user, and user wins over feed. A feed sets the header texts
                    // but keeps the header hidden.
                    if (group != null) {
                        setHeaderGone(false)
                        tvHeaderType.text = "GROUP"
                        tvHeaderName.text = group.name.uppercase(Locale.getDefault())
                    } else if (user != null) {
                        setHeaderGone(false)
                        tvHeaderType.text = "SHARED BY"
                        tvHeaderName.text = user.displayName().uppercase(Locale.getDefault())
                    } else if (feed != null) {
                        setHeaderGone(true)
                        tvHeaderType.text = "FEED"
                        tvHeaderName.text = feed.title.uppercase(Locale.getDefault())
                    } else {
                        setHeaderGone(true)
                    }

                    // Later emissions now animate their visibility changes.
                    layoutPrayer.layoutTransition = LayoutTransition()
                    btnViewImages.setOnClickListener {
                        viewImageListener(prayer.images)
                    }
                }
            }

        // Captured by the lambda below: the first emission sets the alpha at once, and later ones
        // animate.
        var hasSetButtonVisibility = false

        // Only real changes pass through, and they are handled on the main thread because they
        // touch views.
        decoratorShown
            .distinctUntilChanged()
            .takeUntil(configurationSubject)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // The button is hidden while the decorator is shown.
                setDescriptionButtonVisibility(!it, hasSetButtonVisibility)
                hasSetButtonVisibility = true
            }
    }

    /**
     * When collapsed, ic_up_arrow is drawn on top with bottom padding equal to its height. When
     * expanded, ic_down_arrow is drawn at the bottom with equal top padding.
     */
    private fun Button.setDescriptionButtonState(expanded: Boolean) {
        text = if (expanded) "HIDE DESCRIPTION" else "VIEW DESCRIPTION"

        val downArrow = if (!expanded) ContextCompat.getDrawable(context, R.drawable.ic_up_arrow) else null
        val upArrow = if (expanded) ContextCompat.getDrawable(context, R.drawable.ic_down_arrow) else null
        val offset = if (expanded) upArrow!!.intrinsicHeight else 0
        val hOffset = if (!expanded) downArrow!!.intrinsicHeight else 0

        setCompoundDrawablesWithIntrinsicBounds(null, downArrow, null, upArrow)
        setPadding(0, offset, 0, hOffset)
    }

    /**
     * Only alpha changes, so a faded button stays visible and clickable.
     */
    private fun setDescriptionButtonVisibility(visible: Boolean, animated: Boolean) {
        views?.btnShowHideDescription?.run{
            val alpha = if (visible) 1.0f else 0.0f

            if (animated) {
                ObjectAnimator.ofFloat(this, View.ALPHA, alpha).start()
            } else {
                this.alpha = alpha
            }
        }
    }

    /**
     * Stores its arguments for the click toggle and keeps child 0 while removing every later
     * child. Collapsed lists of more than three show two names plus a summary. With 5 users: two
     * rows, then "and 3 more…". With 3 users, all three rows are shown.
     */
    private fun LinearLayout.setPrayerFor(users: List<User>, expanded: Boolean) {
        prayerForExpanded = expanded
        prayerForUsers = users

        this.removeViews(1, this.childCount - 1)
        if (expanded || users.size <= 3) {
            users.forEach {
                this.addPrayerFor(it.displayName())
            }
        } else {
            this.addPrayerFor(users[0].displayName())
            this.addPrayerFor(users[1].displayName())
            val andMore = AppCompatTextView( this.context)
            andMore.typeface = ResourcesCompat.getFont(this.context, R.font.brandon_text_regular_italic)
            andMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            // Converts 2dp of top padding into whole pixels for the current display density.
            val pixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                this.context.resources.displayMetrics
            ).toInt()
            andMore.setPadding(0, pixels, 0, 0)
            andMore.text = "and ${users.size - 2} more…"
            andMore.gravity = Gravity.CENTER_HORIZONTAL
            andMore.setTextColor(
                ContextCompat.getColor(
                    this.context,
                    R.color.pray_now_dark_blue
                )
            )
            this.addView(
                andMore,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    @SuppressLint("RestrictedApi")
    private fun LinearLayout.addPrayerFor(text: String) {
        // Each name is a 24dp single line, centered, and ellipsized at its end when too long.
        val prayerFor =  AppCompatTextView( this.context)
        prayerFor.typeface = ResourcesCompat.getFont(this.context, R.font.brandon_text_regular)
        prayerFor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        prayerFor.text = text
        prayerFor.gravity = Gravity.CENTER_HORIZONTAL
        prayerFor.setTextColor(
            ContextCompat.getColor(
                this.context,
                R.color.pray_now_dark_blue
            )
        )
        prayerFor.isSingleLine = true
        prayerFor.maxLines = 1
        prayerFor.ellipsize = TextUtils.TruncateAt.END
        this.addView(prayerFor, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT ,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
    }

    /**
     * Stores the flag for future emissions and recolors the current views at once. The header type
     * gets its own hex colors, while the title, description and header name use white or black.
     */
    fun changeDarkMode(isDark: Boolean) {
        isDarkThemeOn = isDark

        val themeColor = if (isDark) Color.WHITE else Color.BLACK
        val textColor = if (isDark) "#F3F4F4".toColorInt() else "#0A1D29".toColorInt()

        // Re-apply the current prayer's title
        views?.tvPrayerTitle?.text = currentPrayer?.title ?: ""
        // Resets the title to empty text when no prayer has been rendered yet.
        views?.tvPrayerTitle?.setTextColor(themeColor)
        views?.tvPrayerDescription?.setTextColor(themeColor)

        views?.tvHeaderType?.setTextColor(textColor)
        views?.tvHeaderName?.setTextColor(themeColor)
    }
}
