/*
 * Extends the base share record with a Bitmap and keeps it across Android Parcel transfer.
 * writeToParcel emits the four base strings through the superclass and then the bitmap, and this
 * class's CREATOR reads them back in exactly that order. Any field added to the base writeToParcel
 * must also be read here before the bitmap, or later values are read from the wrong position.
 */
package com.talvetra.gamesdk.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享图片信息
 */
public class MDKSocietyShareImageObject extends MDKSocietyShareObject{
    /**
     * bitmap image.
     */
    public Bitmap bitmapImage;

    /**
     * set bitmap image.
     * @param bitmapImage {@link Bitmap}
     */
    public void setBitmapImage(Bitmap bitmapImage) {
        this.bitmapImage = bitmapImage;
    }

    /**
     * get bitmap image.
     * @return {@link Bitmap}
     */
    public Bitmap getBitmapImage() {
        return this.bitmapImage;
    }

    /**
     * Writes the shared fields as MDKSocietyShareObject does, then the bitmap; createFromParcel
     * must read in that order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.bitmapImage);
    }

    public static final Parcelable.Creator<MDKSocietyShareImageObject> CREATOR = new Parcelable.Creator() {
        @Override
        public MDKSocietyShareImageObject[] newArray(int size) {
            // Delegates to the helper below, which allocates an array of nulls of the requested
            // length.
            return createImageArray(size);
        }

        @Override
        public MDKSocietyShareImageObject createFromParcel(Parcel source) {
            MDKSocietyShareImageObject imageObject = new MDKSocietyShareImageObject();
            imageObject.setContent(source.readString());
            imageObject.setRomoteid(source.readString());
            imageObject.setCallbackid(source.readString());
            imageObject.setSumm(source.readString());
            // readValue uses the type tag written by writeValue to rebuild the Bitmap; a null
            // bitmap comes back as null.
            imageObject.setBitmapImage((Bitmap) source.readValue(ClassLoader.getSystemClassLoader()));
            return imageObject;
        }

        public MDKSocietyShareImageObject[] createImageArray(int size) {
            return new MDKSocietyShareImageObject[size];
        }
    };
}
