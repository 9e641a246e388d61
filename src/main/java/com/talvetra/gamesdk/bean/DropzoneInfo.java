/*
 * Holds three integer flags under a fixed serialVersionUID so instances can pass through Java
 * serialization. Each field is a plain get/set pair with no range checks, and every field is 0
 * until its setter runs.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

public class DropzoneInfo implements Serializable {

    private static final long serialVersionUID = 937281193882716483L;
    private int dropzoneSwitch;
    private int msgCenterRedPoint;
    private int feedBackRedPoint;

    public int getDropzoneSwitch() {
        return dropzoneSwitch;
    }

    public void setDropzoneSwitch(int dropzoneSwitch) {
        this.dropzoneSwitch = dropzoneSwitch;
    }

    public int getMsgCenterRedPoint() {
        return msgCenterRedPoint;
    }

    public void setMsgCenterRedPoint(int msgCenterRedPoint) {
        this.msgCenterRedPoint = msgCenterRedPoint;
    }

    public int getFeedBackRedPoint() {
        return feedBackRedPoint;
    }

    public void setFeedBackRedPoint(int feedBackRedPoint) {
        this.feedBackRedPoint = feedBackRedPoint;
    }

    @Override
    public String toString() {
        // The label printed is MDKDropzone rather than the class name, so search logs for that
        // text.
        return "MDKDropzone [dropzoneSwitch=" + dropzoneSwitch + ", msgCenterRedPoint=" + msgCenterRedPoint + ", feedBackRedPoint=" + feedBackRedPoint + "]";
    }

}
