/*
 * Adapts a contact to the material chips library's ChipInterface. The label and info spans are
 * computed once at construction from the name, email, and user flag, and the email doubles as the
 * chip id.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import com.pchmn.materialchips.model.ChipInterface

internal class Chip(val name: String,
                   val email: String?,
                   isEchoUser: Boolean,
                   private val thumbnail: Uri?,
                   context: Context): ChipInterface {

    /**
     * Computed once here, so later changes to the context are not reflected in the label or info.
     */
    private val nameSpan = selectUserNameSpan(name, email, context)
    private val emailSpan = selectUserEmailSpan(email, isEchoUser, context)

    override fun getInfo(): CharSequence {
        return emailSpan
    }

    override fun getLabel(): CharSequence {
       return nameSpan
    }

    /**
     * A null email gives the chip a null id.
     */
    override fun getId(): String? {
        return email
    }

    override fun getAvatarUri(): Uri? {
        return thumbnail
    }

    /**
     * Returns null, so the avatar comes only from the thumbnail Uri.
     */
    override fun getAvatarDrawable(): Drawable? {
        return null
    }
}
