/*
 * Shows a timer dial seeded with the seconds it was created with. When the pray-now button is
 * tapped, it hands the dial's value back to its target controller and closes. Creation goes
 * through instance, which sets both the seconds and the target.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View

import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerPrayerTimerBinding
import com.misaren.extensions.current
import com.misaren.util.ControllerArg
import com.misaren.util.Theme

class PrayerTimerController: BaseInjectedController<ControllerPrayerTimerBinding>() {

    override val layoutResId: Int = R.layout.controller_prayer_timer

    override val title: String = "Prayer Timer"

    private var initialTimeInSeconds: Int by ControllerArg()

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.PrayNow()
    }


    override fun onViewCreated(view: View, views: ControllerPrayerTimerBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.timerDial.setTimeInSeconds(initialTimeInSeconds)

        // The target gets onTimerSet only if it implements PrayerTimerSetListener; the screen is
        // popped either way.
        views.btnPrayNow.setOnClickListener {
            (targetController as? PrayerTimerSetListener)?.onTimerSet(views.timerDial.currentValueInSeconds)
            router.popController(this)
        }
    }

    companion object {
        /**
         * The type bounds require the target to be both a Controller and a listener.
         */
        fun <T> instance(timeInSeconds: Int, target: T): PrayerTimerController where  T: Controller, T: PrayerTimerSetListener {
            return PrayerTimerController().also{
                it.initialTimeInSeconds = timeInSeconds
                it.targetController = target
            }
        }
    }



}
