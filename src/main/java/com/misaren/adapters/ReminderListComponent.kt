/*
 * Row models for the reminder list, each with an optional divider descriptor. Header holds text,
 * ReminderRow holds a reminder plus the value its title is built from, and Spacer never has a
 * divider.
 */
package com.misaren.adapters

import com.misaren.datamodel.Reminder
import com.misaren.util.DividerDescriptor

sealed class ReminderListComponent(val dividerDescriptor: DividerDescriptor?) {
    class Header(val value: String, dividerDescriptor: DividerDescriptor?) : ReminderListComponent(dividerDescriptor)
    class ReminderRow(
        val reminder: Reminder,
        val associatedValue: Any,
        dividerDescriptor: DividerDescriptor?,
    ) : ReminderListComponent(dividerDescriptor)

    class Spacer : ReminderListComponent(null)
}
