package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The class sits in the androidx.viewpager.widget package so it can override ViewPager's
 * package-private setCurrentItemInternal.
 */
class SlowSwipeViewPager(context: Context, attr: AttributeSet) : ViewPager(context, attr) {
    // Always passes a velocity of 1, so page changes scroll at the slowest speed.
    override fun setCurrentItemInternal(item: Int, smoothScroll: Boolean, always: Boolean) {
        setCurrentItemInternal(item, smoothScroll, always, 1)
    }
}
