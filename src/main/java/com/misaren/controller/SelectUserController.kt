package com.misaren.controller

import android.content.Context
import android.text.Spanned
import android.text.style.ImageSpan
import com.cloversites.echo.R
import com.misaren.util.Span
import com.misaren.util.Spans

/**
 * Exactly one '@' with non-empty, whitespace-free text on both sides: "a@b" passes, "a@b@c" and "a
 * b@c" fail.
 */
private val emailRegex = "^[^@\\s]+@[^@\\s]+\$".toRegex()

internal fun isValidEmail(s: String?): Boolean {
    return s != null && emailRegex.matches(s)
}

fun selectUserNameSpan(name: String, email: String?, context: Context): CharSequence =
    if (isValidEmail(email)) {
        name
    } else {
        Spans(name, Span.ColorResId(context, R.color.no_email_text))
    }

fun selectUserEmailSpan(email: String?, isEchoUser: Boolean, context: Context): CharSequence =
    if (isValidEmail(email)) {
        if (isEchoUser) {
            // The first space is covered by the icon span (0..1), and the second separates it from
            // the address.
            Spans("  $email").also {
                it.setSpan(
                    ImageSpan(context, R.drawable.ic_echo_user_green_centered),
                    0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            // Non-null here because isValidEmail rejects null.
            email!!
        }
    } else {
        Spans("No email address...", Span.ColorResId(context, R.color.no_email_text))
    }
