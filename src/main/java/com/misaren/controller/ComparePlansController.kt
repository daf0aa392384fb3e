/*
 * Shows the plan comparison screen titled "Plans". It applies the dark green theme once its
 * context is available, and otherwise uses the base controller's behaviour.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerComparePlansBinding
import com.misaren.extensions.current
import com.misaren.util.Theme

class ComparePlansController: BaseInjectedController<ControllerComparePlansBinding>() {
    companion object {
        /**
         * Builds a new instance on every call; it takes no arguments, so there is no bundle.
         */
        fun instance(): ComparePlansController {
            return ComparePlansController()
        }
    }

    override val layoutResId : Int
        get() {
            return R.layout.controller_compare_plans
        }

    override val title: String? = "Plans"

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Runs after super, so injection has already happened before the theme is changed.
        theme.current = Theme.DarkGreen(false)
    }

    /**
     * Only delegates to super, so view setup comes entirely from the base class and the layout.
     */
    override fun onViewCreated(view: View, views: ControllerComparePlansBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    override fun willBecomeForeground() {
        super.willBecomeForeground()
    }
}
