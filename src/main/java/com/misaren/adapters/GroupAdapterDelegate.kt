/*
 * Renders a group screen's rows from a list of GroupComponent values: each nested delegate pairs
 * one GroupComponent subclass with a row layout binding and fills that binding in
 * onBindViewHolder. Rows are located by plain indexing into the list, so positions must match the
 * list the adapter was given. Most delegates are stateless; Title keeps a per-field map of unbind
 * signals and an optional focus callback across binds, and Member needs setTheme called before it
 * binds an owner row.
 */
package com.misaren.adapters

import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowAddValueBinding
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.echoprayer.databinding.RowGroupMemberBinding
import com.misaren.echoprayer.databinding.RowGroupOwnerBannerBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowMemberLimitReachedBinding
import com.misaren.echoprayer.databinding.RowNoteFooterBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getDrawableCompat
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Style
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegate
import com.jakewharton.rxbinding3.widget.textChanges
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.WeakHashMap
import kotlin.reflect.KClass

sealed class GroupAdapterDelegate<Binding: ViewDataBinding, DataType: GroupComponent>
    (layoutResId: Int,
     dataClass: KClass<DataType>) :
        RxDataBindingAdapterDelegate<Binding, List<GroupComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Indexes the list directly, so a position past the end throws rather than returning null.
     */
    override fun item(position: Int, items: List<GroupComponent>): GroupComponent =
            items[position]


    class Header : GroupAdapterDelegate<RowListHeaderBinding, GroupComponent.Header>(R.layout.row_list_header, GroupComponent.Header::class) {
        override fun onBindViewHolder(item: GroupComponent.Header,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
                                      payloads: List<Any>) {
            holder.views.tvHeader.text = item.value
        }
    }


    class MembersHeader : GroupAdapterDelegate<RowListHeaderBinding, GroupComponent.MembersHeader>(R.layout.row_list_header, GroupComponent.MembersHeader::class) {
        override fun onBindViewHolder(item: GroupComponent.MembersHeader, position: Int, holder: RxDataBindingViewHolder<out RowListHeaderBinding>, payloads: List<Any>) {
            // Capacity is fixed at 100 here and clamped at zero, e.g. count 99 gives 1 and "spot",
            // while count 120 gives 0 and "spots".
            val spotsLeft = (100 - item.count).coerceAtLeast(0)
            val spotSuffix = if (spotsLeft == 1) "spot" else "spots"
            val color = ContextCompat.getColor(holder.context, R.color.toolbar_dark_green)
            // Produces e.g. "GROUP MEMBERS (3 spots available)" with the whole parenthetical in
            // dark green and only the number in the medium font.
            holder.views.tvHeader.text = Spans("GROUP MEMBERS ")
                    .appendSpans("(", Span.Color(color))
                    .appendSpans(spotsLeft.toString(),
                            Span.Color(color),
                            Span.Font(holder.context, R.font.brandon_text_medium))
                    .appendSpans(" $spotSuffix available)", Span.Color(color))
        }
    }


    class OwnerBanner : GroupAdapterDelegate<RowGroupOwnerBannerBinding, GroupComponent.OwnerBanner>(R.layout.row_group_owner_banner, GroupComponent.OwnerBanner::class) {
        override fun onBindViewHolder(item: GroupComponent.OwnerBanner,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowGroupOwnerBannerBinding>,
                                      payloads: List<Any>) {
        }
    }


    /**
     * Keeps the field and the item's relay in sync in both directions; subscriptions end when the
     * scope provider's lifecycle ends or when the same EditText is bound again.
     */
    class Title(private val scopeProvider: LifecycleScopeProvider<*>) :
            GroupAdapterDelegate<RowEditableTitleBinding, GroupComponent.Title>(R.layout.row_editable_title, GroupComponent.Title::class) {

        /**
         * Called with the field each time it gains focus; it is replaced on every bind, so only
         * the latest assignment applies.
         */
        var editingListener: ((EditText) -> Unit)? = null

        // Ends the subscriptions made by the previous bind of each field.
        private val unbinds = WeakHashMap<EditText, PublishSubject<Unit>>()

        override fun onBindViewHolder(item: GroupComponent.Title,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowEditableTitleBinding>,
                                      payloads: List<Any>) {
            val editText = holder.views.editText
            // Firing the old subject completes both earlier subscriptions through takeUntil;
            // without it a recycled field would keep writing into the previous row's relay.
            unbinds.remove(editText)?.onNext(Unit)
            val unbind = PublishSubject.create<Unit>()
            unbinds[editText] = unbind
            // Seeding the text before subscribing means the initial textChanges emission equals
            // the relay's current value and is filtered out.
            editText.setText(item.value.current)
            // Relay-to-field updates are skipped when the text already matches, which stops an
            // echo loop, and while the user has focus, so typing is not overwritten.
            item.value.observeOn(AndroidSchedulers.mainThread())
                    .filter { it != editText.text.toString() && !holder.views.editText.isFocused }
                    .takeUntil(unbind)
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { editText.setText(it) }

            // Field-to-relay updates; the equality filter keeps text that the relay itself just
            // set from being pushed back into it.
            editText.textChanges()
                    .map(CharSequence::toString)
                    .filter { it != item.value.current }
                    .takeUntil(unbind)
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .bindTo(item.value)

            holder.views.editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) editingListener?.invoke(holder.views.editText)
            }
            // A non-editable title is disabled, but it still mirrors relay changes.
            holder.views.editText.isEnabled = item.editable
            // A resource id of 0 means no drawable, so an unmuted row clears any mute icon left
            // from its previous use.
            val muteIcon = if (item.isMuted) R.drawable.ic_muted_purple else 0
            holder.views.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, muteIcon, 0)
        }
    }


    /**
     * The theme is only read for owner rows, so binding an owner before setTheme throws
     * UninitializedPropertyAccessException, while non-owner rows bind without it.
     */
    class Member : GroupAdapterDelegate<RowGroupMemberBinding, GroupComponent.Member>(R.layout.row_group_member, GroupComponent.Member::class), ThemedAdapterDelegate {
        private lateinit var theme: Theme

        override fun setTheme(theme: Theme) {
            this.theme = theme
        }

        override fun onBindViewHolder(item: GroupComponent.Member,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowGroupMemberBinding>,
                                      payloads: List<Any>) {
            holder.views.tvGroupMember.text = item.user.displayName()
            if (item.isOwner) {
                // Only Style.BLUE selects the blue badge; every other style falls back to purple.
                if (theme.style == Style.BLUE) {
                    holder.views.tvGroupMember.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_badge_group_owner_blue, 0)
                } else {
                    holder.views.tvGroupMember.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_badge_group_owner_purple, 0)
                }
            } else {
                // Recycled rows may still carry the owner badge
                holder.views.tvGroupMember.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }


    /**
     * The label and its leading add icon are tinted with the same dark green, and everything is
     * set on each bind, so nothing depends on the item's fields.
     */
    class AddMember : GroupAdapterDelegate<RowAddValueBinding, GroupComponent.AddMember>(R.layout.row_add_value, GroupComponent.AddMember::class) {
        override fun onBindViewHolder(item: GroupComponent.AddMember,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowAddValueBinding>,
                                      payloads: List<Any>) {
            val color = ContextCompat.getColor(holder.context, R.color.toolbar_dark_green)
            holder.views.tvAddValue.setTextColor(color)
            // Only the start-side drawable is set; the other three slots are cleared.
            holder.views.tvAddValue.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawableCompat(R.drawable.btn_add_small).compatTinted(color), null, null, null)
            holder.views.tvAddValue.setText(R.string.add_person_to_group)
        }
    }


    class LimitReached : GroupAdapterDelegate<RowMemberLimitReachedBinding, GroupComponent.LimitReached>(R.layout.row_member_limit_reached, GroupComponent.LimitReached::class) {
        override fun onBindViewHolder(item: GroupComponent.LimitReached,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowMemberLimitReachedBinding>,
                                      payloads: List<Any>) {
        }
    }


    /**
     * "NOTE: " uses the medium font and the message uses the regular font, with a hard line break
     * inside the text.
     */
    class OnlyOwnerPermission : GroupAdapterDelegate<RowNoteFooterBinding, GroupComponent.OnlyOwnerPermission>(R.layout.row_note_footer, GroupComponent.OnlyOwnerPermission::class) {
        override fun onBindViewHolder(item: GroupComponent.OnlyOwnerPermission,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowNoteFooterBinding>,
                                      payloads: List<Any>) {
            holder.views.textView.text =
                    Spans().appendSpans("NOTE: ", Span.Font(holder.context, R.font.brandon_text_medium))
                           .appendSpans("Only the Group Owner has permission\nto remove members from a group.",
                                        Span.Font(holder.context, R.font.brandon_text_regular))
        }
    }
}
