/*
 * Sealed list rows each carry an optional divider; a guided feed row gets a full-width bottom
 * divider.
 */
package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class GuidedListComponent(
    val dividerDescriptor: DividerDescriptor?
)
{
    class Guided(val feed: com.misaren.datamodel.Guided): GuidedListComponent(
        DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL)
    )
}
