/*
 * Shows the user's shared prayer feeds from a remote API, with a fixed local "Individual prayers"
 * entry always placed at the top. The controller builds its own OkHttp and Retrofit client.
 * onViewCreated attaches the adapter and calls getData only while feedData is empty. getData shows
 * a progress HUD and fetches the feed asynchronously. Whether the request succeeds, returns a
 * non-2xx status or fails, it replaces feedData and hands the same list to the adapter, so the
 * click listener's position lookup matches the rows shown.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.SharedWithMeAdapter
import com.misaren.datamodel.Notification
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.SharedWithMeDataClass
import com.misaren.datamodel.SharedWithMeFeedDataClass
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSharedWithMeBinding
import com.misaren.extensions.current
import com.misaren.networking.UpdateAPI
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.Environment
import com.misaren.util.Navigator
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.misaren.util.placeholderList
import com.jakewharton.rxrelay2.BehaviorRelay
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class SharedWithMeController : BaseInjectedController<ControllerSharedWithMeBinding>() {

    private var isForActivePrayers by ControllerArg<Boolean>()
    private val sharers: BehaviorRelay<List<Pair<User, List<Prayer>>>> =
        BehaviorRelay.createDefault(placeholderList<Pair<User, List<Prayer>>>())
    private val notifications: BehaviorRelay<List<Notification>> =
        BehaviorRelay.createDefault(placeholderList<Notification>())

    private val accountManager: AccountManager by inject { accountManager }

    override val layoutResId = R.layout.controller_shared_with_me

    override val title = "Shared with me"

    /**
     * Applies to both read and write timeouts below; the connect timeout is not set here.
     */
    private val timeoutSeconds: Long = 30

    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .build()
    /**
     * Retrofit requires the resulting base URL to end in "/", and endpoint paths from UpdateAPI
     * resolve against it.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Environment.url("https://api.service.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
    private val retrofitAPI: UpdateAPI = retrofit.create(UpdateAPI::class.java)

    /**
     * This is the list the adapter shows and the click listener indexes. It is only ever replaced
     * as a whole. While it is empty, no feed has loaded yet, which onViewCreated uses as the
     * signal to fetch.
     */
    private var feedData: List<SharedWithMeFeedDataClass> = listOf()

    companion object {
        fun instance(): SharedWithMeController {
            var controller = SharedWithMeController()
            controller.isForActivePrayers = true
            return controller
        }
    }

    /**
     * The adapter is built with the initial empty list; rows arrive later through setData in
     * getData.
     */
    private val adapterShared = SharedWithMeAdapter(feedData)

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)

        // The listener reads feedData, not the adapter, so every setData call must be paired with
        // assigning the same list to feedData.
        adapterShared.setOnItemClickListener(object : SharedWithMeAdapter.OnItemClickListener {

            override fun onItemClick(view: View, position: Int) {
                var item = feedData[position]
                // getData sets individual = false on every server entry, so only the local first
                // entry opens the sharer list.
                if (item.individual == true) {
                    navigatorFactory.sharerListNavigator(true).push(PushHandler())
                } else {
                    navigatorFactory.sharedWithMeDetailsNavigator(item.title, item.id).push(
                        PushHandler()
                    )
                }

            }
        })
    }

    override fun onViewCreated(view: View, views: ControllerSharedWithMeBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            adapter = adapterShared
        }
        // A recreated view reuses the loaded list instead of refetching. Because every getData
        // path leaves at least one entry, a failed load is not retried here.
        if (feedData.isEmpty()) {
            getData()
        }
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
    }

    private fun getData(){

        // The HUD is shown before the request, and each callback path dismisses it.
        var alert = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        // A logged-in token is required. A null token, or a null call from the API, throws here
        // before anything is enqueued.
        val sharedPrayersCall = retrofitAPI.getSharedPrayersFeed(accountManager.token!!)!!

        // Callbacks arrive after the network round trip, on the main thread under Retrofit's
        // Android defaults, so touching the adapter there is allowed.
        sharedPrayersCall.enqueue(object : Callback<SharedWithMeDataClass> {
            override fun onResponse(
                call: Call<SharedWithMeDataClass>,
                response: Response<SharedWithMeDataClass>
            ) {
                if (response.isSuccessful) {
                    // A 2xx response with no body throws at this point.
                    val data = response.body()!!.data
                    val responseData: MutableList<SharedWithMeFeedDataClass> = mutableListOf()

                    for (i in data) {
                        i.individual = false
                        responseData.add(i)
                    }

                    // The "Individual prayers" entry always comes first
                    var zero = SharedWithMeFeedDataClass(0, "Individual prayers", true)
                    // For example, server feeds [A, B] become [Individual, A, B], and an empty
                    // server list becomes just [Individual].
                    if (responseData.isEmpty()){
                        responseData.add(zero)
                    } else {
                        responseData.add(0, zero)
                    }


                    // The copy keeps the adapter's list apart from the mutable builder.
                    feedData = responseData.toList()

                    adapterShared.setData(feedData)
                } else {
                    // The error body is ignored. Any previously loaded feeds are dropped in favour
                    // of the local entry.
                    feedData = listOf(SharedWithMeFeedDataClass(0, "Individual prayers", true))
                    adapterShared.setData(feedData)
                }
                // Also runs on a non-2xx response, which then shows the local entry alone.
                alert.dismiss()
            }

            // On a network or parse failure, this builds the same single-entry list as the non-2xx
            // path. The throwable is not used.
            override fun onFailure(call: Call<SharedWithMeDataClass>, t: Throwable) {
                val responseData: MutableList<SharedWithMeFeedDataClass> = mutableListOf()
                responseData.add(SharedWithMeFeedDataClass(0, "Individual prayers", true))
                feedData = responseData.toList()
                adapterShared.setData(feedData)
                alert.dismiss()
            }
        })

    }
}
