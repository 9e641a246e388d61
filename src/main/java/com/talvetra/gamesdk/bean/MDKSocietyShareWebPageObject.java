package com.talvetra.gamesdk.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享网页信息
 */
public class MDKSocietyShareWebPageObject extends MDKSocietyShareObject {
    /**
     * 网页标题
     */
    public String title;

    /**
     * 网页描述
     */
    public String description;

    /**
     * 网页地址
     */
    public String url;

    /**
     * 缩略图
     */
    public Bitmap thumbImage;

    /**
     * Writes the inherited fields, then title, description, url and the thumbnail;
     * createFromParcel reads the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.url);
        out.writeValue(this.thumbImage);
    }

    public static final Parcelable.Creator<MDKSocietyShareWebPageObject> CREATOR = new Parcelable.Creator<MDKSocietyShareWebPageObject>() {
        @Override
        public MDKSocietyShareWebPageObject[] newArray(int size) {
            return new MDKSocietyShareWebPageObject[size];
        }

        @Override
        public MDKSocietyShareWebPageObject createFromParcel(Parcel source) {
            MDKSocietyShareWebPageObject obj = new MDKSocietyShareWebPageObject();
            obj.setContent(source.readString());
            obj.setRomoteid(source.readString());
            obj.setCallbackid(source.readString());
            obj.setSumm(source.readString());
            obj.title = source.readString();
            obj.description = source.readString();
            obj.url = source.readString();
            obj.thumbImage = (Bitmap) source.readValue(Bitmap.class.getClassLoader());
            return obj;
        }
    };
}
