package com.misaren.util

import android.net.Uri

/**
 * A person to share with or invite: a device contact from [RxContacts] (with its photo
 * thumbnail), or an address typed in by the user, whose name is then the address itself.
 */
data class Contact(
    val name: String,
    val email: String?,
    val thumbnail: Uri? = null
)
