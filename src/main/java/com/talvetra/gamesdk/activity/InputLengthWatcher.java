package com.talvetra.gamesdk.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches an input and reports whether its text has reached the given length.
 */
abstract class InputLengthWatcher implements TextWatcher {
    private final int minLength;

    InputLengthWatcher(int minLength) {
        this.minLength = minLength;
    }

    /** The text is at least minLength characters long. */
    abstract void onInputComplete();

    /** The text is shorter than minLength. */
    abstract void onInputIncomplete();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() >= minLength) {
            onInputComplete();
        } else {
            onInputIncomplete();
        }
    }
}
