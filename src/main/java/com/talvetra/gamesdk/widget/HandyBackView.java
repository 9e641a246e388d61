/*
 * Draws a back chevron ("<") as two anti-aliased 4-pixel lines inside a square whose side is the
 * shorter view dimension. It also measures itself at a 1:1 aspect when only one dimension is
 * exact.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HandyBackView extends View {

    private int color = Color.BLACK;

    public HandyBackView(Context context) {
        super(context);
    }

    public HandyBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is built on every draw, so a setColor value applies at the next redraw.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(4f);
        int width = getWidth();
        int height = getHeight();
        int shortWidht = Math.min(width, height);
        int pLeft = getPaddingLeft();
        // Example: width 40, height 60, left padding 8 gives a side of 40, a first line from
        // (32,8) to (8,24) and a second from (8,24) to (32,40).
        canvas.drawLine(shortWidht - pLeft,pLeft,pLeft,shortWidht/2+pLeft/2,paint);
        canvas.drawLine(pLeft,shortWidht/2+pLeft/2,shortWidht-pLeft,shortWidht,paint);
    }

    /**
     * 依据比例，修正尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio is fixed at 1, so the non-zero checks below always pass and the derived side
        // equals the other side.
        float mAspectRatio = 1f;
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int vWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Height is reduced by top and bottom padding.
        int vHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Example: exact width 100 with padding 10 and 10 gives vWidth 80, and height becomes
        // exactly (int)(0.5+80) = 80, without padding added back.
        if ((wMode == MeasureSpec.EXACTLY)
                && (hMode != MeasureSpec.EXACTLY)
                && (mAspectRatio != 0)) {
            // 确定宽，未确定高
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) ((0.5f + vWidth / mAspectRatio)), MeasureSpec.EXACTLY);

        } else if ((wMode != MeasureSpec.EXACTLY)
                && (hMode == MeasureSpec.EXACTLY)
                && (mAspectRatio != 0)) {
            // 未确定宽，确定高
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) ((0.5f + vHeight * mAspectRatio)), MeasureSpec.EXACTLY);
        }
        // When both or neither dimension is exact, the specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
