/*
 * Declares one callback that takes a list of contacts and returns a Boolean.
 */
package com.misaren.controller

import com.misaren.util.Contact

interface SelectUserListener {

    fun dismissOnUsersSelected(contacts: List<Contact>): Boolean

}
