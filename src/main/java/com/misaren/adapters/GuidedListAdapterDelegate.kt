/*
 * Binds the single Guided row of the guided list. It loads the feed icon, with a placeholder built
 * from the title's first letter, and sets the feed name. The creator line mixes a light-weight
 * label with the regular-weight name. It also applies a ripple and sets a notification dot that
 * stays hidden. The private constructor limits subclasses to the nested Guided class.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowGuidedBinding
import com.misaren.extensions.context
import com.misaren.extensions.loadGuidedIcon
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import androidx.core.content.ContextCompat
import kotlin.reflect.KClass

abstract class GuidedListAdapterDelegate<Binding : ViewDataBinding, DataType : Any> private constructor(
    @LayoutRes layoutResId: Int,
    dataClass: KClass<DataType>
)
    : RxDataBindingAdapterDelegate<Binding, List<GuidedListComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Resolves the item by index with no bounds check.
     */
    override fun item(position: Int, items: List<GuidedListComponent>): GuidedListComponent = items[position]

    class Guided(
        private val requestManager: RequestManager
    ) : GuidedListAdapterDelegate<RowGuidedBinding, GuidedListComponent.Guided>(
        R.layout.row_guided, GuidedListComponent.Guided::class
    ) {

        override fun onBindViewHolder(
            item: GuidedListComponent.Guided,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGuidedBinding>,
            payloads: List<Any>
        ) {
            // Calling title.first() requires a non-empty title. The same first letter supplies
            // both the placeholder letter and the background suffix, and the icon corners use a
            // radius of 16f.
            holder.views.imgIcon.loadGuidedIcon(
                url = item.feed.iconUrl,
                startingLetter = item.feed.title.first(),
                backgroundSuffix = placeholderImageSuffix(item.feed.title.first()),
                radius = 16f,
                requestManager = requestManager
            )

            holder.views.tvFeedName.text = item.feed.title
            // Builds "Creator: " in a light font and appends the creator name in a regular font,
            // so only the name reads heavier.
            holder.views.tvFeedCreator.text = Spans("Creator: ", Span.Font(holder.context, R.font.brandon_text_light))
                .appendSpans(Spans(item.feed.creator, Span.Font(holder.context, R.font.brandon_text_regular)))
            // The creator text colour is set on every bind instead of relying on the layout.
            holder.views.tvFeedCreator.setTextColor(ContextCompat.getColor(holder.context, R.color.text_color_dark_purple))
            holder.views.root.setRipple(R.color.dark_blue)
            holder.views.notificationDot.color = ContextCompat.getColor(holder.context, R.color.accent_color_dark_purple)
            holder.views.notificationDot.gone = true
        }
    }
}
