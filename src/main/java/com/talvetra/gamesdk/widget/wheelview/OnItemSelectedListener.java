package com.talvetra.gamesdk.widget.wheelview;

/**
 * Told the index of the item a WheelView settles on after the user scrolled it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
