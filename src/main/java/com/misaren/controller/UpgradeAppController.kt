/*
 * Shows a full-screen upgrade prompt with no toolbar and a locked drawer, and its button opens the
 * app's store listing. handleBack returns true, so back presses are reported as handled.
 */
package com.misaren.controller

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerUpgradeAppBinding

class UpgradeAppController : BaseInjectedController<ControllerUpgradeAppBinding>() {

    override val hasToolbar: Boolean
        get() = false

    override val title: String
        get() = ""

    override val locksDrawer: Boolean
        get() = true

    override val layoutResId: Int = R.layout.controller_upgrade_app

    override fun onViewCreated(view: View, views: ControllerUpgradeAppBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        setupViews()
    }

    private fun setupViews() {
        val viewHolder = views ?: return
        viewHolder.btnPlayStore.setOnClickListener {
            try {
                // Tries the store app's own link scheme first; if no activity can handle it,
                // ActivityNotFoundException triggers the same listing as a web page.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cloversites.echo")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cloversites.echo")))
            }
        }
    }

    companion object {
        fun instance(): UpgradeAppController {
            return UpgradeAppController()
        }
    }

    override fun handleBack(): Boolean {
        return true
    }
}
