package com.misaren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A Scroll View that hides the top fading edge
 */
public class VignetteScrollView extends ScrollView {

    public VignetteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the top edge is suppressed; the bottom fading edge keeps ScrollView's default strength.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        // Hide the top fading edge.
        return 0;
    }
}
