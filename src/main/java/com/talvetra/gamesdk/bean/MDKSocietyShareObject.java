/*
 * Carries four share strings and makes them Parcelable so they can cross Android component
 * boundaries. writeToParcel writes content, romoteid, callbackid and summ in that order, and
 * CREATOR.createFromParcel reads them back in the same order. The image subclass depends on this
 * layout and appends its data after it.
 */
package com.talvetra.gamesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享基本信息
 */
public class MDKSocietyShareObject implements Parcelable {
    /**
     * 文本信息
     */
    public String content;

    /**
     * 远程跳转的id
     */
    public String romoteid;

    /**
     * 分享回调id
     */
    public String callbackid;

    /**
     * 摘要信息
     */
    public String summ;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setRomoteid(String romoteid) {
        this.romoteid = romoteid;
    }

    public String getRomoteid() {
        return this.romoteid;
    }

    public void setCallbackid(String callbackid) {
        this.callbackid = callbackid;
    }

    public String getCallbackid() {
        return this.callbackid;
    }

    public void setSumm(String summ) {
        this.summ = summ;
    }

    public String getSumm() {
        return this.summ;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel string writes accept null, so unset fields survive the round trip as null.
        out.writeString(this.content);
        out.writeString(this.romoteid);
        out.writeString(this.callbackid);
        out.writeString(this.summ);
    }

    public static final Parcelable.Creator<MDKSocietyShareObject> CREATOR = new Parcelable.Creator() {
        @Override
        public MDKSocietyShareObject[] newArray(int size) {
            return createShareArray(size);
        }

        @Override
        public MDKSocietyShareObject createFromParcel(Parcel source) {
            // Built through the no-argument constructor and setters, so the reads below must stay
            // in write order.
            MDKSocietyShareObject obj = new MDKSocietyShareObject();
            obj.setContent(source.readString());
            obj.setRomoteid(source.readString());

            obj.setCallbackid(source.readString());
            obj.setSumm(source.readString());
            return obj;
        }

        public MDKSocietyShareObject[] createShareArray(int size) {
            return new MDKSocietyShareObject[size];
        }
    };
}
