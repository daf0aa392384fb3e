/*
 * Binds the three kinds of reminder list rows to their data-binding layouts. The sealed base gives
 * the shared delegate machinery each delegate's layout and component class, and fetches a row's
 * component by position. Each subclass then fills its own binding. Header themes the row and sets
 * its text, and ReminderRow builds a title from the row's associated value and then hands the
 * bound holder to an optional listener.
 */
package com.misaren.adapters

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.datamodel.Account
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.User
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowReminderBinding
import com.misaren.echoprayer.databinding.RowSpacerBinding
import com.misaren.extensions.context
import com.misaren.extensions.setRipple
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.Themer
import com.misaren.util.span
import kotlin.reflect.KClass

sealed class ReminderListAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(
    @LayoutRes layoutResId: Int,
    dataClass: KClass<DataType>,
) : RxDataBindingAdapterDelegate<Binding, List<ReminderListComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Plain positional lookup into the same list the adapter counts from.
     */
    override fun item(position: Int, items: List<ReminderListComponent>): ReminderListComponent {
        return items[position]
    }

    class Header(private val theme: Theme) :
        ReminderListAdapterDelegate<RowListHeaderBinding, ReminderListComponent.Header>(
            R.layout.row_list_header,
            ReminderListComponent.Header::class,
        ) {
        override fun onBindViewHolder(
            item: ReminderListComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<RowListHeaderBinding>,
            payloads: List<Any>,
        ) {
            // Applies the theme passed in at construction before showing the component's text.
            Themer.themeRowHeader(theme, holder.views)
            holder.views.tvHeader.text = item.value
        }
    }

    class ReminderRow :
        ReminderListAdapterDelegate<RowReminderBinding, ReminderListComponent.ReminderRow>(
            R.layout.row_reminder,
            ReminderListComponent.ReminderRow::class,
        ) {

        /**
         * Optional hook run after each reminder row is bound; when it is null, rows bind without
         * it.
         */
        private var bindListener: ((Reminder, RxDataBindingViewHolder<out RowReminderBinding>) -> Unit)? = null

        fun setBindListener(bindListener: ((Reminder, RxDataBindingViewHolder<out RowReminderBinding>) -> Unit)?) {
            this.bindListener = bindListener
        }

        override fun onBindViewHolder(
            item: ReminderListComponent.ReminderRow,
            position: Int,
            holder: RxDataBindingViewHolder<RowReminderBinding>,
            payloads: List<Any>,
        ) {
            // The title depends on what the reminder points at, while the details line comes from
            // the reminder's own repeat description.
            holder.views.tvTitle.text = title(holder.context, item.associatedValue)

            holder.views.tvDetails.text = item.reminder.repeatDescription()

            // RIPPLE
            holder.views.swipeViewContent.setRipple(R.color.text_color_all_black)

            // Runs last, so the listener gets a fully bound holder, and anything it sets on the
            // views replaces the values set above.
            bindListener?.invoke(item.reminder, holder)
        }

        /**
         * Picks the title by the runtime type of associatedValue. A String is shown as is and a
         * Prayer shows its title. User, Group and Feed each give all_prayers_cap, a space, then
         * from_paren filled with the display name, group name or feed title in an italic font
         * span. Account gives any_prayer_cap plus an italic at_random_paren. Any other type throws
         * a RuntimeException, so every ReminderRow must carry one of these six types.
         */
        private fun title(context: Context, associatedValue: Any): CharSequence {
            return when (associatedValue) {
                is String -> associatedValue
                is User -> Spans(context.getString(R.string.all_prayers_cap))
                    .appendSpans(" ")
                    .appendSpans(
                        span(
                            context.getString(R.string.from_paren, associatedValue.displayName()),
                            Span.Font(context, R.font.brandon_text_regular_italic)
                        )
                    )
                is Group -> Spans(context.getString(R.string.all_prayers_cap))
                    .appendSpans(" ")
                    .appendSpans(
                        span(
                            context.getString(R.string.from_paren, associatedValue.name),
                            Span.Font(context, R.font.brandon_text_regular_italic)
                        )
                    )
                is Feed -> Spans(context.getString(R.string.all_prayers_cap))
                    .appendSpans(" ")
                    .appendSpans(
                        span(
                            context.getString(R.string.from_paren, associatedValue.title),
                            Span.Font(context, R.font.brandon_text_regular_italic)
                        )
                    )
                is Prayer -> associatedValue.title
                is Account -> Spans(context.getString(R.string.any_prayer_cap))
                    .appendSpans(" ")
                    .appendSpans(
                        span(
                            context.getString(R.string.at_random_paren),
                            Span.Font(context, R.font.brandon_text_regular_italic)
                        )
                    )
                else -> throw RuntimeException("Invalid associated value: $associatedValue")
            }
        }
    }

    /**
     * Has no data to bind: the row exists only for its layout, and its component never carries a
     * divider.
     */
    class Spacer : ReminderListAdapterDelegate<RowSpacerBinding, ReminderListComponent.Spacer>(
        R.layout.row_spacer,
        ReminderListComponent.Spacer::class,
    ) {
        override fun onBindViewHolder(
            item: ReminderListComponent.Spacer,
            position: Int,
            holder: RxDataBindingViewHolder<RowSpacerBinding>,
            payloads: List<Any>,
        ) {}
    }
}
