package com.misaren.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that can refuse line breaks: while the return key is blocked, line breaks typed,
 * sent by the keyboard or pasted are dropped from the input.
 */
class ReturnKeyBlockingEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var blockReturnKey = false

    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val input = source.subSequence(start, end)
            if (blockReturnKey && input.contains('\n')) input.toString().replace("\n", "") else null
        }
    }

    fun setBlockReturnKey(blockReturnKey: Boolean) {
        this.blockReturnKey = blockReturnKey
    }
}
