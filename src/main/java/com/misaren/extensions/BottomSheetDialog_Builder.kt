/*
 * Fills a BottomSheetDialog from the bottom_sheet layout and shows it. The two shorter overloads
 * funnel into the three-argument one: a string resource title is resolved first, and the large
 * title is passed as null. The full version hides each title view whose text is empty, then
 * inflates one button per entry into the root LinearLayout in the order given.
 */
package com.misaren.extensions

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.util.setCompoundDrawablesVectorCompat
import com.google.android.material.bottomsheet.BottomSheetDialog

fun BottomSheetDialog.show(@StringRes title: Int, vararg buttons: BottomSheetDialogButton) {
    show(context.getString(title), *buttons)
}

fun BottomSheetDialog.show(title: CharSequence, vararg buttons: BottomSheetDialogButton) {
    show(null, title, *buttons)
}

fun BottomSheetDialog.show(largeTitle: CharSequence?,
                           title: CharSequence,
                           vararg buttons: BottomSheetDialogButton) {
    setContentView(R.layout.bottom_sheet)
    val layout = findViewById<LinearLayout>(R.id.root)!!
    if (largeTitle.isNullOrEmpty()) {
        findViewById<TextView>(R.id.tvLargeTitle)?.gone = true
    } else {
        findViewById<TextView>(R.id.tvLargeTitle)?.text = largeTitle
    }
    if (title.isEmpty()) {
        findViewById<TextView>(R.id.tvTitle)?.gone = true
    } else {
        findViewById<TextView>(R.id.tvTitle)?.text = title
    }
    for (button in buttons) {
        // attachToRoot is false so the root's layout params are applied while the view is added
        // explicitly below.
        val buttonView = LayoutInflater.from(layout.context).inflate(R.layout.bottom_sheet_button, layout, false) as Button
        buttonView.text = button.text
        buttonView.setCompoundDrawablesVectorCompat(
                ContextCompat.getColor(layout.context, R.color.black_87_alpha),
                left = button.icon, top = null, right = null, bottom = null)
        // The optional action runs before dismiss, and every button closes the dialog even when it
        // has no action.
        buttonView.setOnClickListener {
            button.onClick?.invoke()
            dismiss()
        }
        layout.addView(buttonView)
    }
    show()
}
