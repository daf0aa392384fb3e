/*
 * Pushes a user-selection screen in share-prayer mode, passing the prayer's _id and id values.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer
import com.misaren.util.PushHandler

private class SharePrayerAction(private val controller: PrayerListController, private val prayer: Prayer) : () -> Unit {

    override fun invoke() {
        controller.navigatorFactory.selectUserNavigator(
                SelectUserController.ViewType.SHARE_PRAYER, prayer._id, prayer.id)
                .push(PushHandler())
    }
}
