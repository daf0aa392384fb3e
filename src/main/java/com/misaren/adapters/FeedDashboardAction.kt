/*
 * Names the three dashboard actions as singleton objects, the type taken by the dashboard
 * adapter's action listener.
 */
package com.misaren.adapters

sealed class FeedDashboardAction {

    object ViewFollowRequests : FeedDashboardAction()

    object ViewFollowers : FeedDashboardAction()

    object ViewAdmins : FeedDashboardAction()

}
