/*
 * Records one cached lookup: the email, when it was checked, and whether a user was found.
 */
package com.misaren.util

import java.util.Date

internal data class UserExistsResult(val email: String, val searchDate: Date, val exists: Boolean)
