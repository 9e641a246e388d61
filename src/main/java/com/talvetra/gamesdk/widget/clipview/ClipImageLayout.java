package com.talvetra.gamesdk.widget.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.widget.photoview.PhotoView;

/**
 * Crop view for the avatar: the picture can be zoomed and moved under a square frame, and clip()
 * returns the part of the picture inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
    private final PhotoView imageView;
    private final FrameView frameView;
    /** Space between the frame and the left and right sides of the view. */
    private final int horizontalPadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        imageView = new PhotoView(context);
        frameView = new FrameView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, lp);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /** The picture inside the frame, as shown; null before the view has been laid out. */
    public Bitmap clip() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whole);
        imageView.draw(canvas);
        int side = frameSide();
        Bitmap clipped = Bitmap.createBitmap(whole, (width - side) / 2, (height - side) / 2, side, side);
        if (clipped != whole) {
            whole.recycle();
        }
        return clipped;
    }

    private int frameSide() {
        return Math.max(1, Math.min(getWidth() - 2 * horizontalPadding, getHeight()));
    }

    /** Dims everything outside the square frame and draws the frame's border. */
    private class FrameView extends View {
        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            shadePaint.setColor(0xAA000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int side = frameSide();
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(0, 0, getWidth(), top, shadePaint);
            canvas.drawRect(0, top + side, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, top, left, top + side, shadePaint);
            canvas.drawRect(left + side, top, getWidth(), top + side, shadePaint);
            canvas.drawRect(left, top, left + side, top + side, borderPaint);
        }
    }
}
