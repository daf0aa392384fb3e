/*
 * Shows a modal popup alert on a Conductor router: an error message, a progress spinner, or an
 * icon with title, detail, optional custom view and buttons. Callers chain setters that only store
 * fields, then call present, which pushes the controller with fade transitions. setupState copies
 * those fields into the view binding when the view is created, and again on transform() for an
 * alert already on screen. Closing goes through dismiss(), which pops at most once; dismissBlock
 * runs after the pop-exit change ends. Companion helpers build the common alerts.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.cloversites.echo.R
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService
import com.misaren.echoprayer.databinding.ControllerPopupAlertBinding
import com.misaren.extensions.context
import com.misaren.extensions.resources
import com.misaren.extensions.dpToPx
import com.misaren.extensions.gone
import com.misaren.util.ApiException
import com.misaren.util.Span
import com.misaren.util.Spans

class PopupAlertController : AbstractBaseController<ControllerPopupAlertBinding, ActivityContext>() {
    override fun injectionContext(): ActivityContext? = DIService.activityContext()
    override val layoutResId = R.layout.controller_popup_alert

    /**
     * Configuration fields written by the builder setters and read only by setupState, so they can
     * be changed before or after presenting.
     */
    private var title: CharSequence? = null
    private var detail: CharSequence? = null
    private var dismissBlock: (() -> Unit)? = null
    private var customView: View? = null
    private var buttons: Array<out Button>? = null
    private var icon: Int? = null
    private var iconString: String? = null

    /**
     * Guards dismiss() so that buttons, taps and onDestroy together pop this controller only once.
     */
    private var dismissed: Boolean = false
    /**
     * Set only by present(); onContextAvailable uses it to remove instances that were not created
     * through present().
     */
    private var presented: Boolean = false
    private var isAutoDismissing: Boolean = false
    private var isTapToDismiss: Boolean = false
    private var isProgressHud: Boolean = false
    private var opaque: Boolean = false
    private var hasTitleDetailDivider: Boolean = false

    override fun onViewCreated(view: View, views: ControllerPopupAlertBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Default root tap asks the router to handle back, which consults handleBack() below;
        // setupState swaps this for a direct dismiss when tap-to-dismiss is on.
        views.root.setOnClickListener {
            router.handleBack()
        }

        setupState(views)
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Only a pop exit runs the block, so pushing this popup never triggers it.
        if (changeType == ControllerChangeType.POP_EXIT) {
            dismissBlock?.invoke()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // If the popup was already popped, the dismissed flag makes this a no-op.
        dismiss()
    }

    fun setError(context: Context?, throwable: Throwable): PopupAlertController {
        // Only an ApiException supplies a message; any other throwable passes null and gets the
        // generic text.
        return setError(context, (throwable as? ApiException)?.errorMessage)
    }

    fun setError(context: Context?, errorMessage: String?): PopupAlertController {
        // Falls back to this controller's activity; if both are null nothing changes and the
        // controller is returned as is.
        val context = context ?: activity
        if (context != null) {
            isProgressHud = false

            this.title = Spans(
                    "OOPS! ",
                    Span.Font(context, R.font.brandon_text_medium),
                    Span.TextSize(context, 21.5f)
            ).appendSpans(
                    "It looks like something went wrong…",
                    Span.Font(context, R.font.brandon_text_medium),
                    Span.TextSize(context, 20f)
            )

            // Null or empty messages both fall back to the generic connectivity text.
            val errorText = if (errorMessage == null || errorMessage.isEmpty()) {
                "This might be a problem with your internet or our servers. The best thing is to wait a second and try again!"
            } else {
                errorMessage
            }

            this.detail = Spans(
                    errorText,
                    Span.Font(context, R.font.brandon_text_regular_italic),
                    Span.TextSize(context, 16.5f)
            )

            this.icon = R.drawable.ic_error_x
            // Error alerts become tap-to-dismiss, so handleBack returns false and back closes them
            // too.
            this.isTapToDismiss = true
        }
        return this
    }


    fun setAutoDismissing(autoDismissing: Boolean): PopupAlertController {
        isAutoDismissing = autoDismissing
        return this
    }

    fun setTapToDismis(tapToDismiss: Boolean): PopupAlertController {
        isTapToDismiss = tapToDismiss
        return this
    }

    fun setOpaque(opaque: Boolean): PopupAlertController {
        this.opaque = opaque
        return this
    }

    /**
     * Switching to spinner mode clears icon, detail and divider, and withText becomes the title;
     * custom view and buttons are kept.
     */
    fun setIsProgressHud(isProgressHud: Boolean,
                         withText: CharSequence? = null): PopupAlertController {
        this.isProgressHud = isProgressHud
        this.title = withText
        this.iconString = null
        this.icon = null
        this.hasTitleDetailDivider = false
        this.detail = null

        return this
    }

    /**
     * The two icon setters exclude each other: setting one clears the other, and any content
     * setter leaves spinner mode.
     */
    fun setIcon(string: String): PopupAlertController {
        this.isProgressHud = false
        this.iconString = string
        this.icon = null

        return this
    }

    fun setIcon(icon: Int?): PopupAlertController {
        this.isProgressHud = false
        this.icon = icon
        this.iconString = null

        return this
    }

    fun setTitle(title: CharSequence): PopupAlertController {
        this.isProgressHud = false
        this.title = title

        return this
    }

    fun setDetail(detail: CharSequence): PopupAlertController {
        this.isProgressHud = false
        this.detail = detail

        return this
    }

    fun setDismissBlock(block: () -> Unit): PopupAlertController {
        this.dismissBlock = block
        return this
    }

    fun setCustomView(customView: View): PopupAlertController {
        this.isProgressHud = false
        this.customView = customView

        return this
    }

    fun setButtons(vararg buttons: Button): PopupAlertController {
        this.isProgressHud = false
        this.buttons = buttons

        return this
    }

    fun present(from: Router): PopupAlertController {
        presented = true
        // setPopsLastView(true) lets the router pop this popup even when it is the only
        // controller; FadeChangeHandler(false) keeps the view underneath attached during the fade.
        from.setPopsLastView(true)
                .pushController(RouterTransaction.with(this)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler()))
        return this
    }

    fun transform(): PopupAlertController {
        // Without a view yet there is nothing to update; onViewCreated applies the fields later.
        views?.let {
            setupState(it)
        }
        return this
    }

    fun dismiss() {
        if (!dismissed) {
            // The flag is set before popping, so a re-entrant call such as onDestroy during the
            // pop does nothing.
            dismissed = true
            router.popController(this)
        }
    }

    private fun setupState(views: ControllerPopupAlertBinding) {
        // The 40dp value is applied as top and bottom padding; left and right padding stay as they
        // are.
        var horizontalPadding = views.resources.dpToPx(40f).toInt()

        views.background.setBackgroundColor(Color.parseColor(if (opaque) "#9c000000" else "#3b000000"))
        views.layoutContent.setBackgroundResource(if (opaque) R.drawable.bg_popup_opaque else R.drawable.bg_popup)
        views.layoutContent.setPadding(
                views.layoutContent.paddingLeft,
                horizontalPadding,
                views.layoutContent.paddingRight,
                horizontalPadding
        )

        // Each element is hidden whenever its field is null, so a transform() after clearing a
        // field hides it again.
        views.imgIcon.gone = icon == null
        if (icon != null) {
            views.imgIcon.setImageResource(icon!!)
        }

        views.tvIcon.gone = iconString == null
        if (iconString != null) {
            views.tvIcon.text = iconString!!
        }

        views.tvTitle.gone = title == null
        if (title != null) {
            views.tvTitle.text = title
        }

        views.titleDetailDivider.gone = !hasTitleDetailDivider
        views.tvDetails.gone = detail == null
        if (detail != null) {
            views.tvDetails.text = detail
        }

        // Clear previously added buttons, keeping the current custom view
        for (index in views.customViewContainer.childCount - 1 downTo 0) {
            val child = views.customViewContainer.getChildAt(index)
            if (child !== customView) {
                views.customViewContainer.removeView(child)
            }
        }
        // A View can have only one parent, so it is detached from any other parent before being
        // added here.
        if (customView != null && customView?.parent !== views.customViewContainer){
            (customView?.parent as? ViewGroup)?.removeView(customView)
            views.customViewContainer.addView(customView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ))
        }

        // Buttons are rebuilt on every call, after the loop above removed the old ones, so
        // transform() does not duplicate them. roundRect picks a filled 15sp style, otherwise
        // transparent 17sp.
        buttons?.forEachIndexed { index, button ->
            val uiButton = android.widget.Button(views.context)
            if (button.roundRect) {
                uiButton.setBackgroundResource(R.drawable.btn_popup_alert)
                uiButton.typeface = ResourcesCompat.getFont(views.context, R.font.brandon_text_medium)

                uiButton.textSize = 15f
            } else {
                uiButton.setBackgroundColor(Color.TRANSPARENT)
                uiButton.typeface = ResourcesCompat.getFont(views.context, R.font.brandon_text_regular_italic)
                uiButton.textSize = 17f
            }

            uiButton.text = button.title
            uiButton.isAllCaps = false
            uiButton.setTextColor(ContextCompat.getColor(views.context, R.color.white))

            uiButton.setOnClickListener {
                // dismiss() runs before onClick, so the callback fires while the pop is already
                // under way.
                if (button.dismissOnClick) {
                    dismiss()
                }
                button.onClick?.invoke()
            }

            val layout = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    views.resources.dpToPx(50f).toInt()
            )

            // With three buttons, each is 50dp tall; the second and third get a 5dp top margin and
            // all get 20dp side margins.
            if (index > 0) layout.topMargin = views.resources.dpToPx(5f).toInt()

            layout.rightMargin = views.resources.dpToPx(20f).toInt()
            layout.leftMargin = views.resources.dpToPx(20f).toInt()

            views.customViewContainer.addView(uiButton, layout)
        }
        // Hidden only when both are null; an empty buttons array still shows the container.
        views.customViewContainer.gone = customView == null && buttons == null

        views.loadingIndicator.gone = !isProgressHud
        if (isProgressHud) {
            views.loadingIndicator.startAnimation()
        } else {
            views.loadingIndicator.stopAnimation()
        }

        // Replaces the root listener set in onViewCreated so a tap on the background dismisses
        // directly.
        if (isTapToDismiss) {
            views.root.setOnClickListener {
                dismiss()
            }

        }

        if (isAutoDismissing) {
            // After 3,000 ms the popup is popped through the router rather than through dismiss().
            Handler().postDelayed({
                router?.popController(this)
            }, 3_000)
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Restored without being presented: remove it silently
        if (!presented) {
            overridePopHandler(SimpleSwapChangeHandler())
            router.popController(this)
        }
    }

    override fun handleBack(): Boolean {
        // Returning true consumes back, so popups that are neither auto-dismissing nor
        // tap-to-dismiss stay until a button or code dismisses them.
        return !isAutoDismissing && !isTapToDismiss
    }


    /**
     * Describes one action row; dismissOnClick defaults to true and onClick is optional.
     */
    class Button(val title: String,
                 val roundRect: Boolean,
                 val dismissOnClick: Boolean = true,
                 val onClick: (() -> Unit)? = null)

    companion object {
        /**
         * Reuses an existing alert by rewriting its content and calling transform(); only when it
         * is null is a new auto-dismissing alert built and presented.
         */
        fun handleContentUnavailable(existingAlert: PopupAlertController?, popupRouter: Router) {
            val icon = R.drawable.ic_error_x
            existingAlert?.setAutoDismissing(true)?.setIcon(icon)?.setTitle("Item Unavailable")?.setDetail(
                    "Sorry, it appears this item is no longer available.")?.transform()
                    ?:PopupAlertController().setAutoDismissing(true)?.setIcon(icon)?.setTitle("Item Unavailable")?.setDetail("Sorry, it appears this item is no longer available.")?.present(popupRouter)
        }

        /**
         * onlineTo completes the detail sentence, for example the default gives "…to do this.";
         * completion runs when OK is tapped, after the dismiss starts.
         */
        fun handleConnectionRequired(popupRouter: Router,
                                     onlineTo: String = "do this.",
                                     completion: (() -> Unit)? = null) {
            PopupAlertController().setIcon(R.drawable.ic_warning)?.setDetail("You currently don’t have an internet connection. You’ll need to be online to ${onlineTo}")?.setButtons(Button("OK", true, onClick = completion))?.present(popupRouter)
        }

        fun presentSyncingOfflineAlert(popupRouter: Router) {
            // The single OK button only dismisses, since it has no onClick.
            PopupAlertController().setIcon(R.drawable.ic_warning)?.setDetail("Echo is syncing changes you made while offline. Try again in a moment.")?.setButtons(Button("OK", true))?.present(popupRouter)
        }
    }
}
