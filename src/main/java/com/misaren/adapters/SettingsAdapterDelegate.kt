/*
 * Renders a list of SettingsComponent rows through one sealed delegate subclass per row kind, each
 * inflating its own data-binding layout and filling it from the matching component type. The two
 * boolean delegates share the BooleanValue type and override isForViewType to split it on
 * isSwitch. Rows with live values subscribe to the component's stream on bind. Each subscription
 * ends when holder.willRecycleSubject emits or when the supplied LifecycleScopeProvider ends, so a
 * reused view stops taking values from an earlier item.
 */
package com.misaren.adapters

import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowSettingsBooleanValueBinding
import com.misaren.echoprayer.databinding.RowSettingsHeaderBinding
import com.misaren.echoprayer.databinding.RowSettingsLabelBinding
import com.misaren.echoprayer.databinding.RowSettingsTextValueBinding
import com.misaren.echoprayer.databinding.RowSettingsTitleOnlyBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.current
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.setCompoundDrawablesVectorCompat
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import kotlin.reflect.KClass

sealed class SettingsAdapterDelegate<Binding : ViewDataBinding, DataType: Any>
    (@LayoutRes layoutResId: Int, dataClass: KClass<DataType>)
    : RxDataBindingAdapterDelegate<Binding, List<SettingsComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Looks up the component directly by index with no bounds check, so position must lie inside
     * items.
     */
    override fun item(position: Int, items: List<SettingsComponent>): SettingsComponent = items[position]

    class Header
        : SettingsAdapterDelegate<RowSettingsHeaderBinding, SettingsComponent.Header>(R.layout.row_settings_header, SettingsComponent.Header::class) {
        override fun onBindViewHolder(item: SettingsComponent.Header, position: Int, holder: RxDataBindingViewHolder<out RowSettingsHeaderBinding>, payloads: List<Any>) {
            holder.views.tvHeader.text = item.value
        }
    }

    class TitleOnly
        : SettingsAdapterDelegate<RowSettingsTitleOnlyBinding, SettingsComponent.TitleOnly>(R.layout.row_settings_title_only, SettingsComponent.TitleOnly::class) {
        override fun onBindViewHolder(item: SettingsComponent.TitleOnly, position: Int, holder: RxDataBindingViewHolder<out RowSettingsTitleOnlyBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // The relative variant puts item.drawableRight in the end slot, which is the right
            // side in left-to-right layouts; 0 for the other slots means no drawable there.
            holder.views.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.drawableRight, 0)
            // The listener is replaced on every bind, so a recycled row always calls the click
            // handler of the item now shown.
            holder.itemView.setOnClickListener { item.clickListener.invoke() }
        }
    }

    class TextValue(private val scopeProvider: LifecycleScopeProvider<*>)
        : SettingsAdapterDelegate<RowSettingsTextValueBinding, SettingsComponent.TextValue>(R.layout.row_settings_text_value, SettingsComponent.TextValue::class) {
        override fun onBindViewHolder(item: SettingsComponent.TextValue, position: Int, holder: RxDataBindingViewHolder<out RowSettingsTextValueBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // takeUntil ends the value stream at recycle, so a stream from an earlier item can
            // never overwrite tvValue after the holder is reused.
            item.value.takeUntil(holder.willRecycleSubject).`as` (autoDisposable(scopeProvider)).subscribe {
                holder.views.tvValue.text = it
            }
            holder.itemView.setOnClickListener { item.clickListener.invoke() }
        }
    }

    class MappedTextValue(private val scopeProvider: LifecycleScopeProvider<*>)
        : SettingsAdapterDelegate<RowSettingsTextValueBinding, SettingsComponent.MappedTextValue>(R.layout.row_settings_text_value, SettingsComponent.MappedTextValue::class) {
        override fun onBindViewHolder(item: SettingsComponent.MappedTextValue, position: Int, holder: RxDataBindingViewHolder<out RowSettingsTextValueBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // Each raw value passes through item.stringMapper before it is shown, so the stream
            // can carry any type while the row shows only text.
            item.value.map { item.stringMapper.invoke(it) }.takeUntil(holder.willRecycleSubject).`as` (autoDisposable(scopeProvider)).subscribe {
                holder.views.tvValue.text =  it
            }
            holder.itemView.setOnClickListener { item.clickListener.invoke() }
        }
    }

    class BooleanSwitchValue(private val scopeProvider: LifecycleScopeProvider<*>)
        : SettingsAdapterDelegate<RowSettingsBooleanValueBinding, SettingsComponent.BooleanValue>(R.layout.row_settings_boolean_value, SettingsComponent.BooleanValue::class) {
        override fun onBindViewHolder(item: SettingsComponent.BooleanValue, position: Int, holder: RxDataBindingViewHolder<out RowSettingsBooleanValueBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // The toggle gets the current value at once, so it is right before any stream emission
            // arrives.
            holder.views.toggle.isChecked = item.value.current
            // distinctUntilChanged followed by skip(1) drops the first value the stream delivers,
            // so binding a row does not fire toggleListener. Later changes both notify the
            // listener and move the toggle.
            item.value.distinctUntilChanged().skip(1).doOnNext { item.toggleListener?.invoke(it) }.takeUntil(holder.willRecycleSubject).`as`(autoDisposable(scopeProvider))
                    .subscribe { holder.views.toggle.isChecked = it }
            // User toggles flow back into item.value. Both directions use distinctUntilChanged, so
            // setting the toggle to the value it already holds does not bounce round again. For
            // example, a tap to true writes true, the stream above sets the toggle to true, and
            // nothing more is emitted.
            holder.views.toggle.checkedChanges().distinctUntilChanged().takeUntil(holder.willRecycleSubject).`as`(autoDisposable(scopeProvider)).bindTo(item.value)
            // Tapping anywhere on the row flips the stored value, and the subscription above then
            // updates the toggle and calls toggleListener.
            holder.itemView.setOnClickListener { item.value.current = !item.value.current }
        }

        /**
         * Together with the check delegate's test, each BooleanValue matches exactly one of the
         * two boolean delegates.
         */
        override fun isForViewType(items: List<SettingsComponent>, position: Int): Boolean
                = items[position].let { it is SettingsComponent.BooleanValue && it.isSwitch }
    }

    class BooleanCheckValue(private val scopeProvider: LifecycleScopeProvider<*>)
        : SettingsAdapterDelegate<RowSettingsTitleOnlyBinding, SettingsComponent.BooleanValue>(R.layout.row_settings_title_only, SettingsComponent.BooleanValue::class) {
        override fun onBindViewHolder(item: SettingsComponent.BooleanValue, position: Int, holder: RxDataBindingViewHolder<out RowSettingsTitleOnlyBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // Sets the check mark from the current value at bind time, using the private extension
            // below.
            holder.views.tvTitle.setChecked(item.value.current)
            // skip(1) drops the first emission, so binding a row does not call toggleListener; the
            // check mark was already set just above.
            item.value.skip(1).doOnNext { item.toggleListener?.invoke(it) }.takeUntil(holder.willRecycleSubject).`as`(autoDisposable(scopeProvider))
                    .subscribe { holder.views.tvTitle.setChecked(it) }
            // Flipping item.value here reaches the skip(1) subscription, which calls
            // toggleListener and redraws the check mark.
            holder.itemView.setOnClickListener {
                item.value.current = !item.value.current
            }
        }

        override fun isForViewType(items: List<SettingsComponent>, position: Int): Boolean
                = items[position].let { it is SettingsComponent.BooleanValue && !it.isSwitch }

        /**
         * For checked true, the toolbar_settings colour and the check icon go to
         * setCompoundDrawablesVectorCompat. For false, all four compound drawables are cleared, so
         * a reused row keeps no stale mark.
         */
        private fun TextView.setChecked(checked: Boolean) {
            if (checked) setCompoundDrawablesVectorCompat(ContextCompat.getColor(context, R.color.toolbar_settings),
                                                          0, 0, R.drawable.ic_check_black_24dp, 0)
            else setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    class CheckValue
        : SettingsAdapterDelegate<RowSettingsTitleOnlyBinding, SettingsComponent.CheckValue>(R.layout.row_settings_title_only, SettingsComponent.CheckValue::class) {
        override fun onBindViewHolder(item: SettingsComponent.CheckValue, position: Int, holder: RxDataBindingViewHolder<out RowSettingsTitleOnlyBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // Uses the same check-mark drawing as BooleanCheckValue but reads a fixed checked
            // flag, so the mark changes only when the row is bound again.
            if (item.checked) holder.views.tvTitle.setCompoundDrawablesVectorCompat(ContextCompat.getColor(holder.views.tvTitle.context, R.color.toolbar_settings),
                                                                                    0, 0, R.drawable.ic_check_black_24dp, 0)
            else holder.views.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            // A null clickListener clears the listener, so a recycled row does not keep the
            // previous item's handler.
            if (item.clickListener != null) holder.itemView.setOnClickListener { item.clickListener.invoke() }
            else holder.itemView.setOnClickListener(null)
        }
    }

    class Label(private val scopeProvider: LifecycleScopeProvider<*>)
        : SettingsAdapterDelegate<RowSettingsLabelBinding, SettingsComponent.Label>(R.layout.row_settings_label, SettingsComponent.Label::class) {
        override fun onBindViewHolder(item: SettingsComponent.Label, position: Int, holder: RxDataBindingViewHolder<out RowSettingsLabelBinding>, payloads: List<Any>) {
            // Shows only the streamed text; this row has no title and no click handling.
            item.value.takeUntil(holder.willRecycleSubject).`as`(autoDisposable(scopeProvider))
                    .subscribe { holder.views.tvLabel.text = it }
        }
    }
}
