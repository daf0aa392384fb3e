/*
 * Builds a form screen that creates a new feed or edits an existing one, then sends it to the
 * server. The form is a list of component rows that feedComponents() rebuilds from the
 * controller's state and pushes into a BehaviorRelay, which the adapter renders. Taps in the
 * adapter come back as actions that open list dialogs, image picking, advanced options or terms. A
 * picked image goes through onImagePicked to a cropping screen and returns as a local Uri in
 * onImageCropped. On submit, createUpdateFeed uploads any local images, creates or updates the
 * feed, and then rewrites the navigation backstack. onContextAvailable must run before
 * onViewCreated, because the view setup needs the adapter it creates.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.bluelinelabs.conductor.RouterTransaction
import com.cloversites.echo.R
import com.misaren.adapters.CreateEditFeedAction
import com.misaren.adapters.CreateEditFeedAdapter
import com.misaren.adapters.CreateEditFeedComponent
import com.misaren.adapters.EditTextConfig
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory
import com.misaren.datamodel.FeedCommentPermission
import com.misaren.datamodel.FeedPrivacy
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.db.SubscriptionTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerCreateEditFeedBinding
import com.misaren.extensions.Quadruple
import com.misaren.extensions.contains
import com.misaren.extensions.countBlocking
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.gone
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.dpToPx
import com.misaren.extensions.resources
import com.misaren.extensions.showKeyboard
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.EnumArgSerializer
import com.misaren.util.FadeHandler
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.OptionalObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.StringSavedStateRelay
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.widget.BottomButton
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Random
import kotlin.reflect.KClass

/**
 * Holds the form state in two places: ControllerArg-backed fields and StringSavedStateRelay text
 * fields. Local image Uris are plain fields and stay local until submission uploads them.
 */
class CreateEditFeedController : ImagePickingController<ControllerCreateEditFeedBinding>(), SupportsGlide,
    CropImageListener, FeedAdvancedOptionsListener {
    // region Companion Object

    companion object {
        /**
         * Seeds every argument-backed field up front, so later reads never find them unset. For a
         * new feed (feed null), category, privacy and comment permission fall back to CHURCH,
         * PUBLIC and ALL.
         */
        fun instance(feed: Feed?, subscription: Subscription?): CreateEditFeedController {
            val controller = CreateEditFeedController()
            controller.feed = feed
            controller.subscription = subscription
            controller.feedIconUrl = feed?.iconUrl
            controller.feedBannerUrl = feed?.bannerUrl
            controller.feedCategory = feed?.category ?: FeedCategory.CHURCH
            controller.feedPrivacy = feed?.privacy ?: FeedPrivacy.PUBLIC
            controller.feedCommentPermission = feed?.commentPermission ?: FeedCommentPermission.ALL
            if (feed != null && feed.title.isNotEmpty()) {
                // The placeholder comes from the title's first character, so a given title always
                // gets the same placeholder. Untitled or new feeds get a random index from 0 to 8,
                // because nextInt(9) excludes 9.
                controller.placeholderIndex = placeholderImageSuffix(feed.title[0])
            } else {
                controller.placeholderIndex = Random().nextInt(9)
            }
            return controller
        }
    }

    // endregion

    // region Fields

    private var feed: Feed? by ControllerArg(OptionalObjectArgSerializer(Feed::class.java))
    /**
     * The subscription is only read in configureBottomButtons, where its hasFullPermissions
     * decides whether the admin, link and delete buttons appear.
     */
    private var subscription: Subscription? by ControllerArg(OptionalObjectArgSerializer(Subscription::class.java))

    private var placeholderIndex: Int by ControllerArg()
    private var feedIconUrl: String? by ControllerArg()
    private var feedBannerUrl: String? by ControllerArg()
    private var feedCategory: FeedCategory by ControllerArg(EnumArgSerializer { FeedCategory.valueOf(it) })
    private var feedPrivacy: FeedPrivacy by ControllerArg(EnumArgSerializer { FeedPrivacy.valueOf(it) })
    private var feedCommentPermission: FeedCommentPermission by ControllerArg(EnumArgSerializer { FeedCommentPermission.valueOf(it) })

    /**
     * This is null until onContextAvailable creates it, and onViewCreated skips all view setup
     * while it is null.
     */
    private var feedAdapter: CreateEditFeedAdapter? = null
    /**
     * Every change replaces the whole list with a fresh feedComponents() result instead of
     * patching single rows, so any state change must be followed by a rebuild to show up.
     */
    private val feedComponents = BehaviorRelay.create<List<CreateEditFeedComponent>>()

    /**
     * Each relay starts from the edited feed's value, or from an empty string for a new feed. The
     * EditText rows write into these relays, and submission reads their current values.
     */
    private val feedTitle by StringSavedStateRelay { feed?.title ?: "" }
    private val feedDescription by StringSavedStateRelay { feed?.description ?: "" }
    private val feedCreator by StringSavedStateRelay { feed?.creator ?: "" }
    private val feedWebsite by StringSavedStateRelay { feed?.creatorUrl ?: "" }
    private val feedLocation by StringSavedStateRelay { feed?.location ?: "" }

    /**
     * These are local cropped images that have not been uploaded yet. For each image, either the
     * local Uri or the remote URL field is set; picking, cropping or removing clears the other
     * one.
     */
    private var feedIcon: Uri? = null
    private var feedBanner: Uri? = null
    /**
     * This is set before pickImage because the picker callbacks carry no icon/banner flag; both
     * onImagePicked and onImageCropped read it to choose the target.
     */
    private var isPickingBanner = false

    override val layoutResId = R.layout.controller_create_edit_feed
    override val title = ""
    /**
     * With resize mode the window shrinks when the keyboard opens, so the visible display frame
     * measured below changes height.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    private val networkService by inject { networkService }
    private val cloudinaryService by inject { cloudinaryService }
    private val db by inject { db }
    private val accountManager by inject { accountManager }
    override val glideSupport = GlideSupport(this)

    private var keyboardIsVisible = false

    private val rect = Rect()
    /**
     * The keyboard height is estimated as the root view height minus the visible frame height, and
     * counts as visible above 80dp converted to pixels. Example: density 3 gives a threshold of
     * 240px; a 2400px root with a 1500px visible frame gives 900 > 240, so the keyboard counts as
     * visible.
     */
    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val view = views?.root ?: return@OnGlobalLayoutListener
        view.getWindowVisibleDisplayFrame(rect)
        val screenHeight = view.rootView.measuredHeight

        val keypadHeight = screenHeight - rect.height()
        keyboardIsVisible = keypadHeight > (80 * view.resources.displayMetrics.density)

        updateBottomButtonVisibility()
    }

    // endregion

    private fun pickFromList(picking: KClass<*>) {
        val context = views?.context ?: return
        val items = when (picking) {
            // The order of this filtered list sets the dialog positions, and the itemsCallback
            // maps those positions back by index.
            FeedCategory::class -> FeedCategory.values()
                    .filterNot { it == FeedCategory.ECHO } // Don't include Echo category in list picker
                    .map { it.dbValue.capitalize() }
                    .toTypedArray()

            // Each privacy row is a black title, a newline, then italic detail text at size 15.
            FeedPrivacy::class -> FeedPrivacy.values().map {
                val (title, detailText) = when (it) {
                    FeedPrivacy.PUBLIC -> "Public Feed" to "Available to find in feed search, and for users to invite each other."
                    FeedPrivacy.PUBLIC_WITH_APPROVAL -> Spans("Public Feed ")
                            .appendSpans("(with approval)", Span.Font(context, R.font.brandon_text_regular_italic)) to
                            "Same as Public Feed, but followers must be approved by an admin."
                    FeedPrivacy.PRIVATE -> "Private Feed" to
                            "Feed does not appear in search, and followers must be approved by an admin."
                }

                Spans(title, Span.Color(Color.BLACK))
                        .appendSpans("\n")
                        .appendSpans(detailText, Span.Font(context, R.font.brandon_text_regular_italic), Span.TextSize(context, 15f))
            }.toTypedArray()

            else -> throw RuntimeException("Invalid picking class: $picking")
        }

        MaterialDialog.Builder(context)
            .title(if (picking == FeedCategory::class) R.string.category else R.string.privacy)
            .items(*items)
            .itemsCallback { _, _, position, _ ->
                if (picking == FeedCategory::class) {
                    // The dialog list leaves out ECHO, so the position is shifted by one. This
                    // mapping relies on ECHO being the first constant in values() and on it being
                    // the only one removed. Example: tapping the first row (position 0) selects
                    // values()[1].
                    feedCategory = FeedCategory.values()[position + 1]
                } else {
                    // The privacy list is not filtered, so the dialog position indexes values()
                    // directly.
                    feedPrivacy = FeedPrivacy.values()[position]
                }

                // Rebuild so the ListPicker row shows the newly chosen label.
                feedComponents.current = feedComponents()
            }
            .negativeText(R.string.cancel)
            .show()
    }

    /**
     * Validates the required fields, uploads any newly cropped images, then creates or updates the
     * feed and navigates away on success.
     */
    private fun createUpdateFeed() {
        val view = view ?: return
        view.hideKeyboard()
        view.requestFocus()

        val title = feedTitle.current
        val creator = feedCreator.current
        // Title is checked before creator, so only the first missing field is reported.
        val alertTitle = when {
            title.isEmpty() -> "Please enter a title before submitting."
            creator.isEmpty() -> "Please enter a creator name before submitting."
            else -> null
        }

        if (alertTitle != null) {
            // Show alert and return early
            PopupAlertController()
                .setIcon(R.drawable.ic_warning)
                .setTitle(alertTitle)
                .setOpaque(true)
                .setButtons(PopupAlertController.Button("OK", true))
                .present(popupRouter)

            return
        }

        // This one progress alert is later turned into the success or error message through
        // transform(), instead of presenting a second alert.
        val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)

        // Create a Single to get an optional feed icon URL
        val feedIconSingle = feedIcon?.let { uri ->
            cloudinaryService.uploadImage(File(uri.path), "UPLOAD_PRESET", true)
                .map { Optional.of(it.url) }
        } ?: Single.just(Optional.empty<String>())

        // Create a Single to get an optional feed banner URL
        val feedBannerSingle = feedBanner?.let { uri ->
            cloudinaryService.uploadImage(File(uri.path), "UPLOAD_PRESET", false)
                .map { Optional.of(it.url) }
        } ?: Single.just(Optional.empty<String>())

        val isNewFeed = feed == null

        // The uploads run one after another: the banner upload is subscribed only after the icon
        // upload succeeds. A failed upload skips the create or update call and goes straight to
        // the error handler.
        val singles = feedIconSingle
            .flatMap { feedIcon -> feedBannerSingle.map { feedBanner -> feedIcon to feedBanner } }
            .flatMap { (feedIcon, feedBanner) ->
                if (isNewFeed) {
                    // A new feed sends null ids. Its image URLs stay null when nothing was
                    // uploaded.
                    networkService.createFeed(
                        Feed(
                            _id = null,
                            id = null,
                            title = title,
                            creator = creator,
                            creatorUrl = feedWebsite.current,
                            location = feedLocation.current,
                            description = feedDescription.current,
                            iconUrl = feedIcon.orNull(),
                            bannerUrl = feedBanner.orNull(),
                            privacy = feedPrivacy,
                            commentPermission = feedCommentPermission,
                            category = feedCategory,
                            featured = null,
                            hasFollowerRequests = false,
                            ordering = null
                        )
                    )
                } else {
                    networkService.updateFeed(
                        feed!!.copy(
                            title = title,
                            creator = creator,
                            creatorUrl = feedWebsite.current,
                            location = feedLocation.current,
                            description = feedDescription.current,
                            iconUrl = feedIcon.orNull() ?: feedIconUrl ?: "",
                            bannerUrl = feedBanner.orNull() ?: feedBannerUrl ?: "",
                            privacy = feedPrivacy,
                            commentPermission = feedCommentPermission,
                            category = feedCategory
                        )
                    )
                }
            }

        // Results are delivered on the main thread because the handlers touch views and the
        // router. The autoDispose scope stops delivery once that scope ends.
        singles.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe({ newFeed ->
                val icon = R.drawable.ic_prayer_added_dark_purple

                if (isNewFeed) {
                    alert.setIcon(icon)
                        .setTitle("YOUR FEED HAS BEEN CREATED")
                        .setAutoDismissing(true)
                        .transform()

                    // The backstack edit drops this controller, also drops the entry below it
                    // unless a FeedListController remains, then pushes the new feed. Example: [A,
                    // B, this] without a feed list becomes [A, feed]; [A, FeedList, this] becomes
                    // [A, FeedList, feed].
                    val feedController = navigatorFactory.feedNavigator(newFeed, true).controllerFactory.invoke()

                    val newTransaction = RouterTransaction.with(feedController)
                    val newBackstack = router.backstack
                    newBackstack.removeAt(newBackstack.lastIndex)
                    if (!newBackstack.contains { it.controller is FeedListController }) {
                        newBackstack.removeAt(newBackstack.lastIndex)
                    }
                    newBackstack.add(newTransaction)

                    router.setBackstack(newBackstack, PushHandler())
                } else {
                    alert.setIcon(icon)
                        .setTitle("YOUR FEED HAS BEEN UPDATED")
                        .setAutoDismissing(true)
                        .transform()

                    // An edit just returns to the previous screen.
                    router.popController(this)
                }
            }) { error -> alert.setError(view.context, error).transform() }
    }

    /**
     * Both menus are handled by onOptionsItemSelected, which maps create_feed and done to the same
     * submit.
     */
    override val menuResId: Int?
        get() = if (feed != null) R.menu.done else R.menu.create_feed

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // The theme is set before the adapter exists, and onViewCreated reads theme.current for
        // the divider decoration.
        theme.current = Theme.DarkGreen(true)

        feedComponents.current = feedComponents()

        // This returns early when no views exist yet, so onViewCreated calls it again once the
        // binding is available.
        configureBottomButtons()

        feedAdapter = CreateEditFeedAdapter(
            ControllerRequestManager.with(this),
            feedComponents,
            this
        ) { action ->
            when (action) {
                is CreateEditFeedAction.AddImage -> {
                    // Record the target before the picker opens, because the picked and cropped
                    // callbacks depend on it.
                    this.isPickingBanner = !action.forIcon
                    pickImage(action.forIcon)
                }

                is CreateEditFeedAction.RemoveImage -> {
                    if (action.forIcon) {
                        // Clearing both the local Uri and the remote URL removes the image. On
                        // update this sends an empty URL.
                        feedIcon = null
                        feedIconUrl = null
                    } else {
                        feedBanner = null
                        feedBannerUrl = null
                    }

                    feedComponents.current = feedComponents()
                }

                is CreateEditFeedAction.PickFromList -> pickFromList(action.picking)
                is CreateEditFeedAction.TitleOnlyClicked -> handleTitleOnlyClick(action.component)
                is CreateEditFeedAction.ViewTos -> presentModal(navigatorFactory.feedsTOSWebViewNavigator())
            }
        }
    }

    override fun onViewCreated(view: View, views: ControllerCreateEditFeedBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // With no adapter, onContextAvailable has not run, and the list cannot be wired.
        val adapter = feedAdapter ?: return
        // feedComponents() returns an empty list when no activity was attached, so an earlier
        // build may have produced nothing; rebuild it now.
        if (feedComponents.current.isEmpty()) {
            feedComponents.current = feedComponents()
        }

        // The listener goes on the root's observer here and is removed in onViewDestroyed, so it
        // never outlives the binding it reads.
        views.root.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)

        // When the adapter asks to start editing a field, focus that EditText and open the
        // keyboard on it.
        adapter.setEditingListener { editText ->
            editText.requestFocus()
            editText.showKeyboard()
        }

        with(views.recyclerView) {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))

            this.adapter = adapter
        }

        configureBottomButtons()

        // Touching the list hides the keyboard.
        views.recyclerView.setOnTouchListener { touchedView, _ -> touchedView.hideKeyboard() }
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)

        views?.recyclerView?.adapter = null
        // The decor view's observer is preferred when an activity exists; otherwise the destroyed
        // view's own observer is used.
        val viewTreeObserver = activity?.window?.decorView?.viewTreeObserver ?: view.viewTreeObserver
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.create_feed, R.id.done -> {
            createUpdateFeed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun willLeaveForeground() {
        if (isBeingDestroyed) {
            val cacheDir = activity?.cacheDir ?: return
            // When the controller is being torn down, every file in the activity cache directory
            // is deleted before the superclass runs.
            cacheDir.listFiles().forEach { it.delete() }
        }

        super.willLeaveForeground()

        view?.hideKeyboard()
    }

    // region Private Helpers

    private fun feedComponents(): List<CreateEditFeedComponent> {
        // Returns an empty list when no activity is attached, because spans and fonts need a
        // context. The add order is the row order on screen.
        val context = activity ?: return emptyList()
        return mutableListOf<CreateEditFeedComponent>().apply {
            add(CreateEditFeedComponent.Header("FEED TITLE"))
            // The title field allows Int.MAX_VALUE lines and word capitalization with autocorrect,
            // while the creator, website and location configs pass 1 in the same position.
            add(CreateEditFeedComponent.EditText(
                feedTitle,
                EditTextConfig(
                    Spans("Enter feed title…")
                        .appendSpans(
                            "\n(Ex: Harvest Church, Smith’s Prayer Team)",
                            Span.Font(context, R.font.brandon_text_regular_italic),
                            Span.TextSize(context, 15f)
                        ),
                    140,
                    34f,
                    InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                            InputType.TYPE_TEXT_FLAG_AUTO_CORRECT,
                    Int.MAX_VALUE,
                    false
                )
            ))

            add(CreateEditFeedComponent.Header("CATEGORY"))
            // The label shown is the capitalized database value of the current category.
            add(CreateEditFeedComponent.ListPicker(
                feedCategory.dbValue.capitalize(),
                FeedCategory::class
            ))

            add(CreateEditFeedComponent.Header("FEED ICON (OPTIONAL)"))
            // The icon and banner rows share the same placeholder index and title relay, so both
            // placeholders follow the title as it is typed.
            add(CreateEditFeedComponent.Image(
                selectedDrawable = feedIcon,
                url = feedIconUrl,
                isIcon = true,
                bgIndex = placeholderIndex,
                feedTitle = feedTitle
            ))

            add(CreateEditFeedComponent.Header("FEED BACKGROUND IMAGE (OPTIONAL)"))
            add(CreateEditFeedComponent.Image(
                selectedDrawable = feedBanner,
                url = feedBannerUrl,
                isIcon = false,
                bgIndex = placeholderIndex,
                feedTitle = feedTitle
            ))

            add(CreateEditFeedComponent.Header("CREATOR"))
            add(CreateEditFeedComponent.EditText(
                feedCreator,
                EditTextConfig(
                    "Your name or name of organization…",
                    60,
                    17f,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    1,
                    false
                )
            ))

            add(CreateEditFeedComponent.Header("CREATOR WEBSITE (OPTIONAL)"))
            add(CreateEditFeedComponent.EditText(
                feedWebsite,
                EditTextConfig(
                    "Ex: www.yourorganization.com…",
                    60,
                    17f,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI,
                    1,
                    false
                )
            ))

            add(CreateEditFeedComponent.Header("DESCRIPTION"))
            add(CreateEditFeedComponent.EditText(
                feedDescription,
                EditTextConfig(
                    "Describe what this feed is about…",
                    120,
                    17f,
                    InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_FLAG_AUTO_CORRECT,
                    Int.MAX_VALUE,
                    true
                )
            ))

            add(CreateEditFeedComponent.Header("LOCATION"))
            add(CreateEditFeedComponent.EditText(
                feedLocation,
                EditTextConfig(
                    "Ex: Los Angeles, CA…",
                    60,
                    17f,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    1,
                    false
                )
            ))

            add(CreateEditFeedComponent.Header("PRIVACY"))
            add(CreateEditFeedComponent.ListPicker(
                feedPrivacy.dbValue.split("_").joinToString(" ") { it.capitalize() },
                FeedPrivacy::class
            ))

            add(CreateEditFeedComponent.Header("ADVANCED"))
            add(CreateEditFeedComponent.TitleOnly("Advanced Options"))

            // The terms row appears only while creating a feed.
            if (feed == null) {
                add(CreateEditFeedComponent.Header("TERMS"))
                add(CreateEditFeedComponent.TermsOfService())
            }
        }
    }

    /**
     * Clears the layout first, so repeated calls do not stack duplicate buttons. Only an existing
     * feed whose subscription has full permissions gets the manage, link and delete buttons, each
     * below the previous one with an 8dp top margin.
     */
    private fun configureBottomButtons() {
        val views = views ?: return

        views.bottomButtonLayout.removeAllViews()

        val feed = feed
        val subscription = subscription
        if (feed != null && subscription != null && subscription.hasFullPermissions) {
            val position = BottomButton.Position.ALONE_LARGE
            views.bottomButtonLayout.addView(BottomButton(views.context, position, null, R.string.manage_administrators) {
                manageAdmins()
            })

            val linkFeedButton = BottomButton(views.context, position, null, R.string.link_feed) {
                linkFeed()
            }

            val linkFeedParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = views.resources.dpToPx(8f).toInt()
            }
            views.bottomButtonLayout.addView(linkFeedButton, linkFeedParams)

            val deleteButton = BottomButton(views.context, position, null, R.string.delete_feed) {
                deleteFeed()
            }
            val deleteParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = views.resources.dpToPx(8f).toInt()
            }
            views.bottomButtonLayout.addView(deleteButton, deleteParams)
        }

        // Apply the current keyboard state right away, so newly added buttons are not shown over
        // an open keyboard.
        updateBottomButtonVisibility()
    }

    private fun updateBottomButtonVisibility() {
        val views = views ?: return

        // The buttons hide at once when the keyboard appears. They reappear after a 20ms delay,
        // and only if they are currently gone.
        if (keyboardIsVisible) {
            views.bottomButtonLayout.gone = true
        } else if (views.bottomButtonLayout.gone) {
            views.root.postDelayed({
                views.bottomButtonLayout.gone = false
            }, 20)
        }
    }

    private fun manageAdmins() {
        navigatorFactory.feedAdminListNavigator(feed!!).push(PushHandler())
    }

    private fun linkFeed() {
        Log.d("linkFeed", "linkFeed")
        // Returns with no navigation when the feed has no id; otherwise the id is passed as a
        // Long.
        val feedId = feed?.id ?: return
        Log.d("linkFeed", "linkFeed 2")
        navigatorFactory.linkToOrganizationNavigator(true, feedId.toLong()).push(PushHandler())
    }

    private fun deleteFeed() {
        val views = views ?: return

        // This only runs from the confirm button of the dialog presented below.
        val deleteAction = {
            val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)
            networkService.deleteFeed(feed!!)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({
                    alert.dismiss()

                    // Without remaining subscriptions, drop feed lists from the parent's backstack and make sure
                    // feed search sits right below the parent before popping it.
                    val parentController = parentController ?: return@subscribe
                    // The subscription count is read synchronously on the main thread inside the
                    // success handler.
                    if (db.countBlocking(SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.SUBSCRIBED)) == 0) {
                        val backstack = parentController.router.backstack
                        backstack.removeAll { it.controller is FeedListController }

                        // Once the feed lists are removed, feed search is inserted just below the
                        // top entry unless a search is already there. Popping the parent at the end
                        // then reveals search. add(lastIndex, ...) inserts beneath the last element.
                        if (backstack.getOrNull(backstack.lastIndex - 1)?.controller !is FeedSearchController) {
                            backstack.add(
                                backstack.lastIndex,
                                RouterTransaction.with(navigatorFactory.feedSearchNavigator(null).controllerFactory.invoke())
                                    .popChangeHandler(FadeHandler())
                            )
                        }

                        parentController.router.setBackstack(backstack, null)
                    }

                    // The parent is popped whether or not its backstack was rewritten.
                    parentController.router.popController(parentController)
                }) { error -> alert.setError(views.context, error).transform() }
        }

        // The title embeds the feed title, which shows as "null" if feed is absent.
        PopupAlertController()
            .setIcon(R.drawable.ic_warning)
            .setTitle(
                Spans("DELETE \"${feed?.title}\" PRAYER FEED",
                    Span.Font(views.context, R.font.brandon_text_medium_italic),
                    Span.TextSize(views.context, 20.5f)
                ))
            .setDetail(
                Spans("Deleting this feed will remove all its content, and will no longer be available for any user to follow.",
                    Span.Font(views.context, R.font.brandon_text_regular_italic),
                    Span.TextSize(views.context, 16.5f)
                ))
            .setButtons(
                PopupAlertController.Button("DELETE THIS FEED", true) { deleteAction() },
                PopupAlertController.Button("or, NEVER MIND", false)
            )
            .setOpaque(true)
            .present(popupRouter)
    }

    private fun handleTitleOnlyClick(component: CreateEditFeedComponent.TitleOnly) {
        // This controller is passed as the listener, so the chosen permission comes back through
        // onCommentPermissionSelected.
        navigatorFactory.feedAdvancedOptionsNavigator(this, feedCommentPermission).push(PushHandler())
    }

    // endregion

    // region ImagePickingController

    override fun onImagePicked(filename: String?, uri: Uri) {
        // A given filename is preferred as a file Uri; otherwise the picker's Uri goes to the
        // cropper.
        val croppingUri = filename?.let { Uri.fromFile(File(it)) } ?: uri

        // The banner crops at 2:1 to 1728x864 (1728 / 864 = 2). The icon crops square to 346x346
        // with a circular mask.
        val (aspectRatio, width, height, circle) = when {
            isPickingBanner -> Quadruple(2f, 1728, 864, false)
            else -> Quadruple(1f, 346, 346, true)
        }

        // A border color is passed only for the non-circular banner crop.
        val border = if (circle) null else Color.parseColor("#362F40")

        val controller = navigatorFactory
            .imageCroppingNavigator(this, croppingUri, aspectRatio, width, height, border)
            .controllerFactory
            .invoke()

        router.pushController(
            RouterTransaction.with(controller)
                .pushChangeHandler(PushHandler())
                .popChangeHandler(PushHandler())
        )
    }

    // endregion

    // region CropImageListener

    override fun onImageCropped(imageUri: Uri) {
        // The cropped local Uri replaces the remote URL, so the next submission uploads it.
        if (isPickingBanner) {
            feedBanner = imageUri
            feedBannerUrl = null
        } else {
            feedIcon = imageUri
            feedIconUrl = null
        }
        feedComponents.current = feedComponents()
    }

    // endregion

    // region FeedAdvancedOptionsListener

    override fun onCommentPermissionSelected(permission: FeedCommentPermission) {
        // The choice is stored only; no form row shows it, so no rebuild is needed.
        // createUpdateFeed reads it at submission.
        feedCommentPermission = permission
    }

    // endregion
}
