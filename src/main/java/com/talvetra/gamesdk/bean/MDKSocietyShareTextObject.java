package com.talvetra.gamesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享文本信息: the text is the inherited content.
 */
public class MDKSocietyShareTextObject extends MDKSocietyShareObject {

    public static final Parcelable.Creator<MDKSocietyShareTextObject> CREATOR = new Parcelable.Creator<MDKSocietyShareTextObject>() {
        @Override
        public MDKSocietyShareTextObject[] newArray(int size) {
            return new MDKSocietyShareTextObject[size];
        }

        @Override
        public MDKSocietyShareTextObject createFromParcel(Parcel source) {
            // Same order as MDKSocietyShareObject.writeToParcel.
            MDKSocietyShareTextObject obj = new MDKSocietyShareTextObject();
            obj.setContent(source.readString());
            obj.setRomoteid(source.readString());
            obj.setCallbackid(source.readString());
            obj.setSumm(source.readString());
            return obj;
        }
    };
}
