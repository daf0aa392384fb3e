/*
 * Sealed row model for the guided screen. Header and Prayer rows carry a full-width bottom divider
 * descriptor, while NoPrayers carries a null descriptor.
 */
package com.misaren.adapters

import com.misaren.datamodel.Guided
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class GuidedComponent(val dividerDescriptor: DividerDescriptor?) {
    class Header(val guided: Guided)
        : GuidedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class Prayer(val prayer: com.misaren.datamodel.Prayer, val hasNotification: Boolean, val canEditPrayer: Boolean)
        : GuidedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class NoPrayers(val message: String)
        : GuidedComponent(null)
}
