/*
 * Shows one guided item's header and its active guided prayers in a list, and routes taps in that
 * list to the pray-now screens. The `Guided` row and its prayer list are read from the database as
 * two streams. These are combined and turned into a header followed by one entry per prayer, or a
 * "No prayers." entry, and fed to `GuidedAdapter`. The adapter is built in `onContextAvailable`
 * and attached to the `RecyclerView` in `onViewCreated`. The `guided` argument is replaced by each
 * newer database row and mirrored in `guidedData`, which `willBecomeForeground` watches to reset
 * the bottom buttons and to fetch from the network once per foreground entry.
 */
package com.misaren.controller

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cloversites.echo.R
import com.misaren.adapters.GuidedAction
import com.misaren.adapters.GuidedAdapter
import com.misaren.adapters.GuidedComponent
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.db.GuidedTable
import com.misaren.db.PrayerTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.IntentStarter
import com.misaren.echoprayer.databinding.ControllerGuidedDetailsBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.bindTo
import com.misaren.extensions.current
import com.misaren.extensions.getAsFlowable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.FadeHandler
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.SpaceItemDecoration
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.jakewharton.rxbinding3.view.scrollChangeEvents
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class GuidedPrayersDetailsController : BaseInjectedController<ControllerGuidedDetailsBinding>(),
    SupportsGlide {

    override val hasToolbar: Boolean = false
    override val layoutResId: Int = R.layout.controller_guided_details

    override val title: String = ""

    /**
     * Stored as a controller argument through `ObjectArgSerializer`. `instance()` sets it first,
     * and the database stream later overwrites it with the latest stored row.
     */
    private var guided by ControllerArg<Guided>(ObjectArgSerializer(Guided::class.java))

    /**
     * Lazy, so `guided` is read only on first access, after `instance()` has set it. The default
     * pairs it with a null subscription, so a subscriber gets a value at once.
     */
    private val guidedData: BehaviorRelay<Pair<Guided, Subscription?>> by lazy(LazyThreadSafetyMode.NONE) {
        BehaviorRelay.createDefault(guided to null as Subscription?)
    }
    /**
     * Shared with the adapter. It starts at 0, and every list scroll pushes 0 again.
     */
    private val scrollState = BehaviorRelay.createDefault(0)

    private val networkService: NetworkService by inject { networkService }
    private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }
    private val intentStarter: IntentStarter by inject { intentStarter }

    private var feedAdapter: GuidedAdapter? = null

    /**
     * Holds the first entry of the most recent non-empty prayer list. It keeps that value if the
     * list later becomes empty, and stays null until a non-empty list arrives.
     */
    private var firstPrayer: Prayer? = null

    override val glideSupport: GlideSupport = GlideSupport(this)

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(false)

        // Selects active prayers of the guided type for this guided id, in the account's sort
        // order (null when there are no settings). `distinctUntilChanged` drops re-emissions of an
        // equal list.
        val source = db.getListAsFlowable(
            Prayer::class.java,
            PrayerTable.statusGuidedQuery(PrayerStatus.ACTIVE, PrayerType.GUIDED, accountManager.settings?.prayerListSortOrder, guided.id)
        )
                .distinctUntilChanged()
        // `combineLatest` emits only after both the `Guided` query and the prayer query have
        // emitted. After that it emits again whenever either one changes, and `CombinePair` pairs
        // the two latest values.
        feedAdapter = GuidedAdapter(
            ControllerRequestManager.with(this), Flowable.combineLatest(
                db.getAsFlowable(Guided::class.java, GuidedTable.externalIdQuery(guided.id!!))
                        .distinctUntilChanged(),
                source,
                CombinePair()
        )
            .doOnNext {
                // An empty optional means no matching row is stored yet, so the argument value is
                // kept.
                if (it.first.isPresent) {
                    guided = it.first.get()
                }
                // Runs before `observeOn`, so the relay is updated on the thread the query emits
                // on. The subscription part is always null from here.
                guidedData.current = guided to null
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Log.w("prayers", it.second.toString())
            }
            .map { data ->
                val prayerList: List<Prayer> = data.second
                if (prayerList.isNotEmpty()) {
                    firstPrayer = prayerList[0]
                }
                // For prayers [a, b] the adapter gets [Header, Prayer(a), Prayer(b)]. For an empty
                // list it gets [Header, NoPrayers].
                val prayers = if (prayerList.isEmpty()) {
                    listOf(
                        GuidedComponent.NoPrayers(
                            "No prayers."
                        )
                    )
                } else {
                    prayerList.map { prayer ->
                        GuidedComponent.Prayer(prayer, false, false)
                    }
                }

                (listOf<GuidedComponent>() +
                    GuidedComponent.Header(guided)) +
                    prayers
            },
            this,
            scrollState
        ) { action ->
            when (action) {
                is GuidedAction.ShareFeed -> {}
                is GuidedAction.ViewPrayer -> {
                    // The header sits at adapter position 0, so the prayer tapped at position 1 is
                    // passed as prayer index 0.
                    navigatorFactory.guidedPrayNowNavigator(
                        GuidedPrayNowController.Content.GUIDED,
                        guided,
                        guided._id,
                        guided.id,
                        action.prayer.id,
                        action.position - 1
                    ).push(FadeHandler())
                }
                is GuidedAction.ViewNotificationSettings -> {
                    viewNotificationSettings(action.subscription)
                }
                is GuidedAction.UnfollowFeed -> {
                    unfollowFeed(action.subscription)
                }
                is GuidedAction.AnswerPrayer -> {
                    markPrayerAnswered(action.prayer)
                }
            }
        }
    }

    override fun onViewCreated(view: View, views: ControllerGuidedDetailsBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        with(views.recyclerView) {
            setHasFixedSize(true)
            // With no item animator, each new emission of the list is redrawn without change
            // animations.
            itemAnimator = null
            layoutManager = NoAutoMeasureLinearLayoutManager(getActivity())
            addItemDecoration(SpaceItemDecoration(0))
            // `feedAdapter` stays null until `onContextAvailable` has built it.
            adapter = feedAdapter
        }

        views.btnPrayNow.setOnClickListener {
            navigatorFactory.guidedPrayNowNavigator(
                GuidedPrayNowController.Content.GUIDED,
                guided,
                guided._id,
                guided.id,
                firstPrayer?.id
            ).push(FadeHandler())
        }

        views.goBack.setOnClickListener {
            router.popController(this)
        }

        views.swipeRefreshLayout.setOnRefreshListener {
            // Reads the latest known connectivity value. When offline, the spinner is stopped here
            // because `reloadFeed`, which would otherwise clear it, is not called.
            if (connectivityHandler.isNetworkConnected.current) {
                reloadFeed()
            } else {
                PopupAlertController.handleConnectionRequired(popupRouter, "reload this feed.")
                views.swipeRefreshLayout.isRefreshing = false
            }
        }

        // `scrollChangeEvents` relies on `View.setOnScrollChangeListener`, which exists only from
        // API 23 onward. The subscription is disposed through `scopeProvider`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any scroll of the list resets the scroll state to 0
            views.recyclerView.scrollChangeEvents()
                .map { 0 }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .bindTo(scrollState)
        }
    }

    override fun willBecomeForeground() {
        super.willBecomeForeground()

        // Local to each call, so every entry to the foreground triggers exactly one network fetch.
        // Later relay emissions in the same session only rebuild the bottom buttons.
        var fetchedData = false
        guidedData.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { pair ->
                val guided = pair.first
                val sub = pair.second
                // Passes the `guided` field, which the database stream keeps current, together
                // with the relay's subscription.
                setupBottomButtons(this.guided, sub)

                if (!fetchedData) {
                    fetchedData = true

                    networkService.fetchGuided(guided.id, null).subscribeIgnoringErrors()

                }
            }
    }

    override fun willLeaveForeground() {
        super.willLeaveForeground()
        fab.hide()
    }

    private fun reloadFeed() {
        // `doAfterTerminate` stops the refresh spinner after either success or error. The safe
        // calls on `views` cover a view that is already gone by the time the fetch ends.
        networkService.fetchGuided(guided.id!!, null)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                views?.swipeRefreshLayout?.isRefreshing = false
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribeIgnoringErrors()
    }

    private fun setupBottomButtons(guided: Guided, subscription: Subscription?) {
        // Returns early when no view is attached, for example when the relay emits before the view
        // exists.
        val views = this.views ?: return

        views.bottomButtonLayout.removeAllViews()
        fab.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The pray item opens the feed variant of pray-now for this guided item, with a null first
        // argument.
        if (item.itemId == R.id.pray) {
            navigatorFactory.prayNowNavigator(
                null,
                PrayNowController.Content.FEED,
                guided._id,
                guided.id
            ).push(FadeHandler())
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Sets the argument on a new controller before it is used, which `guidedData` and the
         * queries depend on.
         */
        fun instance(guided: Guided) = GuidedPrayersDetailsController().apply {
            this.guided = guided
        }
    }

    private fun markPrayerAnswered(prayer: Prayer) {
    }

    private fun unfollowFeed(feed: Subscription?) {
    }

    private fun viewNotificationSettings(subscription: Subscription?) {

    }
}
