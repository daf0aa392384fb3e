/*
 * Holds the content and placement for one walkthrough page: title and detail text, an optional
 * target view id, an arrow offset and orientation, an optional image, and a TextOrientation that
 * defaults to ARROW_TITLE_TOP.
 */
package com.misaren.widget

import android.graphics.Point
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

/*
 * Immutable class that contains the properties for a page
 */
data class WalkthroughPage(val title: String, val detail: String, @IdRes val target: Int? = null,
                           val arrowOffset: Point? = null, val arrowOrientation: Int? = null,
                           @DrawableRes val image: Int? = null,
                           val textOrientation: TextOrientation = TextOrientation.ARROW_TITLE_TOP) {
    /**
     * Each text placement comes in two forms that differ only in titleOnTop, which says whether
     * the title sits above the detail.
     */
    enum class TextOrientation(val titleOnTop: Boolean) {
        ARROW_TITLE_TOP(titleOnTop = true),
        ARROW_TITLE_BOTTOM(titleOnTop = false),
        ABOVE_IMAGE_TITLE_TOP(titleOnTop = true),
        ABOVE_IMAGE_TITLE_BOTTOM(titleOnTop = false),
        BELOW_IMAGE_TITLE_TOP(titleOnTop = true),
        BELOW_IMAGE_TITLE_BOTTOM(titleOnTop = false)
    }
}
