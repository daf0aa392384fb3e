/*
 * Supplies a SelectUserController built from the constructor arguments. The target may be null;
 * otherwise it must be a Controller that also implements SelectUserListener.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.misaren.controller.SelectUserController
import com.misaren.controller.SelectUserListener

/**
 * A [Navigator] that supplies an instance of [SelectUserController].
 */
class SelectUserNavigator<T>(router: Router,
                             viewType: SelectUserController.ViewType,
                             localObjectId: Long?,
                             remoteObjectId: Long?,
                             target: T?
)
  : Navigator<SelectUserController>(router)
    where T : Controller, T : SelectUserListener
{

  // Each invocation creates a new controller from the same captured view type, ids and target.
  override val controllerFactory: () -> SelectUserController =
      { SelectUserController.instance(viewType, localObjectId, remoteObjectId, target) }

}
