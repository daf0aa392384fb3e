/*
 * Stacks a banner, a message list and a bottom input bar vertically, and centres an optional
 * progress indicator and empty-state view over the whole area. onFinishInflate looks the children
 * up by id, so all of them must be among the inflated children. onMeasure sizes the banner and the
 * input bar first and gives the message list whatever height is left. onLayout then places the
 * children using those measured sizes. Every child must carry MarginLayoutParams, because both
 * passes cast to it to read margins.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.cloversites.echo.R

class GroupMessagingLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * These are assigned in onFinishInflate; reading any of them before inflation finishes throws,
     * because they are lateinit.
     */
    lateinit var bannerView: View
    lateinit var recyclerView: View
    lateinit var textInputBar: View
    lateinit var btnHeart: View
    lateinit var editText: View
    lateinit var btnSend: View
    lateinit var progressBar: View
    lateinit var emptyView: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        bannerView = findViewById(R.id.bannerView)
        recyclerView = findViewById(R.id.recyclerView)
        textInputBar = findViewById(R.id.textInputBar)
        btnHeart = findViewById(R.id.btnHeart)
        editText = findViewById(R.id.editText)
        btnSend = findViewById(R.id.btnSend)
        progressBar = findViewById(R.id.progressBar)
        emptyView = findViewById(R.id.emptyView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)

        val widthTightSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY)

        // measure
        bannerView.measure(widthTightSpec, MeasureSpec.makeMeasureSpec(bannerView.layoutParams.height, MeasureSpec.EXACTLY))

        // height left for the text input after the banner and the minimum message list height
        val keyboardAvoidHeight = measureHeight -
                bannerView.measuredHeight -
                recyclerView.minimumHeight -
                paddingTop -
                paddingBottom

        // These are the edit text's vertical margins. They are subtracted from its height cap and
        // added back to the input bar's height, so the bar encloses them.
        val editTextMargins = (editText.layoutParams as MarginLayoutParams).bottomMargin + (editText.layoutParams as MarginLayoutParams).topMargin

        // Each button's layout width and height are used directly as exact pixel sizes, so they
        // need concrete dimensions in the layout.
        btnHeart.measure(MeasureSpec.makeMeasureSpec(btnHeart.layoutParams.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(btnHeart.layoutParams.height, MeasureSpec.EXACTLY))
        btnSend.measure(MeasureSpec.makeMeasureSpec(btnSend.layoutParams.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(btnSend.layoutParams.height, MeasureSpec.EXACTLY))
        // The edit text fills the width left between the two buttons and may grow up to the
        // leftover height. For example, height 1000, banner 100, list minimum 200, no padding and
        // margins totalling 16 give a cap of 684.
        editText.measure(MeasureSpec.makeMeasureSpec(measureWidth - btnHeart.measuredWidth - btnSend.measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(keyboardAvoidHeight - editTextMargins, MeasureSpec.AT_MOST))
        textInputBar.measure(widthTightSpec, MeasureSpec.makeMeasureSpec(editText.measuredHeight + editTextMargins, MeasureSpec.EXACTLY))
        // The list takes all remaining height. Continuing the example, an edit text measured at 80
        // makes the bar 96 and the list 1000 - 100 - 96 = 804.
        recyclerView.measure(widthTightSpec, MeasureSpec.makeMeasureSpec(measureHeight - bannerView.measuredHeight - textInputBar.measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY))
        if (progressBar.visibility != View.GONE) {
            progressBar.measure(0, 0) // let progress wrap_content
        }
        if (emptyView.visibility != View.GONE) {
            emptyView.measure(MeasureSpec.makeMeasureSpec(emptyView.layoutParams.width, MeasureSpec.EXACTLY), 0) // wrap_content for height
        }

        // set measured dimension
        setMeasuredDimension(measureWidth, measureHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var yPos = paddingTop
        // Children are placed from x = 0, top to bottom from the top padding, in the order banner,
        // list, input bar.
        bannerView.layout(0, yPos, bannerView.measuredWidth, yPos + bannerView.measuredHeight)

        yPos += bannerView.measuredHeight
        recyclerView.layout(0, yPos, recyclerView.measuredWidth, yPos + recyclerView.measuredHeight)

        yPos += recyclerView.measuredHeight
        textInputBar.layout(0, yPos, textInputBar.measuredWidth, yPos + textInputBar.measuredHeight)

        var xPos = 0
        // Both buttons are anchored to the input bar's bottom edge, so they stay at the bottom
        // while the edit text grows taller.
        btnHeart.layout(xPos, yPos + textInputBar.measuredHeight - btnHeart.measuredHeight - (btnHeart.layoutParams as MarginLayoutParams).bottomMargin, xPos + btnHeart.measuredWidth, yPos + textInputBar.measuredHeight)

        xPos += btnHeart.measuredWidth
        editText.layout(xPos, yPos + (editText.layoutParams as MarginLayoutParams).topMargin, xPos + editText.measuredWidth, yPos + textInputBar.measuredHeight - (editText.layoutParams as MarginLayoutParams).bottomMargin)

        xPos += editText.measuredWidth
        btnSend.layout(xPos, yPos + textInputBar.measuredHeight - btnSend.measuredHeight - (btnSend.layoutParams as MarginLayoutParams).bottomMargin, xPos + btnSend.measuredWidth, yPos + textInputBar.measuredHeight)

        if (progressBar.visibility != View.GONE) {
            xPos = (r - l - progressBar.measuredWidth) / 2
            // The view is centred horizontally in the full width and vertically around (height +
            // paddingTop) / 2. With height 1000, top padding 40 and a 60 px indicator, its top is
            // (1000 + 40 - 60) / 2 = 490.
            yPos = (b - t + paddingTop - progressBar.measuredHeight) / 2
            progressBar.layout(xPos, yPos, xPos + progressBar.measuredWidth, yPos + progressBar.measuredHeight)
        }
        if (emptyView.visibility != View.GONE) {
            xPos = (r - l - emptyView.measuredWidth) / 2
            yPos = (b - t + paddingTop - emptyView.measuredHeight) / 2
            emptyView.layout(xPos, yPos, xPos + emptyView.measuredWidth, yPos + emptyView.measuredHeight)
        }
    }

    /**
     * Other params types are rejected, so the framework converts them through
     * generateLayoutParams, which keeps the MarginLayoutParams casts in onMeasure and onLayout
     * valid.
     */
    override fun checkLayoutParams(params: LayoutParams): Boolean {
        return params is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): MarginLayoutParams {
        return MarginLayoutParams(0, 0)
    }

    override fun generateLayoutParams(attrs: AttributeSet): MarginLayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(params: LayoutParams): MarginLayoutParams {
        return MarginLayoutParams(params)
    }

}
