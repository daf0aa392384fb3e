/*
 * Describes the rows of the advanced options list. Each row carries its content and an optional
 * divider descriptor, which the adapter returns per position.
 */
package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class FeedAdvancedOptionsComponent(val dividerDescriptor: DividerDescriptor?) {

    /**
     * A Header gets a full-width top divider unless hasDivider is false. CheckValue and Note rows
     * never have a divider.
     */
    class Header(val value: String, hasDivider: Boolean = true) : FeedAdvancedOptionsComponent(
            if(hasDivider) DividerDescriptor(DividerPosition.TOP, DividerType.FULL) else null)

    class CheckValue(val title: String,
                     val checked: Boolean,
                     val clickListener: (() -> Unit)?) : FeedAdvancedOptionsComponent(null)

    class Note(val text: String) : FeedAdvancedOptionsComponent(null)

}
