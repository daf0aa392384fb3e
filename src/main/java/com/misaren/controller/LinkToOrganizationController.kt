/*
 * Lets the user link one feed or group, picked by isFeed and dataId, to an organization, or cancel
 * a pending link request. On view creation it asks the server for the current link. If one exists,
 * the list shows only that organization with its status and the search bar is hidden. Otherwise it
 * falls back to the full organization list with search enabled. Typing searches by name, clearing
 * the text reloads the link state, and tapping a row opens a popup that either confirms a new link
 * or reports the pending or active one. Every request shows a progress popup and writes its result
 * into organizationsData and the adapter, so apart from stale search replies, whichever reply
 * arrives last decides the list.
 */
package com.misaren.controller

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.cloversites.echo.R
import com.misaren.adapters.LinkToOrganizationAdapter
import com.misaren.datamodel.JsonRequestFeedClass
import com.misaren.datamodel.JsonRequestGroupClass
import com.misaren.datamodel.Link
import com.misaren.datamodel.OrganizationDataClass
import com.misaren.datamodel.OrganizationResponseDataClass
import com.misaren.datamodel.RequestLinkResponseDataClass
import com.misaren.datamodel.SearchOrganizationDataClass
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerLinkToOrganizationBinding
import com.misaren.extensions.current
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.gone
import com.misaren.networking.UpdateAPI
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.Environment
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LinkToOrganizationController : BaseInjectedController<ControllerLinkToOrganizationBinding> {

    /**
     * Chooses between the feed and group endpoints and request bodies in every call below; it is
     * set through instance.
     */
    private var isFeed by ControllerArg<Boolean>()
    /**
     * Id of the feed or group being linked. It is passed to the link lookup and wrapped in the
     * request body when linking.
     */
    private var dataId by ControllerArg<Long>()

    private val accountManager: AccountManager by inject { this.accountManager }

    /**
     * Either "feed" or "group" once onContextAvailable runs, and empty before that. It fills the
     * screen title, the message popup title and the confirm question.
     */
    private var type = ""

    constructor()

    override var title = "Link to organization"

    override val layoutResId = R.layout.controller_link_to_organization

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        type = if(isFeed) "feed" else "group"
        title = "Link $type to organization"

        Log.d("dataId", "id = $dataId")

        theme.current = Theme.DarkGreen(true)

        // Every row tap goes to linkToOrganizationAction, which uses the organization's status to
        // decide whether to confirm a new link or describe the existing one.
        adapterLink.setOnItemClickListener(object : LinkToOrganizationAdapter.OnItemClickListener {
            override fun onItemClick(view: View, item: OrganizationDataClass) {
                linkToOrganizationAction(item)
            }
        })
    }

    override fun onViewCreated(
        view: View,
        views: ControllerLinkToOrganizationBinding,
        savedViewState: Bundle?
    ) {
        super.onViewCreated(view, views, savedViewState)

        views.apply {
            recyclerView.apply {
                setHasFixedSize(true)

                layoutManager = NoAutoMeasureLinearLayoutManager(activity)

                adapter = adapterLink
            }

            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Trimmed, so whitespace-only input counts as empty and reloads the link state
                    // instead of searching. Each change starts a new request with its own progress
                    // popup; a search reply only fills the list while its text is still typed.
                    val text = s.toString().trim()
                    Log.d("search", "text = $text")
                    updateClearButtonVisibility(text.isNotEmpty())

                    if (text.isNotEmpty()) {
                        searchOrganizations(text)
                    } else {
                        getOrganizationLink()
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // This method is called before text is changed.
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // This method is called when text has changed.
                }
            })

            // Starts with only the search icon; afterTextChanged switches the clear icon on as
            // soon as the trimmed text is non-empty.
            updateClearButtonVisibility(false)

            // A touch on the trailing drawable clears the search text
            searchEditText.setOnTouchListener { _, event ->

                if (event.x >= searchEditText.width - searchEditText.totalPaddingRight) {
                    // The hit area is everything right of width minus totalPaddingRight, which
                    // covers the end drawable plus its padding. With width 600 and
                    // totalPaddingRight 80, touches at x 520 or more clear the text. Clearing
                    // triggers afterTextChanged with empty text, which hides the icon and reloads
                    // the link state. Returning true consumes the touch.
                    searchEditText.text.clear()
                    true
                } else {
                    // Other touches pass on to the EditText's own handling, such as cursor
                    // placement.
                    false
                }
            }

            // Initial load: shows the existing link if there is one, otherwise the full list.
            getOrganizationLink()
        }
    }

    private fun updateClearButtonVisibility(show: Boolean) {
        // Callbacks can run with no view bound, and then there is nothing to update.
        val views = views ?: return

        // 0 means no drawable, so the end slot is emptied while the field has no text; the search
        // icon always stays at the start.
        val rightDrawable: Int = if (show) {
            R.drawable.btn_clear_feed_search
        } else {
            0
        }

        views.searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_search_feeds,
            0,
            rightDrawable,
            0
        )
    }

    companion object {
        /**
         * isFeed and dataId are read in onContextAvailable and by every request, so the controller
         * must be built through here rather than with the bare constructor.
         */
        fun instance(isFeed: Boolean, dataId: Long) : LinkToOrganizationController {
            val controller = LinkToOrganizationController()
            controller.isFeed = isFeed
            controller.dataId = dataId

            return controller
        }
    }

    /**
     * The rows currently shown, starting empty. Each loader replaces it and hands it to the
     * adapter through setData.
     */
    private var organizationsData: List<OrganizationDataClass> = emptyList()

    /**
     * Built with the initial empty list when the controller is constructed, so onContextAvailable
     * can attach the click listener; rows later arrive only through setData.
     */
    private val adapterLink: LinkToOrganizationAdapter = LinkToOrganizationAdapter(organizationsData)

    // Set default timeout values (in seconds)
    private val timeoutSeconds = 30L // Adjust this value as needed

    // Create an OkHttpClient with the specified timeout values
    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .build()

    /**
     * The base URL goes through Environment.url. Only read and write timeouts are set, so the
     * connect timeout stays at OkHttp's default.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Environment.url("https://api.prod.app.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient) // Pass the OkHttpClient with the timeout settings
        .build()

    private val retrofitAPI: UpdateAPI = retrofit.create(UpdateAPI::class.java)

    /**
     * Sends a link request from this feed or group to the chosen organization. A success that
     * carries a message shows it and reloads the link state, so the new link appears with its
     * status.
     */
    private fun requestToLink(organizationId: Int) {
        val progressAlert = PopupAlertController().setIsProgressHud(true)
        progressAlert.present(popupRouter)

        val jsonRequestFeedClass = JsonRequestFeedClass(dataId)

        // The feed call is built first and swapped for the group call when isFeed is false, so
        // exactly one request is enqueued.
        var call = retrofitAPI.requestLinkFeedToOrganization(organizationId, accountManager.token!!, jsonRequestFeedClass)
        if (!isFeed) {
            val jsonRequestGroupClass = JsonRequestGroupClass(dataId)
            call = retrofitAPI.requestLinkGroupToOrganization(organizationId, accountManager.token!!, jsonRequestGroupClass)
        }

        call!!.enqueue(object : Callback<RequestLinkResponseDataClass> {
            override fun onResponse(
                call: Call<RequestLinkResponseDataClass>,
                response: Response<RequestLinkResponseDataClass>
            ) {

                // A successful body with a null message shows nothing and reloads nothing; only
                // the progress popup is dismissed.
                if (response.isSuccessful) {
                    response.body()?.let {
                        it.message?.let { message ->
                            showMessage(message)
                            getOrganizationLink()
                        }
                    }

                } else {
                    // API request was not successful
                    response.errorBody()?.let { responseBody ->
                        val err = responseBody.string()
                        // runCatching turns an unparsable or non-object error body into null. The
                        // next step also swallows a missing or non-string "error" field. So
                        // {"error":"Already linked"} shows that text, while {"error":{}} or plain
                        // text shows no popup.
                        val jsonObject: JsonObject? =
                            runCatching { JsonParser.parseString(err).asJsonObject }.getOrNull()

                        runCatching { jsonObject?.get("error")?.asString }.getOrNull()?.let {
                            showMessage(it)
                        }
                    }
                }
                // Dismissed on every response path, including a body with no message.
                progressAlert.dismiss()
            }

            override fun onFailure(call: Call<RequestLinkResponseDataClass>, t: Throwable) {
                // Handle network failure or other errors
                Log.w("Fail to link the data..", "err")
                // Network failures show a generic retry message and leave the list as it was.
                showMessage("Please try again!")

                progressAlert.dismiss()
            }
        })
    }

    /**
     * Cancels a pending request by the link id that getOrganizationLink copied onto the
     * organization. A success with a message reloads the full list rather than the link state,
     * which also brings the search bar back.
     */
    internal fun cancelLink(linkId: Int) {
        val progressAlert = PopupAlertController().setIsProgressHud(true)
        progressAlert.present(popupRouter)

        val call = retrofitAPI.cancelOrganizationLink(linkId, accountManager.token!!)
        call!!.enqueue(object : Callback<RequestLinkResponseDataClass> {
            override fun onResponse(
                call: Call<RequestLinkResponseDataClass>,
                response: Response<RequestLinkResponseDataClass>
            ) {

                if (response.isSuccessful) {
                    response.body()?.let {
                        it.message?.let { message ->
                            showMessage(message)
                            getOrganizations()
                        }
                    }
                } else {
                    // API request was not successful
                    response.errorBody()?.let { responseBody ->
                        val err = responseBody.string()
                        val jsonObject: JsonObject? =
                            runCatching { JsonParser.parseString(err).asJsonObject }.getOrNull()

                        runCatching { jsonObject?.get("error")?.asString }.getOrNull()?.let {
                            showMessage(it)
                        }
                    }
                }
                progressAlert.dismiss()
            }

            override fun onFailure(call: Call<RequestLinkResponseDataClass>, t: Throwable) {
                // Handle network failure or other errors
                Log.w("Fail to link the data..", "err")
                showMessage("Please try again!")

                progressAlert.dismiss()
            }
        })
    }

    /**
     * Each call hides the empty view while waiting and presents its own progress popup, so fast
     * typing can stack several popups until their replies come back.
     */
    private fun searchOrganizations(name : String) {
        showEmptyView(false)

        val progressAlert = PopupAlertController().setIsProgressHud(true)
        progressAlert.present(popupRouter)

        val call = retrofitAPI.searchOrganizations(accountManager.token!!, name, 100)
        call!!.enqueue(object : Callback<SearchOrganizationDataClass> {
            override fun onResponse(
                call: Call<SearchOrganizationDataClass>,
                response: Response<SearchOrganizationDataClass>
            ) {
                // A reply for text that has been changed since is stale, and leaves the list alone.
                if (views?.searchEditText?.text.toString().trim() != name) {
                    progressAlert.dismiss()
                    return
                }

                if (response.isSuccessful) {
                    val data : SearchOrganizationDataClass?= response.body()
                    // A null organizations field shows the empty view but leaves the previous rows
                    // in the adapter. An empty list clears the rows and also shows the empty view.
                    if (data?.organizations != null) {
                        organizationsData = data.organizations!!
                        adapterLink.setData(organizationsData)
                        showEmptyView(organizationsData.isEmpty())
                    } else {
                        showEmptyView(true)
                    }
                } else {
                    // API request was not successful
                    Log.w("response", "on Err")
                    response.errorBody()?.let { responseBody ->
                        val err = responseBody.string()
                        val jsonObject: JsonObject? =
                            runCatching { JsonParser.parseString(err).asJsonObject }.getOrNull()

                        runCatching { jsonObject?.get("error")?.asString }.getOrNull()?.let {
                            showMessage(it)
                        }
                    }
                }
                progressAlert.dismiss()
            }

            override fun onFailure(call: Call<SearchOrganizationDataClass>, t: Throwable) {
                Log.w("Fail to link the data..", "err")
                // Failures leave the rows unchanged and only report a generic retry message.
                showMessage("Please try again!")
                progressAlert.dismiss()
            }
        })
    }

    /**
     * Loads the full organization list and shows the search bar again, which getOrganizationLink
     * hides while a link exists. An unsuccessful reply or a failure only dismisses the progress
     * popup, leaving the rows and the empty view as they were.
     */
    private fun getOrganizations () {
        showEmptyView(false)
        showSearchView(true)

        val alert = PopupAlertController().setIsProgressHud(true)
        alert.present(popupRouter)

        val call = retrofitAPI.getOrganizations(accountManager.token!!)
        call!!.enqueue(object : Callback<OrganizationResponseDataClass> {
            override fun onResponse(
                call: Call<OrganizationResponseDataClass>,
                response: Response<OrganizationResponseDataClass>
            ) {
                if (response.isSuccessful) {
                    organizationsData = response.body()!!.organizations
                    adapterLink.setData(organizationsData)
                }

                alert.dismiss()
            }

            override fun onFailure(call: Call<OrganizationResponseDataClass>, t: Throwable) {
                alert.dismiss()
            }
        })
    }

    /**
     * Asks whether this feed or group already has an organization link, using the same
     * feed-or-group swap as requestToLink.
     */
    private fun getOrganizationLink() {
        showEmptyView(false)

        val alert = PopupAlertController().setIsProgressHud(true)
        alert.present(popupRouter)

        var call = retrofitAPI.requestFeedOrganizationLinks(dataId, accountManager.token!!)
        if (!isFeed) {
            call = retrofitAPI.requestGroupOrganizationLinks(dataId, accountManager.token!!)
        }

        call!!.enqueue(object : Callback<Link> {
            override fun onResponse(
                call: Call<Link>,
                response: Response<Link>
            ) {
                if (response.isSuccessful) {
                    // A present link becomes a one-row list. Its id and status are copied onto the
                    // organization so a tap reports the status and a cancel knows which link to
                    // drop.
                    if (response.body()!!.link != null) {
                        val link = response.body()!!.link
                        Log.d("getOrganizationLink", "getOrganizationLink - " + link?.organization?.name)

                        val tempOrganization: MutableList<OrganizationDataClass> = mutableListOf()

                        if (link != null) {
                            link.organization.linkId = link.id
                            link.organization.status = link.status
                            tempOrganization.add(link.organization)
                            organizationsData = tempOrganization.toList()

                            adapterLink.setData(organizationsData)
                            // The search bar stays hidden while a link exists; getOrganizations
                            // shows it again.
                            showSearchView(false)
                        }
                    } else {
                        Log.d("getOrganizationLink", "getOrganizationLink - no data")
                        // No link, or an unsuccessful reply, falls back to the full list. That
                        // call presents its own progress popup before this one is dismissed.
                        getOrganizations()
                    }

                } else {
                    getOrganizations()
                }
                alert.dismiss()
            }

            // A failure only dismisses the popup; neither the list nor the search bar changes.
            override fun onFailure(call: Call<Link>, t: Throwable) {
                alert.dismiss()
            }
        })
    }

    /**
     * Nothing is shown without an activity, since the popup text needs it to load fonts and sizes.
     */
    private fun linkToOrganizationAction(organization: OrganizationDataClass) {
        val activity: Activity = activity ?: return

        organization.status?.let { s ->
            val requested = s.equals("requested")

            // Any status other than exactly "requested" is reported as an active link, with only a
            // CLOSE button.
            val title = Spans(if(requested) "Your organization link request has been sent to ${organization.name}." else "Your organization is linked to ${organization.name}.",
                Span.Font(activity, R.font.brandon_text_medium_italic),
                Span.TextSize(activity, 20.5f))

            // The contact falls back from contact_email to contact_name to the word Manager,
            // taking the first non-null value.
            val detail = Spans("Contact ${organization.contact_email ?: organization.contact_name ?: "Manager"} if you have questions.",
                Span.Font(activity, R.font.brandon_text_regular_italic),
                Span.TextSize(activity, 16.5f))

            val alert = PopupAlertController().setTitle(title).setDetail(detail).setOpaque(true)

            if (requested) {
                alert.setButtons(
                    PopupAlertController.Button("CANCEL REQUEST", roundRect = true) {
                        // With a null linkId no cancel request is sent.
                        organization.linkId?.let { linkId -> cancelLink(linkId.toInt()) }
                    },
                    PopupAlertController.Button("or, CLOSE", roundRect = false))
            } else {
                alert.setButtons(PopupAlertController.Button("CLOSE", roundRect = true))
            }
            alert.present(popupRouter)
        } ?: run {
            // An organization with no status gets a confirm question; CONTINUE hides the keyboard
            // and sends the link request for its id.
            val title = Spans("Link this $type to ${organization.name}?",
                Span.Font(activity, R.font.brandon_text_medium_italic),
                Span.TextSize(activity, 20.5f))

            val alert = PopupAlertController().setTitle(title).setOpaque(true)
            alert.setButtons(PopupAlertController.Button("CONTINUE", roundRect = true) {
                view?.hideKeyboard()
                requestToLink(organization.id)
            }, PopupAlertController.Button("or, CANCEL", roundRect = false))
                .present(popupRouter)
        }
    }

    /**
     * Shows server or error text in an OK popup titled with the feed or group wording. It is
     * skipped when the controller has no activity.
     */
    private fun showMessage(message: String) {
        val activity: Activity = activity ?: return

        val title = Spans("Link $type to organization",
            Span.Font(activity, R.font.brandon_text_medium_italic),
            Span.TextSize(activity, 20.5f))

        val detail = Spans(message,
            Span.Font(activity, R.font.brandon_text_regular_italic),
            Span.TextSize(activity, 16.5f))

        PopupAlertController().setTitle(title).setDetail(detail).setOpaque(true)
            .setButtons(PopupAlertController.Button("OK", roundRect = true))
            .present(popupRouter)
    }

    private fun showEmptyView(show: Boolean) {
        val views = views ?: return
        // gone is the inverse of show, so passing true makes the view visible. It does nothing
        // without bound views, because replies can arrive after the view is gone.
        views.emptyView.gone = !show
    }

    private fun showSearchView(show: Boolean) {
        val views = views ?: return
        // Same inversion as showEmptyView, applied to the search bar.
        views.searchView.gone = !show
    }
}
