/*
 * Each row of the create/edit feed list is a value that the matching adapter delegate binds, and
 * each kind fixes its own divider. Header and TermsOfService rows have no divider; every other
 * kind gets a full-width divider at the bottom. The EditText row keeps its text in a
 * BehaviorRelay, so its current value can be read at bind time and typed edits written back.
 */
package com.misaren.adapters

import android.net.Uri
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import kotlin.reflect.KClass

sealed class CreateEditFeedComponent(val dividerDescriptor: DividerDescriptor?) {
    class Header(val value: String) : CreateEditFeedComponent(null)

    class EditText(val value: BehaviorRelay<String>, val config: EditTextConfig) : CreateEditFeedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class Image(val selectedDrawable: Uri?, val url: String?, val isIcon: Boolean, val bgIndex: Int, val feedTitle: Observable<String>) : CreateEditFeedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class ListPicker(val value: String, val picking: KClass<*>) : CreateEditFeedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class TitleOnly(val value: String) : CreateEditFeedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class TermsOfService() : CreateEditFeedComponent(null)
}
