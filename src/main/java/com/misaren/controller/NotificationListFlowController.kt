/*
 * Hosts the notifications flow in a child router under its own toolbar, with a notifications theme
 * and the drawer locked. onViewCreated sets up the toolbar icon and registers one change listener
 * on the child router. That listener copies each incoming controller's title into the toolbar and
 * switches the icon between X and back arrow by stack depth. The view then either sets the root
 * from the navigator factory or, when the stack already exists, shows the top controller's title.
 * A navigation click calls handleBack on the router that holds this controller.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.balysv.materialmenu.MaterialMenuDrawable
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerNotificationListFlowBinding
import com.misaren.extensions.current
import com.misaren.util.StateTrackingMaterialMenuDrawable
import com.misaren.util.Theme

class NotificationListFlowController : BaseInjectedController<ControllerNotificationListFlowBinding>() {

    /**
     * Both lateinit fields are assigned in onViewCreated, and reading them before that throws.
     */
    lateinit var childRouter: Router
    lateinit var childMenuDrawable: StateTrackingMaterialMenuDrawable
    private var childChangeListener: ControllerChangeHandler.ControllerChangeListener? = null


    override val title = ""

    override val hasToolbar = false
    override val locksDrawer = true


    override val layoutResId: Int
        get() = R.layout.controller_notification_list_flow

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.Notifications()
    }

    override fun onViewCreated(view: View, views: ControllerNotificationListFlowBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        val iconColor = ContextCompat.getColor(view.context, R.color.status_bar_notifications)

        views.notificationsToolbar.setTitleTextColor(iconColor)

        // The icon starts as X without animation; later changes are animated by the listener.
        childMenuDrawable = StateTrackingMaterialMenuDrawable(view.context, iconColor).apply {
            setState(MaterialMenuDrawable.IconState.X, false)
        }

        views.notificationsToolbar.navigationIcon = childMenuDrawable

        views.notificationsToolbar.setNavigationOnClickListener {
            router.handleBack()
        }

        childRouter = getChildRouter(views.notificationsContentView)
        // The child router can outlive a view, so the previous listener is removed first. This
        // keeps a single listener attached after the view is recreated.
        childChangeListener?.let { childRouter.removeChangeListener(it) }
        val listener = object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                (to as? BaseController<*, *>)?.let {
                    views.notificationsToolbar.title = it.title
                }

                // The depth picks the icon: a stack of 2 or more shows the back arrow, and a stack
                // of 1 shows X.
                childMenuDrawable.setState(
                    if (childRouter.backstackSize >= 2)
                        MaterialMenuDrawable.IconState.ARROW
                    else
                        MaterialMenuDrawable.IconState.X,
                    true)
            }

            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {

            }
        }
        childChangeListener = listener
        childRouter.addChangeListener(listener)

        // A root is created only on first setup. When the stack survives a view recreation, no
        // change event fires, so the title is restored here from the top controller.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(navigatorFactory.notificationListNavigator().controllerFactory.invoke()))
        } else {
            views.notificationsToolbar.title = (childRouter.backstack.last().controller as BaseController<*, *>).title
        }
    }

}
