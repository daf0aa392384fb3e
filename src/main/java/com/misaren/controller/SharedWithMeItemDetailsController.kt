/*
 * Shows the prayers in one shared batch and opens the shared pray-now screen at a chosen prayer.
 * The instance factory sets the title, batch id and sharer, and the first view creation calls
 * getData to fetch the batch. On success, its handler first copies the rows into prayers, then
 * gives the same rows to the adapter and shows the pray button. Row taps and the pray button both
 * pass prayers to the pray-now navigator, so both use whatever prayers holds at that moment, which
 * stays empty until a fetch succeeds.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.SharedWithMeItemsDetailsAdapter
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.SharedPrayerData
import com.misaren.datamodel.SharedPrayerSet
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSharedWithMeItemDetailsBinding
import com.misaren.extensions.current
import com.misaren.extensions.gone
import com.misaren.networking.UpdateAPI
import com.misaren.util.AccountManager
import com.misaren.util.Environment
import com.misaren.util.FadeHandler
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.Theme
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SharedWithMeItemDetailsController : BaseInjectedController<ControllerSharedWithMeItemDetailsBinding>() {

    companion object {
        /**
         * This is the only place that sets item, batchId and sharedBy; a bare constructor call
         * leaves all three at their defaults.
         */
        fun instance(title: String, batchId: Int, sharedBy: String): SharedWithMeItemDetailsController {
            val controller = SharedWithMeItemDetailsController()
            controller.item = title
            controller.batchId = batchId
            controller.sharedBy = sharedBy
            return controller
        }
    }


    private val db: StorIOSQLite by inject { db }
    private val accountManager: AccountManager by inject { accountManager }
    private var item = "-"
    private var batchId = 0
    private var sharedBy = ""
    var prayersData =  listOf<SharedPrayerData>()
    /**
     * Only saveSharedPrayers fills this, after a successful response, and it stays empty
     * otherwise, which makes onViewCreated fetch again.
     */
    var prayers = listOf<Prayer>()
        private set
    /**
     * The adapter is built during construction, before instance() assigns sharedBy, so it starts
     * with the empty list and the default sharedBy; setData in getData later supplies both real
     * values.
     */
    private val adapterShared = SharedWithMeItemsDetailsAdapter(prayersData, sharedBy)

    /**
     * This is true only when the last successful response had rows, and it is read on every return
     * to the foreground to restore the button's visibility.
     */
    private var showPrayBtn = false

    override var title: String = "-"
    override val layoutResId: Int
        get() = R.layout.controller_shared_with_me_item_details

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)

        adapterShared.setOnItemClickListener(object : SharedWithMeItemsDetailsAdapter.OnItemClickListener {
            // The tapped row's index becomes prayerPos into prayers. Rows and prayers are both
            // built from the same response list in the same order.
            override fun onItemClick(view: View, position: Int) {
                navigatorFactory.sharedPrayNowNavigator(
                        SharedWithMePrayNowController.Content.SHARED, item,
                        prayers, prayerPos = position)
                        .push(FadeHandler())
            }
        })
    }

    override fun onViewCreated(
        view: View,
        views: ControllerSharedWithMeItemDetailsBinding,
        savedViewState: Bundle?
    ) {
        super.onViewCreated(view, views, savedViewState)
        title = item
        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            adapter = adapterShared
        }


         // The fetch is skipped when an earlier success already filled prayers, for example when
         // the view is recreated; a failed or empty result leaves prayers empty, so the batch is
         // requested again.
         if(prayers.isEmpty())
             getData(batchId)

    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
        prayBtn.gone = !showPrayBtn

        // The button always starts at index 0, and it is visible only after a response with at
        // least one row, so that index exists.
        prayBtn.setOnClickListener {
            navigatorFactory.sharedPrayNowNavigator(
                    SharedWithMePrayNowController.Content.SHARED, item,
                    prayers, prayerPos = 0)
                    .push(FadeHandler())
        }

    }

    /**
     * This applies to reads and writes only; the connect timeout keeps OkHttp's default.
     */
    private val timeoutSeconds: Long = 30

    private val okHttpClient = OkHttpClient.Builder()
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()

    private val retrofit = Retrofit.Builder()
            .baseUrl(Environment.url("https://api.prod.sample-app.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    private val retrofitAPI = retrofit.create(UpdateAPI::class.java)


    private fun getData(batchId: Int) {
        // A progress HUD covers the screen while the request runs, and both callbacks dismiss it.
        val alert = PopupAlertController()
                .setIsProgressHud(true)
                .present(popupRouter)
        // This needs a non-null token and a non-null call; either null throws before anything is
        // enqueued.
        val call: Call<SharedPrayerSet> = retrofitAPI.getSharedWithMePrayers(batchId, accountManager.token!!)!!

        call.enqueue(object : Callback<SharedPrayerSet> {
            override fun onResponse(
                    call: Call<SharedPrayerSet>,
                    response: Response<SharedPrayerSet>
            ) {
                if (response.isSuccessful) {

                    // Retrofit on Android delivers this callback on the main thread, which the
                    // view updates here rely on. Saving runs before the adapter update so that
                    // prayers already matches the rows when a tap can happen; on success the body
                    // is expected to be non-null.
                    saveSharedPrayers(response.body()!!)
                    prayersData = response.body()!!.data
                    adapterShared.setData(prayersData, sharedBy)
                    showPrayBtn = prayersData.isNotEmpty()
                    prayBtn.gone = !showPrayBtn

                }else{
                    // On an HTTP error, prayers, the rows and the button are left unchanged, and
                    // the error body is only logged.
                    response.errorBody()?.let {
                        Log.d("response","not ok: " + it.string())
                    }
                }
                
                alert.dismiss()
            }

            override fun onFailure(call: Call<SharedPrayerSet>, t: Throwable) {
                Log.d("response","onFailure" + t)
                alert.dismiss()
            }
        })

    }

    private fun saveSharedPrayers(data: SharedPrayerSet) {
        // The server id fills the first two arguments. user_id fills userId and ownerId. The
        // result keeps the response order.
        val rv = data.data.map {
            Prayer(it.id,
                    it.id,
                    it.title,
                    it.description,
                    emptyList(),
                    it.status,
                    it.createdAt,
                    it.updatedAt,
                    tags = it.tags,
                    userId = it.user_id,
                    type = PrayerType.SHARED,
                    ownerId = it.user_id)
        }

        // The list is replaced rather than appended to, so a refetch swaps the whole list.
        prayers = rv.toList()
    }


}
