/*
 * Binds each kind of row on the create/edit feed screen by pairing one CreateEditFeedComponent
 * subclass with its layout. The sealed base fixes item lookup to a plain index into the component
 * list. Each nested delegate receives the collaborators it needs (a Glide RequestManager, a
 * lifecycle scope provider, an action callback). Most rows report taps as CreateEditFeedAction
 * values instead of changing state themselves; the text row instead feeds typed text into its
 * component's relay. Rx streams started during binding stop when the holder's willRecycleSubject
 * emits or the scope provider ends, so they are tied to one binding of one holder.
 */
package com.misaren.adapters

import android.text.InputType
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import androidx.annotation.LayoutRes
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowEdittextBinding
import com.misaren.echoprayer.databinding.RowFeedImageBinding
import com.misaren.echoprayer.databinding.RowFeedTosBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.loadFeedBanner
import com.misaren.extensions.loadFeedIcon
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.jakewharton.rxbinding3.widget.textChanges
import com.pushtorefresh.storio3.Optional
import com.uber.autodispose.autoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import kotlin.reflect.KClass

sealed class CreateEditFeedAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(
        @LayoutRes layoutResId: Int,
        dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<CreateEditFeedComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Position is used directly as the list index, so adapter positions must match this list one
     * to one; a position outside it throws.
     */
    override fun item(position: Int, items: List<CreateEditFeedComponent>): CreateEditFeedComponent {
        return items[position]
    }

    class Header : CreateEditFeedAdapterDelegate<RowListHeaderBinding, CreateEditFeedComponent.Header>(R.layout.row_list_header, CreateEditFeedComponent.Header::class) {

        override fun onBindViewHolder(item: CreateEditFeedComponent.Header, position: Int, holder: RxDataBindingViewHolder<out RowListHeaderBinding>, payloads: List<Any>) {
            with(holder.views.tvHeader) {
                text = item.value
                layoutParams.height = holder.views.tvHeader.resources.dpToPx(25f).toInt()
                // Keeps the current left padding but zeroes top, right and bottom, so the header
                // text sits at the top of its fixed 25dp row.
                setPadding(paddingLeft, resources.dpToPx(0f).toInt(), 0, 0)
            }
        }
    }

    class EditText(private val scopeProvider: LifecycleScopeProvider<*>) : CreateEditFeedAdapterDelegate<RowEdittextBinding, CreateEditFeedComponent.EditText>(R.layout.row_edittext, CreateEditFeedComponent.EditText::class) {
        /**
         * Read when a field gains focus, not at bind time, so setting or clearing it later also
         * affects rows that are already bound; null means nobody is told.
         */
        var editingListener: ((android.widget.EditText) -> Unit)? = null

        override fun onBindViewHolder(item: CreateEditFeedComponent.EditText, position: Int, holder: RxDataBindingViewHolder<out RowEdittextBinding>, payloads: List<Any>) {
            with(holder.views.editText) {
                hint = item.config.placeholder
                minHeight = holder.context.dpToPx(item.config.minHeight.toFloat()).toInt()
                setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.context.dpToPx(item.config.textSize))
                // The multi-line flag is always added to the configured type, so maxLines below is
                // what actually limits the row to a single line.
                inputType = item.config.inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                maxLines = item.config.maxLines
                setBlockReturnKey(!item.config.allowReturnKey)
                // Only single-line fields scroll sideways; multi-line ones wrap instead.
                setHorizontallyScrolling(item.config.maxLines == 1)

                // The text is set before subscribing so the stream below starts from the relay's
                // value.
                setText(item.value.current)

                // textChanges emits the current text as soon as it is subscribed; the filter drops
                // any value equal to the relay's current one, so the text just set is not passed
                // to bindTo again. Example: relay holds "abc", setText("abc") emits "abc", which
                // is dropped; typing "d" emits "abcd", which passes on to bindTo(item.value).
                textChanges()
                        .map { it.toString() }
                        .filter { it != item.value.current }
                        .takeUntil(holder.willRecycleSubject)
                        .autoDispose(scopeProvider)
                        .bindTo(item.value)

                // Setting a listener replaces the one from any earlier bind of this holder.
                setOnFocusChangeListener { view, focus ->
                    if (focus) {
                        editingListener?.invoke(holder.views.editText)
                    }
                }
            }
        }
    }


    class Image(
            private val requestManager: RequestManager,
            private val scopeProvider: LifecycleScopeProvider<*>,
            private val actionListener: (CreateEditFeedAction) -> Unit
    ) : CreateEditFeedAdapterDelegate<RowFeedImageBinding, CreateEditFeedComponent.Image>(R.layout.row_feed_image, CreateEditFeedComponent.Image::class) {
        override fun onBindViewHolder(item: CreateEditFeedComponent.Image, position: Int, holder: RxDataBindingViewHolder<out RowFeedImageBinding>, payloads: List<Any>) {

            // A locally chosen image Uri takes precedence over the remote url and the generated
            // icon or banner.
            if (item.selectedDrawable != null) {
                requestManager
                        .load(item.selectedDrawable)
                        .into(holder.views.imageView)
            } else {
                // Icons are redrawn from the first character of the feed title. Optional wraps it
                // because an empty title gives a null character, which an Rx stream cannot carry.
                // distinct lets each character through only the first time it appears, so "Prayer"
                // followed by "Praise" gives 'P' once and loads the icon once.
                if (item.isIcon) {
                    item.feedTitle
                            .map { Optional.of(it.firstOrNull()) }
                            .distinct()
                            .takeUntil(holder.willRecycleSubject)
                            .autoDispose(scopeProvider)
                            .subscribe {
                                holder.views.imageView.loadFeedIcon(
                                        item.url,
                                        it.orNull(),
                                        item.bgIndex,
                                        0f,
                                        requestManager
                                )
                            }
                } else {
                    holder.views.imageView.loadFeedBanner(
                            url = item.url,
                            backgroundSuffix = item.bgIndex,
                            requestManager = requestManager
                    )
                }
            }

            // Icons get a fixed 150dp square. Banners get 0 for both sides, which ConstraintLayout
            // treats as match-constraints; "H,2:1" then computes the height from the width at a
            // 2:1 width-to-height ratio.
            with(holder.views.imageView.layoutParams as ConstraintLayout.LayoutParams) {
                if (item.isIcon) {
                    height = holder.context.dpToPx(150f).toInt()
                    width = height
                    dimensionRatio = "W,1:1"
                } else {
                    width = 0
                    height = 0
                    dimensionRatio = "H,2:1"
                }
            }

            // Tapping the image always asks to add an image, even when one is already shown.
            holder.views.imageView.setOnClickListener {
                actionListener(CreateEditFeedAction.AddImage(item.isIcon))
            }

            // The button offers Add only when no local image is selected and url is null or empty.
            // The early return keeps the Remove setup below from overwriting it. Example:
            // selectedDrawable null and url "" gives Add; a non-empty url or a selected Uri gives
            // Remove.
            if (item.selectedDrawable == null) {
                if (item.url == null || item.url.isEmpty()) {
                    holder.views.btnAddRemove.setText(R.string.add_new_image_cap)
                    holder.views.btnAddRemove.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_add_feed_image,
                            0, 0, 0
                    )

                    holder.views.btnAddRemove.setOnClickListener {
                        actionListener(CreateEditFeedAction.AddImage(item.isIcon))
                    }

                    return
                }
            }

            holder.views.btnAddRemove.setText(R.string.remove_image_cap)
            holder.views.btnAddRemove.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_remove_feed_image,
                    0, 0, 0
            )

            // Removing reports only whether the icon or the banner is affected; the component
            // itself is not passed.
            holder.views.btnAddRemove.setOnClickListener {
                actionListener(CreateEditFeedAction.RemoveImage(item.isIcon))
            }
        }
    }

    class ListPicker : CreateEditFeedAdapterDelegate<RowSingleLineBinding, CreateEditFeedComponent.ListPicker>(R.layout.row_single_line, CreateEditFeedComponent.ListPicker::class) {
        override fun onBindViewHolder(item: CreateEditFeedComponent.ListPicker, position: Int, holder: RxDataBindingViewHolder<out RowSingleLineBinding>, payloads: List<Any>) {
            // Only the label is bound; no click handling is set here.
            holder.views.tvTitle.text = item.value
        }
    }

    class TitleOnly(private val actionListener: (CreateEditFeedAction) -> Unit) : CreateEditFeedAdapterDelegate<RowSingleLineBinding, CreateEditFeedComponent.TitleOnly>(R.layout.row_single_line, CreateEditFeedComponent.TitleOnly::class) {
        override fun onBindViewHolder(item: CreateEditFeedComponent.TitleOnly, position: Int, holder: RxDataBindingViewHolder<out RowSingleLineBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.value
            // The whole component is sent with the click, so the receiver can tell which title row
            // was tapped.
            holder.views.root.setOnClickListener {
                actionListener(CreateEditFeedAction.TitleOnlyClicked(item))
            }
        }
    }

    class TermsOfService(private val actionListener: (CreateEditFeedAction) -> Unit) : CreateEditFeedAdapterDelegate<RowFeedTosBinding, CreateEditFeedComponent.TermsOfService>(R.layout.row_feed_tos, CreateEditFeedComponent.TermsOfService::class) {
        override fun onBindViewHolder(item: CreateEditFeedComponent.TermsOfService, position: Int, holder: RxDataBindingViewHolder<out RowFeedTosBinding>, payloads: List<Any>) {
            // Only the middle span is a link, and tapping it reports ViewTos through the action
            // callback.
            holder.views.textView.text = Spans("By creating this feed, you are agreeing to the ")
                    .appendSpans("Echo Feeds Terms of Service", Span.Link {
                        actionListener(CreateEditFeedAction.ViewTos)
                    })
                    .appendSpans(".")
            // LinkMovementMethod is what lets link spans in a TextView react to taps; without it
            // the text would show but tapping the link would do nothing.
            holder.views.textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
