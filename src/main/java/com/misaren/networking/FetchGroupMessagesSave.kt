/*
 * Stores a page of fetched group comments, tagging each one with the group id and the GROUP owner
 * type. It also stores the returned comment view when one is present. If an after date was given
 * and the response has more pages, the group's stored comments are deleted before the new ones are
 * written.
 */
package com.misaren.networking

import com.misaren.datamodel.Comment
import com.misaren.datamodel.ObjectType
import com.misaren.db.CommentTable
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.putBlocking
import com.misaren.extensions.putListBlocking
import java.util.Date

internal class FetchGroupMessagesSave(private val after: Date?,
                                      private val response: RetrofitService.FetchGroupCommentsResponse,
                                      private val service: NetworkService,
                                      private val groupId: Long) : () -> Unit {

  override fun invoke() {
    // A null after date never deletes anything, even when hasMore is true.
    if (after != null) {
      if (response.hasMore) {
        // remove the group's stored messages
        service.db.deleteBlocking(CommentTable.deleteForGroup(groupId))
      }
    }
    service.db.putListBlocking(response.comments.map {
      it.copy(ownerId = groupId, ownerType = ObjectType.GROUP)
    })

    response.commentView
        ?.let { commentView -> service.db.putBlocking(commentView) }
  }

}
