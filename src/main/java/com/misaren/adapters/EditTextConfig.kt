/*
 * Holds the placeholder, sizing, input-type and line-limit settings for an editable text field.
 */
package com.misaren.adapters

class EditTextConfig(
    val placeholder: CharSequence,
    val minHeight: Int,
    val textSize: Float,
    val inputType: Int,
    val maxLines: Int,
    val allowReturnKey: Boolean
)
