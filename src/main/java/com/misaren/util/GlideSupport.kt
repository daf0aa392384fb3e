/*
 * Gives a Conductor controller its own Glide RequestManager whose lifecycle follows the
 * controller: created when context becomes available, started and stopped with view attach and
 * detach, and torn down once on pop exit or destroy. As a RequestManagerTreeNode it reports
 * request managers from this controller and its child routers' controllers.
 */
package com.misaren.util

import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.manager.RequestManagerTreeNode

class GlideSupport(private val controller: Controller) : RequestManagerTreeNode {
  private var lifecycle: ControllerLifecycle? = null
  /**
   * Null until preContextAvailable runs and again after teardown, so callers must check it.
   */
  var requestManager: RequestManager? = null

  init {
    controller.addLifecycleListener(object : Controller.LifecycleListener() {
      private var hasDestroyedGlide = false
      private var hasExited = false


      override fun preContextAvailable(controller: Controller) {
        lifecycle = ControllerLifecycle()
        // Both uses of controller.activity!! throw if the controller has no activity at this
        // point.
        requestManager = RequestManager(Glide.get(controller.activity!!),
            lifecycle!!,
            this@GlideSupport,
            controller.activity!!)
        hasDestroyedGlide = false
      }

      override fun postAttach(controller: Controller, view: View) {
        lifecycle?.onStart()
      }

      override fun postDetach(controller: Controller, view: View) {
        lifecycle?.onStop()
      }

      override fun postDestroy(controller: Controller) {
        val hasAttachedChildRouter = controller.router.hasRootController()
        val viewIsDetached = controller.view == null

        // The flag stops a second teardown after onChangeEnd has already destroyed Glide.
        if ((hasExited || !hasAttachedChildRouter || viewIsDetached) && !hasDestroyedGlide) {
          destroyGlide()
        }
      }

      override fun onChangeEnd(controller: Controller,
                               changeHandler: ControllerChangeHandler,
                               changeType: ControllerChangeType) {
        // Every change end overwrites the flag, so only a POP_EXIT as the latest change leaves it
        // true.
        hasExited = changeType == ControllerChangeType.POP_EXIT
        val viewIsDetached = controller.view == null

        if (hasExited && viewIsDetached && !hasDestroyedGlide) {
          destroyGlide()
        }
      }

      private fun destroyGlide() {
        lifecycle?.onDestroy()
        // Nulling both makes the attach and detach callbacks no-ops until context is available
        // again.
        lifecycle = null
        requestManager = null
        hasDestroyedGlide = true
      }
    })
  }

  override
  /**
   * Includes this controller's own request manager when it implements SupportsGlide, since the
   * walk starts here.
   */
  fun getDescendants(): Set<RequestManager> {
    return collectRequestManagers(controller)
  }

  // Walks this controller and all controllers in its child routers' backstacks
  private fun collectRequestManagers(controller: Controller,
                                     collected: MutableSet<RequestManager> = HashSet()): MutableSet<RequestManager> {
    // A destroyed controller contributes nothing and its children are not visited either.
    if (controller.isDestroyed || controller.isBeingDestroyed) {
      return collected
    }

    if (controller is SupportsGlide) {
      val rm = controller.glideSupport.requestManager
      if (rm != null) collected.add(rm)
    }

    val childTransactions: MutableList<RouterTransaction> = ArrayList()
    controller.childRouters.forEach { childRouter ->
      childRouter.backstack.forEach { transaction ->
        childTransactions.add(transaction)
      }
    }

    val childControllers: List<Controller> = childTransactions.map { routerTransaction ->
      routerTransaction.controller
    }

    childControllers.forEach { childController ->
      collectRequestManagers(childController, collected)
    }
    return collected
  }
}
