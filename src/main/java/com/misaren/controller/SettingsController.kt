/*
 * Base screen that shows setting rows in a RecyclerView, with subclasses supplying the rows. When
 * a context arrives, it sets the settings theme and builds one adapter over the settingsComponents
 * relay. When the view is created, it calls initComponents first, so subclasses can fill the
 * relay, and then attaches that adapter. settingSubject turns a getter and setter pair into a
 * relay whose values are written back, which lets rows edit settings directly.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cloversites.echo.R
import com.misaren.adapters.SettingsAdapter
import com.misaren.adapters.SettingsComponent
import com.misaren.dependencyinjection.ActivityContext
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerSettingsBinding
import com.misaren.extensions.current
import com.misaren.extensions.hideKeyboard
import com.misaren.util.AccountManager
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import kotlin.reflect.KMutableProperty0

abstract class SettingsController<DIContext: ActivityContext> : BaseController<ControllerSettingsBinding, DIContext>() {

  val accountManager: AccountManager by inject { accountManager }

  override val layoutResId: Int
    get() = R.layout.controller_settings

  /**
   * The adapter is built over this relay, and subclasses replace its whole list to change the
   * rows.
   */
  val settingsComponents = BehaviorRelay.create<List<SettingsComponent>>()
  private var settingsAdapter: SettingsAdapter? = null

  override fun onContextAvailable(context: Context) {
    super.onContextAvailable(context)

    theme.current = Theme.Settings()
    // Created once per context, before onViewCreated hands it to the RecyclerView.
    settingsAdapter = SettingsAdapter(settingsComponents, this)
  }

  override fun onViewCreated(view: View, views: ControllerSettingsBinding, savedViewState: Bundle?) {
    super.onViewCreated(view, views, savedViewState)

    initComponents(view.context)

    views.recyclerView.apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(activity)
      addItemDecoration(ThemeableDividerItemDecoration(view.context, theme.current))
      adapter = settingsAdapter
    }
  }

  override fun onDetach(view: View) {
    super.onDetach(view)
    // Closes any open keyboard as the screen detaches.
    view.hideKeyboard()
  }

  fun <T : Any> settingSubject(property: KMutableProperty0<T>): BehaviorRelay<T>  = settingSubject(property::get, property::set)

  // Relay seeded with the current value; distinct changes are written back through onSet.
  fun <T : Any> settingSubject(value: () -> T, onSet: (T) -> Unit): BehaviorRelay<T> {
    // The seeded value passes through distinctUntilChanged first, so onSet runs once with the
    // value it already holds. After that, repeats are dropped: true, true, false calls onSet(true)
    // and then onSet(false).
    return BehaviorRelay.createDefault(value.invoke()).apply {
      distinctUntilChanged()
        .`as`(AutoDispose.autoDisposable(scopeProvider))
        .subscribe { newValue -> onSet.invoke(newValue) }
    }
  }

  abstract fun initComponents(context: Context)

  companion object

}
