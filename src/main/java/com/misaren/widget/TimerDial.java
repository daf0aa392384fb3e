/*
 * Draws a round timer dial and reports the chosen value in seconds. The user turns it by dragging,
 * or by tapping near its edge. A fixed table of angles maps directions around the dial to minute
 * values from 1 to 180, plus an unlimited setting, and leaves a quarter-circle gap at the top.
 * Touches flow through onTouchEvent into setDragRads, which stores the free rotation used to turn
 * the dial image and snaps mCurrentAngle to the nearest table entry for the centre text. On
 * release or tap an ObjectAnimator drives the same setter through the DragRads property, so the
 * dial eases onto that entry.
 */
package com.misaren.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.cloversites.echo.R;

public class TimerDial extends View {
    /**
     * Taps go to handleSingleTap, and returning true marks the tap as consumed.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            handleSingleTap(event);
            return true;
        }
    };
    private GestureDetector mGestureDetector;
    /**
     * Holds the last settle animation, so a new touch can cancel it and a release can check
     * whether a tap already started one.
     */
    private ObjectAnimator mSettleAnimator;

    private int mCenterValueSize, mCenterTextSize, mOuterValueSize;
    private int mDialRadius = 0, mDotRadius, mValueCenterY, mUnitCenterY, mTextRadiusAroundCenter, mDotRadiusAroundCenter;

    private TextPaint mTextPaint;
    private TextPaint mTextPaintLight;

    private Drawable mDrawableCenter, mDrawableDial;
    private Drawable mDrawableInfiniteLarge, mDrawableInfiniteSmall;
    private Paint mDotPaint;

    private int mWidth, mHeight;
    /**
     * Angle of the previous touch point, updated on every move so that each move adds only its own
     * step to mDragRads.
     */
    private float mDragStartRads;
    /**
     * Free rotation of the dial in radians, kept within 0 to 2π by setDragRads; mDragDegrees holds
     * the same value in degrees for Canvas.rotate.
     */
    private float mDragRads;
    private float mDragDegrees;

    /**
     * The table entry nearest mDragRads, which decides the centre text and the value returned to
     * callers.
     */
    private Angle mCurrentAngle;

    public TimerDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        final Resources r = context.getResources();

        // Choose default value
        mCurrentAngle = ANGLES[0];

        // Sizes are given in dp and turned into pixels here. The two ring sizes below act as
        // diameters, because radsToX and radsToY halve them.
        final float density = r.getDisplayMetrics().density;
        mCenterValueSize = (int) (44 * density);
        mCenterTextSize = (int) (14 * density);
        mOuterValueSize = (int) (16 * density);

        mDialRadius = (int) (95 * density);
        mDotRadius = (int) (3 * density);
        mDotRadiusAroundCenter = (int) (212 * density);
        mTextRadiusAroundCenter = (int) (246 * density);
        mValueCenterY = (int) (140 * density);
        mUnitCenterY = (int) (170 * density);

        mDrawableCenter = r.getDrawable(R.drawable.bkg_timer_center);
        mDrawableDial = r.getDrawable(R.drawable.bkg_timer_dial);
        mDrawableInfiniteLarge = r.getDrawable(R.drawable.ic_infinite_large);
        mDrawableInfiniteSmall = r.getDrawable(R.drawable.ic_infinite_small);

        final int padding = (int) r.getDimension(R.dimen.prayer_timer_padding);
        // The view size is the dial image plus padding on each side, and onMeasure reports it
        // whatever limits the parent sets.
        mWidth = mDrawableDial.getIntrinsicWidth() + padding * 2;
        mHeight = mDrawableDial.getIntrinsicHeight() + padding * 2;

        final int cDialLeft = (mWidth - mDrawableCenter.getIntrinsicWidth()) / 2;
        final int cDialTop = (mHeight - mDrawableCenter.getIntrinsicHeight()) / 2;
        mDrawableCenter.setBounds(cDialLeft, cDialTop,
                cDialLeft + mDrawableCenter.getIntrinsicWidth(),
                cDialTop + mDrawableCenter.getIntrinsicHeight());
        mDrawableDial.setBounds(padding, padding, mWidth - padding, mHeight - padding);

        {
            int left = (mWidth - mDrawableInfiniteLarge.getIntrinsicWidth()) / 2;
            int top = mValueCenterY - mDrawableInfiniteLarge.getIntrinsicHeight() / 2;
            mDrawableInfiniteLarge.setBounds(left, top,
                    left + mDrawableInfiniteLarge.getIntrinsicWidth(),
                    top + mDrawableInfiniteLarge.getIntrinsicHeight());
        }

        {
            // The small infinity icon sits at the last entry's label point, shifted 4dp up and
            // left. onDraw draws it with these fixed bounds instead of placing text there.
            int radius = (int) (4 * density);
            int left = radsToX(ANGLES[ANGLES.length - 1].radians, mTextRadiusAroundCenter) - radius;
            int top = radsToY(ANGLES[ANGLES.length - 1].radians, mTextRadiusAroundCenter) - radius;
            mDrawableInfiniteSmall.setBounds(left, top,
                    left + mDrawableInfiniteSmall.getIntrinsicWidth(),
                    top + mDrawableInfiniteSmall.getIntrinsicHeight());
        }

        mTextPaint = new TextPaint();
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.brandon_text_medium));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);

        mTextPaintLight = new TextPaint();
        mTextPaintLight.setColor(0xFF84CAEA);
        mTextPaintLight.setTextSize(mCenterTextSize);
        mTextPaintLight.setTypeface(ResourcesCompat.getFont(context, R.font.brandon_text_regular));
        mTextPaintLight.setTextAlign(Paint.Align.LEFT);
        mTextPaintLight.setAntiAlias(true);
        mTextPaintLight.setDither(true);

        mDotPaint = new Paint();
        mDotPaint.setColor(0x33FFFFFF);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);

        // Applies the default so the rotation fields match mCurrentAngle before the first draw.
        setDragRads(mCurrentAngle.radians);

        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    /**
     * Snaps a stored duration to the nearest entry. Integer.MIN_VALUE selects the unlimited
     * setting, which matches what getCurrentValueInSeconds returns for it.
     */
    public void setTimeInSeconds(int prayerSeconds) {
        mCurrentAngle = getClosestAngle(prayerSeconds);
        setDragRads(mCurrentAngle.radians);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        mDrawableCenter.draw(canvas);

        // Only the dial image turns with the drag; rotating back leaves the labels and centre text
        // upright for the rest of this draw.
        canvas.rotate(mDragDegrees, mWidth / 2, mHeight / 2);
        mDrawableDial.draw(canvas);
        canvas.rotate(-mDragDegrees, mWidth / 2, mHeight / 2);

        // draw the numbers around
        mTextPaint.setTextSize(mOuterValueSize);

        // Only entries with a display label get a dot and a label; the entries between them are
        // positions the dial can reach but carry no mark.
        for (Angle angle : ANGLES) {
            if (angle.displayValue != null) {
                drawDot(
                        radsToX(angle.radians, mDotRadiusAroundCenter),
                        radsToY(angle.radians, mDotRadiusAroundCenter),
                        canvas);
                if (angle.minutesValue == Integer.MAX_VALUE) {
                    mDrawableInfiniteSmall.draw(canvas);
                } else {
                    drawTextCentered(
                            angle.displayValue,
                            radsToX(angle.radians, mTextRadiusAroundCenter),
                            radsToY(angle.radians, mTextRadiusAroundCenter),
                            canvas, mTextPaint);
                }
            }
        }

        // draw the center text
        if (mCurrentAngle.minutesValue != Integer.MAX_VALUE) {
            mTextPaint.setTextSize(mCenterValueSize);
            drawTextCentered(mCurrentAngle.getFormattedValue(), mWidth / 2, mValueCenterY, canvas, mTextPaint);
        } else {
            mDrawableInfiniteLarge.draw(canvas);
        }
        drawTextCentered(mCurrentAngle.getUnit(), mWidth / 2, mUnitCenterY, canvas, mTextPaintLight);
    }

    private void drawTextCentered(String text, int x, int y, Canvas canvas, TextPaint textPaint) {
        int xPos = x - (int) textPaint.measureText(text) / 2;
        // ascent is negative, so this moves the baseline down by half the text height. With ascent
        // -30 and descent 10 the baseline lands at y + 10, which centres the glyphs on y.
        int yPos = (int) (y - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(text, xPos, yPos, textPaint);
    }

    private void drawDot(int x, int y, Canvas canvas) {
        canvas.drawCircle(x, y, mDotRadius, mDotPaint);
    }

    private int radsToX(float r, int distanceFromCenter) {
        // The distance is halved with integer division, so the ring sizes act as diameters: 212dp
        // of dots gives a 106dp radius.
        return mWidth / 2 + (int) ((distanceFromCenter / 2) * Math.cos(r));
    }

    private int radsToY(float r, int distanceFromCenter) {
        // Screen y grows downward, so growing angles turn clockwise and 3π/2 points straight up.
        return mHeight / 2 + (int) ((distanceFromCenter / 2) * Math.sin(r));
    }

    private float xyToRads(float x, float y) {
        float dy = y - mHeight / 2;
        float dx = x - mWidth / 2;
        // atan covers only the right half-plane, so points on the left get π added and negative
        // results are lifted into 0 to 2π. Example: dx 10 and dy -10 give atan(-1) = -π/4, which
        // becomes 7π/4, the direction of the 1-minute entry.
        float rads = (float) Math.atan(dy / dx);
        if (dx < 0) {
            rads += Math.PI;
        }
        if (rads < 0) {
            rads += Math.PI * 2;
        }
        return rads;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The gesture detector sees every event first, so a tap can start its own settle before
        // the switch below runs.
        mGestureDetector.onTouchEvent(event);
        final float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running settle keeps it from fighting the finger.
                if (mSettleAnimator != null) {
                    mSettleAnimator.cancel();
                }
                mDragStartRads = xyToRads(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                final float rads = xyToRads(x, y);
                // Crossing the positive x axis makes this delta jump by about 2π, and normalizing
                // in isValidAngle and setDragRads cancels that out. Moves that would land in the
                // gap at the top are dropped, so the dial stops at its two ends.
                final float delta = rads - mDragStartRads;
                mDragStartRads = rads;
                if (isValidAngle(mDragRads + delta)) {
                    setDragRads(mDragRads + delta, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on this same up event may already have started a settle.
                if (mSettleAnimator == null || !mSettleAnimator.isRunning()) {
                    smoothSettle();
                }
        }
        return true;
    }

    private boolean isValidAngle(float x) {
        x = normalizedRadians(x);
        // Valid angles run from the first entry at 7π/4 (about 5.50) clockwise through 0 to the
        // last at 5π/4 (about 3.93); anything between those two is the unused gap.
        return x <= ANGLES[ANGLES.length - 1].radians || x >= ANGLES[0].radians;
    }

    private void smoothSettle() {
        // Both ends pass through belowSeam, so a settle across 0 runs the short way instead of
        // round the whole dial.
        float f1 = belowSeam(mDragRads);
        float f2 = belowSeam(getClosestAngle(mDragRads).radians);
        mSettleAnimator = ObjectAnimator.ofFloat(this, new DragRads(), f1, f2);
        mSettleAnimator.setDuration(100).start();
    }

    private void smoothSettleTo(float radians) {
        float f1 = belowSeam(mDragRads);
        float f2 = belowSeam(getClosestAngle(radians).radians);
        // The duration grows with distance at 260ms per radian and never drops below 260ms: a jump
        // of 2 radians takes 520ms.
        long duration = Math.max(260, (long) (Math.abs(f2 - f1) * 260));
        mSettleAnimator = ObjectAnimator.ofFloat(this, new DragRads(), f1, f2);
        mSettleAnimator.setDuration(duration).start();
    }

    private static float belowSeam(float radians) {
        // 5 lies inside the gap, so values above it belong just before 0 and are moved to negative
        // angles: 5.6 becomes about -0.68. This puts every valid angle on one unbroken number
        // line.
        return radians > 5F ? (float) (radians - Math.PI * 2) : radians;
    }

    /**
     * Measures distance along the valid arc rather than around the circle, using the same shift
     * past 5 as belowSeam. For example, 0.1 and the first entry at 5.50 (shifted to -0.785) are
     * 0.885 apart.
     */
    private float getDifferenceInRadians(float f1, float f2) {
        f1 = normalizedRadians(f1);
        f2 = normalizedRadians(f2);
        if (f1 > 5F) {
            f1 = (float) (f1 - Math.PI * 2);
        }
        if (f2 > 5F) {
            f2 = (float) (f2 - Math.PI * 2);
        }
        return Math.abs(f1 - f2);
    }

    private Angle getClosestAngle(float rads) {
        rads = normalizedRadians(rads);
        float closestDifference = Float.MAX_VALUE;
        Angle match = null;

        // Strict less-than keeps the earlier entry on a tie. Angles in the gap resolve to
        // whichever end is nearer on the unbroken line, so 4.5 goes to the last entry and 5.2 to
        // the first.
        for (Angle angle : ANGLES) {
            float difference = getDifferenceInRadians(angle.radians, rads);
            if (difference < closestDifference) {
                closestDifference = difference;
                match = angle;
            }
        }
        return match;
    }

    private Angle getClosestAngle(int prayerSeconds) {
        if (prayerSeconds == Integer.MIN_VALUE) {
            return ANGLES[ANGLES.length - 1];
        }
        int closestDifference = Integer.MAX_VALUE;
        Angle match = null;

        for (Angle prayerAngle : ANGLES) {
            // Compares in seconds: 100 seconds is 20 away from 2 minutes and 40 away from 1
            // minute, so the 2-minute entry wins.
            int difference = Math.abs(prayerSeconds - prayerAngle.minutesValue * 60);
            if (difference < closestDifference) {
                closestDifference = difference;
                match = prayerAngle;
            }
        }
        return match;
    }

    public void setDragRads(float rads) {
        setDragRads(rads, true);
    }

    public void setDragRads(float rads, boolean refresh) {
        // The rotation stays continuous while mCurrentAngle snaps, so during a drag the dial turns
        // smoothly and the centre value changes in steps.
        mDragRads = normalizedRadians(rads);
        mDragDegrees = (float) Math.toDegrees(mDragRads);
        mCurrentAngle = getClosestAngle(mDragRads);
        if (refresh) {
            invalidate();
        }
    }

    void handleSingleTap(final MotionEvent event) {
        final float x = event.getX(), y = event.getY();
        final float dx = x - mWidth / 2, dy = y - mHeight / 2;
        int r = (int) Math.sqrt(dx * dx + dy * dy);
        // Taps within mDialRadius of the centre are ignored; taps further out animate to the entry
        // nearest the tap direction.
        if (r > mDialRadius) {
            smoothSettleTo(xyToRads(x, y));
        }
    }

    public int getCurrentValueInSeconds() {
        // The unlimited entry is reported as Integer.MIN_VALUE, the same value setTimeInSeconds
        // maps back to it.
        if (mCurrentAngle == ANGLES[ANGLES.length - 1]) {
            return Integer.MIN_VALUE;
        }
        return ((int) mCurrentAngle.minutesValue * 60);
    }

    /**
     * One selectable dial position, holding its angle, its value in minutes and an optional label;
     * Integer.MAX_VALUE minutes stands for the unlimited setting.
     */
    private static class Angle {
        public float radians;
        public int minutesValue;
        public String displayValue;

        private Angle(int ringStep, int dialStep, int rings, int minVal, String displayValue) {
            this.radians = getRadians(ringStep, dialStep, rings);
            this.minutesValue = minVal;
            this.displayValue = displayValue;
        }

        private static float getRadians(int ringStep, int dialStep, int rings) {
            // Each ring covers a quarter turn split into rings steps, and the whole table is
            // offset by -π/4. Example: ring 1, step 2 of 5 gives π/4 + 2π/20 - π/4 = π/10.
            float radians = (float) (ringStep * Math.PI / 4 + Math.PI / 4 / rings * dialStep - Math.PI / 4);
            return normalizedRadians(radians);
        }

        public String getFormattedValue() {
            // Values up to 60 show as minutes and larger ones as hours, with no decimal when the
            // hours are whole: 120 gives "2" and 90 gives "1.5".
            if (minutesValue <= 60) {
                return minutesValue + "";
            } else {
                if (minutesValue % 60 == 0) {
                    return (minutesValue / 60) + "";
                } else {
                    return (minutesValue / 60f) + "";
                }
            }
        }

        /**
         * Every value above 60 is labelled HOURS, and that includes the unlimited entry.
         */
        public String getUnit() {
            if (minutesValue == 1) {
                return "MINUTE";
            } else if (minutesValue <= 60) {
                return "MINUTES";
            } else {
                return "HOURS";
            }
        }
    }

    /**
     * Entries must stay in clockwise order from first to last. isValidAngle, init and
     * getCurrentValueInSeconds treat the first and last entries as the dial's two ends.
     */
    private final static Angle[] ANGLES = {
            new Angle(0, 0, 4, 1, "1"),
            new Angle(0, 1, 4, 2, null),
            new Angle(0, 2, 4, 3, null),
            new Angle(0, 3, 4, 4, null),
            new Angle(1, 0, 5, 5, "5"),
            new Angle(1, 1, 5, 6, null),
            new Angle(1, 2, 5, 7, null),
            new Angle(1, 3, 5, 8, null),
            new Angle(1, 4, 5, 9, null),
            new Angle(2, 0, 10, 10, "10"),
            new Angle(2, 1, 10, 11, null),
            new Angle(2, 2, 10, 12, null),
            new Angle(2, 3, 10, 13, null),
            new Angle(2, 4, 10, 14, null),
            new Angle(2, 5, 10, 15, null),
            new Angle(2, 6, 10, 16, null),
            new Angle(2, 7, 10, 17, null),
            new Angle(2, 8, 10, 18, null),
            new Angle(2, 9, 10, 19, null),
            new Angle(3, 0, 10, 20, "20"),
            new Angle(3, 1, 10, 21, null),
            new Angle(3, 2, 10, 22, null),
            new Angle(3, 3, 10, 23, null),
            new Angle(3, 4, 10, 24, null),
            new Angle(3, 5, 10, 25, null),
            new Angle(3, 6, 10, 26, null),
            new Angle(3, 7, 10, 27, null),
            new Angle(3, 8, 10, 28, null),
            new Angle(3, 9, 10, 29, null),
            new Angle(4, 0, 6, 30, "30"),
            new Angle(4, 1, 6, 35, null),
            new Angle(4, 2, 6, 40, null),
            new Angle(4, 3, 6, 45, null),
            new Angle(4, 4, 6, 50, null),
            new Angle(4, 5, 6, 55, null),
            new Angle(5, 0, 4, 60, "60"),
            new Angle(5, 1, 4, 90, null),
            new Angle(5, 2, 4, 120, null),
            new Angle(5, 3, 4, 180, null),
            new Angle(6, 0, 1, Integer.MAX_VALUE, "INFINITY"),
    };

    /**
     * Brings any angle into 0 to 2π by whole turns; exactly 2π is left as it is.
     */
    private static float normalizedRadians(float r) {
        while (r > Math.PI * 2) {
            r -= Math.PI * 2;
        }
        while (r < 0) {
            r += Math.PI * 2;
        }
        return r;
    }

    /**
     * Lets ObjectAnimator drive the rotation. Each animated value goes through setDragRads, which
     * snaps the current entry and redraws.
     */
    public static class DragRads extends Property<TimerDial, Float> {
        public DragRads() {
            super(Float.class, "dragRads");
        }

        @Override
        public Float get(TimerDial object) {
            return object.mDragRads;
        }

        @Override
        public void set(TimerDial object, Float value) {
            object.setDragRads(value);
        }
    }
}
