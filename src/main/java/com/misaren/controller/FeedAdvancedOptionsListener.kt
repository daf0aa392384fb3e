/*
 * Callback that receives the comment permission chosen on the advanced-options screen.
 */
package com.misaren.controller

import com.misaren.datamodel.FeedCommentPermission

interface FeedAdvancedOptionsListener {
    fun onCommentPermissionSelected(permission: FeedCommentPermission)
}
