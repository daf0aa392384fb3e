/*
 * Shows a web page in a WebView inside a controller whose title, URL and style come from
 * controller arguments set in instance(). The style picks the theme once a context is available.
 * After the view is created, the WebView gets a client that keeps navigation in the view and shows
 * a progress popup from page start until page finish. An optional callback, stored through
 * instance() or setExternalFunction(), runs whenever the view detaches.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager.LayoutParams
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerWebBinding
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.current
import com.misaren.util.ControllerArg
import com.misaren.util.EnumArgSerializer
import com.misaren.util.Style
import com.misaren.util.Theme

class WebViewController : BaseInjectedController<ControllerWebBinding>() {

    override var title by ControllerArg<String>()
    private var url by ControllerArg<String>()
    private var style by ControllerArg<Style>(EnumArgSerializer { Style.valueOf(it) })
    private var externalFunction: (() -> Unit)? = null

    override val layoutResId: Int = R.layout.controller_web
    override val softInputMode: Int = LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    val alert = PopupAlertController().setIsProgressHud(true)

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Theme.forStyle can return null here, and the non-null assertion makes a style with no
        // theme throw at this point.
        theme.current = Theme.forStyle(style, false)!!
    }

    override fun onViewCreated(view: View, views: ControllerWebBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        // The client is set before loadUrl so the first page load already shows and dismisses the
        // progress popup.
        views.webView.webViewClient = webViewClient
        views.webView.settings.run {
            setSupportZoom(true)
            javaScriptEnabled = true
        }
        views.webView.loadUrl(url)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        view.hideKeyboard()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        Log.d("thisIsMyTest", "onDetach 1")
        // This runs on every detach, so the callback can fire more than once if the view is
        // attached again.
        callExternalFunction()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("thisIsMyTest", "onDestroy 2")
    }

    fun setExternalFunction(function: (() -> Unit)?) {
        this.externalFunction = function
    }

    fun callExternalFunction() {
        externalFunction?.invoke()
    }

    private val webViewClient = object : WebViewClient() {
        // Loading the URL in the same view and returning true keeps each followed link inside this
        // WebView.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d("thisIsCalled", "onPageFinished")
            // Any exception from dismissing the popup is swallowed, so a failed dismiss does not
            // interrupt page loading.
            try {
                alert.dismiss()
            } catch (ex: Exception) {

            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // A failure to present the popup through popupRouter is ignored, and the page still
            // loads without the progress indicator.
            try {
                alert.present(popupRouter)
            } catch (ex: Exception) {

            }
            Log.d("thisIsCalled", "onPageStarted")
        }
    }

    companion object {
        /**
         * The style defaults to GREEN and the detach callback defaults to none.
         */
        fun instance(title: String, url: String, style: Style = Style.GREEN, function: (() -> Unit)? = null) = WebViewController().apply {
            this.title = title
            this.url = url
            this.style = style
            this.setExternalFunction(function)
        }
    }
}
