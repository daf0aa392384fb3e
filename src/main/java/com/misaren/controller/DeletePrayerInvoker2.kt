/*
 * Invokes the wrapped delete action and ignores its Disposable, so it can serve where a
 * Unit-returning callback is expected.
 */
package com.misaren.controller

import io.reactivex.disposables.Disposable

private class DeletePrayerInvoker2(private val deleteAction: () -> Disposable) : () -> Unit {

    override fun invoke() {
        deleteAction.invoke()
    }
}
