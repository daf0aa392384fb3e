/*
 * Lists the batches of one shared feed, looked up by the feed id passed to instance.
 * onContextAvailable builds the adapter and its click listener, which opens a batch's detail
 * screen using its subject, id and sender name. onViewCreated sets the title, attaches the adapter
 * and fetches every time the view is created. getData replaces batchData and the adapter's rows
 * only on a 2xx response. A non-2xx status or a failure just dismisses the progress HUD and keeps
 * whatever list was shown.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.SharedWithMeDetailsAdapter
import com.misaren.datamodel.SharedWithMeBatchDataClass
import com.misaren.datamodel.SharedWithMeBatchResponseDataClass
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSharedWithMeDetailsBinding
import com.misaren.extensions.current
import com.misaren.networking.UpdateAPI
import com.misaren.util.AccountManager
import com.misaren.util.Environment
import com.misaren.util.Navigator
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class SharedWithMeDetailsController : BaseInjectedController<ControllerSharedWithMeDetailsBinding>() {

    private val accountManager: AccountManager by inject { accountManager }
    /**
     * This is nullable because it needs a Context and is only built in onContextAvailable. The ?.
     * calls do nothing before then.
     */
    private var adapterShared : SharedWithMeDetailsAdapter? = null
    /**
     * The default 0 stays in place unless the controller comes from instance.
     */
    private var feedId = 0

    override val layoutResId = R.layout.controller_shared_with_me_details
    private var item: String = "-"
    /**
     * This is evaluated at construction, before instance assigns item, so it starts as "-".
     * onViewCreated must reassign it to show the real feed title.
     */
    override var title = item

    private var batchData: List<SharedWithMeBatchDataClass> = listOf()

    private val timeoutSeconds: Long = 30

    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .build()
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Environment.url("https://api.service.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
    private val retrofitAPI: UpdateAPI = retrofit.create(UpdateAPI::class.java)

    companion object {
        fun instance(title: String, feedId: Int): SharedWithMeDetailsController {
            var controller = SharedWithMeDetailsController()
            controller.item = title
            controller.feedId = feedId
            return controller
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)
        // The adapter is rebuilt each time a context becomes available. It starts from the current
        // batchData, so rows already loaded carry over.
        adapterShared = SharedWithMeDetailsAdapter(context, batchData)

        adapterShared?.setOnItemClickListener(object :
            SharedWithMeDetailsAdapter.OnItemClickListener {

            override fun onItemClick(view: View, position: Int) {
                // The lookup is by adapter position in batchData, which getData keeps identical to
                // the adapter's list.
                var batch = batchData.get(position)
                navigatorFactory.sharedWithMeItemDetailsNavigator(batch.subject, batch.id, batch.sender_name).push(PushHandler())

            }
        })
    }

    override fun onViewCreated(view: View, views: ControllerSharedWithMeDetailsBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        title = item
        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            adapter = adapterShared
        }

        // Unlike the feed list, this fetches on every view creation, even when batchData is
        // already filled.
        getData(feedId)
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()
    }

    private fun getData(feedId: Int){

        var alert = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        // A logged-in token is required here. A null token or a null call throws before the HUD
        // can be dismissed.
        val sharedPrayersCall = retrofitAPI.getSharedPrayersBatches(feedId, accountManager.token!!)!!

        sharedPrayersCall.enqueue(object : Callback<SharedWithMeBatchResponseDataClass> {
            override fun onResponse(
                call: Call<SharedWithMeBatchResponseDataClass>,
                response: Response<SharedWithMeBatchResponseDataClass>
            ) {
                if (response.isSuccessful) {
                    // A 2xx response without a body throws here. Otherwise the whole list is
                    // replaced and the click lookup stays aligned with the rows.
                    batchData = response.body()!!.data
                    adapterShared?.setData(batchData)
                }
                alert.dismiss()
            }

            // The failure leaves batchData untouched. A first load that fails therefore shows an
            // empty list, and a later one keeps the earlier rows.
            override fun onFailure(call: Call<SharedWithMeBatchResponseDataClass>, t: Throwable) {
                alert.dismiss()
            }
        })

    }
}
