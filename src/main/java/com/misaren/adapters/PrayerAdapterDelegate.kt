/*
 * Binds the rows of a prayer detail list, where each row is a PrayerComponent subclass drawn with
 * its own data-binding layout. Each nested delegate pairs one layout with one component class. Its
 * onBindViewHolder fills the row's views from the item and turns taps into PrayerAction values
 * passed to an action-listener lambda supplied by the owner. Rows that follow live data subscribe
 * to Rx observables on the main thread. Those subscriptions end when the holder's
 * willRecycleSubject emits or the LifecycleScopeProvider's scope ends. Delegates that implement
 * ThemedAdapterDelegate must receive setTheme before their first bind.
 */
package com.misaren.adapters

import android.graphics.Color
import android.text.method.ArrowKeyMovementMethod
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowAddCommentBinding
import com.misaren.echoprayer.databinding.RowAddValueBinding
import com.misaren.echoprayer.databinding.RowBannerBinding
import com.misaren.echoprayer.databinding.RowCommentLoadErrorBinding
import com.misaren.echoprayer.databinding.RowCommentsSeparatorBinding
import com.misaren.echoprayer.databinding.RowEditableDescriptionBinding
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowNoteFooterBinding
import com.misaren.echoprayer.databinding.RowPrayerAnswerDateBinding
import com.misaren.echoprayer.databinding.RowPrayerCommentBinding
import com.misaren.echoprayer.databinding.RowPrayerCommentReplyBinding
import com.misaren.echoprayer.databinding.RowPrayerDateBinding
import com.misaren.echoprayer.databinding.RowPrayerForBinding
import com.misaren.echoprayer.databinding.RowPrayerImagesBinding
import com.misaren.echoprayer.databinding.RowPrayerReminderBinding
import com.misaren.echoprayer.databinding.RowPrayerSharerBinding
import com.misaren.echoprayer.databinding.RowPreviousCommentsBinding
import com.misaren.echoprayer.databinding.RowSpinnerBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.dpToPx
import com.misaren.extensions.relativeTimestamp
import com.misaren.extensions.gone
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegate
import com.jakewharton.rxbinding3.widget.textChanges
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.reflect.KClass

/**
 * Each subclass passes its row layout and the KClass of the component it binds to the Rx
 * data-binding base. Because the class is sealed, every delegate for this list is declared in this
 * one body.
 */
sealed class PrayerAdapterDelegate<B : ViewDataBinding, DataType : Any>(
    layoutResId: Int,
    dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<B, List<PrayerComponent>, DataType>(layoutResId, dataClass) {
    /**
     * Direct list indexing with no bounds check, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun item(position: Int, items: List<PrayerComponent>): PrayerComponent = items[position]

    class Header : PrayerAdapterDelegate<RowListHeaderBinding, PrayerComponent.Header>(
        R.layout.row_list_header,
        PrayerComponent.Header::class
    ) {
        override fun onBindViewHolder(
            item: PrayerComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
            payloads: List<Any>
        ) {
            // The header height comes from item.height in dp converted to pixels and truncated.
            // For example, a height of 40 becomes dpToPx(40f).toInt(). Padding keeps only the
            // existing left inset and zeroes the other three sides.
            with(holder.views.tvHeader) {
                textSize = 15f
                text = item.value
                layoutParams.height = resources.dpToPx(item.height.toFloat()).toInt()
                setPadding(paddingLeft, 0, 0, 0)
            }
        }
    }

    class Banner(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowBannerBinding, PrayerComponent.Banner>(
            R.layout.row_banner,
            PrayerComponent.Banner::class
        ), ThemedAdapterDelegate {

        /**
         * Only setTheme assigns this. Binding before setTheme throws
         * UninitializedPropertyAccessException when theme.accentColorResId is read.
         */
        private lateinit var theme: Theme


        override fun setTheme(theme: Theme) {

            this.theme = theme

        }

        override fun onBindViewHolder(
            item: PrayerComponent.Banner,
            position: Int,
            holder: RxDataBindingViewHolder<out RowBannerBinding>,
            payloads: List<Any>
        ) {
            val context = holder.context
            // The banner text is three span runs that share one text size. A white light prefix
            // whose tense follows isAnswered is followed by the count in medium weight and the
            // theme accent colour, then a white light noun. For example, isAnswered true with
            // count 1 gives "THIS PRAYER WAS SHARED WITH 1 PERSON". isAnswered false with count 3
            // gives "THIS PRAYER IS SHARED WITH 3 PEOPLE". A count of 0 also takes "PEOPLE".
            with(holder.views.tvBanner) {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_banner_shared, 0, 0, 0)
                setText(
                    Spans()
                        .appendSpans(
                            if (item.isAnswered) {
                                "THIS PRAYER WAS SHARED WITH "
                            } else {
                                "THIS PRAYER IS SHARED WITH "
                            },
                            Span.TextSize(context, 12.5f),
                            Span.Font(context, R.font.brandon_text_light_normal),
                            Span.Color(Color.WHITE)
                        ).appendSpans(
                            item.count.toString(),
                            Span.TextSize(context, 12.5f),
                            Span.Font(context, R.font.brandon_text_medium_normal),
                            Span.ColorResId(context, theme.accentColorResId)
                        ).appendSpans(
                            if (item.count == 1) {
                                " PERSON"
                            } else {
                                " PEOPLE"
                            },
                            Span.TextSize(context, 12.5f),
                            Span.Font(context, R.font.brandon_text_light_normal),
                            Span.Color(Color.WHITE)
                        )
                )
            }
            // A tap anywhere on the row asks the owner to show who the prayer is shared with.
            holder.views.root.setOnClickListener { actionListener(PrayerAction.ViewSharedWith) }
        }
    }

    class Title(
        private val actionListener: (PrayerAction) -> Unit,
        private val scopeProvider: LifecycleScopeProvider<*>
    ) :
        PrayerAdapterDelegate<RowEditableTitleBinding, PrayerComponent.Title>(
            R.layout.row_editable_title,
            PrayerComponent.Title::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Title,
            position: Int,
            holder: RxDataBindingViewHolder<out RowEditableTitleBinding>,
            payloads: List<Any>
        ) {
            // The field is seeded with item.value.current before either subscription starts, so
            // the text is correct even before the observable emits.
            with(holder.views.editText) {
                setText(item.value.current)
                // Model-to-view updates are applied only when they differ from the shown text and
                // the field is not focused. A value arriving while the user types therefore never
                // overwrites the edit.
                item.value.observeOn(AndroidSchedulers.mainThread())
                    .filter { it != text.toString() && !holder.views.editText.isFocused }
                    .takeUntil(holder.willRecycleSubject)
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { setText(it) }
                // View-to-model direction. textChanges emits the current text on subscription and
                // again after each setText. The filter drops any text equal to item.value.current,
                // so the seed and model-driven updates are not written back. Both streams stop at
                // willRecycleSubject, so a recycled holder cannot push text into the previous
                // item.
                textChanges()
                    .map(CharSequence::toString)
                    .filter { it != item.value.current }
                    .takeUntil(holder.willRecycleSubject)
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .bindTo(item.value)
            }
            // Gaining focus reports BeginEditing with this EditText. Losing focus reports nothing.
            holder.views.editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    actionListener(PrayerAction.BeginEditing(holder.views.editText))
                }
            }
            // A non-editable title is disabled, so it cannot take focus or trigger BeginEditing.
            holder.views.editText.isEnabled = item.editable
        }
    }

    class Images(
        val actionListener: (PrayerAction) -> Unit,
        private val requestManager: RequestManager,
        private val scopeProvider: LifecycleScopeProvider<*>
    ) : PrayerAdapterDelegate<RowPrayerImagesBinding, PrayerComponent.Images>(
        R.layout.row_prayer_images,
        PrayerComponent.Images::class
    ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Images,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerImagesBinding>,
            payloads: List<Any>
        ) {
            (holder.tag as? ItemTouchHelper)?.attachToRecyclerView(null).run {
                // run is applied to the nullable result of the safe call, so the tag is cleared
                // whether or not an earlier helper existed. Detaching the stored ItemTouchHelper
                // first keeps a recycled holder's old swipe helper from acting on this item's
                // adapter.
                holder.tag = null
            }
            // The add-photo button is marked gone when the item is not editable.
            holder.views.btnAddPhoto.gone = !item.editable
            holder.views.btnAddPhoto.setOnClickListener { actionListener(PrayerAction.AddImage) }
            // Each bind builds a fresh images adapter. View and delete callbacks from it are
            // wrapped into ViewImage and DeleteImage actions.
            val adapter = PrayerImagesAdapter(
                { actionListener(PrayerAction.ViewImage(it)) },
                { actionListener(PrayerAction.DeleteImage(it)) },
                requestManager,
                item.editable
            )
            holder.views.recyclerView.apply {
                setHasFixedSize(true)
                // The images scroll horizontally inside the row.
                layoutManager = NoAutoMeasureLinearLayoutManager(
                    holder.itemView.context,
                    LinearLayoutManager.HORIZONTAL
                )
                setAdapter(adapter)
            }
            // Each emission replaces the adapter's whole url list. The list view is marked gone
            // when the list is empty, for example before any image has been added.
            item.value.observeOn(AndroidSchedulers.mainThread())
                .takeUntil(holder.willRecycleSubject)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    adapter.urls = it
                    holder.views.recyclerView.gone = it.isEmpty()
                }
            // Swipe support exists only for editable items. The helper accepts left and right
            // swipes and is stored in holder.tag so the next bind of this holder can detach it.
            if (item.editable) {
                ImagesItemTouchCallback(
                    adapter,
                    item,
                    this,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                ).run {
                    ItemTouchHelper(this)
                }.also {
                    holder.tag = it
                    it.attachToRecyclerView(holder.views.recyclerView)
                }
            }
        }
    }

    class Description(
        private val actionListener: (PrayerAction) -> Unit,
        private val scopeProvider: LifecycleScopeProvider<*>
    ) :
        PrayerAdapterDelegate<RowEditableDescriptionBinding, PrayerComponent.Description>(
            R.layout.row_editable_description,
            PrayerComponent.Description::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Description,
            position: Int,
            holder: RxDataBindingViewHolder<out RowEditableDescriptionBinding>,
            payloads: List<Any>
        ) {
            // Switches the field between two modes. While focused it uses arrow-key movement and
            // strips the URLSpans left by Linkify, so the user edits plain text, and it reports
            // BeginEditing. While unfocused it uses LinkMovementMethod and re-runs Linkify for web
            // URLs, so links in the text can be tapped.
            fun configureEditText(editText: EditText, hasFocus: Boolean) {
                if (hasFocus) {
                    editText.movementMethod = ArrowKeyMovementMethod()
                    editText.text?.run {
                        val spansToRemove = getSpans(0, length, URLSpan::class.java)
                        spansToRemove?.forEach { removeSpan(it) }
                    }
                    actionListener(PrayerAction.BeginEditing(holder.views.editText))
                } else {
                    editText.movementMethod = LinkMovementMethod.getInstance()
                    Linkify.addLinks(editText, Linkify.WEB_URLS)
                }
            }
            // The text is seeded for both editable and read-only items. A read-only item never
            // receives later model updates.
            holder.views.editText.setText(item.value.current)

            with(holder.views.editText) {
                // Two-way syncing happens only for editable items, using the same focus and
                // equality filters as the title row.
                if (item.editable) {
                    item.value.observeOn(AndroidSchedulers.mainThread())
                        .filter { text.toString() != it && !holder.views.editText.isFocused }
                        .takeUntil(holder.willRecycleSubject)
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe {
                            // setText replaces the text and its spans, so link mode is applied
                            // again after each model update.
                            setText(it)
                            configureEditText(this, false)
                        }
                    textChanges()
                        .map(CharSequence::toString)
                        .filter { it != item.value.current }
                        .takeUntil(holder.willRecycleSubject)
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .bindTo(item.value)
                }
            }
            // Every focus change re-applies the matching mode, as described for configureEditText.
            holder.views.editText.setOnFocusChangeListener { _, hasFocus ->
                configureEditText(holder.views.editText, hasFocus)
            }
            // Binding always starts in unfocused link mode. For read-only items this is the only
            // mode they ever enter, because they cannot take focus.
            configureEditText(holder.views.editText, false)
            // Text input with capitalized sentences over multiple lines
            holder.views.editText.inputType = if (item.editable) 147457 else 0
            // Line wrapping is forced here because setting inputType can change the single-line
            // setting.
            holder.views.editText.setSingleLine(false)
            holder.views.editText.textSize = 20f
            holder.views.editText.isFocusable = item.editable
            holder.views.editText.isFocusableInTouchMode = item.editable
            // The field stays clickable in both modes, while focus and long-press follow
            // item.editable. Read-only text therefore still receives taps but cannot be selected
            // or edited.
            holder.views.editText.isClickable = true
            holder.views.editText.isLongClickable = item.editable
        }
    }

    class PrayerFor(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowPrayerForBinding, PrayerComponent.PrayerFor>(
            R.layout.row_prayer_for,
            PrayerComponent.PrayerFor::class
        ), ThemedAdapterDelegate {

        private lateinit var theme: Theme


        override fun setTheme(theme: Theme) {

            this.theme = theme

        }

        override fun onBindViewHolder(
            item: PrayerComponent.PrayerFor,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerForBinding>,
            payloads: List<Any>
        ) {
            // NONE uses the placeholder colour. Every other value uses the normal text colour.
            holder.views.tvPrayerFor.setTextColor(
                when (item.prayerFor) {
                    com.misaren.datamodel.PrayerFor.NONE -> ContextCompat.getColor(
                        holder.context,
                        R.color.placeholder_text_color_white_bg
                    )
                    else -> ContextCompat.getColor(
                        holder.context,
                        R.color.text_color_white_bg
                    )
                }
            )
            // NONE shows "Choose Group Members" and ALL shows "Entire Group", each with no names.
            // SOME passes the display names of item.users with an empty label. Any other value
            // leaves the view's earlier items in place.
            when (item.prayerFor) {
                com.misaren.datamodel.PrayerFor.NONE -> holder.views.tvPrayerFor.setItems(
                    "Choose Group Members",
                    listOf(),
                    false,
                    false
                )
                com.misaren.datamodel.PrayerFor.ALL -> holder.views.tvPrayerFor.setItems(
                    "Entire Group",
                    listOf(),
                    false,
                    false
                )
                com.misaren.datamodel.PrayerFor.SOME -> item.users
                    .map { it.displayName() }
                    .run {
                        holder.views.tvPrayerFor.setItems("", this, false, false)
                    }
                else -> Unit
            }
            // A tap on the row asks the owner to show the prayer-for choice.
            holder.views.root.setOnClickListener { actionListener(PrayerAction.ViewPrayerFor) }
        }
    }

    class Sharer(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowPrayerSharerBinding, PrayerComponent.Sharer>(
            R.layout.row_prayer_sharer,
            PrayerComponent.Sharer::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Sharer,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerSharerBinding>,
            payloads: List<Any>
        ) {
            holder.views.tvName.text = item.user.displayName()
            // The muted icon appears only when both showGearIcon and isMuted are true. For
            // example, a muted sharer with showGearIcon false shows neither icon.
            holder.views.imgMuted.gone = !item.showGearIcon || !item.isMuted
            holder.views.imgGear.gone = !item.showGearIcon
            // A tap passes the sharer's user object to the owner.
            holder.views.root.setOnClickListener { actionListener(PrayerAction.ViewSharer(item.user)) }
        }
    }

    /**
     * Reuses the sharer row layout, showing only item.value as the name. Both icons are always
     * marked gone, and no click listener is set.
     */
    class Feed : PrayerAdapterDelegate<RowPrayerSharerBinding, PrayerComponent.Feed>(
        R.layout.row_prayer_sharer,
        PrayerComponent.Feed::class
    ) {
        override fun onBindViewHolder(
            item: PrayerComponent.Feed,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerSharerBinding>,
            payloads: List<Any>
        ) {
            holder.views.tvName.text = item.value
            holder.views.imgMuted.gone = true
            holder.views.imgGear.gone = true
        }
    }

    class Reminder(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowPrayerReminderBinding, PrayerComponent.Reminder>(
            R.layout.row_prayer_reminder,
            PrayerComponent.Reminder::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Reminder,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerReminderBinding>,
            payloads: List<Any>
        ) {
            // The row shows the reminder's repeat description. A tap hands the whole reminder
            // value to the owner.
            holder.views.tvReminderDate.text = item.value.repeatDescription()
            holder.views.root.setOnClickListener {
                actionListener(PrayerAction.ViewReminder(item.value))
            }
        }
    }

    class AddReminder(
        private val actionListener: (PrayerAction) -> Unit,
        private val readyToAdd: Observable<Boolean>,
        private val scopeProvider: LifecycleScopeProvider<*>
    ) :
        PrayerAdapterDelegate<RowAddValueBinding, PrayerComponent.AddReminder>(
            R.layout.row_add_value,
            PrayerComponent.AddReminder::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.AddReminder,
            position: Int,
            holder: RxDataBindingViewHolder<out RowAddValueBinding>,
            payloads: List<Any>
        ) {
            // The pink accent colour is used for both the label and the tinted add icon.
            val color = ContextCompat.getColor(holder.context, R.color.accent_color_pink)
            holder.views.tvAddValue.textSize = 14f
            holder.views.tvAddValue.setTextColor(color)

            holder.views.tvAddValue.setCompoundDrawablesWithIntrinsicBounds(
                holder.context.getDrawableCompat(R.drawable.btn_add_small)
                    .compatTinted(color),
                null,
                null,
                null
            )
            holder.views.tvAddValue.setText(R.string.add_a_reminder_cap)
            // Readiness changes only the row's opacity: 1 when ready and 0.5 otherwise. The click
            // listener below is set in both cases.
            readyToAdd.observeOn(AndroidSchedulers.mainThread())
                .takeUntil(holder.willRecycleSubject)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { holder.views.tvAddValue.alpha = if (it) 1f else .5f }
            holder.views.root.setOnClickListener { actionListener(PrayerAction.AddReminder) }
        }
    }

    class AnswerDate :
        PrayerAdapterDelegate<RowPrayerAnswerDateBinding, PrayerComponent.AnswerDate>(
            R.layout.row_prayer_answer_date,
            PrayerComponent.AnswerDate::class
        ) {
        override fun onBindViewHolder(
            item: PrayerComponent.AnswerDate,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerAnswerDateBinding>,
            payloads: List<Any>
        ) {
            // The pattern gives an abbreviated month, an unpadded day and a four-digit year. It
            // always uses US month names, whatever the device locale.
            holder.views.tvDate.text = SimpleDateFormat("MMM d, yyyy", Locale.US).format(item.value)
        }
    }

    class CommentsSeparator :
        PrayerAdapterDelegate<RowCommentsSeparatorBinding, PrayerComponent.CommentsSeparator>(
            R.layout.row_comments_separator,
            PrayerComponent.CommentsSeparator::class
        ) {
        /**
         * The separator layout needs no data, so binding does nothing.
         */
        override fun onBindViewHolder(
            item: PrayerComponent.CommentsSeparator,
            position: Int,
            holder: RxDataBindingViewHolder<out RowCommentsSeparatorBinding>,
            payloads: List<Any>
        ) = Unit
    }

    class PreviousComments(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowPreviousCommentsBinding, PrayerComponent.PreviousComments>(
            R.layout.row_previous_comments,
            PrayerComponent.PreviousComments::class
        ) {
        override fun onBindViewHolder(
            item: PrayerComponent.PreviousComments,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPreviousCommentsBinding>,
            payloads: List<Any>
        ) {
            // While loading, the indicator is shown and animating, and the label reads LOADING.
            // When not loading, the indicator is hidden and stopped.
            holder.views.loadingIndicator.gone = !item.loading
            holder.views.textView.setText(
                if (item.loading) {
                    "LOADING PREVIOUS COMMENTS…"
                } else {
                    "VIEW PREVIOUS COMMENTS…"
                }
            )
            when (item.loading) {
                true -> holder.views.loadingIndicator.startAnimation()
                else -> holder.views.loadingIndicator.stopAnimation()
            }
            // The click listener is removed while loading, so repeated taps cannot request another
            // page until the item is rebound with loading false.
            when (item.loading) {
                true -> holder.views.root.setOnClickListener(null)
                else -> holder.views.root.setOnClickListener {
                    actionListener(PrayerAction.LoadPreviousComments)
                }
            }
        }
    }

    class Spinner :
        PrayerAdapterDelegate<RowSpinnerBinding, PrayerComponent.Spinner>(
            R.layout.row_spinner,
            PrayerComponent.Spinner::class
        ) {
        override fun onBindViewHolder(
            item: PrayerComponent.Spinner,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSpinnerBinding>,
            payloads: List<Any>
        ) {
            holder.views.progressBar.startAnimation()
        }
    }

    class Comment(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowPrayerCommentBinding, PrayerComponent.Comment>(
            R.layout.row_prayer_comment,
            PrayerComponent.Comment::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Comment,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerCommentBinding>,
            payloads: List<Any>
        ) {
            // The reply button shows only when replies are allowed, the comment has no child, it
            // is top-level and it is not the one being replied to. For example, a top-level
            // comment with allowReply true and no replies shows the button. The same comment with
            // hasChild true does not.
            val reply = item.allowReply && !item.hasChild && item.comment.parentCommentId == null && !item.highlightedForReply
            // A comment with no parentCommentId is first-level. Any other comment is drawn as a
            // nested reply.
            val firstLevel = item.comment.parentCommentId == null
            holder.views.root.setBackgroundColor(
                if (item.highlightedForReply || item.highlightedForNew) {
                    // The shaded background marks a comment that is highlighted for reply or for
                    // being new. All other comments are transparent.
                    Color.parseColor("#F2F4F9")
                } else {
                    Color.TRANSPARENT
                }
            )
            // The nesting indicator is marked gone for first-level comments. Nested comments also
            // get smaller text: sender 14 and timestamp 9 instead of 15 and 11 dip.
            holder.views.secondLevelIndicator.gone = firstLevel
            holder.views.btnSender.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (firstLevel) 15f else 14f)
            holder.views.tvTimestamp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (firstLevel) 11f else 9f)
            // Muted senders use the lighter grey for both the name and the message text.
            val textColor = if (item.isMuted) Color.parseColor("#B0B0B0") else Color.parseColor("#5A5A5A")
            holder.views.btnSender.setTextColor(textColor)
            (holder.views.btnSender.layoutParams as ViewGroup.MarginLayoutParams).topMargin = when {
                // The sender gets a 12dp top gap when the comment is the top comment or nested. A
                // nested sender is also indented 16dp from the left.
                item.isTopComment || !firstLevel -> holder.context.dpToPx(12f).toInt()
                else -> 0
            }
            (holder.views.btnSender.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = when {
                firstLevel -> 0
                else -> holder.context.dpToPx(16f).toInt()
            }
            (holder.views.secondLevelIndicator.layoutParams as ViewGroup.MarginLayoutParams).topMargin = when {
                // The indicator lines up with the sender only for the top comment, which gets the
                // extra 12dp top margin.
                item.isTopComment -> holder.context.dpToPx(12f).toInt()
                else -> 0
            }
            (holder.views.tvTimestamp.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = when {
                // The timestamp gets 12dp of bottom space only when the reply button is shown
                // beneath it.
                reply -> holder.context.dpToPx(12f).toInt()
                else -> 0
            }
            // The name falls back from the comment's own full name, to the sender's display name,
            // to "---" when both are null.
            holder.views.btnSender.text = item.comment.userFullName ?: item.sender?.displayName() ?: "---"
            holder.views.tvMessage.setTextColor(textColor)
            holder.views.tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (firstLevel) 15f else 14f)
            // A deleted comment shows an italic grey placeholder instead of its text.
            when (item.comment.isDeleted) {
                true -> holder.views.tvMessage.setTrimmableText(
                    Spans(
                        "deleted comment",
                        Span.Font(holder.context, R.font.brandon_text_regular_italic),
                        Span.Color(Color.parseColor("#B0B0B0"))
                    )
                )
                else -> holder.views.tvMessage.setTrimmableText(item.comment.text)
            }
            // The heart is marked gone for deleted comments. When likes are not allowed, it is
            // marked gone only if the like count is 0 or null. For example, allowLike false with 3
            // likes shows a heart that cannot be tapped.
            holder.views.btnHeart.gone =
                when {
                    item.comment.isDeleted -> true
                    !item.allowLike -> (item.comment.likeCount ?: 0) == 0
                    else -> false
                }
            // The like count is marked gone only for deleted comments. Otherwise it is blank when
            // the count is null or 0.
            holder.views.tvLikeCount.gone = item.comment.isDeleted
            holder.views.tvTimestamp.text = item.comment.createdAt.relativeTimestamp()
            holder.views.imgMuted.gone = !item.isMuted
            holder.views.tvLikeCount.text = when {
                (item.comment.likeCount ?: 0) > 0 -> item.comment.likeCount.toString()
                else -> ""
            }
            // likedByCurrentUser == true treats null as not liked. Liked shows the filled heart,
            // other comments with at least one like show the light-filled heart, and the rest show
            // the empty heart.
            holder.views.btnHeart.setImageResource(
                when (item.comment.likedByCurrentUser == true) {
                    true -> R.drawable.ic_prayer_comment_heart_filled
                    else -> when ((item.comment.likeCount ?: 0) > 0) {
                        true -> R.drawable.ic_prayer_comment_heart_light_filled
                        else -> R.drawable.ic_prayer_comment_heart_empty
                    }
                }
            )
            holder.views.btnReply.gone = !reply
            // A tap on the name opens the user. It passes the sender object, which may be null,
            // plus the comment's userId and its full name or an empty string.
            holder.views.btnSender.setOnClickListener {
                actionListener(
                    PrayerAction.ViewUser(
                        item.sender,
                        item.comment.userId,
                        item.comment.userFullName ?: ""
                    )
                )
            }
            holder.views.btnReply.setOnClickListener { actionListener(PrayerAction.ReplyToComment(item.comment)) }
            // A long-press on the row, the name or the message all raise the same
            // CommentLongClicked action and consume the event.
            holder.views.root.setOnLongClickListener {
                actionListener(PrayerAction.CommentLongClicked(item.comment))
                true
            }
            holder.views.btnSender.setOnLongClickListener {
                actionListener(PrayerAction.CommentLongClicked(item.comment))
                true
            }
            holder.views.tvMessage.setOnLongClickListener {
                actionListener(PrayerAction.CommentLongClicked(item.comment))
                true
            }
            // Tapping toggles the like only when likes are allowed. Otherwise any listener left
            // from an earlier bind of this holder is cleared.
            when (item.allowLike) {
                true -> holder.views.btnHeart.setOnClickListener { actionListener(PrayerAction.ToggleCommentLike(item.comment)) }
                else -> holder.views.btnHeart.setOnClickListener(null)
            }
            // Press-and-hold on the heart shows the likers list. The long click sends true and
            // sets a flag local to this bind. The next ACTION_UP or ACTION_CANCEL sends false to
            // hide the list, resets the flag and consumes that event. Other touches return false,
            // so normal click and long-click detection still run.
            when (item.likers?.isNotEmpty() == true && item.allowLike) {
                true -> {
                    var longClick = false
                    holder.views.btnHeart.setOnLongClickListener {
                        actionListener(PrayerAction.ToggleShowCommentLikeUsers(true, item.likers!!, holder.views.btnHeart))
                        longClick = true
                        true
                    }
                    holder.views.btnHeart.setOnTouchListener { _, motionEvent ->
                        when (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                            true -> if (longClick) {
                                longClick = false
                                actionListener(PrayerAction.ToggleShowCommentLikeUsers(false, item.likers!!, holder.views.btnHeart))
                                true
                            } else {
                                false
                            }
                            else -> false
                        }
                    }
                }
                else -> {
                    // Both listeners are cleared so a recycled holder does not keep showing an
                    // earlier comment's likers.
                    holder.views.btnHeart.setOnLongClickListener(null)
                    holder.views.btnHeart.setOnTouchListener(null)
                }
            }
        }
    }

    class Reply(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowPrayerCommentReplyBinding, PrayerComponent.Reply>(
            R.layout.row_prayer_comment_reply,
            PrayerComponent.Reply::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.Reply,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerCommentReplyBinding>,
            payloads: List<Any>
        ) {
            // A null replyingTo selects the shaded, indented italic "Your reply…" row with the
            // nesting indicator and no tap action. Otherwise the row is a plain "REPLY" label that
            // reports ReplyToComment when tapped.
            val replyingToNewComment = item.replyingTo == null
            holder.views.root.setBackgroundColor(
                if (replyingToNewComment) {
                    Color.parseColor("#F2F4F9")
                } else {
                    Color.TRANSPARENT
                }
            )
            holder.views.textView.text = when {
                replyingToNewComment -> "Your reply…"
                else -> "REPLY"
            }
            holder.views.textView.typeface = ResourcesCompat.getFont(
                holder.context,
                when (replyingToNewComment) {
                    true -> R.font.brandon_text_regular_italic
                    else -> R.font.brandon_text_medium_normal
                }
            )
            holder.views.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (replyingToNewComment) 13f else 11f)
            holder.views.secondLevelIndicator.gone = !replyingToNewComment
            (holder.views.textView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = when {
                replyingToNewComment -> holder.context.dpToPx(16f).toInt()
                else -> 0
            }
            when (replyingToNewComment) {
                true -> holder.views.root.setOnClickListener(null)
                else -> holder.views.root.setOnClickListener { actionListener(PrayerAction.ReplyToComment(item.replyingTo!!)) }
            }
        }
    }

    class CommentLoadError :
        PrayerAdapterDelegate<RowCommentLoadErrorBinding, PrayerComponent.CommentLoadError>(
            R.layout.row_comment_load_error,
            PrayerComponent.CommentLoadError::class
        ) {

        /**
         * The error row's layout is static, so binding does nothing.
         */
        override fun onBindViewHolder(
            item: PrayerComponent.CommentLoadError,
            position: Int,
            holder: RxDataBindingViewHolder<out RowCommentLoadErrorBinding>,
            payloads: List<Any>
        ) = Unit
    }

    class AddComment(private val actionListener: (PrayerAction) -> Unit) :
        PrayerAdapterDelegate<RowAddCommentBinding, PrayerComponent.AddComment>(
            R.layout.row_add_comment,
            PrayerComponent.AddComment::class
        ) {

        override fun onBindViewHolder(
            item: PrayerComponent.AddComment,
            position: Int,
            holder: RxDataBindingViewHolder<out RowAddCommentBinding>,
            payloads: List<Any>
        ) {
            holder.views.btnAddComment.setOnClickListener { actionListener(PrayerAction.AddComment) }
            holder.views.textView.text = item.text
            // The text view is marked gone when item.text is null or empty.
            holder.views.textView.gone = item.text.isNullOrEmpty()
        }
    }

    class Note :
        PrayerAdapterDelegate<RowNoteFooterBinding, PrayerComponent.Note>(
            R.layout.row_note_footer,
            PrayerComponent.Note::class
        ) {
        override fun onBindViewHolder(
            item: PrayerComponent.Note,
            position: Int,
            holder: RxDataBindingViewHolder<out RowNoteFooterBinding>,
            payloads: List<Any>
        ) {
            // The note gets 32dp of top padding, and its other padding is zeroed.
            holder.views.root.setPadding(0, holder.context.dpToPx(32f).toInt(), 0, 0)
            // The note reads "NOTE: " in medium weight followed by item.text in regular weight.
            holder.views.textView.text = Spans()
                .appendSpans("NOTE: ", Span.Font(holder.context, R.font.brandon_text_medium))
                .appendSpans(
                    item.text,
                    Span.Font(holder.context, R.font.brandon_text_regular)
                )
        }
    }

    class PrayerDate :
        PrayerAdapterDelegate<RowPrayerDateBinding, PrayerComponent.PrayerDate>(
            R.layout.row_prayer_date,
            PrayerComponent.PrayerDate::class
        ) {
        override fun onBindViewHolder(
            item: PrayerComponent.PrayerDate,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerDateBinding>,
            payloads: List<Any>
        ) {
            // The date text is shown exactly as supplied, with no formatting in this row.
            holder.views.tvDate.text = item.text
        }
    }
}
