/*
 * Parses a Content constant by exact name; unknown names throw IllegalArgumentException.
 */
package com.misaren.controller

internal object ContentParser : Function1<String, GuidedPrayNowController.Content> {
  override fun invoke(p1: String): GuidedPrayNowController.Content = enumValueOf(p1)
}
