/*
 * A Button that carries an integer type and an extra string beside its label, and hands back its
 * label as a String.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HandyButton extends Button {

    private int type;

    private String string;

    public HandyButton(Context context) {
        super(context);
    }

    public HandyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyButton(Context context, AttributeSet attrs, int defStyle, String string) {
        super(context, attrs, defStyle);
            // This is the only constructor that sets the string at creation.
            this.string = string;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    /**
     * Narrows CharSequence to String, so callers need no cast.
     */
    @Override
    public String getText() {
        return super.getText().toString();
    }
}
