package com.talvetra.gamesdk.widget;

/**
 * What the floating button (FlowView) does for its helpers: hide at the edge and show red points.
 */
public interface DropzoneCallback {
    void doHideAnimator();

    void showRedPoint(int feedBackRedpointSwitch, int msgRedpointSwitch);
}
