/*
 * Specialises BaseController for bindings whose injection context is the activity context supplied
 * by DIService.activityContext().
 */
package com.misaren.controller

import androidx.databinding.ViewDataBinding
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DIService

abstract class BaseInjectedController<Binding : ViewDataBinding>: BaseController<Binding, ActivityContext>() {
    override fun injectionContext(): ActivityContext? {
        return DIService.activityContext()
    }
}
