package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for "get the SMS code": once started it is disabled and counts the seconds down
 * ("59" + textAfter ...), then shows textBefore and can be pressed again.
 * The countdown starts on the next frame, so texts and length set right after
 * startTimerButton() apply to it.
 */
public class TimerButton extends Button {
    private long length = 60 * 1000L;
    private String textAfter = "";
    private String textBefore;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = length - (SystemClock.elapsedRealtime() - startTime);
            if (remaining <= 0) {
                stopTimer();
                return;
            }
            setText((remaining + 999) / 1000 + textAfter);
            postDelayed(this, Math.min(1000, remaining));
        }
    };

    public TimerButton(Context context) {
        super(context);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimerButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimerButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        return this;
    }

    public TimerButton setLenght(long length) {
        this.length = length;
        return this;
    }

    public void startTimerButton() {
        if (textBefore == null) {
            textBefore = getText().toString();
        }
        removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        running = true;
        setEnabled(false);
        post(tick);
    }

    private void stopTimer() {
        removeCallbacks(tick);
        running = false;
        setText(textBefore);
        setEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
