/*
 * Base for typed screen navigation over a Conductor router: a subclass supplies controllerFactory,
 * and setRoot, push and replaceTop each build a fresh controller, wrap it in a transaction with
 * the given change handlers, give it to the router and return it. Overloads without a router use
 * the constructor's.
 */
package com.misaren.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction

abstract class Navigator<C : Controller>(private val router: Router) {
    /**
     * Invoked afresh by every navigation call; the controller it returns is the one placed on the
     * router and handed back.
     */
    abstract val controllerFactory: () -> C
    fun <T : ControllerChangeHandler> setRoot(changeHandler: T): C = setRoot(router, changeHandler)

    fun <T : ControllerChangeHandler> setRoot(router: Router, changeHandler: T): C {
        val controller = controllerFactory.invoke()
        router.setRoot(RouterTransaction.with(controller)
            .pushChangeHandler(changeHandler))
        return controller
    }

    /**
     * The pop handler defaults to a copy of the push handler, so leaving the screen uses the same
     * animation through a separate instance.
     */
    fun <T : ControllerChangeHandler> push(pushChangeHandler: T, popChangeHandler: ControllerChangeHandler = pushChangeHandler.copy()) = push(router, pushChangeHandler, popChangeHandler)

    fun <T : ControllerChangeHandler> push(router: Router, pushChangeHandler: T, popChangeHandler: ControllerChangeHandler = pushChangeHandler.copy()): C {
        val controller = controllerFactory.invoke()
        router.pushController(RouterTransaction.with(controller)
            .pushChangeHandler(pushChangeHandler)
            .popChangeHandler(popChangeHandler))
        return controller
    }

    fun <T : ControllerChangeHandler> replaceTop(pushChangeHandler: T, popChangeHandler: ControllerChangeHandler = pushChangeHandler.copy()) = replaceTop(router, pushChangeHandler, popChangeHandler)

    fun <T : ControllerChangeHandler> replaceTop(router: Router, pushChangeHandler: T, popChangeHandler: ControllerChangeHandler): C {
        val controller = controllerFactory.invoke()
        router.replaceTopController(RouterTransaction.with(controller)
            .pushChangeHandler(pushChangeHandler)
            .popChangeHandler(popChangeHandler))
        return controller
    }

    companion object {
        @SafeVarargs
        fun <T : ControllerChangeHandler> setBackstack(changeHandler: T, vararg navigators: Pair<Navigator<*>, ControllerChangeHandler>) {
            // The whole stack goes to the first navigator's router, so an empty argument list
            // throws NoSuchElementException; changeHandler animates this change, while each pair's
            // handler is kept for popping that entry.
            navigators.first().first.router.setBackstack(navigators.map {
                RouterTransaction.with(it.first.controllerFactory.invoke())
                    .popChangeHandler(it.second)
            },changeHandler)
        }
    }
}
