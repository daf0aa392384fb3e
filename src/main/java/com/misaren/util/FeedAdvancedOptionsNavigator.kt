/*
 * Supplies the Navigator base with a factory that builds a FeedAdvancedOptionsController from a
 * comment permission and a target; the target must be both a Controller and a
 * FeedAdvancedOptionsListener.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.FeedAdvancedOptionsController
import com.misaren.controller.FeedAdvancedOptionsListener
import com.misaren.datamodel.FeedCommentPermission

class FeedAdvancedOptionsNavigator<T>(
        router: Router,
        target: T,
        commentPermission: FeedCommentPermission
) : Navigator<FeedAdvancedOptionsController>(router)
        where T : Controller, T : FeedAdvancedOptionsListener {
    override val controllerFactory: () -> FeedAdvancedOptionsController = {
        FeedAdvancedOptionsController.instance(commentPermission, target)
    }
}
