/*
 * Lays out one chat row: a message view pushed toward one side, an optional header with name,
 * muted icon and timestamp, and an error icon beside the message. onFinishInflate must run first
 * to bind the children by id and set their padding. setIsFromSelf and setShowUserInfo store the
 * two flags, which onMeasure and onLayout both read. onMeasure sizes the children from fixed dp
 * margins and the row width, and onLayout places them from those measured sizes.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import com.cloversites.echo.R
import com.misaren.extensions.gone
import com.misaren.extensions.dpToPx
import kotlin.math.max
import kotlin.math.min

/**
 * A layout to display group messages, including the name, timestamp, message and mute
 * status.
 */
class GroupMessageRowLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Both default to false, so a new row has no header and sits on the left.
     */
    private var isFromSelf = false
    private var showUserInfo = false

    /**
     * Bound in onFinishInflate; measuring before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvName: View
    private lateinit var imgMuted: View
    private lateinit var tvTimestamp: View
    private lateinit var tvMessage: View
    private lateinit var imgError: View

    private val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    /**
     * Converted once, at construction, to whole pixels; toInt truncates any fraction.
     */
    private val errorImageMargin = displayMetrics.dpToPx(16f).toInt()
    private val userInfoTopMargin = displayMetrics.dpToPx(8f).toInt()
    private val userInfoInnerMargin = displayMetrics.dpToPx(6f).toInt()
    private val userInfoXMargin = displayMetrics.dpToPx(33f).toInt()
    /**
     * The message keeps minMessageMargin on the side it is anchored to and gives up
     * maxMessageMargin on the other; at density 3 these are 66px and 312px.
     */
    private val minMessageMargin = displayMetrics.dpToPx(22f).toInt()
    private val maxMessageMargin = displayMetrics.dpToPx(104f).toInt()
    private val errorImageSize = displayMetrics.dpToPx(20f).toInt()

    override fun onFinishInflate() {
        super.onFinishInflate()

        tvName = findViewById(R.id.tvName)
        imgMuted = findViewById(R.id.imgMuted)
        tvTimestamp = findViewById(R.id.tvTimestamp)
        tvMessage = findViewById(R.id.tvMessage)
        imgError = findViewById(R.id.imgError)

        // This vertical padding is taken back out in measure and layout, so the message overlaps
        // the name's bottom padding.
        tvName.setPadding(0, userInfoTopMargin, 0, userInfoTopMargin)
        // The timestamp shares the name's bottom edge, so its extra 1.5dp of bottom padding lifts
        // its content slightly above that edge.
        tvTimestamp
                .setPadding(0, userInfoTopMargin, 0, userInfoTopMargin + displayMetrics.dpToPx(1.5f).toInt())
        imgMuted.setPadding(0, userInfoTopMargin, 0, userInfoTopMargin)
    }

    /**
     * requestLayout runs only when the value changes, so repeated binds with the same value cost
     * nothing.
     */
    fun setIsFromSelf(isFromSelf: Boolean) {
        if (isFromSelf != this.isFromSelf) {
            this.isFromSelf = isFromSelf
            requestLayout()
        }
    }

    fun setShowUserInfo(showUserInfo: Boolean) {
        if (showUserInfo != this.showUserInfo) {
            this.showUserInfo = showUserInfo
            requestLayout()
        }
    }

    /**
     * super.onMeasure's size is replaced by setMeasuredDimension below; the width is taken from
     * the spec size whatever its mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        var height = 0

        if (showUserInfo) {
            // A spec of 0 is UNSPECIFIED, so the timestamp and muted icon take their natural sizes
            // before the name is fitted around them.
            tvTimestamp.measure(0, 0)
            imgMuted.measure(0, 0)

            // With a 1080px row at density 3, leftArea is 1080 - 99 - 312 = 669; a 150px timestamp
            // and 60px icon leave the name at most 459px.
            val leftArea = measuredWidth - userInfoXMargin - maxMessageMargin
            val availableNameWidth = leftArea - tvTimestamp.measuredWidth
            tvName.measure(
                    MeasureSpec.makeMeasureSpec(availableNameWidth - imgMuted.measuredWidth, MeasureSpec.AT_MOST),
                    0
            )
        }

        imgError.measure(
                MeasureSpec.makeMeasureSpec(errorImageSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(errorImageSize, MeasureSpec.EXACTLY)
        )
        // With the same numbers the message may be at most 1080 - 66 - 312 = 702px wide, with
        // unbounded height.
        tvMessage.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth - minMessageMargin - maxMessageMargin, MeasureSpec.AT_MOST), 0
        )

        // The header adds the name's height and margins minus userInfoTopMargin, matching the
        // overlap that onLayout applies.
        height += tvMessage.measuredHeight + (tvMessage.layoutParams as MarginLayoutParams).bottomMargin +
                (tvMessage.layoutParams as MarginLayoutParams).topMargin

        if (showUserInfo) {
            height += tvName.measuredHeight + (tvName.layoutParams as MarginLayoutParams).bottomMargin +
                    (tvName.layoutParams as MarginLayoutParams).topMargin - userInfoTopMargin
        }

        setMeasuredDimension(measuredWidth, height)
    }

    /**
     * Children are placed relative to this view, so r - l is the row width.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var messageRight: Int
        var messageLeft: Int

        // The row's own messages are right-aligned, minMessageMargin in from the right edge.
        if (isFromSelf) {
            messageRight = r - l - minMessageMargin
            messageLeft = messageRight - tvMessage.measuredWidth
            messageRight = messageLeft + tvMessage.measuredWidth
        } else {
            messageLeft = minMessageMargin
            messageRight = messageLeft + tvMessage.measuredWidth
        }

        var top = 0
        if (showUserInfo) {
            top += (tvName.layoutParams as MarginLayoutParams).topMargin
            var bottom = top + tvName.measuredHeight

            // The name is right-aligned userInfoXMargin in from the edge. min moves the timestamp
            // further left if needed, so its left edge is no further right than messageLeft
            // shifted by userInfoXMargin - minMessageMargin.
            if (isFromSelf) {
                val right = r - l - userInfoXMargin
                val left = right - tvName.measuredWidth
                tvName.layout(left, top, left + tvName.measuredWidth, bottom)
                val timestampRight = left - userInfoInnerMargin
                val timestampLeft = min(
                        timestampRight - tvTimestamp.measuredWidth,
                        messageLeft - minMessageMargin + userInfoXMargin
                )
                val timestampTop = bottom - tvTimestamp.measuredHeight
                tvTimestamp.layout(
                        timestampLeft,
                        timestampTop,
                        timestampLeft + tvTimestamp.measuredWidth,
                        bottom
                )
            } else {
                val left = userInfoXMargin
                var right = left + tvName.measuredWidth
                tvName.layout(left, top, right, bottom)
                right += (tvName.layoutParams as MarginLayoutParams).rightMargin

                // The muted icon is centred vertically on the name and placed after the name's
                // right margin; right then advances past it for the timestamp.
                if (!imgMuted.gone) {
                    val imgMutedTop = (bottom - top - imgMuted.measuredHeight) / 2 + top
                    val imgMutedRight = right + userInfoInnerMargin
                    val imgMutedLeft = right + userInfoInnerMargin + imgMuted.measuredWidth
                    imgMuted.layout(
                            imgMutedRight, imgMutedTop, imgMutedLeft,
                            imgMutedTop + imgMuted.measuredHeight
                    )
                    right += userInfoInnerMargin + imgMuted.measuredWidth
                }

                // max moves the timestamp right until its right edge reaches messageRight +
                // minMessageMargin - userInfoXMargin, but never back over the name or icon.
                val timestampLeft = max(
                        right + userInfoInnerMargin,
                        messageRight - tvTimestamp.measuredWidth + minMessageMargin - userInfoXMargin
                )
                val timestampTop = bottom - tvTimestamp.measuredHeight
                tvTimestamp.layout(
                        timestampLeft,
                        timestampTop,
                        timestampLeft + tvTimestamp.measuredWidth,
                        bottom
                )
            }

            // The message overlaps the name's bottom padding
            top += tvName.measuredHeight - userInfoTopMargin
        }

        // The message starts below the header, less the overlap, plus its own top margin.
        var bottom = top + (tvMessage.layoutParams as MarginLayoutParams).topMargin
        tvMessage.layout(messageLeft, bottom, messageRight, bottom + tvMessage.measuredHeight)

        // The error icon is centred vertically on the message and sits at errorImageMargin from
        // the left edge whatever isFromSelf is.
        top = bottom + (tvMessage.measuredHeight - imgError.measuredHeight) / 2
        val errorLeft = errorImageMargin
        val errorRight = errorLeft + imgError.measuredWidth
        imgError.layout(errorLeft, top, errorRight, top + imgError.measuredHeight)
    }

    /**
     * The MarginLayoutParams casts in measure and layout depend on this check.
     */
    override fun checkLayoutParams(params: ViewGroup.LayoutParams): Boolean {
        return params is MarginLayoutParams
    }

    /**
     * Children added without params get zero width and height and no margins.
     */
    override fun generateDefaultLayoutParams(): MarginLayoutParams = MarginLayoutParams(0, 0)

    override fun generateLayoutParams(attrs: AttributeSet): MarginLayoutParams =
            MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(params: LayoutParams): MarginLayoutParams = MarginLayoutParams(params)
}
