/*
 * Defines the fixed set of row kinds a settings list can hold, each carrying its own data and
 * callbacks. The private base constructor lets only the nested classes set a divider descriptor,
 * and only Header passes one. The others get null. Rows built on a BehaviorRelay expose a value
 * that replays its latest state to each new subscriber.
 */
package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

sealed class SettingsComponent private constructor(val dividerDescriptor: DividerDescriptor? = null) {
    /**
     * With the default hasDivider of true, the header gets a full-width divider at the top; false
     * gives it none.
     */
    class Header(val value: String, hasDivider: Boolean = true) : SettingsComponent(
            if (hasDivider) {
                DividerDescriptor(DividerPosition.TOP, DividerType.FULL)
            } else {
                null
            })

    class TitleOnly(val title: String, val drawableRight: Int = 0, val clickListener: () -> Unit) : SettingsComponent()
    class TextValue(val title: String, val value: BehaviorRelay<String>, val clickListener: () -> Unit) : SettingsComponent()
    /**
     * The relay's element type is erased, so stringMapper receives Any and must handle the cast
     * itself to produce display text.
     */
    class MappedTextValue(val title: String, val value: BehaviorRelay<*>, val stringMapper: (Any) -> String, val clickListener: () -> Unit) : SettingsComponent()
    class BooleanValue(val title: String, val value: BehaviorRelay<Boolean>, val isSwitch: Boolean, val toggleListener: ((Boolean) -> Unit)? = null) : SettingsComponent()
    /**
     * The checked state is a plain Boolean rather than a relay, so it stays fixed for the life of
     * this instance.
     */
    class CheckValue(val title: String, val checked: Boolean, val clickListener: (() -> Unit)?) : SettingsComponent()
    class Label(val value: Observable<CharSequence>) : SettingsComponent()
}
