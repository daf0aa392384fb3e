/*
 * Runs the wrapped answered action and drops its Disposable, fitting a Unit callback.
 */
package com.misaren.controller

import io.reactivex.disposables.Disposable

private class MarkAnsweredInvoker(private val answeredAction: () -> Disposable) : () -> Unit {

    override fun invoke() {
        answeredAction.invoke()
    }
}
