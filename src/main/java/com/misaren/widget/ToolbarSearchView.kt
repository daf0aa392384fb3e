/*
 * A white horizontal search bar that lays itself over a Toolbar, with a back-arrow button and a
 * single-line text field that passes every text change to textListener. show adds the bar to the
 * toolbar's parent and opens it, either with a circular reveal centered on the tapped view or with
 * a fade when restoring state. When the opening animation starts, the field takes focus and the
 * keyboard is shown. dismiss hides the keyboard, calls dismissListener at once, and removes the
 * bar when its closing animation ends. dismiss(false) shrinks the circle back using the center and
 * radius stored by show, so show should run first.
 */
package com.misaren.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.balysv.materialmenu.MaterialMenuDrawable
import com.cloversites.echo.R
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.dpToPx
import com.misaren.extensions.showKeyboard
import kotlin.math.hypot

class ToolbarSearchView(
        val toolbar: Toolbar,
        initialSearch: String,
        val textListener: (String) -> Unit,
        val dismissListener: (save: Boolean) -> Unit)
    : LinearLayout(toolbar.context) {
    val editText: EditText

    /**
     * Reveal center in pixels relative to the toolbar's window position; set only by a
     * non-restoring show, otherwise left at 0 so dismiss(false) collapses toward the top-left
     * corner.
     */
    private var cx = 0
    private var cy = 0
    /**
     * Width of the tapped view, used as the opening radius and again as the final radius when
     * dismissing.
     */
    private var startRadius = 0f

    init {
        setBackgroundColor(Color.WHITE)
        orientation = HORIZONTAL

        val textColor = ContextCompat.getColor(context, R.color.search_text)
        val hintColor = ContextCompat.getColor(context, R.color.search_hint)

        val close = AppCompatImageButton(context, null, R.attr.toolbarNavigationButtonStyle)
        with(close) {
            background = null
            val drawable = MaterialMenuDrawable(
                    context,
                    textColor,
                    MaterialMenuDrawable.Stroke.REGULAR)
            drawable.iconState = MaterialMenuDrawable.IconState.ARROW
            setImageDrawable(drawable)
            // The arrow dismisses without saving, which selects the circular collapse rather than
            // the fade.
            setOnClickListener { dismiss(false) }
            addView(this, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        }

        editText = with(AppCompatEditText(context)) {
            background = null
            setHintTextColor(hintColor)
            setTextColor(textColor)
            setHint(R.string.search_prayers)
            setSingleLine()
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}

                override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // A null sequence is reported as an empty string; because the watcher is
                    // attached before append, a non-empty initialSearch already reaches
                    // textListener during construction.
                    textListener(charSequence?.toString() ?: "")
                }
            })
            // append leaves the cursor after the initial text.
            append(initialSearch)
            val padding = resources.dpToPx(16f).toInt()
            setPadding(padding, 0, padding, 0)
            this
        }
        // Zero width with weight 1 lets the field fill whatever width the button leaves.
        addView(editText, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
    }

    fun show(fromView: View, forStateRestore: Boolean): ToolbarSearchView {
        // Kept GONE until the animation starts so the bar never appears at full size before the
        // reveal.
        visibility = View.GONE
        (toolbar.parent as ViewGroup).addView(this, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val revealAnim = if(!forStateRestore) {
            val clickCoords = IntArray(2)
            fromView.getLocationInWindow(clickCoords)
            val toolbarCoords = IntArray(2)
            toolbar.getLocationInWindow(toolbarCoords)
            val clickOffX = clickCoords[0] - toolbarCoords[0]
            val clickOffY = clickCoords[1] - toolbarCoords[1]
            // Example: the tapped view at window (900, 60), 96 by 96, and the toolbar at (0, 60)
            // give cx 948, cy 48, startRadius 96 and endRadius about 949.2, the distance from the
            // center to the bar's top-left corner.
            cx = clickOffX + fromView.width / 2
            cy = clickOffY + fromView.height / 2
            startRadius = fromView.width.toFloat()
            val endRadius = (hypot(cx.toDouble(), cy.toDouble())).toFloat()
            ViewAnimationUtils.createCircularReveal(this, cx, cy, startRadius, endRadius)
        } else {
            // A state restore has no tapped view to reveal from, so it only fades in.
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
        }

        revealAnim.duration = 300L
        revealAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
                editText.requestFocus()
                editText.showKeyboard()
            }
        })
        revealAnim.start()
        return this
    }

    fun dismiss(saveState: Boolean) {
        editText.clearFocus()
        editText.hideKeyboard()

        val revealAnim = if(!saveState) {
            val endRadius = (hypot(cx.toDouble(), cy.toDouble())).toFloat()
            ViewAnimationUtils.createCircularReveal(this, cx, cy, endRadius, startRadius)
        } else {
            // With a single value, the animator runs from the current alpha down to 0.
            ObjectAnimator.ofFloat(this, View.ALPHA, 0f)
        }
        
        revealAnim.duration = 300L
        revealAnim.addListener(object : AnimatorListenerAdapter() {
            // The safe cast skips removal if the bar has no ViewGroup parent by then.
            override fun onAnimationEnd(animation: Animator) {
                (parent as? ViewGroup)?.removeView(this@ToolbarSearchView)
            }
        })
        // The listener hears the outcome before the animation runs, not after removal.
        dismissListener(saveState)
        revealAnim.start()
    }
}
