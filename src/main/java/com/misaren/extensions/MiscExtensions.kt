/*
 * Extension helpers for showing or hiding the soft keyboard through InputMethodManager and for
 * building MaterialDialog popups. The Controller dialog helper forwards to the Context one through
 * the controller's activity. The Context helper sets only the parts whose arguments are non-null,
 * then shows the dialog.
 */
package com.misaren.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bluelinelabs.conductor.Controller

/**
 * Returns the Boolean result of showSoftInput for this view, passing no extra flags.
 */
fun View.showKeyboard(): Boolean {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return imm.showSoftInput(this, 0)
}

fun View.hideKeyboard(): Boolean {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Targets the keyboard through this view's window token rather than the view itself.
    return imm.hideSoftInputFromWindow(windowToken, 0)
}

fun Controller.showDialog(
    title: String?,
    message: String?,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    // When the controller has no activity, this safe call skips everything and no dialog appears.
    activity?.showDialog(
        title, message,
        positiveButtonText, positiveOnClick,
        negativeButtonText, negativeOnClick,
        cancelListener
    )
}

fun Context.showDialog(
    title: String?,
    message: String?,
    positiveButtonText: String? = null,
    positiveOnClick: (() -> Unit)? = null,
    negativeButtonText: String? = null,
    negativeOnClick: (() -> Unit)? = null,
    cancelListener: (() -> Unit)? = null
) {
    var builder = MaterialDialog.Builder(this)
    title?.let { builder = builder.title(it) }
    message?.let { builder = builder.content(it) }
    // A button is added only when its text is given, so a click handler passed without text is
    // never attached.
    positiveButtonText?.let { builder = builder.positiveText(it).onPositive { _, _ -> positiveOnClick?.invoke() } }
    negativeButtonText?.let { builder = builder.negativeText(it).onNegative { _, _ -> negativeOnClick?.invoke() } }
    cancelListener?.let { listener -> builder = builder.cancelListener { listener() } }

    // Any exception thrown by show() is caught and dropped, so the caller gets no dialog and no
    // error.
    try {
        builder.show()
    } catch (e: Exception) {
    }
}

fun Any.dlog(string: String) {
}
