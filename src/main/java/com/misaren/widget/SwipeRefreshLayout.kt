package com.misaren.widget

import android.content.Context
import android.util.AttributeSet

/** Pull-to-refresh around the app's lists: the support library's layout, under the name the layouts give. */
class SwipeRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context, attrs)
