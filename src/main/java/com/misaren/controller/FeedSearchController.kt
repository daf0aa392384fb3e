/*
 * Drives a feed browsing and search screen that either lists featured feeds and all categories,
 * or, when `category` is set, one category's feeds, always with a search box at the top. Typed
 * text goes into `currentSearch`, whose pipeline resets paging state, debounces long queries and
 * calls `fetchSearchPage`; each page is appended to `searchResults`. The section lists come from
 * combining the feed source, the search flag, the results and connectivity into a list of
 * components that `FeedSearchAdapter` renders. Scrolling to the last row requests the next search
 * or category page, and `currentlyFetching` blocks a second request for a search string or
 * category that is already loading. The adapter is built in `onContextAvailable` and attached in
 * `onViewCreated`.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.cloversites.echo.R
import com.misaren.adapters.FeedSearchAction
import com.misaren.adapters.FeedSearchAdapter
import com.misaren.adapters.FeedSearchComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.db.FeedTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerFeedSearchBinding
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.networking.RetrofitService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.FeedCategoryCache
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.OptEnumArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.WalkthroughPage
import com.misaren.widget.WalkthroughView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import java.util.concurrent.TimeUnit

class FeedSearchController : BaseInjectedController<ControllerFeedSearchBinding>(), SupportsGlide {

	/**
	 * Null means the top-level screen; a value limits searches to that category and lists its
	 * feeds. The value is read back from the controller arguments by enum name through
	 * `FeedCategory.valueOf`.
	 */
	var category: FeedCategory? by ControllerArg(OptEnumArgSerializer { FeedCategory.valueOf(it) })
	override val layoutResId = R.layout.controller_feed_search

	override val glideSupport = GlideSupport(this)
	override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
	override val menuResId = R.menu.create_feed

	private val networkService: NetworkService by inject { networkService }
	private val accountManager: AccountManager by inject { accountManager }
	private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
	private val db: StorIOSQLite by inject { db }
	internal val feedCategoryCache: FeedCategoryCache by inject { feedCategoryCache }

	/**
	 * The current search box text, shared with the Search component. The empty default keeps
	 * search results hidden.
	 */
	private val currentSearch = BehaviorRelay.createDefault("")
	/**
	 * The highest page of the current search whose response has been applied. 0 means none, and it
	 * goes back to 0 on every text change.
	 */
	private var currentSearchPage: Int = 0

	/**
	 * True while the search text is non-empty; it switches both section lists from browsing to
	 * results.
	 */
	val displaySearchResults = BehaviorRelay.createDefault(false)

	private var feedAdapter: FeedSearchAdapter? = null

	val searchResults = BehaviorRelay.createDefault(listOf<FeedSearchComponent.Feed>())
	/**
	 * Once true, it stops scroll paging for the search and removes the results spinner.
	 */
	var hasFullyFetchedSearchPages = false

	val categoryFeeds = BehaviorRelay.createDefault(listOf<Feed>())
	/**
	 * Set from the cache's hasMore on each category page. While false, the category list ends with
	 * a spinner.
	 */
	var hasFullyFetchedCategory = false

	override fun onContextAvailable(context: Context) {
		super.onContextAvailable(context)

		theme.current = Theme.DarkGreen(false)

		currentSearch
			.doOnNext {
				// This reset runs on every change before the debounce, so old results disappear at
				// once. Typing "abc" then "abcd" clears the "abc" results immediately, and "abcd"
				// starts again from page 1.
				currentSearchPage = 0
				hasFullyFetchedSearchPages = false

				displaySearchResults.current = it.isNotEmpty()
				searchResults.current = listOf()
			}
			.debounce {
				// Queries longer than two trimmed characters wait until 400 ms pass with no new
				// text. Shorter ones use an empty selector that completes at once, so they pass
				// through without delay.
				if (searchLengthMeetsThreshold()) {
					Observable.timer(400L, TimeUnit.MILLISECONDS)
				} else {
					Observable.empty()
				}
			}
			.doOnNext {
				// The threshold is checked again on the relay's current value. A short query
				// fetches nothing and is marked as fully fetched, which turns off scroll paging.
				if (searchLengthMeetsThreshold()) {
					fetchSearchPage(1)
				} else {
					hasFullyFetchedSearchPages = true
				}
			}
			.`as`(AutoDispose.autoDisposable(scopeProvider))
			.subscribeIgnoringErrors()

		val sectionComponents: Flowable<List<FeedSearchComponent>> = if (category == null) {
			// Top-level sections are rebuilt whenever featured feeds in the database, the search
			// flag, the results or connectivity change. The category list itself is fixed.
			Flowable.combineLatest(
				db.getListAsFlowable(Feed::class.java, FeedTable.featured())
					.map { FeedSearchComponent.FeaturedBanners(it) to FeedSearchComponent.FeaturedIcons(it) },
				Flowable
					.just(FeedCategory.values().toList())
					.map { it.map { FeedSearchComponent.Category(it) } },
				displaySearchResults.toFlowable(BackpressureStrategy.LATEST),
				searchResults.toFlowable(BackpressureStrategy.LATEST),
				connectivityHandler.isNetworkConnected.toFlowable(BackpressureStrategy.LATEST),
				Function5 { featured, categories, displaySearch, search, isConnected ->
					val comps = mutableListOf<FeedSearchComponent>(FeedSearchComponent.Search(currentSearch))
					// With a search showing, the results replace the featured and category
					// sections; the Search row stays first.
					if (displaySearch) {
						addSearchResults(comps, search, isConnected)
					} else {
						comps.add(FeedSearchComponent.Header("FEATURED"))
						comps.add(featured.first)
						comps.add(featured.second)
						comps.addAll(categories)
					}
					// The cast widens the list to the type Function5 is declared to return.
					comps as List<FeedSearchComponent>
				}
			)
		} else {
			// The category screen combines Observables and converts them to a Flowable at the end,
			// so both branches give the adapter the same type.
			Observable.combineLatest(
				categoryFeeds.map { it.map { FeedSearchComponent.Feed(it) } },
				displaySearchResults,
				searchResults,
				connectivityHandler.isNetworkConnected,
				Function4 { feeds, displaySearch, search, isConnected ->
					val comps = mutableListOf<FeedSearchComponent>(FeedSearchComponent.Search(currentSearch))
					if (displaySearch) {
						addSearchResults(comps, search, isConnected)
					} else {
						val header = Spans(
							when (category!!) {
								FeedCategory.ECHO -> "ECHO FEEDS"
								FeedCategory.CHURCH -> "CHURCHES"
								FeedCategory.ORGANIZATION -> "ORGANIZATIONS"
								FeedCategory.MISSIONARY -> "MISSIONARIES"
								FeedCategory.BUSINESS -> "BUSINESSES"
								FeedCategory.GROUP -> "GROUPS"
								FeedCategory.OTHER -> "OTHER"
							},

							Span.Font(context, R.font.brandon_text_regular),
							Span.TextSize(context, 11f)
						).appendSpans(
							" (SORTED BY POPULARITY)",
							Span.Font(context, R.font.brandon_text_light_italic),
							Span.TextSize(context, 11f)
						)
						comps.add(FeedSearchComponent.Header(header))

						// When offline, the feeds already loaded are hidden and an offline message
						// is shown instead.
						if (isConnected) {
							comps.addAll(feeds)
							if (!hasFullyFetchedCategory) {
								comps.add(FeedSearchComponent.Spinner())
							}
						} else {
							comps.add(FeedSearchComponent.Empty("You're currently offline."))
						}
					}
					comps as List<FeedSearchComponent>
				}
			).toFlowable(BackpressureStrategy.LATEST)
		}

		// Both callbacks hide the keyboard before pushing the next screen. The second opens a feed
		// directly.
		feedAdapter = FeedSearchAdapter(
			ControllerRequestManager.with(this),
			sectionComponents,
			this,
			{ action ->
				views?.root?.hideKeyboard()

				when (action) {
					is FeedSearchAction.ViewCategory -> navigatorFactory.feedSearchNavigator(action.category).push(PushHandler())
					is FeedSearchAction.ViewFeed -> navigatorFactory.feedNavigator(action.feed).push(PushHandler())
					is FeedSearchAction.InviteToCreateFeed -> navigatorFactory.selectUserNavigator(SelectUserController.ViewType.INVITE_TO_CREATE_FEED, null, null).push(PushHandler())
				}
			},
			{ feed ->
				views?.root?.hideKeyboard()
				navigatorFactory.feedNavigator(feed).push(PushHandler())
			}
		)
	}

	override fun onViewCreated(view: View, views: ControllerFeedSearchBinding, savedViewState: Bundle?) {
		super.onViewCreated(view, views, savedViewState)

		views.recyclerView.run {
			// This local is captured by the scroll listener below to find the last visible row.
			val layoutManager = NoAutoMeasureLinearLayoutManager(activity)
			setHasFixedSize(true)
			setLayoutManager(layoutManager)
			addItemDecoration(ThemeableDividerItemDecoration(activity as Context, theme.current))
			adapter = feedAdapter
			addOnScrollListener(object : RecyclerView.OnScrollListener() {
				override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
					// Shadows the `feedAdapter` field with the adapter the RecyclerView actually
					// holds.
					val feedAdapter = adapter ?: return
					// Checks only the list on screen, so an empty result set never triggers
					// paging.
					val hasResults = if (displaySearchResults.current) {
						searchResults.current.isNotEmpty()
					} else {
						categoryFeeds.current.isNotEmpty()
					}
					// Load the next page once the last item is visible
					if (hasResults &&
						feedAdapter.itemCount > 0 &&
						layoutManager.findLastVisibleItemPosition() >= feedAdapter.itemCount - 1
					) {
						// Search paging goes first. With `currentSearchPage` at 2, this asks for
						// page 3, and category paging runs only when no search is showing.
						if (!hasFullyFetchedSearchPages &&
							displaySearchResults.current) {
							fetchSearchPage(currentSearchPage + 1)
						} else if (!hasFullyFetchedCategory &&
							category != null) {
							val cache = feedCategoryCache
							// The cache decides which page of this category comes next.
							fetchCategoryPage(cache.nextPageForCategory(category!!))
						}
					}
				}
			})

		}
	}

	override fun willBecomeForeground() {
		super.willBecomeForeground()

		prayBtn.gone = true

		// On every return to the foreground, the top level refreshes featured feeds, which arrive
		// through the database Flowable. A category screen reloads its first page.
		if (category == null) {
			networkService.fetchFeaturedFeeds().subscribeIgnoringErrors()
		} else {
			fetchCategoryPage(1)
		}
	}

	override fun onAttach(view: View) {
		super.onAttach(view)

		// Show walkthrough, if necessary
		val accountSettings = accountManager.settings
		// Without loaded settings, the walkthrough is skipped rather than shown.
		if (accountSettings != null && !accountSettings.hasSeenFeedSearchWalkthrough) {
			// Delayed 400 ms after attach before the popup is shown.
			view.postDelayed({ showWalkthrough() }, 400L)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.create_feed -> {
				views?.root?.hideKeyboard()
				if (connectivityHandler.isNetworkConnected.current) {
					navigatorFactory.createFeedTourNavigator().push(PushHandler())
				} else {
					PopupAlertController.handleConnectionRequired(popupRouter)
				}
				return true
			}
		}

		return super.onOptionsItemSelected(item)
	}

	override fun handleBack(): Boolean {
		views?.root?.hideKeyboard()
		return super.handleBack()
	}

	private fun showWalkthrough() {
		// Returns silently if the view, settings or window decor view is gone by the time the
		// delayed call runs.
		val views = views ?: return
		val settings = accountManager.settings ?: return
		val group = activity?.window?.decorView as? ViewGroup ?: return

		// The flag is saved before the popup appears, so closing it without "GOT IT!" still counts
		// as seen.
		settings.hasSeenFeedSearchWalkthrough = true
		networkService.updateSettings(settings).subscribeIgnoringErrors()

		PopupAlertController()
			.setIcon(R.drawable.ic_feeds_alert)
			.setTitle("WELCOME TO ECHO FEEDS!")
			.setCustomView(LayoutInflater.from(views.context).inflate(R.layout.popup_how_feeds_work, null))
			.setOpaque(true)
			.setButtons(
				PopupAlertController.Button("GOT IT!", true) {
					// The overlay is drawn on the window decor view. Two pages point at views by
					// id (the search bar row and the toggle), and two show images.
					WalkthroughView.show(group, Color.parseColor("#DBB5FF"), listOf(
						WalkthroughPage(
							"Looking for your church or\nministry’s prayer feed?",
							detail = "TAP TO SEARCH FOR\nANY PRAYER FEED",
							target = R.id.layoutSearchBarRow,
							arrowOffset = Point(0, 82),
							arrowOrientation = 0
						),
						WalkthroughPage(
							"Following a feed allows you\nto see active prayer requests\nand keeps you connected\nwith the ministry.",
							detail = "TAP TO FOLLOW",
							image = R.drawable.img_feed_walkthrough_follow,
							textOrientation = WalkthroughPage.TextOrientation.BELOW_IMAGE_TITLE_BOTTOM
						),
						WalkthroughPage(
							"If you don’t find their feed\nhere just yet,",
							detail = "INVITE THEM!",
							image = R.drawable.img_feed_walkthrough_invite,
							textOrientation = WalkthroughPage.TextOrientation.BELOW_IMAGE_TITLE_TOP
						),
						WalkthroughPage(
							"Anyone can create a feed!\nFeeds can be for churches,\nmissionaries, organizations\nand even small groups.",
							detail = "TAP “CREATE FEED”\nTO GET YOUR FEED\nSTARTED TODAY!",
							target = R.id.toggle,
							arrowOffset = Point(-10, 50),
							arrowOrientation = 24
						)
					))
				})
			.present(popupRouter)
	}

	fun fetchSearchPage(page: Int) {
		// Skips pages already applied. After a reset `currentSearchPage` is 0, so page 1 passes,
		// and a repeated request for page 3 after it is loaded returns here.
		if (page <= currentSearchPage) return
		val search = currentSearch.current

		// Keyed by the search string, so several scroll events for the same query send one
		// request.
		if (currentlyFetching.contains(search)) {
			return
		} else {
			currentlyFetching.add(search)
		}

		networkService
			.searchFeeds(search, category, page)
			.onErrorReturn { RetrofitService.FeedSearchResponse(listOf(), false, currentSearchPage) }
			.filter { currentSearch.current == search }
			.doOnSuccess { response ->
				currentSearchPage = page
				hasFullyFetchedSearchPages = !response.hasMore
			}
			.map { searchResults.current + it.feeds.map { FeedSearchComponent.Feed(it) } }
			.doOnEvent { _, _ -> currentlyFetching.remove(search) }
			.`as`(AutoDispose.autoDisposable(scopeProvider))
			.subscribe(
				{ searchResults.current = it },
				{}
			)
	}

	private fun fetchCategoryPage(page: Int) {
		// Returns at once on the top-level screen. The category key shares `currentlyFetching`
		// with search strings.
		val category = category ?: return

		if (currentlyFetching.contains(category)) {
			return
		} else {
			currentlyFetching.add(category)
		}
		
		// The cache result is destructured into hasMore and a feed list. That list replaces
		// `categoryFeeds` as a whole rather than being appended.
		feedCategoryCache
			.feedsForCategory(category, page)
			.doOnSuccess { (hasMore, feeds) ->
				hasFullyFetchedCategory = !hasMore
				categoryFeeds.current = feeds
			}
			.doOnEvent { _, _ -> currentlyFetching.remove(category) }
			.subscribeIgnoringErrors()
	}

	/**
	 * More than two characters after trimming: " ab " gives 2 and fails, "abc" passes.
	 */
	private fun searchLengthMeetsThreshold(): Boolean =
		currentSearch.current.trim().length > 2

	// Search strings and categories with a request in flight
	private val currentlyFetching = mutableListOf<Any>()

	/**
	 * After the results, the checks run in order: offline, query too short, still loading, no
	 * results, otherwise a Share row. A three-letter query still loading with five results gives
	 * the header, five feeds and a spinner.
	 */
	private fun addSearchResults(comps: MutableList<FeedSearchComponent>, searchResults: List<FeedSearchComponent.Feed>, isNetworkConnected: Boolean) {
		comps.add(FeedSearchComponent.Header("RESULTS"))
		comps.addAll(searchResults)
		if (!isNetworkConnected) {
			comps.add(FeedSearchComponent.Empty("You're currently offline."))
		} else if (!searchLengthMeetsThreshold()) {
			comps.add(FeedSearchComponent.Empty("Need more info to search…"))
		} else if (!hasFullyFetchedSearchPages) {
			comps.add(FeedSearchComponent.Spinner())
		} else if (searchResults.isEmpty()) {
			// The no-results text names the category only on a category screen. Share follows in
			// both cases.
			if (category == null) {
				comps.add(FeedSearchComponent.Empty("No results found.", true))
			} else {
				comps.add(FeedSearchComponent.Empty("No results found\nin this category.", true))
			}
			comps.add(FeedSearchComponent.Share())
		} else {
			comps.add(FeedSearchComponent.Share())
		}
	}

	companion object {
		/**
		 * Creates the controller with `category` already set, so that it is available when
		 * `onContextAvailable` reads it.
		 */
		fun instance(category: FeedCategory?) = FeedSearchController()
			.apply { this.category = category }
	}
}
