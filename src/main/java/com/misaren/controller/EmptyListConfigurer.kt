/*
 * Fills an EmptyView with the title, detail, background alpha, border color and trailing number
 * that match the controller's prayer type and whether it shows active or answered prayers. It is
 * used as a function value, and the shared arrowColor reference is its only output besides the
 * view.
 */
package com.misaren.controller

import com.cloversites.echo.R
import com.misaren.datamodel.PrayerType
import com.misaren.widget.EmptyView

import kotlin.jvm.internal.Ref

/**
 * arrowColor is written only in the active MINE branch; every other case leaves the value the
 * reference already held.
 */
internal class EmptyListConfigurer(private val controller: PrayerListController, private val arrowColor: Ref.ObjectRef<Int>): (EmptyView) -> Unit {
    override fun invoke(emptyListView: EmptyView) {
        with(emptyListView) {
            // A prayer type other than MINE, RECEIVED or GROUP leaves the view untouched.
            when(controller.prayerType) {
                PrayerType.MINE -> {
                    if(controller.isForActivePrayers) {
                        arrowColor.element = R.color.empty_accent_mine_active
                        configure(title = "ADD YOUR FIRST PRAYER!", detail = "You currently have no prayers.", alpha = 0.1f, border = R.color.empty_accent_mine_active, 132)
                    }
                    else
                        configure(title = "YOU CURRENTLY HAVE NO ANSWERED PRAYERS.", detail = null, alpha = 0.1f, border = R.color.empty_accent_answered, 129)
                }
                PrayerType.RECEIVED -> {
                    if(controller.isForActivePrayers)
                        // Both received cases reuse the answered border color; only the trailing
                        // number differs, 128 for active and 129 for answered.
                        configure(title = "YOU CURRENTLY HAVE NO PRAYERS SHARED WITH YOU.", detail = null, alpha = 0.1f, border = R.color.empty_accent_answered, 128)
                    else
                        configure(title = "YOU CURRENTLY HAVE NO ANSWERED SHARED PRAYERS.", detail = null, alpha = 0.1f, border = R.color.empty_accent_answered, 129)
                }
                // Active group prayers use a fainter background, alpha 0.04, than the 0.1 used
                // elsewhere.
                PrayerType.GROUP -> {
                    if(controller.isForActivePrayers)
                        configure(title = "ADD THE FIRST PRAYER!", detail = "This group has no prayers.", alpha = 0.04f, border = R.color.empty_accent_group_active, 160)
                    else
                        configure(title = "YOU CURRENTLY HAVE NO ANSWERED GROUP PRAYERS.", detail = null, alpha = 0.1f, border = R.color.empty_accent_answered, 129)
                }
                else -> Unit
            }

        }
    }

}
