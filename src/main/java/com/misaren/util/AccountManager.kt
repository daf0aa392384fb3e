/*
 * Persists the signed-in user's token, account, settings, subscription, prayer ordering and streak
 * in shared preferences, with Gson storing objects as JSON strings. Each property is a
 * LazyObservable whose loader reads the stored value and whose callback gets the old and new
 * values on assignment to write or remove the key. Account and subscription changes are broadcast
 * through BehaviorRelays seeded with a value, so new subscribers get an immediate emission.
 * Logging out nulls the main properties, then wipes every preference.
 */
package com.misaren.util

import android.content.SharedPreferences
import com.misaren.datamodel.Account
import com.misaren.datamodel.EchoPlusSubscription
import com.misaren.datamodel.IAPSubscription
import com.misaren.datamodel.Settings
import com.misaren.datamodel.Streak
import com.misaren.extensions.getLongLongMap
import com.misaren.extensions.putLongLongMap
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.jakewharton.rxrelay2.BehaviorRelay

class AccountManager(
        private val gson: Gson,
        private val sharedPrefs: SharedPreferences,
        private val environment: Environment
) {
    val accountChanged: BehaviorRelay<Unit> = BehaviorRelay.createDefault(Unit)
    val iapSubscriptionChanged: BehaviorRelay<Unit> = BehaviorRelay.createDefault(Unit)

    /**
     * Assigning null removes the key rather than storing null, which is what makes isLoggedIn
     * false.
     */
    var token by LazyObservable({ sharedPrefs.getString("api_key", null) }) { _, token ->
        if (token != null) {
            sharedPrefs.edit().putString("api_key", token).apply()
        } else {
            sharedPrefs.edit().remove("api_key").apply()
        }
    }

    var account by LazyObservable({
        if (sharedPrefs.contains("account")) {
            val accountJsonString = sharedPrefs.getString("account", "")
            try {
                gson.fromJson(accountJsonString, Account::class.java)
            } catch (exception: JsonSyntaxException) {
                // A corrupt stored account is logged with its raw JSON and the exception rethrown,
                // so reading account fails rather than yielding null.
                environment.crashlyticsLog("Crashed parsing account info: $accountJsonString")
                throw exception
            }
        } else null
    }, { oldAccount, newAccount ->
        if (newAccount != null) {
            sharedPrefs.edit().putString("account", gson.toJson(newAccount)).apply()
        } else {
            sharedPrefs.edit().remove("account").apply()
        }

        // Compared with equals, so reassigning an equal account still rewrites storage but does
        // not emit.
        if (oldAccount != newAccount) {
            accountChanged.accept(Unit)
        }
    })

    var settings by LazyObservable({
        if (sharedPrefs.contains("settings")) {
            gson.fromJson(sharedPrefs.getString("settings", ""), Settings::class.java)
        } else null
    }, { oldSettings, newSettings ->
        if (newSettings != null) {
            // Keep track of local settings for displaying walkthrough
            if (oldSettings?.hasSeenAppWalkthrough == true) {
                // Walkthrough flags only move from false to true here: a true old value overrides
                // a false incoming one, while a false never clears a true; the passed object
                // itself is mutated.
                newSettings.hasSeenAppWalkthrough = true
            }
            if (oldSettings?.hasSeenRemindersWalkthough == true) {
                newSettings.hasSeenRemindersWalkthough = true
            }
            sharedPrefs.edit().putString("settings", gson.toJson(newSettings)).apply()
        } else {
            sharedPrefs.edit().remove("settings").apply()
        }
    })

    var iapSubscription by LazyObservable({
        if (sharedPrefs.contains("iap_subscription")) {
            gson.fromJson(sharedPrefs.getString("iap_subscription", ""), IAPSubscription::class.java)
        } else null
    }, { oldSubscription, newSubscription ->
        if (newSubscription != null) {
            sharedPrefs.edit().putString("iap_subscription", gson.toJson(newSubscription)).apply()
        } else {
            sharedPrefs.edit().remove("iap_subscription").apply()
        }

        // Same equals check as account: only a real change emits on iapSubscriptionChanged.
        if (oldSubscription != newSubscription) {
            iapSubscriptionChanged.accept(Unit)
        }
    })

    var prayerSortOrder by LazyObservable({ sharedPrefs.getLongLongMap("prayer_sort_order") }) { _, sortOrder ->
        sharedPrefs.edit().putLongLongMap("prayer_sort_order", sortOrder).apply()
    }

    var currentStreak by LazyObservable({
        // A missing key reads as 1 and a stored 0 or negative also reads as 1, though the setter
        // stores whatever it is given.
        Math.max(1, sharedPrefs.getInt("current_streak", 1))
    }) { _, streak ->
        sharedPrefs.edit().putInt("current_streak", streak).apply()
    }

    var streak by LazyObservable({
        if (sharedPrefs.contains("streak")) {
            gson.fromJson(sharedPrefs.getString("streak", ""), Streak::class.java)
        } else null
    }) { _, streak -> sharedPrefs.edit().putString("streak", gson.toJson(streak)).apply() }

    fun isLoggedIn() = token != null

    fun isEchoPlusSubscriber() = iapSubscription?.echoPlus?.isActive ?: false

    fun setEchoPlusSubscriber(value: Boolean) {
        val oldValue = iapSubscription?.echoPlus

        // An existing subscription keeps its other fields and changes only isActive; with none
        // stored, a new one is built from the flag and fixed defaults.
        val newValue = oldValue?.copy(isActive = value)
                ?: EchoPlusSubscription(value, false, null, null, null)

        // The whole IAPSubscription is replaced by one built from echoPlus alone, so the setter
        // persists it and emits when it differs.
        iapSubscription = IAPSubscription(echoPlus = newValue)
    }

    fun getEchoPlusSubscribedSku() = iapSubscription?.echoPlus?.sku

    /**
     * Callers must be logged in with a loaded account, otherwise this throws.
     */
    fun accountId(): Long =
            account?.id ?: throw RuntimeException("Tried to fetch account id with no active account")

    fun logOut() {
        token = null
        account = null
        settings = null
        // The full clear runs after the setters' per-key removals and also drops streak, sort
        // order and subscription; iapSubscription's setter is not called, so
        // iapSubscriptionChanged does not fire.
        sharedPrefs.edit().clear().apply()
    }

    companion object
}
