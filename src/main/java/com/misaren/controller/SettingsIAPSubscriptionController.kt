/*
 * Builds a settings screen for the paid subscription plan whose rows depend on what the user owns,
 * and lets the user buy, manage or restore that plan. initComponents first picks a menu from the
 * locally cached account state. Except for ministries subscribers, it then asks the server for the
 * user's subscriptions and replaces the menu when the reply arrives. Each of the three menu
 * builders overwrites the whole row list, so the last one to run decides what is shown. All
 * network calls share one Retrofit client, and each shows a progress popup that is dismissed at
 * the end of both onResponse and onFailure. Server error messages reach the user through
 * showMessage.
 */
package com.misaren.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.datamodel.SubscriptionData
import com.misaren.datamodel.PaymentLink
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.IAPManager
import com.misaren.networking.NetworkService
import com.misaren.networking.UpdateAPI
import com.misaren.util.Environment
import com.misaren.util.ModalHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class SettingsIAPSubscriptionController() : SettingsController<SettingsContext>(), MessageListener {

    /**
     * Obtained through inject. networkService is used to refetch the account payload, and
     * iapManager to restore store purchases.
     */
    private val networkService by inject { networkService }
    private val iapManager by inject { iapManager }

    override val title: String? = "Echo+"

    /**
     * Used as both the read and the write timeout below; the connect timeout keeps OkHttp's
     * default.
     */
    private val timeoutSeconds: Long = 30

    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .build()

    /**
     * Built once per controller instance. The base address passes through Environment.url, and the
     * Gson converter turns JSON replies into SubscriptionData and PaymentLink.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(Environment.url("https://api.prod.app-vendor.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    /**
     * Typed client for the subscription-list and management-link endpoints. Every call takes the
     * account token.
     */
    private val retrofitAPI: UpdateAPI = this.retrofit.create(UpdateAPI::class.java)

    override fun injectionContext(): SettingsContext? = DIService.settingsContext()

    /**
     * Assigned on every initComponents call. The menu builders receive their context as a
     * parameter instead.
     */
    private lateinit var context: Context

    /**
     * Chooses the first menu from cached account state, then checks it against the server.
     * Ministries subscribers get their menu with no server round trip. Other subscribers get the
     * regular paid menu and free users get the free menu; both then call getUserSubscriptions,
     * which may swap the menu. A subscriber whose cached subscription, plan entry or product id is
     * null gets no rows from this method.
     */
    override fun initComponents(context: Context) {
        this.context = context
        if (accountManager.isEchoPlusSubscriber()) {
            val sub = accountManager.iapSubscription
            if (sub != null) {
                val echoPlus = sub.echoPlus
                if (echoPlus != null) {
                    val productId = echoPlus.productId
                    if (productId != null) {
                        if (productId == "echo_plus_for_ministries") {
                            showEchoPlusForMinistries(context)
                        } else {
                            showEchoPlus(context)
                            getUserSubscriptions(context)
                        }
                    }
                }
            }
        } else {
            showFree(context)
            getUserSubscriptions(context)
        }
    }

    /**
     * This override and the three below only forward to the superclass and log.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        Log.d("enterHere:", "onDetach")
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        Log.d("enterHere:", "onAttach")
    }

    override fun onContextUnavailable() {
        super.onContextUnavailable()
        Log.d("enterHere:", "onContextUnavailable")
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        Log.d("enterHere:", "onContextAvailable")
    }

    /**
     * Fetches a server-issued web link for managing the ministries plan and opens it in a web view
     * navigator pushed as a modal. A 2xx reply whose success flag is false, or which has no link
     * or no body, is ignored apart from dismissing the progress popup.
     */
    private fun getMinistriesManagementLink() {

        val alert = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        retrofitAPI.getMinistriesLink(accountManager.token!!).enqueue(
            object : retrofit2.Callback<PaymentLink> {
                override fun onResponse(
                    call: Call<PaymentLink>,
                    response: retrofit2.Response<PaymentLink>,
                ) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        if (result != null) {
                            if (result.success && result.link != null) {
                                Log.d("url", result.link!!)
                                navigatorFactory.compareEchoPlusWebViewNavigator(result.link!!)
                                    .push(ModalHandler(false))
                            }
                        }
                    } else {
                        // A non-2xx reply with no error body shows no message; only the popup is
                        // dismissed.
                        val errorBody = response.errorBody()
                        Log.d("errorBody", errorBody.toString())
                        if (errorBody != null) {
                            // An error body that is not a JSON object yields no message and the
                            // generic text is shown instead.
                            val jsonObject = runCatching { JsonParser.parseString(errorBody.string())?.asJsonObject }.getOrNull()
                            // For example, an error body of {"message":"Token expired"} shows
                            // Token expired. A body without a message field, or plain text that
                            // fails to parse, shows the generic text.
                            val errorMessage = jsonObject?.get("message")?.asString
                            if (errorMessage != null) {
                                showMessage(errorMessage)
                            } else {
                                showMessage("There was an error!")
                            }
                        }
                    }
                    // Runs after both branches, so the progress popup closes on every reply,
                    // whether or not anything was opened.
                    alert.dismiss()
                }

                // Transport failures, such as no network or a read that exceeds 30 seconds, land
                // here and show a fixed retry prompt.
                override fun onFailure(call: Call<PaymentLink>, t: Throwable) {
                    showMessage("Please try again!")
                    alert.dismiss()
                }
            }
        )

    }

    /**
     * Asks the server which subscriptions the user holds and redraws the menu from the active
     * ones. The server's answer therefore overrides the cached guess made in initComponents.
     */
    private fun getUserSubscriptions(
        context: Context
    ) {

        val alert = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        retrofitAPI.getUserSubscription(accountManager.token!!).enqueue(
            object : retrofit2.Callback<SubscriptionData> {

                override fun onResponse(
                    call: Call<SubscriptionData>,
                    response: retrofit2.Response<SubscriptionData>
                ) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        if (result != null) {
                            if (result.success && result.subscriptions != null) {
                                // Example: the list [inactive ministries entry, active regular
                                // entry] filters to [active regular entry]. The regular paid menu
                                // is then shown, even though a ministries entry exists.
                                val activeSubs = result.subscriptions!!.filter({
                                    it.is_active
                                })
                                if (activeSubs.isNotEmpty()) {
                                    // to update the status
                                    if (!accountManager.isEchoPlusSubscriber() && !networkService.isFetchingPayload.current) {
                                        networkService.fetchPayload().subscribeIgnoringErrors()
                                    }

                                    var ministriesSubscription =
                                        activeSubs.firstOrNull { it.productId == "echo_plus_for_ministries" }
                                    if (ministriesSubscription != null) {
                                        // Menu changes are posted to the main looper, so the row
                                        // list is rebuilt on the main thread whichever thread runs
                                        // this callback.
                                        Handler(Looper.getMainLooper()).post {
                                            showEchoPlusForMinistries(context)
                                        }
                                    } else {
                                        Handler(Looper.getMainLooper()).post {
                                            showEchoPlus(context)
                                        }
                                    }
                                } else {

                                    // No active entries means the free menu, even if the cached
                                    // account claimed a subscription.
                                    Handler(Looper.getMainLooper()).post {
                                        showFree(context)
                                    }
                                }
                            } else {
                                // A reply with success set to false or no subscription list is
                                // also treated as a free user.
                                Handler(Looper.getMainLooper()).post {
                                    showFree(context)
                                }
                            }
                        }
                    } else {
                        //if response is not successfull
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            val jsonObject = runCatching { JsonParser.parseString(errorBody.string())?.asJsonObject }.getOrNull()
                            val errorMessage = jsonObject?.get("message")?.asString
                            if (errorMessage != null) {
                                showMessage(errorMessage)
                            } else {
                                showMessage("There was an error!")
                            }
                        }
                    }

                    // Dismissed after both the success and the error branch.
                    alert.dismiss()
                }

                override fun onFailure(call: Call<SubscriptionData>, t: Throwable) {
                    showMessage("Please try again!")
                    alert.dismiss()
                }
            }
        )

    }

    /**
     * Runs when the ministries manage row is tapped and re-reads the subscriptions from the
     * server. If an active ministries entry has no subscription id or purchase token, the purchase
     * page opens; otherwise the management link is fetched. With no active ministries entry, or an
     * unsuccessful server flag, nothing happens beyond dismissing the popup.
     */
    private fun checkUserSubscriptions() {

        val alert = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        retrofitAPI.getUserSubscription(accountManager.token!!).enqueue(
            object : retrofit2.Callback<SubscriptionData> {
                override fun onResponse(
                    call: Call<SubscriptionData>,
                    response: retrofit2.Response<SubscriptionData>
                ) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        if (result != null) {
                            if (result.success && result.subscriptions != null) {
                                val activeSubs = result.subscriptions!!.filter({
                                    it.is_active
                                })
                                if (activeSubs.isNotEmpty()) {
                                    val subscription =
                                        activeSubs.firstOrNull({ it.productId == "echo_plus_for_ministries" })

                                    subscription?.let {
                                        if (it.subscriptionIdOrPurchaseToken.isNullOrEmpty()) {
                                            Log.d("echoPlus", "is null or empty")
                                            openBuySubscriptionUrl()
                                        } else {
                                            Log.d("echoPlus", "is not null or empty")
                                            // This method's popup is dismissed right after this
                                            // call returns. getMinistriesManagementLink presents
                                            // its own progress popup for the second request.
                                            getMinistriesManagementLink()
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //if response is not successfull
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            val jsonObject = runCatching { JsonParser.parseString(errorBody.string())?.asJsonObject }.getOrNull()
                            val errorMessage = jsonObject?.get("message")?.asString
                            if (errorMessage != null) {
                                showMessage(errorMessage)
                            } else {
                                showMessage("There was an error!")
                            }
                        }
                    }
                    alert.dismiss()
                }

                override fun onFailure(call: Call<SubscriptionData>, t: Throwable) {
                    showMessage("Please try again!")
                    alert.dismiss()
                }
            }
        )

    }

    /**
     * Hands the purchase page to whichever app handles ACTION_VIEW for a web address. Both the
     * free and the regular paid menus use it for their ministries row.
     */
    fun openBuySubscriptionUrl() {
        // redirect the user to the subscriptions url
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.app-vendor.example/ministries")
        )
        startActivity(intent)
    }

    /**
     * Replaces the rows with the free-user menu: upgrade, the ministries purchase page, plan
     * comparison and restore purchases. The menu is built fresh on each call, so nothing from an
     * earlier menu survives.
     */
    private fun showFree(context: Context) {
        settingsComponents.current = mutableListOf<SettingsComponent>(
            SettingsComponent.TitleOnly(
                title = "Get ECHO+",
                clickListener = {
                    navigatorFactory.echoPlusUpgradeNavigator().push(ModalHandler())
                }),
            SettingsComponent.TitleOnly(
                title = "Get ECHO+ for Ministries",
                clickListener = {
                   openBuySubscriptionUrl()
                }),
            SettingsComponent.TitleOnly(
                title = "Compare Plans",
                clickListener = {
                    navigatorFactory.comparePlansNavigator().push(
                        ModalHandler()
                    )
                }),
            SettingsComponent.TitleOnly(
                title = "Restore Purchases",
                clickListener = {
                    val alert = PopupAlertController()
                        .setIsProgressHud(true)
                        .present(popupRouter)
                    iapManager.restorePurchases { success ->
                        if (success) {
                            // On success the progress popup is turned into a tap-to-dismiss
                            // thank-you card and this controller is popped, taking the user off
                            // this screen. On failure the same popup shows an error using the
                            // context captured when the menu was built.
                            alert
                                .setIcon(R.drawable.ic_echo_plus_alert)
                                .setTitle("THANKS FOR BEING A PART OF THE ECHO+ FAMILY!")
                                .setDetail("Enjoy all the benefits of being an Echo+ Member.",)
                                .setTapToDismis(true)
                                .transform()

                            router.popController(this)
                        } else {
                            alert.setError(context, "Couldn't restore purchases").transform()
                        }
                    }
                }),
        )
    }

    /**
     * Menu for a regular paid subscriber. It differs from the free menu only in its first row,
     * which opens the Google Play subscriptions page instead of the upgrade flow.
     */
    private fun showEchoPlus(context: Context) {
        settingsComponents.current = mutableListOf<SettingsComponent>(
            SettingsComponent.TitleOnly(
                title = "Manage ECHO+ Subscription",
                clickListener = {
                    try {
                        // The sku comes from accountManager and the package name is fixed. Any
                        // exception while parsing or launching, such as no app to handle the
                        // intent, is caught, so the tap then does nothing.
                        val url = "https://play.google.com/store/account/subscriptions?sku=${accountManager.getEchoPlusSubscribedSku()}&package=com.cloversites.echo"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    }catch (_:Exception){}
                })
            ,SettingsComponent.TitleOnly(
                title = "Get ECHO+ for Ministries",
                clickListener = {
                   openBuySubscriptionUrl()
                }),
            SettingsComponent.TitleOnly(
                title = "Compare Plans",
                clickListener = {
                    navigatorFactory.comparePlansNavigator().push(
                        ModalHandler()
                    )
                }),
            SettingsComponent.TitleOnly(
                title = "Restore Purchases",
                clickListener = {

                    val alert = PopupAlertController()
                        .setIsProgressHud(true)
                        .present(popupRouter)
                    iapManager.restorePurchases { success ->
                        if (success) {
                            // Same restore flow as in the free menu: thank-you card and pop on
                            // success, error text on failure.
                            alert
                                .setIcon(R.drawable.ic_echo_plus_alert)
                                .setTitle("THANKS FOR BEING A PART OF THE ECHO+ FAMILY!")
                                .setDetail("Enjoy all the benefits of being an Echo+ Member.",)
                                .setTapToDismis(true)
                                .transform()

                            router.popController(this)
                        } else {
                            alert.setError(context, "Couldn't restore purchases").transform()
                        }
                    }
                }),
        )
    }

    /**
     * Ministries subscribers get only two rows. That plan is managed through
     * checkUserSubscriptions and a server-issued link rather than through the store, so the store
     * and comparison rows are left out.
     */
    private fun showEchoPlusForMinistries(context: Context) {
        settingsComponents.current = mutableListOf<SettingsComponent>(
            SettingsComponent.TitleOnly(
                title = "Manage Echo+ for Ministries Subscription",
                clickListener = {
                    checkUserSubscriptions()
                }),
            SettingsComponent.TitleOnly(
                title = "Restore Purchases",
                clickListener = {
                    val alert = PopupAlertController()
                        .setIsProgressHud(true)
                        .present(popupRouter)
                    iapManager.restorePurchases { success ->
                        if (success) {
                            alert
                                .setIcon(R.drawable.ic_echo_plus_alert)
                                .setTitle("THANKS FOR BEING A PART OF THE ECHO+ FAMILY!")
                                .setDetail("Enjoy all the benefits of being an Echo+ Member.",)
                                .setTapToDismis(true)
                                .transform()
                            // Popping here happens while the thank-you card is still shown,
                            // because that card sits in popupRouter and not in this controller's
                            // router.
                            router.popController(this)
                        } else {
                            alert.setError(context, "Couldn't restore purchases").transform()
                        }
                    }
                }),
        )
    }

    // Utils
    private fun showMessage(messageText: String) {
        // Returns without showing anything when the controller has no activity, for example after
        // it has left the screen. The fonts and text sizes below need an activity to resolve.
        val activity: Activity = this.activity ?: return
        // The title is always the fixed brand text at 20.5 size. Only the detail line below
        // carries the server or fallback message, at 16.5 size.
        val title: Spans = Spans("Echo", Span.Font(
                activity,
                R.font.brandon_text_medium_italic
            ),
            Span.TextSize(activity, 20.5f)
        )

        val detail: Spans = Spans(messageText, Span.Font(
                activity,
                R.font.brandon_text_regular_italic
            ),
            Span.TextSize(activity, 16.5f)
        )

        // A single OK button, passed with true as its second argument. The popup is presented on
        // popupRouter, so it can sit above the progress popup that the caller dismisses right
        // after.
        PopupAlertController()
            .setTitle(title)
            .setDetail(detail)
            .setOpaque(true)
            .setButtons(
                PopupAlertController.Button(
                    "OK",
                    true
                )
            )
            .present(
                popupRouter
            )
        return
    }

    /**
     * Only logs; a received message changes nothing on this screen.
     */
    override fun onMessageReceived(message: String) {
        Log.d("enter", "onMessageReceived")
        return

    }
}
