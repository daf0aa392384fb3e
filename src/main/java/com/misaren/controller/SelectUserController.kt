package com.misaren.controller

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.adapters.SelectUserAdapter
import com.misaren.adapters.SelectUserComponent
import com.misaren.controller.SelectUserController.ViewType.ADD_ADMIN
import com.misaren.controller.SelectUserController.ViewType.ADD_TO_GROUP
import com.misaren.controller.SelectUserController.ViewType.INVITE_TO_CREATE_FEED
import com.misaren.controller.SelectUserController.ViewType.INVITE_TO_FEED
import com.misaren.controller.SelectUserController.ViewType.SHARE_FEED
import com.misaren.controller.SelectUserController.ViewType.SHARE_PRAYER
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.PrayerTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSelectUserBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getBlocking
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.gone
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.misaren.util.Contact
import com.misaren.util.ControllerArg
import com.misaren.util.DividerType
import com.misaren.util.EnumArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.RxContacts
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.StringListPref
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.lazyIfNotSet
import com.misaren.util.placeholderList
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pchmn.materialchips.ChipsInput
import com.pchmn.materialchips.model.ChipInterface
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.misaren.util.AccountManager
import io.reactivex.Observable

/**
 * Exactly one '@' with non-empty, whitespace-free text on both sides: "a@b" passes, "a@b@c" and "a
 * b@c" fail.
 */
private val emailRegex = "^[^@\\s]+@[^@\\s]+\$".toRegex()

internal fun isValidEmail(s: String?): Boolean {
    return s != null && emailRegex.matches(s)
}

fun selectUserNameSpan(name: String, email: String?, context: Context): CharSequence =
    if (isValidEmail(email)) {
        name
    } else {
        Spans(name, Span.ColorResId(context, R.color.no_email_text))
    }

fun selectUserEmailSpan(email: String?, isEchoUser: Boolean, context: Context): CharSequence =
    if (isValidEmail(email)) {
        if (isEchoUser) {
            // The first space is covered by the icon span (0..1), and the second separates it from
            // the address.
            Spans("  $email").also {
                it.setSpan(
                    ImageSpan(context, R.drawable.ic_echo_user_green_centered),
                    0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            // Non-null here because isValidEmail rejects null.
            email!!
        }
    } else {
        Spans("No email address...", Span.ColorResId(context, R.color.no_email_text))
    }

/**
 * Picks people by email for the action named by viewType. localObjectId or remoteObjectId
 * identifies the group, prayer or feed that the action applies to.
 */
class SelectUserController : BaseInjectedController<ControllerSelectUserBinding>() {

  override val layoutResId = R.layout.controller_select_user
  override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
  override lateinit var title: String

  /**
   * Providers
   */

  private val networkService: NetworkService by inject { networkService }
  private val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
  private val accountManager: AccountManager by inject { accountManager }
  private val db: StorIOSQLite by inject { db }

  /**
   * Args
   */

  private var viewType: ViewType by ControllerArg(EnumArgSerializer { ViewType.valueOf(it) })
  private var localObjectId: Long? by ControllerArg()
  private var remoteObjectId: Long? by ControllerArg()

  /**
   * Prefs
   */

  private var persistedSuggestedUsers: List<String> by StringListPref("suggestedUsers")

  /**
   * Data
   */

  private val contacts: BehaviorRelay<List<Contact>> = BehaviorRelay.createDefault(placeholderList())
  private val echoUsers: BehaviorRelay<List<String>> = BehaviorRelay.createDefault(emptyList())

  /**
   * Read from the stored preference on first access unless it has already been assigned.
   */
  private var suggestedUsers: List<String> by lazyIfNotSet { persistedSuggestedUsers }

  /**
   * Views
   */

  private var currentTextEntry = ""
  private var hasGroups = false
  private val currentSuggestions: BehaviorRelay<List<SelectUserComponent>> = BehaviorRelay.createDefault(emptyList())
  private var selectUserAdapter: SelectUserAdapter? = null

  /**
   * Controller Lifecycle
   */

  override fun onViewCreated(
    view: View,
    views: ControllerSelectUserBinding,
    savedViewState: Bundle?
  ) {
    super.onViewCreated(view, views, savedViewState)

    views.tvSearch.setChipDetailedBackgroundColor(
      ContextCompat.getColorStateList(view.context, theme.current.accentColorResId)
    )

    views.tvSearch.setOnDoneAction { addChip() }
    // Two chips count as the same when their ids are equal.
    views.tvSearch.setChipValidator { a, b -> a.id == b.id }
    updateSuggestions(selectedEmails())

    views.tvSearch.addChipsListener(object : ChipsInput.ChipsListener {

      override fun onChipAdded(
        chip: ChipInterface,
        newSize: Int
      ) {
        updateSuggestions(selectedEmails())
      }

      override fun onChipRemoved(
        chip: ChipInterface,
        newSize: Int
      ) {
        updateSuggestions(selectedEmails())
        setMenu()
      }

      override fun onTextChanged(text: CharSequence) {
        views.imgArrowNoSuggestedContacts.gone = (
          suggestedUsers.isNotEmpty() ||
              selectedContacts().isNotEmpty() ||
              text.isNotEmpty()
        )

        currentTextEntry = text.toString().trim()

        setMenu()

        if (text.length > 1 && text.endsWith(',')) {
          currentTextEntry = currentTextEntry.substring(0, currentTextEntry.length - 1).trim()
          addChip()
        }
      }
    })

    val menuArrowColor = if (viewType == ViewType.SHARE_PRAYER) {
      Color.parseColor("#10D4BE")
    } else {
      Color.parseColor("#DCB5FF")
    }

    views.imgArrowNoSuggestedContacts.setImageDrawable(
      view.context.getDrawableCompat(R.drawable.ic_arrow_enter_text).compatTinted(Color.parseColor("#9DA5A9"))
    )

    // Rebuilds the filterable chips whenever either the contacts or the known users change, so the
    // isEchoUser flag tracks whichever list arrives last.
    Observable.combineLatest(contacts, echoUsers, CombinePair())
      .observeOn(AndroidSchedulers.mainThread())
      .map { (contacts, echoUsers) ->
        contacts.map { contact ->
          Chip(
            name = contact.name,
            email = contact.email,
            isEchoUser = echoUsers.contains(contact.email),
            thumbnail = contact.thumbnail,
            context = view.context
          )
        }
      }
      .autoDispose(scopeProvider)
      .subscribe { chips ->
        views.tvSearch.setFilterableList(chips)

        updateSuggestions(selectedEmails())
      }

    views.recyclerView.apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(activity)
      addItemDecoration(ThemeableDividerItemDecoration(context, theme.current))
      adapter = selectUserAdapter
    }

    // Focus is given to the separator, so the search field is not focused when the screen opens.
    views.divider.separator?.apply {
      isFocusable = true
      isFocusableInTouchMode = true
      requestFocus()
    }
  }

  /**
   * The typed text is matched to a contact by exact email. If no match is found, the text is used
   * as both name and email.
   */
  private fun addChip() {
    addChip(contacts.current.find { it.email == currentTextEntry } ?: Contact(currentTextEntry, currentTextEntry))
  }

  /**
   * Contacts are fetched again on every return to the foreground, but only while a view exists.
   */
  override fun didBecomeForeground() {
    super.didBecomeForeground()

    view?.let { fetchContacts(it) }
  }

  override fun onContextAvailable(context: Context) {
    super.onContextAvailable(context)

    theme.current = when (viewType) {
      ADD_TO_GROUP -> Theme.DarkGreen(true)
      SHARE_PRAYER -> Theme.DarkGreen(true)
      else -> Theme.DarkGreen(true)
    }

    title = when (viewType) {
      ADD_TO_GROUP -> "Add to Group"
      SHARE_PRAYER -> "Share With"
      INVITE_TO_FEED -> "Invite to Feed"
      SHARE_FEED -> "Share Feed"
      ADD_ADMIN -> "Add Admin"
      INVITE_TO_CREATE_FEED -> "Share With"
    }

    // Only the share-prayer mode offers copy-to-group, so only it looks up whether any groups
    // exist. The flag is set when the query completes.
    if (viewType == SHARE_PRAYER) {
      db.getListAsSingle(Group::class.java, GroupTable.ALL_QUERY)
        .subscribe { groups -> hasGroups = groups.isNotEmpty() }
    }

    // The adapter is created once the context is available, before any view, so onViewCreated can
    // attach it.
    selectUserAdapter = SelectUserAdapter(
      currentSuggestions,
      this,
      context,
      { removeContact(it) },
      { onComponentClicked(it) }
    )
  }

  override fun onViewDestroyed(view: View) {
    super.onViewDestroyed(view)

    views?.tvSearch?.removeFilterableListView()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    // Code 8 is the one passed to requestPermissions in fetchContacts. Only one permission is
    // requested, so checking the first result is enough.
    if (requestCode == 8) {
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        view?.let { fetchContacts(it) }
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.share,
      R.id.invite_to_feed,
      R.id.next,
      R.id.add_to_group -> {
        onActionClicked()
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  /**
   * Networking
   */

  fun fetchContacts(view: View) {
    val activity = activity ?: return

    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
      val permissions = arrayOf(Manifest.permission.READ_CONTACTS)

      // Show an explanation to the user *asynchronously* -- don't block
      // this thread waiting for the user's response! After the user
      // sees the explanation, try again to request the permission.
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
        Snackbar.make(view, "Could not read contacts. Click OK to authorize.", Snackbar.LENGTH_INDEFINITE)
          .setAction(android.R.string.ok) { requestPermissions(permissions, 8) }.show()
      } else {
        // No explanation needed, we can request the permission.
        requestPermissions(permissions, 8)
      }
    } else {
      // With no signed-in email, nothing is fetched and both relays keep their current values.
      val userEmail = accountManager.account?.email ?: return

      RxContacts(activity, userEmail)
        .fetch()
        .subscribeOn(Schedulers.io())
        .doOnSuccess { contacts.current = it }
        .flatMap { networkService.checkIfUsersExist(it.map { it.email }.filterNotNull()) }
        .autoDispose(scopeProvider)
        .subscribeIgnoringErrors { echoUsersList ->
          echoUsers.current = echoUsersList
        }
    }
  }

  private fun addToGroup(
    emails: List<String>,
    alert: PopupAlertController
  ) {
    // Looks up the group by whichever id is set and returns without a request when no group is
    // found.
    val group = db.getBlocking(Group::class.java, GroupTable.eitherIdQuery(localObjectId, remoteObjectId)) ?: return

    networkService.addUsersToGroup(group, emails)
      .map { it.exceededMax }
      .observeOn(AndroidSchedulers.mainThread())
      .autoDispose(scopeProvider)
      .subscribe({
        // When the member limit is hit, the progress alert is turned into a warning instead of
        // being dismissed. The screen is popped in both cases.
        if (it) {
          alert.setIsProgressHud(false)
            .setTitle("YOU'VE REACHED THE MEMBER LIMIT!")
            .setDetail("Only some of the people you invited were just added to the group.")
            .setIcon(R.drawable.ic_warning_purple)
            .setAutoDismissing(true)
            .transform()
        } else {
          alert.dismiss()
        }

        router.popController(this)
      }, {
        it.printStackTrace()
        alert.setError(activity, it).transform()
      })
  }

  private fun sharePrayer(
    emails: List<String>,
    alert: PopupAlertController
  ) {
    val prayer = db.getBlocking(Prayer::class.java, PrayerTable.eitherIdQuery(localObjectId, remoteObjectId)) ?: return

    networkService.sharePrayer(prayer, emails)
      .observeOn(AndroidSchedulers.mainThread())
      .autoDispose(scopeProvider)
      .subscribe(
        {
          alert.dismiss()
          router.popController(this)
        },
        { alert.setError(activity, it).transform() }
      )
  }

  private fun inviteToFeed(
    emails: List<String>,
    alert: PopupAlertController
  ) {
    val feed = db.getBlocking(Feed::class.java, FeedTable.eitherIdQuery(localObjectId, remoteObjectId)) ?: return

    networkService.inviteUsersToFeed(feed.id!!, emails)
      .observeOn(AndroidSchedulers.mainThread())
      .autoDispose(scopeProvider)
      .subscribe({
        alert.setIcon(R.drawable.ic_check_invited_admin)
          .setTitle(if (viewType == INVITE_TO_FEED) "YOUR INVITE WAS SENT!" else "FEED SHARED!")
          .setAutoDismissing(true)
          .setDismissBlock { router.popController(this) }
          .transform()
      }, {
        it.printStackTrace()
        alert.setError(activity, it).transform()
      })
  }

  private fun inviteToCreateFeed(
    emails: List<String>,
    existingAlert: PopupAlertController?
  ) {
    // When no alert is passed in, this method creates and presents its own progress alert, which
    // the result then transforms.
    val alert = existingAlert ?: PopupAlertController().setIsProgressHud(true).present(popupRouter)

    networkService.inviteEmailsToCreateFeed(emails)
      .observeOn(AndroidSchedulers.mainThread())
      .autoDispose(scopeProvider)
      .subscribe({
        alert.setIcon(R.drawable.ic_check_invited_admin)
          .setTitle("THANKS FOR SHARING ECHO FEEDS!")
          .setDetail("We've just sent an email to the ${if (emails.size == 1) "person" else "people"} you shared with.")
          .setAutoDismissing(true)
          .setDismissBlock { router.popController(this) }
          .transform()
      }, {
        it.printStackTrace()
        alert.setError(activity, it).transform()
      })
  }

  /**
   * Helpers
   */

  private fun removeContact(contact: Contact) {
    // The contact is removed only from the in-memory suggestions. The stored list changes only at
    // the next action.
    suggestedUsers = suggestedUsers.filter { it != contact.email }
    updateSuggestions(selectedEmails())
  }

  private fun emailList(contacts: List<Contact>): List<String> {
    // requireNoNulls() throws if any email is null, so pass only contacts that have already been
    // through the isValidEmail filter in selectedContacts().
    return contacts.map { it.email }.requireNoNulls()
  }

  /**
   * Counts both the chips and the text still being typed, so a valid address can be acted on
   * without turning it into a chip first. Entries that fail isValidEmail are dropped, including
   * the typed text when it is empty.
   */
  private fun selectedContacts(): List<Contact> {
    return views?.let { views ->
      views.tvSearch.selectedChipList
        .map { it as Chip }
        .map { Contact(it.name, it.email) }
        .plus(Contact(currentTextEntry, currentTextEntry))
        .filter { isValidEmail(it.email) }
        .distinct()
    } ?: emptyList()
  }

  private fun selectedEmails(): List<String> {
    return emailList(selectedContacts())
  }

  /**
   * Rebuilds suggestedUsers with the entered emails first, newest first, then earlier suggestions
   * not just entered. For example, suggested [a, b, c] and entered [b, d] give [d, b, a, c]. This
   * in-memory list is written to the preference only in onActionClicked.
   */
  private fun updateSuggestions(enteredEmails: List<String>) {
    val views = views ?: return

    val pieces = arrayOf(
      enteredEmails.reversed(),
      suggestedUsers.filter { !enteredEmails.contains(it) && it.isNotEmpty() }
    ).asIterable()

    suggestedUsers = pieces.flatten().distinct()

    views.imgArrowNoSuggestedContacts.gone = (
      suggestedUsers.isNotEmpty() ||
          selectedContacts().isNotEmpty() ||
          currentTextEntry.isNotEmpty()
    )

    // The rows shown skip anything already entered and stop at five. With the example above, only
    // a and c are listed.
    val healthySuggestedUsers = suggestedUsers.filter { !enteredEmails.contains(it) }.take(5)
    val newSuggestions = mutableListOf<SelectUserComponent>()

    newSuggestions.add(SelectUserComponent.Header("SUGGESTED"))

    if (healthySuggestedUsers.isEmpty()) {
      newSuggestions.add(
        when (viewType) {
          SHARE_PRAYER -> SelectUserComponent.NoSuggestedContact(
            title = "You currently have no suggested contacts to share with.",
            detail = "Tap here to search your contacts or add an email address to share your prayer."
          )
          INVITE_TO_FEED -> SelectUserComponent.NoSuggestedContact(
            title = "You currently have no suggested contacts to invite to this feed.",
            detail = "Tap here to search your contacts or add an email address to invite to this feed."
          )
          ADD_TO_GROUP -> SelectUserComponent.NoSuggestedContact(
            title = "You currently have no suggested contacts to add to this group.",
            detail = "Tap here to search your contacts or add an email address to add to this group."
          )
          SHARE_FEED -> SelectUserComponent.NoSuggestedContact(
            title = "You currently have no suggested contacts to share with.",
            detail = "Tap here to search your contacts or add an email address to share this feed."
          )
          ADD_ADMIN -> SelectUserComponent.NoSuggestedContact(
            title = "You currently have no suggested contacts to select as an administrator.",
            detail = "Tap here to search your contacts or add an email address to add an admin."
          )
          INVITE_TO_CREATE_FEED -> SelectUserComponent.NoSuggestedContact(
            title = Spans(
              "Choose who to share\nEcho Prayer Feeds with\n",
              Span.Font(views.context, R.font.brandon_text_regular_italic),
              Span.TextSize(views.context, 23f)
            ).appendSpans(
              "(ex: your pastor, or someone in the organization you’re inviting)",
              Span.Font(views.context, R.font.brandon_text_light_italic),
              Span.TextSize(views.context, 16f)
            ),
            detail = "Tap here to search your contacts or add an email address to share."
          )
        }
      )
    } else {
      newSuggestions.addAll(
        healthySuggestedUsers.mapIndexed { index, email ->
          val contact = contacts.current.find { it.email == email } ?: Contact(email, email)

          SelectUserComponent.Contact(
            contact = contact,
            isEchoUser = echoUsers.current.contains(contact.email),
            dividerType = if (index < healthySuggestedUsers.size - 1) DividerType.BOTH_MARGIN else null
          )
        }
      )
    }

    // Share-prayer mode adds a second section. Copy-to-group appears only when hasGroups is set,
    // and public sharing always appears.
    if (viewType == SHARE_PRAYER) {
      newSuggestions.add(SelectUserComponent.Header("OTHER SHARING OPTIONS"))

      if (hasGroups) {
        newSuggestions.add(SelectUserComponent.CopyToGroup())
      }

      newSuggestions.add(SelectUserComponent.SharePublicly())
    }

    currentSuggestions.current = newSuggestions
  }

  private fun addChip(contact: Contact) {
    val views = views ?: return

    // In admin mode, picking a contact opens the admin screen directly instead of adding a chip,
    // so at most one person is chosen.
    if (viewType == ADD_ADMIN) {
      addAdmin(contact.name, contact.email, null)
    } else {
      views.tvSearch.addChip(
        Chip(
          name = contact.name,
          email = contact.email,
          isEchoUser = echoUsers.current.contains(contact.email),
          thumbnail = contact.thumbnail,
          context = views.context
        )
      )
    }
  }

  private fun setMenu() {
    val views = views ?: return

    // Counts only chips that have a non-empty email. The action menu shows when there is at least
    // one such chip or when the typed text is a valid email, and it is cleared otherwise.
    val hasValidContacts = 0 < views.tvSearch.selectedChipList
      .map { it as Chip }
      .count { !it.email.isNullOrEmpty() }

    if (hasValidContacts || isValidEmail(currentTextEntry)) {
      setMenu(when (viewType) {
        SHARE_PRAYER -> R.menu.share
        INVITE_TO_FEED -> R.menu.invite_to_feed
        ADD_TO_GROUP -> R.menu.add_to_group
        SHARE_FEED -> R.menu.share_feed
        ADD_ADMIN -> R.menu.next
        INVITE_TO_CREATE_FEED -> R.menu.share
      })
    } else {
      setMenu(null)
    }
  }

  private fun copyToGroup() {
    val prayer = db.getBlocking(Prayer::class.java, PrayerTable.eitherIdQuery(localObjectId, remoteObjectId)) ?: return
    navigatorFactory.copyToGroupNavigator(prayer).push(PushHandler())
  }

  private fun openShareSheet() {
    // The share sheet is offered only with a network connection. Otherwise the connection-required
    // alert is shown.
    if (!connectivityHandler.isNetworkConnected.current) {
      PopupAlertController.handleConnectionRequired(popupRouter)
    } else {
      val activity = activity ?: return
      val prayer = db.getBlocking(Prayer::class.java, PrayerTable.eitherIdQuery(localObjectId, remoteObjectId)) ?: return

      ShareCompat.IntentBuilder.from(activity)
        .setType("text/plain")
        .setChooserTitle(R.string.share_using)
        .setText("Prayer Request: ${prayer.title}\n-\nShared via Echo: app.example")
        .startChooser()
    }
  }

  private fun addAdmin(
    name: String?,
    email: String?,
    alert: PopupAlertController?
  ) {
    // The admin flow navigates rather than calling the network, so the progress alert from
    // onActionClicked is closed first. It is null when the call comes from a chip.
    alert?.dismiss()
    val feed = db.getBlocking(Feed::class.java, FeedTable.eitherIdQuery(localObjectId, remoteObjectId)) ?: return
    if (!email.isNullOrEmpty()) {
      navigatorFactory.feedAdminNavigator(feed, null, name, email).push(PushHandler())
    }
  }

  private fun onActionClicked() {
    val selectedContacts = selectedContacts()
    val emails = emailList(selectedContacts)

    // Stops here with an error popup when neither a chip nor the typed text holds a valid email.
    if (selectedContacts.isEmpty()) {
      PopupAlertController()
        .setIcon(R.drawable.ic_error_x)
        .setDetail("Please select or enter a contact with a valid email address.")
        .setAutoDismissing(true)
        .present(popupRouter)

      return
    }

    // Moves the chosen emails to the front of the suggestions before they are persisted, so they
    // head the list next time.
    updateSuggestions(emails)
    persistedSuggestedUsers = suggestedUsers

    // A target that accepts the selection takes over completely, and the screen just closes with
    // no network call. The cast cannot fail when the controller is built through instance(), whose
    // bound requires SelectUserListener.
    if (targetController != null && (targetController as SelectUserListener).dismissOnUsersSelected(selectedContacts)) {
      router.popController(this)
      return
    }

    val alert = PopupAlertController().setIsProgressHud(true).present(popupRouter)

    when (viewType) {
      SHARE_PRAYER -> sharePrayer(emails, alert)
      INVITE_TO_FEED, SHARE_FEED -> inviteToFeed(emails, alert)
      ADD_TO_GROUP -> addToGroup(emails, alert)
      ADD_ADMIN -> addAdmin(selectedContacts.firstOrNull()?.name, selectedContacts.firstOrNull()?.email, alert)
      INVITE_TO_CREATE_FEED -> inviteToCreateFeed(emails, alert)
    }
  }

  private fun onComponentClicked(component: SelectUserComponent) {
    when (component) {
      is SelectUserComponent.CopyToGroup -> copyToGroup()
      is SelectUserComponent.Contact -> addChip(component.contact)
      is SelectUserComponent.SharePublicly -> openShareSheet()
      else -> {}
    }
  }

  /**
   * Types
   */

  enum class ViewType {
    SHARE_PRAYER,
    ADD_TO_GROUP,
    SHARE_FEED,
    INVITE_TO_FEED,
    ADD_ADMIN,
    INVITE_TO_CREATE_FEED
  }

  /**
   * Statics
   */

  companion object {
    /**
     * The bound on T ensures the target implements SelectUserListener, which onActionClicked casts
     * it to.
     */
    fun <T> instance(
      viewType: ViewType,
      localObjectId: Long?,
      remoteObjectId: Long?,
      target: T?
    ) where T : Controller, T : SelectUserListener = SelectUserController().apply {
      this@apply.viewType = viewType
      this@apply.localObjectId = localObjectId
      this@apply.remoteObjectId = remoteObjectId

      setTargetController(target)
    }
  }
}
