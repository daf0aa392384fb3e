package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import com.pchmn.materialchips.ChipsInput
import com.pchmn.materialchips.model.ChipInterface

/**
 * The select-user search field: a ChipsInput whose keyboard Done key runs the done action, and
 * which refuses a chip that the validator finds equal to one already added.
 */
class ChipsSearchTextField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ChipsInput(context, attrs) {

    private var chipValidator: ((ChipInterface, ChipInterface) -> Boolean)? = null

    /**
     * Runs when Done is pressed on the keyboard; the keyboard stays open.
     */
    fun setOnDoneAction(action: () -> Unit) {
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                action()
                true
            } else {
                false
            }
        }
    }

    /**
     * validator(existing, new) returns true when the two are the same person; the new chip is
     * then not added.
     */
    fun setChipValidator(validator: (ChipInterface, ChipInterface) -> Boolean) {
        chipValidator = validator
    }

    override fun addChip(chip: ChipInterface) {
        val validator = chipValidator
        if (validator != null && selectedChipList.any { validator(it, chip) }) return
        super.addChip(chip)
    }
}
