/*
 * Holds one whole server response read by Gson, with SerializedName mapping the snake_case keys
 * onto account, prayer, feed, subscription, streak and sort-order fields. Its gsonPostProcess hook
 * then tags each entry of prayers as MINE.
 */
package com.misaren.datamodel

import com.misaren.util.PostProcessable
import com.google.gson.annotations.SerializedName

data class Payload(
        val account: Account,
        val settings: Settings,
        val prayers: List<Prayer>,
        val reminders: List<Reminder>,
        @SerializedName("received_prayers") val receivedPrayers: List<ReceivedPrayerSet>,
        val groups: List<Group>,
        val feeds: List<Feed>,
        @SerializedName("requested_feeds") val requestedFeeds: List<Feed>,
        val subscriptions: List<Subscription>,
        val events: List<Notification>,
        val aliases: List<Alias>,
        val token: String?,
        @SerializedName("in_app_purchase_subscription") val iapSubscription: IAPSubscription,
        @SerializedName("echo_plus_pricing_promotion") val echoPlusPricingPromo: PricingPromo,
        @SerializedName("current_streak") val currentStreak: Int,
        @SerializedName("streak_info") val streak: Streak,
        @SerializedName("prayer_sort_order") val prayerSortOrder: Map<String, Long> = emptyMap()
) : PostProcessable{
    override fun gsonPostProcess() {
        prayers.forEach{
   			// The prayer type is not taken from the payload: every entry in this list gets MINE
   			// here, replacing whatever value it held.
   			it.type = PrayerType.MINE
		}
    }
}
