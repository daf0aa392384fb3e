/*
 * Abstract base for Conductor controllers that tracks whether the controller is attached and in
 * the foreground, and reapplies its theme whenever both are true. Foreground changes come from
 * onChangeStarted and onChangeEnded: entering runs willBecomeForeground then didBecomeForeground,
 * and leaving runs willLeaveForeground then didLeaveForeground. willBecomeForeground sets up the
 * toolbar, menu, navigation icon and drawer lock. Modals live in a child router inside a
 * ChangeHandlerFrameLayout added to the ConstraintLayout root, and a change listener kept in that
 * container's tag returns this controller to the foreground when the modal's last controller is
 * popped. Properties registered by name are written out on instance-state save and restored from
 * the bundle kept on restore.
 */
package com.misaren.controller

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.balysv.materialmenu.MaterialMenuDrawable
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.bluelinelabs.conductor.internal.NoOpControllerChangeHandler
import com.cloversites.echo.R
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.current
import com.misaren.extensions.dpToPx
import com.misaren.extensions.gone
import com.misaren.util.ModalHandler
import com.misaren.util.Navigator
import com.misaren.util.SavedStateProperty
import com.misaren.util.SerializerSavedStateRelay
import com.misaren.util.StateTrackingMaterialMenuDrawable
import com.misaren.util.Style
import com.misaren.util.Theme
import com.misaren.util.ThemeStateSerializer
import com.misaren.util.Themer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import java.util.Locale

/** Handles DI, toolbar, theme state, and modal lifecycle. */
abstract class BaseController<Binding : ViewDataBinding, DIContext : ActivityContext> :
    AbstractBaseController<Binding, DIContext>() {

    /**
     * Upper-cased with Locale.ROOT before it is shown as the toolbar title.
     */
    open val title: String? = null
    open val hasToolbar: Boolean = true
    open val softInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    /**
     * Default menu, used only while setMenu has not stored a value in overriddenMenuResId.
     */
    open val menuResId: Int? = null
    /**
     * Written by every setMenu call, including the one inside setupToolbar, so after the first
     * foreground pass it already holds menuResId; passing null to setMenu clears it, and the next
     * setupToolbar falls back to menuResId.
     */
    private var overriddenMenuResId: Int? = null
    /**
     * Kept from onRestoreInstanceState so that properties registered later can still restore from
     * it; it stays null when nothing was restored.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * True only between onContextAvailable and onContextUnavailable; doWillBecomeForeground checks
     * it before running setup that reads the injected views.
     */
    private var injectedPropertiesAvailable = false
    /** Locks the navigation drawer while this controller is in the foreground. */
    open val locksDrawer: Boolean = false

    /**
     * Keyed by name, so registering a second property under the same name replaces the first, and
     * only the second is saved.
     */
    private val registeredSavedStateProperties =
        mutableMapOf<String, SavedStateProperty<*>>()

    /**
     * The lambda supplies the starting theme, and the `!!` throws if Theme.forStyle returns null
     * for these arguments.
     */
    val theme: BehaviorRelay<Theme> by SerializerSavedStateRelay(ThemeStateSerializer()) {
        Theme.forStyle(Style.GREEN, false)!!
    }

    /**
     * Set in onAttach and onDetach, while foreground is set by willBecomeForeground and
     * willLeaveForeground; the theme subscription needs both to be true.
     */
    private val attached = BehaviorRelay.createDefault(false)
    val foreground = BehaviorRelay.createDefault(false)

    val themer: Themer by inject<DIContext, _> { themer }
    val toolbar: Toolbar by inject<DIContext, _> { toolbar }
    val appBarLayout: LinearLayout by inject<DIContext, _> { appBarLayout }
    val prayBtn: ImageView by inject<DIContext, _> { prayBtn }
    val fab: FloatingActionButton by inject<DIContext, _> { fab }
    val menuDrawable: StateTrackingMaterialMenuDrawable by inject<DIContext, _> { menuDrawable }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        injectedPropertiesAvailable = true

        // combineLatest emits on any change once all three relays hold values, and the filter
        // drops emissions unless the controller is attached, in the foreground and not being
        // destroyed. For example, a theme set while detached is held back, and the latest one is
        // applied after the next attach once foreground becomes true.
        Observable.combineLatest(theme, attached, foreground, CombineTriple())
            .filter { !isBeingDestroyed && it.second && it.third }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { themer.setTheme(it.first, hasToolbar, containerView, activity?.window) }
    }

    override fun onContextUnavailable() {
        super.onContextUnavailable()
        injectedPropertiesAvailable = false
    }

    override fun onViewCreated(view: View, views: Binding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // The view state says a modal was showing, so the container is re-added at once without
        // animation; addModalContainer also marks this controller as not in the foreground.
        if (savedViewState?.getBoolean("hasModalChild") == true) {
            addModalContainer(view, animated = false)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        attached.current = true

        // A restored or already-present modal container gets its change listener here;
        // handleModalRouterLifecycle returns early when the tag already holds one, so repeated
        // attaches add no duplicate listeners.
        val modalContainer = view.findViewById<ChangeHandlerFrameLayout?>(R.id.modalRouterContainer)
        if (modalContainer != null) {
            handleModalRouterLifecycle(getChildRouter(modalContainer), modalContainer)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        attached.current = false
    }

    final override fun onChangeStarted(
        changeHandler: ControllerChangeHandler,
        changeType: ControllerChangeType
    ) {
        if (changeType.isEnter) {
            // A child router with a non-empty backstack is treated as frontmost, so this
            // controller skips its own foreground setup.
            if (!hasForegroundChildren()) {
                doWillBecomeForeground()
            }

            // For a push with SimpleSwapChangeHandler, the current theme is applied directly when
            // the change starts instead of only through the relay subscription.
            if (changeType.isPush && changeHandler is SimpleSwapChangeHandler) {
                themer.setTheme(theme.current, hasToolbar, containerView, activity?.window, true)
            }
        } else {
            willLeaveForeground()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        registeredSavedStateProperties.forEach { (key, property) ->
            property.saveToBundle(key, outState)
        }
    }

    final override fun onChangeEnded(
        changeHandler: ControllerChangeHandler,
        changeType: ControllerChangeType
    ) {
        if (changeType.isEnter) {
            // Unlike hasForegroundChildren, a child router whose container view is a ViewPager
            // does not count here, so a controller hosting pager children still gets
            // didBecomeForeground.
            val hasForegroundChildren = childRouters.count {
                it.backstackSize > 0 && view?.findViewById<View?>(it.containerId) !is ViewPager
            } > 0

            if (!hasForegroundChildren) {
                didBecomeForeground()
            }
        } else {
            didLeaveForeground()
        }
    }

    override fun handleBack(): Boolean {
        if (super.handleBack()) return true

        // A modal that didn't handle the back press itself still consumes it
        return view != null && rootModalTransaction != null
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // Read back in onViewCreated to recreate the modal container.
        outState.putBoolean("hasModalChild", view.findViewById<View>(R.id.modalRouterContainer) != null)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    private fun doWillBecomeForeground() {
        if (!injectedPropertiesAvailable) {
            return
        }

        willBecomeForeground()
    }

    open fun didLeaveForeground() {
    }

    open fun willBecomeForeground() {
        foreground.current = true
        setupToolbar()

        // The drawer is locked for any nested controller (one with a parent), or when locksDrawer
        // is true.
        drawerController.setDrawerLocked(parentController != null || locksDrawer)
    }

    open fun willLeaveForeground() {
        foreground.current = false
    }

    /** Run after [willBecomeForeground]. */
    open fun didBecomeForeground() {
        activity?.window?.setSoftInputMode(softInputMode)
    }

    /** Whether any child routers are frontmost. */
    open fun hasForegroundChildren(): Boolean {
        // Open so subclasses can change which children count as frontmost in onChangeStarted.
        return childRouters.any { it.backstackSize > 0 }
    }

    open fun onMenuSet() {}

    /**
     * First backstack entry of the modal router. It is null when there is no view, no modal
     * container or an empty backstack.
     */
    val rootModalTransaction: RouterTransaction?
        get() = view?.findViewById<ChangeHandlerFrameLayout?>(R.id.modalRouterContainer)
            ?.let { getChildRouter(it) }?.backstack?.firstOrNull()

    /**
     * The view that hosts this controller's router, found by containerId in the parent's view or,
     * for a top-level controller, in the activity; it is passed to the themer.
     */
    private val containerView: ViewGroup?
        get() {
            val parent = parentController
            return if (parent != null) {
                parent.view?.findViewById(router.containerId)
            } else {
                activity?.findViewById(router.containerId)
            }
        }

    private fun setupToolbar() {
        prayBtn.gone = true

        setMenu(overriddenMenuResId ?: menuResId)

        if (hasToolbar) {
            toolbar.title = title?.toUpperCase(Locale.ROOT)

            setToolbarVisible(true, animated = true)

            // Icon choice, for example: a backstack of [HomeController, Detail] gives BURGER for a
            // top-level controller; [Other, Detail] or any backstack of 3 or more gives ARROW; a
            // nested controller with 1 entry gives X. The icon only animates when the toolbar was
            // not hidden before, so it is set without animation when the toolbar reappears.
            if (router.backstackSize > 2 ||
                router.backstackSize == 2 && router.backstack[0].controller !is HomeController
            ) {
                menuDrawable.setState(
                    MaterialMenuDrawable.IconState.ARROW,
                    animated = !menuDrawable.isInHiddenToolbar,
                )
            } else if (parentController != null) {
                menuDrawable.setState(
                    MaterialMenuDrawable.IconState.X,
                    animated = !menuDrawable.isInHiddenToolbar,
                )
            } else {
                menuDrawable.setState(
                    MaterialMenuDrawable.IconState.BURGER,
                    animated = !menuDrawable.isInHiddenToolbar,
                )
            }
            menuDrawable.isInHiddenToolbar = false
        } else {
            themer.setToolbarImmediately = true

            // Fades out only when the router has entries; otherwise the alpha is set directly.
            setToolbarVisible(false, animated = router.backstackSize > 0)

            menuDrawable.isInHiddenToolbar = true
        }
    }

    fun setMenu(menuResId: Int?) {
        overriddenMenuResId = menuResId
        // When not in the foreground, only the id is stored, and the next setupToolbar applies it.
        if (foreground.current) {
            toolbar.menu.clear()
            if (menuResId != null) {
                toolbar.inflateMenu(menuResId)
                toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
            }
            onMenuSet()
        }
    }

    private fun addModalContainer(view: View, animated: Boolean): ChangeHandlerFrameLayout {
        // Only a ConstraintLayout root can hold the full-size overlay, so any other root type
        // throws.
        val container = (view as? ConstraintLayout)
            ?: throw RuntimeException("Only controllers with ConstraintLayout views can present modals")

        // Sets foreground to false before the modal covers the view, which also stops theme
        // updates from this controller.
        willLeaveForeground()

        val modalRouterContainer = ChangeHandlerFrameLayout(container.context).apply {
            id = R.id.modalRouterContainer
            elevation = container.resources.dpToPx(10f)
            outlineProvider = null
            // A size of 0 with all four edges bound to the parent makes the container fill the
            // parent; the 10dp elevation keeps it above siblings, and the null outline provider
            // casts no shadow.
            layoutParams = ConstraintLayout.LayoutParams(
                0, 0
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }

        if (animated) {
            // The modal container animates in, and didLeaveForeground runs once the animation
            // ends.
            ModalHandler().performChange(
                container,
                null,
                modalRouterContainer,
                true,
            ) {
                didLeaveForeground()
            }
        } else {
            container.addView(modalRouterContainer)
        }

        return modalRouterContainer
    }

    private fun handleModalRouterLifecycle(
        router: Router,
        modalContainer: ChangeHandlerFrameLayout
    ) {
        // The tag marks a container that already has a listener; any other non-null tag throws.
        val tag = modalContainer.tag

        if (tag != null) {
            if (tag !is ControllerChangeHandler.ControllerChangeListener) {
                throw IllegalStateException("Modal container's tag is something other than the change listener!")
            } else {
                // A listener is already attached to this container
                return
            }
        }

        val modalRouterListener = object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(
                to: Controller?,
                from: Controller?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
                (view as? ViewGroup)?.let {
                    // to == null on a pop means the modal router's last controller was removed,
                    // which setPopsLastView(true) in presentModal allows.
                    if (!isPush && to == null) {
                        // Restore the toolbar before the modal animates out.
                        doWillBecomeForeground()

                        // The listener is detached and the tag cleared before the exit animation,
                        // so a modal presented during it attaches a fresh listener.
                        router.removeChangeListener(this)
                        modalContainer.tag = null

                        ModalHandler().performChange(
                            it,
                            modalContainer,
                            null,
                            false
                        ) {
                            // After the exit animation, foreground finishing runs and the modal's
                            // child router is dropped.
                            didBecomeForeground()
                            removeChildRouter(router)
                            container.removeView(modalContainer)
                        }
                    }
                }
            }

            override fun onChangeCompleted(
                to: Controller?,
                from: Controller?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
            }
        }

        router.addChangeListener(modalRouterListener)
        modalContainer.tag = modalRouterListener
    }

    private fun setToolbarVisible(visible: Boolean, animated: Boolean, delay: Long = 0L) {
        // Fading in waits 150ms and then takes 150ms; fading out starts at once. delay is added
        // before both.
        val alpha = if (visible) 1f else 0f
        val alphaDelay = if (visible) 150L else 0L

        if (animated) {
            AnimatorSet().apply {
                startDelay = delay
                playTogether(
                    ObjectAnimator.ofFloat(appBarLayout, View.ALPHA, alpha).apply {
                        duration = 150L
                        startDelay = alphaDelay
                    }
                )
                start()
            }
        } else {
            appBarLayout.alpha = alpha
        }
    }

    open fun presentModal(navigator: Navigator<*>, animated: Boolean = true) {
        // With no view, nothing is presented; an existing modal container is reused before a new
        // one is added.
        val container = (view as? ViewGroup) ?: return

        val modalRouterContainer = container.findViewById<ChangeHandlerFrameLayout?>(R.id.modalRouterContainer)
            ?: addModalContainer(container, animated)

        val modalRouter = getChildRouter(modalRouterContainer).apply {
            // Lets the modal's last controller be popped, which the listener needs in order to see
            // to == null and tear the modal down.
            setPopsLastView(true)
        }
        handleModalRouterLifecycle(modalRouter, modalRouterContainer)

        // setRoot replaces any earlier modal backstack. The NoOp pop handler leaves the exit
        // animation to ModalHandler, which moves the whole container.
        modalRouter.setRoot(
            RouterTransaction.with(navigator.controllerFactory())
                .popChangeHandler(NoOpControllerChangeHandler())
        )
    }

    fun registerSavedStateProperty(name: String, relay: SavedStateProperty<*>) {
        registeredSavedStateProperties[name] = relay
        // Restores only a property with no value yet, so a value set earlier is not overwritten;
        // before any restore the bundle is null and nothing happens.
        if (relay.value == null) {
            savedInstanceState?.let { relay.restoreFromBundle(name, it) }
        }
    }

    companion object
}
