/*
 * Exposes the activity's views, routers, theming and helpers as one dependency interface. Impl
 * takes all of them from a MainActivity. Most are lazy, so each lookup runs on first access and
 * its result is cached. They must not be read before the activity has its layout and its own
 * fields set. drawerController and intentStarter are the only two set when Impl is built.
 */
package com.misaren.dependencyinjection

import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.bluelinelabs.conductor.Router
import com.misaren.echoprayer.DrawerController
import com.misaren.echoprayer.IntentStarter
import com.misaren.echoprayer.MainActivity
import com.misaren.echoprayer.R
import com.misaren.echoprayer.RootHierarchy
import com.misaren.networking.IAPManager
import com.misaren.util.DeepLinkRouter
import com.misaren.util.NavigatorFactory
import com.misaren.util.StateTrackingMaterialMenuDrawable
import com.misaren.util.Themer
import com.misaren.util.ToolbarDrawable
import com.misaren.widget.TouchHandlingAppBarLayout
import com.misaren.widget.TouchThroughToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.Optional

interface ActivityModule {

    val toolbar: Toolbar

    val toolbarDrawable: ToolbarDrawable

    val popupRouter: Router

    val navigatorFactory: NavigatorFactory

    val drawerController: DrawerController

    val appBarLayout: LinearLayout

    val prayBtn: ImageView

    val  fab: FloatingActionButton

    val themer: Themer

    val menuDrawable: StateTrackingMaterialMenuDrawable

    val rootHierarchy: BehaviorRelay<Optional<RootHierarchy>>

    val intentStarter: IntentStarter

    val deepLinkRouter: DeepLinkRouter

    val iapManager: IAPManager

    class Impl(activity: MainActivity) : ActivityModule {

        /**
         * The view is looked up as a TouchThroughToolbar and exposed as a plain Toolbar. The !!
         * throws on first access if the id is not in the current layout.
         */
        override val toolbar: Toolbar by lazy { activity.findViewById<TouchThroughToolbar>(R.id.toolbar)!! }

        override val toolbarDrawable: ToolbarDrawable by lazy { activity.toolbarDrawable }

        override val popupRouter: Router by lazy { activity.popupRouter }

        override val navigatorFactory: NavigatorFactory by lazy { activity.navigatorFactory }

        /**
         * The activity itself is the drawer controller, so this field is set when Impl is built
         * rather than lazily.
         */
        override val drawerController = activity

        /**
         * The view is found as a TouchHandlingAppBarLayout but exposed only as a LinearLayout.
         */
        override val appBarLayout: LinearLayout by lazy { activity.findViewById<TouchHandlingAppBarLayout>(R.id.appBarLayout)!! }

        override val prayBtn by lazy { activity.findViewById<ImageView>(R.id.prayBtn)!! }

        override val fab by lazy { activity.findViewById<FloatingActionButton>(R.id.fab)!! }

        override val themer by lazy {
            // Themer gets the app bar through the activity's binding, not through the appBarLayout
            // property above. The binding must therefore be ready before the themer is first read.
            Themer(activity, activity.toolbarDrawable, activity.binding.appBarLayout)
        }

        override val menuDrawable by lazy { activity.menuDrawable }

        /**
         * Returns the activity's own relay, so every subscriber shares the latest root hierarchy
         * value, which may be an empty Optional.
         */
        override val rootHierarchy by lazy { activity.rootHierarchy }

        /**
         * Set when Impl is built, like drawerController, because the activity is the intent
         * starter.
         */
        override val intentStarter = activity

        override val deepLinkRouter by lazy { activity.deepLinkRouter }

        override val iapManager by lazy {
            activity.iapManager
        }
    }

}
