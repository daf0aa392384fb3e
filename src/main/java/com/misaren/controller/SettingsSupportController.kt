/*
 * Shows the support settings screen with two tappable rows that hand off to other apps through
 * intents. One opens a web page with ACTION_VIEW, and the other offers a chooser for composing an
 * email with ACTION_SENDTO on a mailto address. After the superclass handles view creation,
 * onViewCreated adds a styled text label with the app version near the bottom centre of the frame.
 * The rows come from initComponents and the label from onViewCreated, so each can change without
 * touching the other.
 */
package com.misaren.controller

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.echoprayer.databinding.ControllerSettingsBinding
import com.misaren.extensions.dpToPx
import com.misaren.extensions.current

class SettingsSupportController : SettingsController<SettingsContext>() {

    override val title = "Support"

    override fun injectionContext() = DIService.settingsContext()

    override fun onViewCreated(view: View, views: ControllerSettingsBinding, savedViewState: Bundle?) {
        // The superclass runs first so its setup is done before the label is added.
        super.onViewCreated(view, views, savedViewState)

        // The label is built in code with the app's font and a fixed 15sp size, with no layout
        // resource.
        val version = AppCompatTextView(view.context).apply {
            typeface = ResourcesCompat.getFont(view.context,
                    R.font.brandon_text_regular)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.parseColor("#5e5e5e"))
            text = "Version: 3.8.1 (204)"
        }

        // Wrap-content sizing with bottom and horizontal-centre gravity keeps the label at the
        // foot of the frame, on top of whatever the frame already holds.
        views.frame.addView(version, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).also {
            // The 16 dp margin is converted to pixels and then truncated to a whole number by
            // toInt.
            it.bottomMargin = view.context.dpToPx(16f).toInt()
        })
    }

    override fun initComponents(context: Context) {
        // ACTION_SENDTO with a mailto Uri limits the choices to apps that handle email, and
        // createChooser shows the picker every time instead of going to a default app.
        settingsComponents.current = listOf(
                SettingsComponent.TitleOnly(title = "Support Center",
                        clickListener = {
                            startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://help.example/support")))
                        }),
                SettingsComponent.TitleOnly(title = "Contact Us",
                        clickListener = {
                            startActivity(Intent.createChooser(
                                    Intent(Intent.ACTION_SENDTO,
                                            Uri.fromParts("mailto", "support@help.example", null)),
                                    "Send email..."))
                        })
        )
    }

}
