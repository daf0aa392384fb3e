package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cloversites.echo.R
import com.misaren.adapters.PrayerImagesAdapter
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.User
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerCreatePrayerBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.extensions.current
import com.misaren.extensions.getPrayerAddedIcon
import com.misaren.extensions.gone
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.dpToPx
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.GlideSupport
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.OptionalObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Theme
import com.jakewharton.rxbinding3.widget.textChanges
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

/**
 * Screen for adding a prayer: title, photos, description and, for a group prayer, the members it
 * is for. Saving creates the prayer in the given group or feed, or among the user's own prayers
 * when neither is given, and closes the screen.
 */
class CreatePrayerController : PrayerImagePickingController<ControllerCreatePrayerBinding>(), SelectPrayerForListener {

    companion object {
        /**
         * Group and feed may both be null, which adds the prayer to the user's own list.
         */
        fun instance(group: Group?, feed: Feed?, dismissOnEdit: Boolean): CreatePrayerController {
            return CreatePrayerController().also {
                it.group = group
                it.feed = feed
                it.dismissOnEdit = dismissOnEdit
            }
        }
    }

    private var group: Group? by ControllerArg(OptionalObjectArgSerializer(Group::class.java))
    private var feed: Feed? by ControllerArg(OptionalObjectArgSerializer(Feed::class.java))
    /**
     * True when opened from a prayer session: the screen then closes as soon as the prayer is
     * saved, without the confirmation, so praying goes on at once.
     */
    private var dismissOnEdit: Boolean by ControllerArg()

    override val layoutResId = R.layout.controller_create_prayer
    override val title: String?
        get() = resources?.getString(R.string.add_a_prayer)
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override val glideSupport = GlideSupport(this)

    private val networkService: NetworkService by inject { networkService }

    // Entered values outlive the view, so they are shown again when the view is recreated.
    private val enteredTitle = BehaviorRelay.createDefault("")
    private val enteredDescription = BehaviorRelay.createDefault("")
    override val prayerImages: BehaviorRelay<List<String>> = BehaviorRelay.createDefault(listOf())
    private var prayerFor = PrayerFor.NONE
    private var prayerForUsers: List<User> = listOf()

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        theme.current = Theme.DarkGreen(true)

        // The save item shows only while there is a title, so a prayer is never created without
        // one.
        enteredTitle.map { it.isNotBlank() }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe { setMenu(if (it) R.menu.done else null) }
    }

    override fun onViewCreated(view: View, views: ControllerCreatePrayerBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        setupHeader(views.layoutPrayerImagesHeader, "PHOTOS")
        setupHeader(views.layoutPrayerForHeader, "THIS PRAYER IS FOR")
        setupHeader(views.layoutDescriptionHeader, "DESCRIPTION")

        views.layoutTitle.editText.apply {
            setText(enteredTitle.current)
            textChanges().map { it.toString() }.autoDispose(scopeProvider).subscribe { enteredTitle.current = it }
        }

        views.layoutDescription.editText.apply {
            setText(enteredDescription.current)
            textChanges().map { it.toString() }.autoDispose(scopeProvider).subscribe { enteredDescription.current = it }
        }

        val imagesAdapter = PrayerImagesAdapter({ viewImage(it) }, { deleteImage(it) },
                ControllerRequestManager.with(this), true)
        views.layoutPrayerImages.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = NoAutoMeasureLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL)
            adapter = imagesAdapter
        }
        views.layoutPrayerImages.btnAddPhoto.setOnClickListener { addImage() }
        prayerImages.observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe {
                    imagesAdapter.urls = it
                    views.layoutPrayerImages.recyclerView.gone = it.isEmpty()
                }

        // Only group prayers are for some or all of the group's members.
        val isGroupPrayer = group != null
        views.separatorPrayerFor.root.gone = !isGroupPrayer
        views.layoutPrayerForHeader.root.gone = !isGroupPrayer
        views.layoutPrayerFor.root.gone = !isGroupPrayer
        views.layoutPrayerFor.root.setOnClickListener {
            group?.let {
                view.hideKeyboard()
                navigatorFactory.prayerForSelectionNavigator(this, it, prayerFor, prayerForUsers).push(PushHandler())
            }
        }
        updatePrayerForRow()
    }

    private fun setupHeader(header: RowListHeaderBinding, text: String) {
        header.tvHeader.let {
            it.layoutParams.height = it.resources.dpToPx(25.0f).toInt()
            it.text = text
            it.setPadding(it.paddingLeft, 0, 0, 0)
        }
    }

    private fun updatePrayerForRow() {
        val tvPrayerFor = views?.layoutPrayerFor?.tvPrayerFor ?: return
        // NONE reads as a prompt in the placeholder color; a choice in the normal text color.
        tvPrayerFor.setTextColor(ContextCompat.getColor(tvPrayerFor.context,
                if (prayerFor == PrayerFor.NONE) R.color.placeholder_text_color_white_bg else R.color.text_color_white_bg))
        when (prayerFor) {
            PrayerFor.NONE -> tvPrayerFor.setItems("Choose Group Members", listOf(), false, false)
            PrayerFor.ALL -> tvPrayerFor.setItems("Entire Group", listOf(), false, false)
            PrayerFor.SOME -> tvPrayerFor.setItems("", prayerForUsers.map { it.displayName() }, false, false)
        }
    }

    override fun onPrayerForSelected(prayerFor: PrayerFor, prayerForUsers: List<User>) {
        this.prayerFor = prayerFor
        this.prayerForUsers = prayerForUsers
        updatePrayerForRow()
    }

    override fun onPrayerImageAdded() = Unit

    override fun onPrayerImageDeleted() = Unit

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.done -> {
            createPrayer()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun createPrayer() {
        view?.hideKeyboard()

        val prayer = Prayer(null, null, enteredTitle.current, enteredDescription.current,
                prayerImages.current, PrayerStatus.ACTIVE, Date(),
                prayerFor = if (group != null) prayerFor else null,
                prayerForIds = if (group != null) prayerForUsers.mapNotNull { it.id } else null,
                prayerForLocalIds = if (group != null) prayerForUsers.mapNotNull { it._id } else null)

        val hud = PopupAlertController().setIsProgressHud(true).present(popupRouter)
        // Offline, the network service stores the prayer and queues it, which also counts as
        // success here. A title over the length limit comes back as an error with its message.
        networkService.createPrayer(prayer, group, feed)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({
                    if (dismissOnEdit) {
                        hud.dismiss()
                        router.popController(this)
                    } else {
                        hud.setIcon(theme.current.getPrayerAddedIcon())
                                .setTitle("YOUR PRAYER WAS ADDED!")
                                .setAutoDismissing(true)
                                .setDismissBlock { router.popController(this@CreatePrayerController) }
                                .transform()
                    }
                }, { hud.setError(activity, it).transform() })
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        view.hideKeyboard()
    }
}
