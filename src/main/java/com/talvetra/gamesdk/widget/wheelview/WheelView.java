package com.talvetra.gamesdk.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items (year, month, day pickers). The item in the middle is the selected
 * one; after the user drags or flings, the wheel snaps to an item and tells the listener.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;

    private List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;
    private int itemHeight;
    /** Scroll offset in pixels: selected index * itemHeight when at rest. */
    private int offset;
    private int selectedIndex;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragging;
    private boolean userScroll;
    /** Index a scroll animation is heading to, or -1 while flinging. */
    private int targetIndex = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        setTextSize(17);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : new ArrayList<String>(items);
        scroller.forceFinished(true);
        setSelection(selectedIndex);
    }

    /** Selects the item without telling the listener. */
    public void setInitPosition(int index) {
        scroller.forceFinished(true);
        setSelection(index);
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        textPaint.setTextSize(px * 0.9f);
        centerPaint.setTextSize(px);
        itemHeight = (int) (px * 2.2f);
        offset = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void setSelection(int index) {
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        offset = selectedIndex * itemHeight;
        invalidate();
    }

    private int maxOffset() {
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize((int) (centerPaint.getTextSize() * 5) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int first = Math.max(0, offset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.size() - 1, offset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - offset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = center ? centerPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(items.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (scroller.isFinished() || targetIndex < 0) {
                    targetIndex = Math.round(offset / (float) itemHeight);
                }
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset = Math.max(0, Math.min(maxOffset(), offset + (int) (lastY - event.getY())));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                userScroll = true;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFling) {
                        targetIndex = -1;
                        scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                        postInvalidateOnAnimation();
                    } else {
                        snap();
                    }
                } else {
                    // a tap above or below the middle moves one item that way
                    float centerY = getHeight() / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    scrollToIndex(targetIndex + steps);
                }
                dragging = false;
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                userScroll = true;
                dragging = false;
                snap();
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snap() {
        scrollToIndex(Math.round(offset / (float) itemHeight));
    }

    private void scrollToIndex(int index) {
        index = Math.max(0, Math.min(index, items.size() - 1));
        targetIndex = index;
        int target = index * itemHeight;
        if (target == offset) {
            settle();
            return;
        }
        scroller.startScroll(0, offset, 0, target - offset, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = Math.max(0, Math.min(maxOffset(), scroller.getCurrY()));
            invalidate();
            if (scroller.isFinished()) {
                if (offset % itemHeight != 0) {
                    snap();
                } else {
                    settle();
                }
            }
        } else if (userScroll && !dragging && offset % itemHeight != 0) {
            snap();
        }
    }

    private void settle() {
        selectedIndex = Math.round(offset / (float) itemHeight);
        if (userScroll) {
            userScroll = false;
            if (listener != null) {
                listener.onItemSelected(selectedIndex);
            }
        }
    }
}
