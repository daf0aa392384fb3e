/*
 * Navigator whose factory builds a LinkToOrganizationController from the feed flag and data id
 * given at construction.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Router
import com.misaren.controller.LinkToOrganizationController

class LinkToOrganizationNavigator(router: Router, isFeed:Boolean,dataId:Long) : Navigator<LinkToOrganizationController>(router) {
    override val controllerFactory: () -> LinkToOrganizationController = {
        LinkToOrganizationController.instance(isFeed,dataId)
    }
}
