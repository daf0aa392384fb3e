/*
 * Holds one batch entry: message, subject, sender name and send date.
 */
package com.misaren.datamodel

import java.util.Date

data class SharedWithMeBatchDataClass(val id: Int, val message: String, var subject: String, var sender_name: String, val send_date: Date)
