/*
 * Builds a screen for naming a new group and choosing up to groupLimit members, then creating the
 * group over the network. The name and chosen contacts live in controller fields, so onViewCreated
 * rebuilds the member list from them each time the views are made. The member list keeps a single
 * trailing row, either the add-person row or the limit-reached row, and each member row is
 * inserted just before it. Contacts arrive through dismissOnUsersSelected from the user picker
 * that the add row opens. The create menu item then calls createGroup, which posts the group and
 * afterwards adds the members by email.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.cloversites.echo.R
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupOwner
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerCreateGroupBinding
import com.misaren.echoprayer.databinding.RowAddValueBinding
import com.misaren.echoprayer.databinding.RowGroupMemberBinding
import com.misaren.echoprayer.databinding.RowMemberLimitReachedBinding
import com.misaren.extensions.current
import com.misaren.extensions.compatTinted
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.contains
import com.misaren.extensions.context
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.dpToPx
import com.misaren.util.AccountManager
import com.misaren.util.Contact
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.jakewharton.rxbinding3.widget.textChanges
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import com.misaren.networking.NetworkService
import java.util.Date

class CreateGroupController : BaseInjectedController<ControllerCreateGroupBinding>(), SelectUserListener {

    override val layoutResId = R.layout.controller_create_group
    override val title = ""
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private var enteredName: String = ""
    /**
     * Maximum member count; both the remaining-spots header and the cap in dismissOnUsersSelected
     * are measured against it.
     */
    private var groupLimit = 100
    /**
     * Contacts chosen so far, in the order they were added; dismissOnUsersSelected keeps them
     * unique by email.
     */
    private val enteredContacts = mutableListOf<Contact>()

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true)
    }

    override fun onViewCreated(view: View, views: ControllerCreateGroupBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.headerGroupName.tvHeader.let {
            it.layoutParams.height = it.resources.dpToPx(25.0f).toInt()
            it.text = "GROUP NAME".toString()
            it.setPadding(it.paddingLeft, it.resources.dpToPx(0f).toInt(), 0, 0)
        }

        // This header gets no text here; setGroupMembersText fills it in below.
        views.headerGroupMembers.tvHeader.let {
            it.layoutParams.height = it.resources.dpToPx(25.0f).toInt()

            it.setPadding(it.paddingLeft, it.resources.dpToPx(0f).toInt(), 0, 0)
        }

        views.layoutTitle.apply {

            editText.setHint(R.string.enter_group_name)
            editText.setText(enteredName)
            // textChanges emits the current text on subscribe, so a restored name brings the
            // create menu back at once. An empty name removes the menu, so createGroup cannot be
            // reached from it with a blank name.
            editText.textChanges().autoDispose(scopeProvider).subscribe {
                setMenu(if (it.isEmpty()) null else R.menu.create_group)
                enteredName = it.toString()
            }
        }

        // The trailing row goes in first so that the member rows added next are inserted above it.
        if (enteredContacts.size >= groupLimit) addLimitReachedRow(views) else addAddMemberRow(views)

        setGroupMembersText()
        enteredContacts.forEach { addMemberRow(it) }
    }


    private fun createGroup() {
        view?.hideKeyboard()

        // The progress popup stays up and is later turned into either the success message or the
        // error.
        val controller = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        // The group is created first, with the current account as owner and the current time. Its
        // result feeds addUsersToGroup, and when no contacts were chosen Single.just(Unit) skips
        // that step, so both branches yield Unit.
        networkService.createGroup(Group(null, null, enteredName, GroupOwner(null, accountManager.accountId()), Date()))
                .flatMap {
                    if (enteredContacts.isNotEmpty()) networkService.addUsersToGroup(it, enteredContacts.map { it.email!! }).map { } else Single.just(Unit)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe(
                        { controller
                                .setIcon(R.drawable.ic_prayer_added_light_purple)
                                .setTitle("Your group was created!")
                                .setAutoDismissing(true)
                                .setDismissBlock { router.popController(this@CreateGroupController) }
                                .transform()
                        },
                        { controller.setError(activity, it).transform() }
                )
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        view.hideKeyboard()
    }

    override fun didBecomeForeground() {
        super.didBecomeForeground()

        // Re-applies resize mode on returning to the foreground, matching softInputMode, so the
        // keyboard resizes the form instead of covering it.
        activity?.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.create_group -> {
            createGroup()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun dismissOnUsersSelected(contacts: List<Contact>): Boolean {
        // Drops picks whose email is already entered, then caps the rest to the free spots.
        // Example: with 98 entered and 5 picked, one a duplicate, 4 remain, take(2) keeps 2, and
        // the size reaches 100, so the limit row replaces the add row.
        val validContacts = contacts.filter { !enteredContacts.contains(it) { c1, c2 -> c1.email == c2.email } }
                .take(Math.max(0, groupLimit - enteredContacts.size))
        enteredContacts.addAll(validContacts)
        validContacts.forEach { addMemberRow(it) }
        // views is null when the picker returns while this controller has no views; onViewCreated
        // later rebuilds the rows from enteredContacts.
        views?.let { if (enteredContacts.size >= groupLimit) addLimitReachedRow(it) else addAddMemberRow(it) }

        setGroupMembersText()
        return true
    }

    private fun addAddMemberRow(views: ControllerCreateGroupBinding) {
        // Returns early unless the list is empty or ends with a tvRow view, so a repeated call
        // leaves the existing trailing row alone.
        val lastEl = if (views.layoutGroupMembers.childCount > 0) views.layoutGroupMembers.getChildAt(views.layoutGroupMembers.childCount - 1) else null
        if (lastEl != null && lastEl.id != R.id.tvRow) return

        if (lastEl != null) {
            views.layoutGroupMembers.removeView(lastEl)
        }
        // A trailing add-value row left behind is swapped for a limit-reached row
        if (views.layoutGroupMembers.childCount > 0 && views.layoutGroupMembers.getChildAt(views.layoutGroupMembers.childCount - 1).id == R.id.tvAddValue) {
            views.layoutGroupMembers.removeViewAt(views.layoutGroupMembers.childCount - 1)

            val binding = DataBindingUtil.inflate<RowMemberLimitReachedBinding>(LayoutInflater.from(views.context), R.layout.row_member_limit_reached, views.layoutGroupMembers, false)
            views.layoutGroupMembers.addView(binding.root)
        }

        val binding = DataBindingUtil.inflate<RowAddValueBinding>(LayoutInflater.from(views.context), R.layout.row_add_value, views.layoutGroupMembers, false)

        val color = ContextCompat.getColor(views.context, R.color.toolbar_dark_green)
        binding.tvAddValue.setTextColor(color)
        binding.tvAddValue.setCompoundDrawablesWithIntrinsicBounds(binding.context.getDrawableCompat(R.drawable.btn_add_small).compatTinted(color), null, null, null)
        binding.tvAddValue.setText(R.string.add_person_to_group)
        binding.root.setOnClickListener {
            // Opens the user picker with this controller as listener, so the picked contacts come
            // back through dismissOnUsersSelected.
            navigatorFactory.selectUserNavigator(SelectUserController.ViewType.ADD_TO_GROUP, -1L, -1L, this).push(PushHandler())
        }
        views.layoutGroupMembers.addView(binding.root)
    }

    private fun addLimitReachedRow(views: ControllerCreateGroupBinding) {
        val lastEl = if (views.layoutGroupMembers.childCount > 0) views.layoutGroupMembers.getChildAt(views.layoutGroupMembers.childCount - 1) else null
        // Acts only on an empty list or one ending in a tvAddValue view, which it replaces, so
        // repeated calls leave one limit row.
        if (lastEl != null && lastEl.id != R.id.tvAddValue) return

        if (lastEl != null) {
            views.layoutGroupMembers.removeView(lastEl)
        }

        val binding = DataBindingUtil.inflate<RowMemberLimitReachedBinding>(LayoutInflater.from(views.context), R.layout.row_member_limit_reached, views.layoutGroupMembers, false)
        views.layoutGroupMembers.addView(binding.root)
    }

    private fun addMemberRow(contact: Contact) {
        val views = views ?: return

        val binding = DataBindingUtil.inflate<RowGroupMemberBinding>(LayoutInflater.from(views.context), R.layout.row_group_member, views.layoutGroupMembers, false)
        binding.tvGroupMember.setText(contact.name)
        // Index childCount - 1 places the member above the trailing row. On an empty list the
        // index is -1, which ViewGroup.addView treats as append.
        views.layoutGroupMembers.addView(binding.root, views.layoutGroupMembers.childCount - 1)
    }

    private fun setGroupMembersText() {
        views?.headerGroupMembers?.tvHeader?.let {
            // With 99 members, spots is 1 and the header reads GROUP MEMBERS (1 spot available);
            // max keeps the count from going negative.
            val spots = Math.max(0, groupLimit - enteredContacts.size)
            val spotsWord = if (spots == 1) "spot" else "spots"
            val color = ContextCompat.getColor(it.context, R.color.toolbar_dark_green)
            val spanString = Spans("GROUP MEMBERS ")
                    .appendSpans("(", Span.Color(color))
                    .appendSpans(spots.toString(), Span.Color(color), Span.Font(it.context, R.font.brandon_text_medium))
                    .appendSpans(" $spotsWord available)", Span.Color(color))
            it.text = spanString
        }
    }
}
