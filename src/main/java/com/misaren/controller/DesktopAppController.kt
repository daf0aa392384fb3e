/*
 * Shows a screen without a toolbar whose only action is a close button that pops the screen from
 * the router.
 */
package com.misaren.controller

import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerDesktopAppBinding

class DesktopAppController : BaseInjectedController<ControllerDesktopAppBinding>() {

    companion object {
        /**
         * Factory that returns a new instance and takes no arguments.
         */
        fun instance(): DesktopAppController {
            return DesktopAppController()
        }
    }

    override var hasToolbar = false
    override val layoutResId = R.layout.controller_desktop_app
    override val title = ""

    override fun onViewCreated(view: View, views: ControllerDesktopAppBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Close removes this controller from its router.
        views.btnClose.setOnClickListener {
            router.popController(this)
        }
    }
}
