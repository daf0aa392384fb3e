/*
 * Provides a Conductor controller base class that inflates a data-binding layout, injects
 * dependencies, and exposes AutoDispose scopes. Injection runs in onContextAvailable using the
 * context from injectionContext(). onCreateView then inflates layoutResId, offsets the top padding
 * against the parent controller's view, calls the onViewCreated hook, and sets up the Facebook
 * SDK. onDestroyView calls the onViewDestroyed hook, then unbinds and clears the binding. The
 * views binding is non-null only between these two calls.
 */
package com.misaren.controller

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.autodispose.ControllerEvent
import com.bluelinelabs.conductor.autodispose.ControllerScopeProvider
import com.misaren.adapters.AdapterLifecycleScopeProvider
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.DependencyInjects
import com.misaren.dependencyinjection.inject
import com.misaren.dependencyinjection.performInjection
import com.misaren.echoprayer.DrawerController
import com.misaren.util.NavigatorFactory
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.uber.autodispose.lifecycle.LifecycleScopeProvider

abstract class AbstractBaseController<Binding : ViewDataBinding,
        DIContext : ActivityContext>(args: Bundle? = null) : Controller(args),
        DependencyInjects<DIContext>, AdapterLifecycleScopeProvider {

    /**
     * Layout resource that onCreateView inflates with DataBindingUtil, so it must be a
     * data-binding layout.
     */
    abstract val layoutResId: Int

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    var views: Binding? = null
        private set
    /**
     * Created once per controller and reused as the base for adapterLifecycleScopeProvider.
     */
    val scopeProvider: ControllerScopeProvider = ControllerScopeProvider.from(this)!!

    /**
     * Subclass hook called after inflation and the padding adjustment, with the non-null binding.
     */
    open fun onViewCreated(view: View, views: Binding, savedViewState: Bundle?) { }
    open fun onViewDestroyed(view: View) { }

    /**
     * Injected controllers return DIService.activityContext().
     */
    abstract fun injectionContext(): DIContext?

    val navigatorFactory: NavigatorFactory by inject{ navigatorFactory }

    /**
     * Read through the inject delegate, so it depends on injection having run in
     * onContextAvailable.
     */
    val drawerController: DrawerController by inject { drawerController }

    val popupRouter: Router by inject{ popupRouter }

    /**
     * Final, so subclasses customise view creation only through layoutResId and onViewCreated.
     */
    @CallSuper
    protected final override fun onCreateView(inflater: LayoutInflater,
                                                   container: ViewGroup,
                                                   savedViewState: Bundle?): View {
        // attachToParent is false because Conductor attaches the returned view to the container
        // itself.
        views = DataBindingUtil.inflate<Binding>(
            inflater, layoutResId, container, false)

        val rootView = views!!.root
        // Despite the lambda name, this is the parent controller, and its view's top padding is
        // what gets subtracted.
        parentController?.let { router ->
            router.view?.let {
                val padding = it.paddingTop
                // Reduces the child's top padding by the parent view's top padding; for example, a
                // child top of 48 with a parent top of 24 becomes 24, and it can go negative.
                rootView.setPadding(
                    rootView.paddingLeft, rootView.paddingTop - padding,
                    rootView.paddingRight, rootView.paddingBottom)
            }
        }

        onViewCreated(rootView, views!!, savedViewState)
        // Enables automatic event logging and advertiser ID collection, then fully initialises the
        // SDK each time a view is created.
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)

        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()

        // If you want to use AppEventsLogger to log events.
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        // The cast throws if applicationContext is null or is not an Application.
        AppEventsLogger.activateApp(applicationContext as Application)

        return rootView
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Runs before view creation, so injected properties are ready for onCreateView; the
        // context passed may be null.
        performInjection(this, injectionContext())
    }

    @CallSuper
    protected final override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        onViewDestroyed(view)
        // The binding is unbound and dropped only after the subclass hook runs, so onViewDestroyed
        // can still use views.
        views?.unbind()
        views = null
    }

    override fun adapterLifecycleScopeProvider(): LifecycleScopeProvider<*> {
        // Ends at the event that corresponds to the controller's current lifecycle stage;
        // peekLifecycle()!! throws if no lifecycle event has been recorded yet.
        return ControllerScopeProvider.from(this, scopeProvider.correspondingEvents().apply(scopeProvider.peekLifecycle()!!))
    }

    fun viewDestroyedLifecycleScopeProvider(): LifecycleScopeProvider<*> {
        // Always ends at DESTROY_VIEW, whatever stage the controller is in when this is called.
        return ControllerScopeProvider.from(this, ControllerEvent.DESTROY_VIEW)
    }
}
