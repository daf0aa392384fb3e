/*
 * Settings screen listing three legal documents. initComponents builds one title-only row per
 * document. Clicking a row pushes that document's web view navigator from navigatorFactory with a
 * new ModalHandler. The finished list is then published through settingsComponents for the shared
 * adapter.
 */
package com.misaren.controller

import android.content.Context
import com.misaren.adapters.SettingsComponent
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.extensions.current
import com.misaren.util.ModalHandler

class SettingsLegalController : SettingsController<SettingsContext>() {

  override val title: String
    get() = "Legal"

  override fun injectionContext(): SettingsContext? = DIService.settingsContext()

  override fun initComponents(context: Context) {
    val components = mutableListOf<SettingsComponent>().apply {
      add(SettingsComponent.TitleOnly(title = "Terms of Service", clickListener = { navigatorFactory.tosWebViewNavigator().push(ModalHandler()) }))
      add(SettingsComponent.TitleOnly(title = "Privacy Policy", clickListener = { navigatorFactory.privacyWebViewNavigator().push(ModalHandler()) }))
      add(SettingsComponent.TitleOnly(title = "Licenses", clickListener = { navigatorFactory.licensesWebViewNavigator().push(ModalHandler()) }))
    }

    // Assigned only after all three rows exist, so the relay receives one complete list.
    settingsComponents.current = components
  }

}
