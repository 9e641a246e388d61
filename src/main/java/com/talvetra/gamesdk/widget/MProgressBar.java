/*
 * Draws a circular progress indicator: a full rim circle with a bar arc on top, in either a spin
 * mode or a determinate mode. In spin mode onDraw advances currentAngle by elapsed time and
 * updateBarAnimation grows and shrinks the arc. Otherwise currentAngle moves toward targetAngle,
 * which setProgress sets, and runCallback reports each change. Both modes share lastUpdateTime,
 * which spin, setProgress and onVisibilityChanged reset so the next frame's time delta starts
 * fresh. Sizes come from styled attributes in the two-argument constructor, the drawing rectangle
 * and paints are rebuilt in onSizeChanged, and WheelSavedState carries the state across view
 * recreation.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.talvetra.gamesdk.activity.MResource;

public class MProgressBar extends View {

    /**
     * The defaults here are in dp and become pixels only in loadStyledAttributes, so the
     * one-argument constructor keeps these numbers as raw pixels.
     */
    private int circleRadius = 28;
    private boolean fillRadius;
    /**
     * Minimum sweep in degrees of the spinning arc; onDraw adds barLength (0 to 254) to it, so the
     * arc spans 16 to 270 degrees.
     */
    private final int baseArcLength = 16;

    private RectF circleBounds;
    /**
     * Milliseconds elapsed in the current grow or shrink phase; barSpinCycleTime is the length of
     * one phase in milliseconds.
     */
    private double animationTime = 0;
    private double barSpinCycleTime = 460;
    /**
     * Extra sweep in degrees added to baseArcLength while spinning; barGrowing picks whether the
     * arc is currently lengthening or shortening.
     */
    private float barLength = 0;
    private boolean barGrowing = true;
    /**
     * Milliseconds waited so far at the start of a phase; updateBarAnimation holds the arc still
     * until this reaches 200.
     */
    private long pauseTime = 0;

    private Paint barPaint;
    private Paint rimPaint;
    private int barColor;
    private int rimColor;
    private int rimWidth = 4;
    private int barWidth = 4;

    // degrees per second
    private float spinSpeed = 230.0f;
    /**
     * SystemClock.uptimeMillis() of the last animated frame, used by onDraw to turn elapsed time
     * into degrees.
     */
    private long lastUpdateTime = 0;
    /**
     * Shown position in degrees, 0 to 360; in determinate mode it moves toward targetAngle, and in
     * spin mode it is the arc's start before the -90 shift.
     */
    private float currentAngle = 0;
    private float targetAngle =  0;
    private boolean spinning = false;
    private boolean linearProgress;
    private ProgressCallback callback;
    private Context context;

    /**
     * This constructor reads no attributes and leaves the context field null, so paints get their
     * colors and widths only when onSizeChanged calls updatePaints.
     */
    public MProgressBar(Context context) {
        super(context);
        barColor = 0xff33ffff;
        rimColor = 0xffffff;
        barPaint = new Paint();
        rimPaint = new Paint();
        circleBounds = new RectF();
    }

    public MProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barColor = 0xff33ffff;
        rimColor = 0xffffff;
        barPaint = new Paint();
        rimPaint = new Paint();
        circleBounds = new RectF();
        // Must be set before loadStyledAttributes, because getStyleableId reads this field to
        // resolve each attribute index.
        this.context=context;
        loadStyledAttributes(context
                .obtainStyledAttributes(attrs, MResource.getIdsByName(context, "styleable", "MProgressBar")));
    }

    /**
     * The wanted size is circleRadius plus padding on each axis; an exact spec is taken as is and
     * an at-most spec caps the wanted size.
     */
    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        int viewWidth = circleRadius + this.getPaddingLeft() + this.getPaddingRight();
        int viewHeight = circleRadius + this.getPaddingTop() + this.getPaddingBottom();

        int widthMode = MeasureSpec.getMode(w);
        int widthSize = MeasureSpec.getSize(w);
        int heightMode = MeasureSpec.getMode(h);
        int heightSize = MeasureSpec.getSize(h);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(viewWidth, widthSize);
        } else {
            width = viewWidth;
        }

        // Height follows heightSize whenever the width is exact, whatever the height mode; e.g.
        // width EXACTLY 300 with height AT_MOST 500 measures 300 by 500.
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(viewHeight, heightSize);
        } else {
            height = viewHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Each size change rebuilds the arc rectangle and reapplies colors and stroke widths to both
     * paints before redrawing.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        updateCircleBounds(newWidth, newHeight);
        updatePaints();
        invalidate();
    }

    private void updatePaints() {
        //progress paint
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        //background paint
        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    /**
     * Fits a square inside the padded area and insets it by barWidth so the stroke stays inside;
     * e.g. a 100x100 view with no padding, radius 56 and barWidth 8 gives diameter min(100, 96) =
     * 96, offset 2, bounds (10, 10, 90, 90).
     */
    private void updateCircleBounds(int viewWidth, int viewHeight) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        if (!fillRadius) {
            int minValue = Math.min(viewWidth - paddingLeft - paddingRight, viewHeight - paddingBottom - paddingTop);
            int circleDiameter = Math.min(minValue, circleRadius * 2 - barWidth * 2);
            int xOffset = paddingLeft + (viewWidth - paddingLeft - paddingRight - circleDiameter) /2;
            int yOffset = paddingTop + (viewHeight - paddingTop - paddingBottom - circleDiameter) /2;

            circleBounds = new RectF( xOffset + barWidth, yOffset + barWidth, xOffset + circleDiameter - barWidth,
                    yOffset + circleDiameter - barWidth);
        } else {
            // With fillRadius the arc fills the whole padded area inset by barWidth, so a
            // non-square view draws an ellipse.
            circleBounds = new RectF( paddingLeft + barWidth, paddingTop + barWidth, viewWidth - paddingRight - barWidth,
                    viewHeight - paddingBottom - barWidth);
        }
    }

    /**
     * The dp defaults are converted to pixels first, so any attribute left unset in XML falls back
     * to a density-scaled value.
     */
    private void loadStyledAttributes(TypedArray a) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidth, metrics);
        rimWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rimWidth, metrics);
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleRadius, metrics);

        circleRadius = (int) a.getDimension(getStyleableId("matProg_circleRadius"), circleRadius);
        fillRadius = a.getBoolean(getStyleableId("matProg_fillRadius"), false);

        barWidth = (int) a.getDimension(getStyleableId("matProg_barWidth"), barWidth);
        rimWidth = (int) a.getDimension(getStyleableId("matProg_rimWidth"), rimWidth);

        // The attribute is in full turns per second, so the default 230 deg/s is passed as 230/360
        // and multiplied back to degrees per second.
        float baseSpinSpeed = a.getFloat(getStyleableId("matProg_spinSpeed"), spinSpeed / 360.0f);
        spinSpeed = baseSpinSpeed * 360;

        barSpinCycleTime = a.getInt(getStyleableId("matProg_barSpinCycleTime"), (int) barSpinCycleTime);

        barColor = a.getColor(getStyleableId("matProg_barColor"), barColor);
        rimColor = a.getColor(getStyleableId("matProg_rimColor"), rimColor);

        linearProgress = a.getBoolean(getStyleableId("matProg_linearProgress"), false);


        // An indeterminate attribute starts spin mode during construction, before any size is
        // known.
        if (a.getBoolean(getStyleableId("matProg_progressIndeterminate"), false)) {
            spin();
        }

        // The TypedArray is recycled only after its last read; reading it after this is not
        // allowed.
        a.recycle();
    }

    /**
     * Styleable indexes are resolved at run time by name, prefixed with "MProgressBar_", through
     * MResource.
     */
    private int getStyleableId(String name){
        return MResource.getIdByName(context, "styleable", "MProgressBar_" + name);
    }

    /**
     * A new callback receives the current progress at once unless the bar is spinning, when no
     * progress value applies.
     */
    public void setCallback(ProgressCallback progressCallback) {
        callback = progressCallback;
        if(!spinning){
            runCallback();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rim is always drawn as a full 360-degree circle under the bar.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        boolean mustInvalidate = false;
        if (spinning) {
            mustInvalidate = true;

            // Degrees advanced equal elapsed milliseconds times degrees per second over 1000; e.g.
            // 16 ms at 230 deg/s adds 3.68 degrees.
            long deltaTime = (SystemClock.uptimeMillis() - lastUpdateTime);
            float deltaNormalized =  deltaTime * spinSpeed / 1000.0f;

            updateBarAnimation(deltaTime);

            currentAngle += deltaNormalized;
            // Only one 360 is subtracted, which is enough as long as a single frame advances less
            // than a full turn.
            if (currentAngle > 360) {
                currentAngle -= 360;
            }
            lastUpdateTime = SystemClock.uptimeMillis();
            // Canvas angles start at three o'clock, so subtracting 90 puts angle 0 at twelve
            // o'clock.
            float from = currentAngle - 90;
            float length = baseArcLength + barLength;

            canvas.drawArc(circleBounds, from, length, false, barPaint);
        } else {
            float oldProgress = currentAngle;

            if (currentAngle != targetAngle) {
                mustInvalidate = true;

                // Here the delta is converted to seconds first, giving the same degrees-per-second
                // rate as spin mode.
                float deltaTime = (float) (SystemClock.uptimeMillis() - lastUpdateTime) / 1000;
                float deltaNormalized =  deltaTime * spinSpeed;

                // Math.min stops the animation exactly on the target; if the target is below the
                // current angle, this jumps straight down to it.
                currentAngle = Math.min(currentAngle + deltaNormalized, targetAngle);
                lastUpdateTime = SystemClock.uptimeMillis();
            }

            // The callback fires on every frame in which the shown angle changed, not only when
            // the target is reached.
            if (oldProgress != currentAngle) {
                runCallback();
            }

            float offset = 0.0f;
            float progress = currentAngle;
            if (!linearProgress) {
                float factor = 2.0f;
                // Non-linear mode eases both ends of the arc; e.g. at currentAngle 180, progress =
                // (1 - 0.5^2) * 360 = 270 and offset = (1 - 0.5^4) * 360 = 337.5, while 0 and 360
                // map to themselves.
                offset = (float) (1.0f - Math.pow(1.0f - currentAngle / 360.0f, 2.0f * factor)) * 360.0f;
                progress = (float) (1.0f - Math.pow(1.0f - currentAngle / 360.0f, factor)) * 360.0f;
            }
            canvas.drawArc(circleBounds, offset - 90, progress, false, barPaint);
        }

        // Redrawing continues frame after frame until spin mode ends and the target is reached.
        if (mustInvalidate) {
            invalidate();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Resetting the clock on becoming visible keeps time spent hidden from counting as one
        // large delta.
        if (visibility == View.VISIBLE) {
            lastUpdateTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Each phase first waits 200 ms, then runs for barSpinCycleTime ms; when a phase ends, the
     * leftover time carries into the next phase, the pause restarts and the direction flips.
     */
    private void updateBarAnimation(long deltaTimeInMilliSeconds) {
        if (pauseTime < 200) {
            pauseTime += deltaTimeInMilliSeconds;
            return;
        }

        animationTime  += deltaTimeInMilliSeconds;
        if (animationTime > barSpinCycleTime) {
            animationTime -= barSpinCycleTime;
            pauseTime = 0;

            barGrowing = !barGrowing;
        }

        // Cosine easing from 0 to 1 over one phase: at t = 0, cos(pi) gives 0; at t = T/2, 0.5 (a
        // length of 127); at t = T, cos(2 pi) gives 1.
        float distance = (float) Math.cos((animationTime / barSpinCycleTime + 1) * Math.PI) / 2 + 0.5f;
        float destLength = 254;

        if (barGrowing) {
            barLength = destLength * distance;
        }else{

            float newLength =  destLength * (1 - distance);
            // While shrinking, the start moves forward by exactly the length removed, so the
            // leading end stays fixed and the tail catches up.
            currentAngle += barLength - newLength;
            barLength = newLength;
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * Reset the progress bar to empty state.
     */
    public void resetCount() {
        // Only the angles are cleared; spin mode and the callback are left as they are.
        currentAngle = 0;
        targetAngle = 0;
        invalidate();
    }

    /**
     * Turn off spin mode.
     */
    public void stopSpinning() {
        spinning = false;
        currentAngle = 0;
        targetAngle = 0;
        invalidate();
    }

    /**
     * Puts the progress bar into spin mode.
     */
    public void spin() {
        // The clock is reset first so the first spinning frame does not count time from before
        // spin mode started.
        lastUpdateTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    private void runCallback() {
        if (callback != null) {
            // Rounds to two decimals: currentAngle 180 gives 50 / 100.0 = 0.5, and 100 gives
            // round(27.78) = 28, so 0.28.
            double normalizedProgress = Math.round(currentAngle * 100 / 360)/100.0;

            callback.onProgressUpdate(normalizedProgress);
        }
    }

    /**
     * Set the progress to a specific value
     * @param progress 0-1
     */
    public void setProgress(float progress) {
        // Leaving spin mode resets the angle to 0 and reports it before the new target is applied.
        if (spinning) {
            currentAngle = 0;
            spinning = false;

            runCallback();
        }

        // Values above 1 are reduced by exactly 1 (1.5 becomes 0.5, 2.5 becomes 1.5 and is then
        // capped at 360 degrees); negative values become 0.
        if (progress > 1.0f) {
            progress -= 1.0f;
        } else if (progress < 0) {
            progress = 0;
        }

        if (progress ==targetAngle) return;

        // The clock restarts only when no animation is running, so a target changed mid-animation
        // keeps the current frame timing.
        if (currentAngle == targetAngle) {
            lastUpdateTime = SystemClock.uptimeMillis();
        }

        targetAngle = Math.min(progress * 360, 360);

        invalidate();
    }

    /**
     * Set the progress to a specific value,
     * the bar will be set instantly to that value
     * @param progress 0-1
     */
    public void setInstantProgress(float progress) {
        // Unlike setProgress, this leaves spin mode and jumps to the value without calling the
        // callback.
        if (spinning) {
            currentAngle = 0;
            spinning = false;
        }

        if (progress > 1.0f) {
            progress -= 1.0f;
        } else if (progress < 0) {
            progress = 0;
        }

        if (progress == targetAngle) return;

        targetAngle = Math.min(progress * 360, 360);
        currentAngle = targetAngle;
        lastUpdateTime = SystemClock.uptimeMillis();

        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // Besides progress and spin mode, colors, widths, radius, speed and both mode flags are
        // saved so that runtime setter changes survive recreation.
        WheelSavedState ss = new WheelSavedState(superState);
        ss.mProgress = this.currentAngle;
        ss.mTargetProgress = this.targetAngle;
        ss.isSpinning = this.spinning;
        ss.spinSpeed = this.spinSpeed;
        ss.barWidth = this.barWidth;
        ss.barColor = this.barColor;
        ss.rimWidth = this.rimWidth;
        ss.rimColor = this.rimColor;
        ss.circleRadius = this.circleRadius;
        ss.linearProgress = this.linearProgress;
        ss.fillRadius = this.fillRadius;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state of any other type is handed to the superclass unchanged.
        if(!(state instanceof  WheelSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        WheelSavedState ss = (WheelSavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.currentAngle = ss.mProgress;
        this.targetAngle = ss.mTargetProgress;
        this.spinning = ss.isSpinning;
        this.spinSpeed = ss.spinSpeed;
        this.barWidth = ss.barWidth;
        this.barColor = ss.barColor;
        this.rimWidth = ss.rimWidth;
        this.rimColor = ss.rimColor;
        this.circleRadius =ss.circleRadius;
        this.linearProgress = ss.linearProgress;
        this.fillRadius = ss.fillRadius;
    }

    public float getProgress() {
        // -1 signals that the bar is spinning and has no determinate value; otherwise the result
        // is 0 to 1.
        return spinning ? -1 : currentAngle / 360.0f;
    }

    /**
     * Sets whether the progress is drawn linearly
     */
    public void setLinearProgress(boolean isLinear) {
        // These setters invalidate only when not spinning, because spin mode already redraws every
        // frame.
        this.linearProgress = isLinear;
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * @return the radius of the wheel in pixels
     */
    public int getCircleRadius() {
        return circleRadius;
    }

    /**
     * Set the radius of the wheel
     * @param circleRadius the expected radius, in pixels
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * @return the width of the spinning bar
     */
    public int getBarWidth() {
        return barWidth;
    }

    /**
     * Sets the width of the spinning bar
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * @return the color of the spinning bar
     */
    public int getBarColor() {
        return barColor;
    }

    /**
     * Sets the color of the spinning bar
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
        // The color goes into the paint right away, so the new color shows on the next frame.
        updatePaints();
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * @return the color of the wheel's contour
     */
    public int getRimColor() {
        return rimColor;
    }

    /**
     * Sets the color of the wheel's contour
     */
    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        updatePaints();
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * @return the base spinning speed, in full circle turns per second(1.0 equals on full turn in one second), for example, 2.0 means two turns in one second
     */
    public float getSpinSpeed() {
        // Stored in degrees per second; the getter and setter work in turns per second, and both
        // spin mode and determinate animation use the same rate.
        return spinSpeed / 360.0f;
    }

    /**
     * Sets the base spinning speed, in full circle turns per second(1.0 equals on full turn in one second), for example, 2.0 means two turns in one second
     */
    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed * 360.0f;
    }

    /**
     * @return the width of the wheel's contour in pixels
     */
    public int getRimWidth() {
        return rimWidth;
    }

    /**
     * Sets the width of the wheel's contour
     * @param rimWidth the width in pixels
     */
    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * Receives progress from runCallback as a fraction in steps of 0.01.
     */
    public interface ProgressCallback {

        /**
         * Method to call when the progress reaches a value {@code in range [0, 1]}.
         */
        void onProgressUpdate(double percent);
    }


    /**
     * Holds the view state for Android's save and restore; the fields mirror those copied in
     * onSaveInstanceState and onRestoreInstanceState.
     */
    static class WheelSavedState extends BaseSavedState {
        float mProgress;
        float mTargetProgress;
        boolean isSpinning;
        float spinSpeed;
        int barWidth;
        int barColor = 0x33ffff;
        int rimWidth;
        int rimColor;
        int circleRadius;
        boolean linearProgress;
        boolean fillRadius;

        WheelSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them, with booleans as one
         * byte each; changing either side alone misreads the parcel.
         */
        private WheelSavedState(Parcel in) {
            super(in);

            mProgress = in.readFloat();
            mTargetProgress = in.readFloat();
            isSpinning = in.readByte() != 0;
            spinSpeed = in.readFloat();
            barWidth = in.readInt();
            barColor = in.readInt();
            rimWidth = in.readInt();
            rimColor = in.readInt();
            circleRadius = in.readInt();
            linearProgress = in.readByte() != 0;
            fillRadius = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeFloat(mProgress);
            out.writeFloat(mTargetProgress);
            out.writeByte((byte) (isSpinning ? 1 : 0));
            out.writeFloat(spinSpeed);
            out.writeInt(barWidth);
            out.writeInt(barColor);
            out.writeInt(rimWidth);
            out.writeInt(rimColor);
            out.writeInt(circleRadius);
            out.writeByte((byte) (linearProgress ? 1 : 0));
            out.writeByte((byte) (fillRadius ? 1 : 0));
        }

        /**
         * Used by the platform to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<WheelSavedState> CREATOR = new Parcelable.Creator<WheelSavedState>()
        {
            public WheelSavedState createFromParcel(Parcel in) {
                return new WheelSavedState(in);
            }

            public WheelSavedState[] newArray(int size) {
                return new WheelSavedState[size];
            }
        };
    }
}
