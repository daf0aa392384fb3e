/*
 * Shows a single-choice list of comment permissions for a feed and reports each choice to the
 * controller that opened it. The target given to instance() must also implement
 * FeedAdvancedOptionsListener, because the click handler casts it to that type. The list is
 * rebuilt from the stored permission each time the view is created and after every selection, and
 * reaches the adapter through a relay.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.adapters.FeedAdvancedOptionsComponent
import com.misaren.adapters.FeedAdvancedOptionsdapter
import com.misaren.datamodel.FeedCommentPermission
import com.misaren.echoprayer.databinding.ControllerSettingsBinding
import com.misaren.extensions.current
import com.misaren.util.ControllerArg
import com.misaren.util.EnumArgSerializer
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.jakewharton.rxrelay2.BehaviorRelay

class FeedAdvancedOptionsController : BaseInjectedController<ControllerSettingsBinding>() {
    companion object {
        fun <T> instance(commentPermission: FeedCommentPermission, target: T): FeedAdvancedOptionsController where T : Controller, T : FeedAdvancedOptionsListener {
            val cont = FeedAdvancedOptionsController()
            cont.commentPermission = commentPermission
            cont.targetController = target
            return cont
        }
    }

    override val layoutResId = R.layout.controller_settings
    /**
     * Nullable: when it is null, no row is shown as checked.
     */
    private var commentPermission: FeedCommentPermission? by ControllerArg(EnumArgSerializer { FeedCommentPermission.valueOf(it) })
    /**
     * Has no starting value, so the adapter sees nothing until setComponents runs in
     * onViewCreated.
     */
    private val components = BehaviorRelay.create<List<FeedAdvancedOptionsComponent>>()
    private var feedAdvancedOptionsAdapter: FeedAdvancedOptionsdapter? = null

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(true)
        feedAdvancedOptionsAdapter = FeedAdvancedOptionsdapter(components, scopeProvider)
    }

    override fun onViewCreated(view: View, views: ControllerSettingsBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        setComponents()
        views.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(ThemeableDividerItemDecoration(view.context, theme.current))
            adapter = feedAdvancedOptionsAdapter
        }
    }

    private fun setComponents() {
        // Builds five entries: a header, one check row for each of the three permissions, then a
        // note. For example, with ADMINS stored, only the Admins Only row is checked.
        components.current = mutableListOf<FeedAdvancedOptionsComponent>().apply {
            add(FeedAdvancedOptionsComponent.Header("PERMISSION TO COMMENT ON PRAYERS"))
            for (permission in FeedCommentPermission.values()) {
                add(FeedAdvancedOptionsComponent.CheckValue(when (permission) {
                    FeedCommentPermission.ALL -> "All Followers"
                    FeedCommentPermission.ADMINS -> "Admins Only"
                    FeedCommentPermission.NONE -> "No Comments"
                }, commentPermission == permission) {
                    // The list is rebuilt after the choice is stored, so the check mark moves to
                    // the tapped row before the listener is told.
                    commentPermission = permission
                    setComponents()
                    (targetController as FeedAdvancedOptionsListener).onCommentPermissionSelected(permission)
                })
            }
            add(FeedAdvancedOptionsComponent.Note("Admins have the ability to delete any comments."))
        }
    }
}
