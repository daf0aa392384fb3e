/*
 * Holds one integer version number for Android and one for iOS.
 */
package com.misaren.datamodel

data class UpdateVersionModel (
    var android: Int,
    var ios: Int
)
