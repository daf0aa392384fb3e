/*
 * Runs the home screen. When a context becomes available it sets the dark green home theme and
 * records the user's subscription tier as an analytics user property. When the view is created it
 * wires the main buttons to their navigators, refreshes the streak icon and count from
 * notification-count updates, asks for push permission and checks the server for a newer app
 * version. On each attach it may schedule the one-time walkthrough and makes sure
 * `accountManager.settings` is loaded, showing a progress HUD that turns into a retry alert if
 * syncing fails. `accountManager.settings` drives the walkthrough, the payload check and whether
 * the streak views are shown.
 */
package com.misaren.controller

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cloversites.echo.R
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.App
import com.misaren.echoprayer.databinding.ControllerHomeBinding
import com.misaren.datamodel.StreakRange
import com.misaren.datamodel.UpdateDataClass
import com.misaren.extensions.current
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.NetworkService
import com.misaren.networking.UpdateAPI
import com.misaren.util.AccountManager
import com.misaren.util.Environment
import com.misaren.util.FadeHandler
import com.misaren.util.ModalHandler
import com.misaren.util.NotificationListHandler
import com.misaren.util.Theme
import com.misaren.widget.WalkthroughPage
import com.misaren.widget.WalkthroughView
import com.google.firebase.analytics.FirebaseAnalytics
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.text.NumberFormat

class HomeController : BaseInjectedController<ControllerHomeBinding>() {
    override val layoutResId = R.layout.controller_home

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private val application: Application by inject { application }


    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreenHome(false)

        // The tier falls back to "free" when the user is not a subscriber or has no product id. A
        // product id of "echo_plus_for_ministries" maps to "efm", and any other product id maps to
        // "echo_plus".
        val subscriptiontype = if (accountManager.isEchoPlusSubscriber()) {
            if (accountManager.iapSubscription?.echoPlus?.productId != null) {
                if (accountManager.iapSubscription?.echoPlus?.productId == "echo_plus_for_ministries"){
                    "efm"
                }else {
                    "echo_plus"
                }
            } else {
                "free"
            }
        }else {
            "free"
        }
        Log.d("enter", "the context is not null - $subscriptiontype")

        val analytics = FirebaseAnalytics.getInstance(context);
        // The property is set again each time a context becomes available, so it follows the
        // account's latest subscription state.
        analytics.setUserProperty("subscription_status",  subscriptiontype)
    }

    override fun onViewCreated(view: View, views: ControllerHomeBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        views.btnPrayNow.setOnClickListener {
            navigatorFactory.prayNowNavigator(null, PrayNowController.Content.ALL).push(FadeHandler())
        }
        views.btnAddPrayer.setOnClickListener {
            presentModal(navigatorFactory.createPrayerNavigator(), true)
        }
        views.btnNotifications.setOnClickListener {
            navigatorFactory.notificationListFlowNavigator().push(NotificationListHandler())
        }
        views.btnStreak.setOnClickListener {
            presentModal(navigatorFactory.streaksNavigator(), true)
        }
        // The callback reads `accountManager.currentStreak` fresh on every notification-count
        // update. NumberFormat applies the locale's grouping, so 1234 shows as "1,234" in a US
        // locale.
        views.btnNotifications.observeNotificationCount(db, accountManager, scopeProvider) {
            views.imgStreakIcon.setImageResource(StreakRange.from(accountManager.currentStreak).homeIcon)
            views.tvStreakCount.setText(NumberFormat.getNumberInstance().format(accountManager.currentStreak))
        }

        // Here request notification
        (application as? App)?.mainActivity?.requestPushNotifications()

        // The version check runs on every view creation, so recreating the view repeats the
        // request.
        getUpdateData()
    }

    /**
     * A null `settings` is the sign that the account payload has not been loaded yet. When
     * settings already exist, the method does nothing.
     */
    internal fun ensurePayloadLoaded() {
        // check if data is loaded
        if (accountManager.settings == null) {
            // show HUD
            val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)

            // try to fetch
            if (!networkService.isFetchingPayload.current) {
                // A fetch starts only when none is in flight, so concurrent callers share one
                // request. Errors are dropped here, and success is judged afterwards by whether
                // settings became non-null.
                networkService.fetchPayload().subscribeIgnoringErrors()
            }

            // hide hud after complete
            networkService.isFetchingPayload
                .filter { !it }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // The subscriber waits for the first `false` from `isFetchingPayload`, meaning
                    // the fetch finished. It then checks the result rather than the stream.
                    val hasSettings = accountManager.settings != null
                    if (!hasSettings) {
                        hud.setIcon(R.drawable.ic_warning)
                            .setTitle("Couldn't Sync").setDetail("We need to be able to sync your account before you can use the new version of Echo for the first time.")
                            .setButtons(
                                PopupAlertController.Button("Try Again", true) {
                                    // Try Again re-enters this method, which presents a new HUD
                                    // and repeats the wait while settings are still null.
                                    ensurePayloadLoaded()
                                }
                            )
                            .transform()
                    }
                    else {
                        // Settings arrived, so the progress HUD is simply removed.
                        hud.dismiss()
                    }
                }
        }
    }

    fun linkAccount(accessToken: String?) {
        // A null token returns quietly without showing any HUD.
        accessToken ?: return
        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        // `flatMap` starts the payload refetch only after linking succeeds. A failure in either
        // step goes to the error branch.
        networkService.linkAccount(accessToken)
            .flatMap { networkService.fetchPayload() }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                hud.setIcon(R.drawable.ic_prayer_answered)
                    .setTitle("ADDED!")
                    .setAutoDismissing(true)
                    .transform()
            }) {
                // On error the HUD stays up until the user taps it, unlike the success state,
                // which dismisses itself.
                hud.setError(activity, it)
                    .setAutoDismissing(false)
                    .setTapToDismis(true)
                    .transform()
            }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The walkthrough is scheduled only when settings are loaded and the flag is false. If
        // settings are still null at attach, no walkthrough is scheduled on this attach.
        accountManager.settings?.let {
            if (!it.hasSeenAppWalkthrough) {
                view.postDelayed({ showAppWalkthrough() }, 1000)
            }
        }
        // This runs on every attach, not just the first one.
        ensurePayloadLoaded()
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
        // `isHidden` is true only when settings exist and `showPrayerStreak` is explicitly false.
        // Null settings leave the streak views visible.
        val isHidden = accountManager.settings?.showPrayerStreak == false
        // The safe calls make these updates a no-op when no view is bound.
        views?.imgStreakIcon?.gone = isHidden
        views?.btnStreak?.gone = isHidden
        views?.streakCountBackground?.gone = isHidden
        views?.tvStreakCount?.gone = isHidden
    }

    private fun showAppWalkthrough() {
        // we can't show the walkthrough if there's now view yet
        view ?: return

        // pull and set user settings
        val settings = accountManager.settings ?: return
        val decorView = activity?.window?.decorView as? ViewGroup ?: return
        // The flag is set and sent before the walkthrough appears, so it is not shown again.
        // Update errors are ignored, which leaves the local flag true even if saving fails.
        settings.hasSeenAppWalkthrough = true
        networkService.updateSettings(settings).subscribeIgnoringErrors()

        // define each page
        val brandColor = Color.parseColor("#81FFF1")
        val textOrientation = WalkthroughPage.TextOrientation.ABOVE_IMAGE_TITLE_TOP
        // The first three pages point an arrow at a view id, using an offset and an angle in
        // degrees. The last four are image pages that use the shared text orientation.
        val pages = listOf(
            WalkthroughPage(
                title = "First thing you'll want to do is",
                detail = "ADD A PRAYER",
                target = R.id.btnAddPrayer,
                arrowOffset = Point(0, 73),
                arrowOrientation = 180
            ),
            WalkthroughPage(
                title = "After you've added prayers, tap",
                detail = "PRAY NOW to pray",
                target = R.id.btnPrayNow,
                arrowOffset = Point(0, 70),
                arrowOrientation = 0
            ),
            WalkthroughPage(
                title = "For everything else, tap the",
                detail = "MENU BUTTON",
                target = R.id.toolbar,
                arrowOffset = Point(30, -17),
                arrowOrientation = 315
            ),
            WalkthroughPage(
                title = "",
                detail = "For prayer prompts,\ncheck out our Guided Prayers",
                image = R.drawable.img_first_walkthrough_guided,
                textOrientation = textOrientation
            ),
            WalkthroughPage(
                title = "",
                detail = "Unlock additional features\nwith ECHO+",
                image = R.drawable.img_first_walkthrough_plus,
                textOrientation = textOrientation
            ),
            WalkthroughPage(
                title = "",
                detail = "ECHO+ lets you create Groups\nto pray with others...",
                image = R.drawable.img_first_walkthrough_groups_new,
                textOrientation = textOrientation
            ),
            WalkthroughPage(
                title = "",
                detail = "...and create Prayer Feeds\nfor your ministry",
                image = R.drawable.img_first_walkthrough_feeds_new,
                textOrientation = textOrientation
            )
        )
        // The walkthrough is attached to the activity's decor view, so it covers the whole window
        // and not only this controller's layout.
        WalkthroughView.show(decorView, brandColor, pages)
    }

    // Asks the server for the latest Android version and offers an upgrade when it is newer
    private fun getUpdateData() {
        // A new Retrofit client and API proxy are built on each call. `Environment.url` resolves
        // the base address.
        val retrofit = Retrofit.Builder().baseUrl(Environment.url("https://admin.sample-host.example/api/")).addConverterFactory(
            GsonConverterFactory.create()).build()
        val UpdateAPI: UpdateAPI = retrofit.create(
            UpdateAPI::class.java)
        val data: Call<UpdateDataClass> = UpdateAPI.getVersionData()
        data.enqueue(object : Callback<UpdateDataClass> {
            // Enqueued calls deliver their callbacks on the main thread on Android, so navigation
            // is pushed directly from here.
            override fun onResponse(call: Call<UpdateDataClass?>, response: Response<UpdateDataClass?>) {
                if(response.isSuccessful){
                    val data: UpdateDataClass = response.body()!!
                    // When `applicationContext` is null, such as after the controller detaches,
                    // the callback returns without doing anything.
                    val current = applicationContext?.run { packageManager.getPackageInfo(packageName, 0).versionCode } ?: return
                    // The upgrade screen is pushed only when the server's android value is greater
                    // than current, the installed build's version code.
                    if(current < data.data.android) {
                        // For example, an installed versionCode of 40 and a server value of 41
                        // push the upgrade screen. A server value of 40 or 39 does nothing.
                        navigatorFactory.upgradeAppNavigator().push(ModalHandler())
                    }
                }
            }

            override fun onFailure(call: Call<UpdateDataClass?>, t: Throwable) {
                // Network failures are only logged. There is no retry, and the user sees nothing.
                Log.w("Fail to get the data..","err")
            }
        })
    }
}
