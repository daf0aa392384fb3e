/*
 * Binds each row type of a prayer-selection list, with one delegate per SelectPrayerComponent
 * subtype. Each delegate passes its layout and its component class to
 * RxDataBindingAdapterDelegate, and item() returns the component at a given position from the
 * shared list. Every delegate holds the same kind of ListTheme. Rows that use the object layout
 * color their title through theme(), and Header colors its own text from the theme's header color.
 * Whitespace binds nothing, because its layout alone provides the spacing.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.controller.SelectPrayerController.ListTheme
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowPrayNowWhitespace16dpBinding
import com.misaren.echoprayer.databinding.RowSelectPrayerObjectBinding
import com.misaren.extensions.context
import com.misaren.extensions.dpToPx
import com.misaren.extensions.resources
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.span
import kotlin.reflect.KClass

/**
 * The layout id and data class go to the base class, which ties this delegate to one component
 * subtype. The theme stays on the delegate and is read on every bind.
 */
sealed class SelectPrayerAdapterDelegate<Binding: ViewDataBinding, DataType: Any>(val theme: ListTheme,
                                                                                  @LayoutRes layoutResId: Int,
                                                                                  dataClass: KClass<DataType>) : RxDataBindingAdapterDelegate<Binding, List<SelectPrayerComponent>, DataType>(layoutResId, dataClass) {
    /**
     * Sets the title color from the theme's rowTextColor resource. Each object-row delegate calls
     * this before setting its text, so a recycled row always gets the theme color again.
     */
    fun theme(views: RowSelectPrayerObjectBinding) {
        views.tvTitle.setTextColor(ContextCompat.getColor(views.context, theme.rowTextColor))
    }

    /**
     * Uses headerTextColor rather than rowTextColor, so it does not call theme(). The header
     * layout has no tvTitle.
     */
    class Header(theme: ListTheme, private val headerHeight: Int) : SelectPrayerAdapterDelegate<RowListHeaderBinding, SelectPrayerComponent.Header>(theme, R.layout.row_list_header, SelectPrayerComponent.Header::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.Header, position: Int, holder: RxDataBindingViewHolder<out RowListHeaderBinding>, payloads: List<Any>) {
            holder.views.tvHeader.setTextColor(ContextCompat.getColor(holder.context, theme.headerTextColor))
            holder.views.tvHeader.text = item.value
            // headerHeight goes through dpToPx and is then truncated toward zero by toInt. The row
            // height is set on every bind, so one view can be reused across delegates with
            // different header heights.
            holder.views.tvHeader.layoutParams.height = holder.views.resources.dpToPx(headerHeight.toFloat()).toInt()
        }
    }

    /**
     * The title is built from a base label, a space and an italic parenthetical. For a Group model
     * it is the all_prayers_cap text followed by from_paren filled with the group's name. For a
     * null model, or any other DbModel, it is any_prayer_cap followed by at_random_paren.
     */
    class AnyPrayer(theme: ListTheme) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.AnyPrayer>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.AnyPrayer::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.AnyPrayer, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            val context = holder.context
            // Without a source model the row reads as a random pick
            var baseResId = R.string.all_prayers_cap
            // The when branches can read item.model as User, Group or Feed because the property is
            // a val, which allows smart casting.
            val str: String = when (item.model) {
                is User -> context.getString(R.string.from_paren, item.model.displayName())
                is Group -> context.getString(R.string.from_paren, item.model.name)
                is Feed -> context.getString(R.string.from_paren, item.model.title)
                else -> {
                    // This reassignment must happen inside the when, because baseResId is read
                    // after it to build the title.
                    baseResId = R.string.any_prayer_cap
                    context.getString(R.string.at_random_paren)
                }
            }
            // Only the parenthetical part gets the italic font span. The base label and the space
            // keep the view's own typeface.
            val title = Spans(context.getString(baseResId)).appendSpans(" ").appendSpans(span(str, Span.Font(context, R.font.brandon_text_regular_italic)))
            holder.views.tvTitle.text = title
        }
    }

    /**
     * Shows a fixed label that depends on the prayer type, with no model name.
     */
    class AllPrayers(theme: ListTheme) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.AllPrayers>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.AllPrayers::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.AllPrayers, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            val type = item.type
            // A null type, or any type not listed here, falls back to the generic all_prayers_cap
            // label.
            val str = when (type) {
                PrayerType.MINE -> R.string.all_my_prayers_cap
                PrayerType.RECEIVED -> R.string.all_shared_prayers_cap
                PrayerType.GROUP -> R.string.all_group_prayers_cap
                PrayerType.FEED -> R.string.all_feed_prayers_cap
                else -> R.string.all_prayers_cap
            }
            holder.views.tvTitle.setText(str)
        }
    }

    /**
     * The layout alone makes the gap, so there is nothing to bind and no theme is applied.
     */
    class Whitespace(theme: ListTheme) : SelectPrayerAdapterDelegate<RowPrayNowWhitespace16dpBinding, SelectPrayerComponent.Whitespace>(theme, R.layout.row_pray_now_whitespace_16dp, SelectPrayerComponent.Whitespace::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.Whitespace, position: Int, holder: RxDataBindingViewHolder<out RowPrayNowWhitespace16dpBinding>, payloads: List<Any>) {
        }
    }

    /**
     * The tag string is shown as given, with no resource lookup.
     */
    class Tag(theme: ListTheme) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.Tag>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.Tag::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.Tag, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            holder.views.tvTitle.setText(item.tag)
        }
    }

    class Prayer(theme: ListTheme) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.Prayer>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.Prayer::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.Prayer, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            holder.views.tvTitle.setText(item.prayer.title)
        }
    }

    /**
     * The row shows only the user's display name. The component's prayer list is private and is
     * not read here.
     */
    class UserPrayers(theme: ListTheme, private val showRowDetails: Boolean) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.UserPrayers>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.UserPrayers::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.UserPrayers, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            holder.views.tvTitle.setText(item.user.displayName())
        }
    }

    /**
     * The row shows only the group's name. The component's user list is private and is not read
     * here.
     */
    class GroupUsers(theme: ListTheme, private val showRowDetails: Boolean) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.GroupUsers>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.GroupUsers::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.GroupUsers, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            holder.views.tvTitle.setText(item.group.name)
        }
    }

    /**
     * The row shows only the feed's title, taken from the component's feed.
     */
    class FeedPrayers(theme: ListTheme, private val showRowDetails: Boolean) : SelectPrayerAdapterDelegate<RowSelectPrayerObjectBinding, SelectPrayerComponent.FeedPrayers>(theme, R.layout.row_select_prayer_object, SelectPrayerComponent.FeedPrayers::class) {
        override fun onBindViewHolder(item: SelectPrayerComponent.FeedPrayers, position: Int, holder: RxDataBindingViewHolder<out RowSelectPrayerObjectBinding>, payloads: List<Any>) {
            theme(holder.views)
            holder.views.tvTitle.setText(item.feed.title)
        }
    }

    /**
     * Indexes straight into the list. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun item(position: Int, items: List<SelectPrayerComponent>): SelectPrayerComponent = items[position]
}
