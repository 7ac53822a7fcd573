/*
 * Carries one entry between screens as a Parcelable. JSON parsing fills the fields by name, and
 * the Parcel constructor rebuilds them after the entry is passed on.
 */
package com.syderex.animal.plant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One encyclopedia entry, as stored in assets/baike.json.
 */
public class BaikeModel implements Parcelable {
    private String title;
    private String image;
    private String pinyin;
    private String type;
    private String des;
    private String baseInfo;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: title, image, pinyin, type,
     * des, baseInfo. A new field must be added at the same position in both methods, or every
     * later value is read into the wrong field.
     */
    protected BaikeModel(Parcel in) {
        title = in.readString();
        image = in.readString();
        pinyin = in.readString();
        type = in.readString();
        des = in.readString();
        baseInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(pinyin);
        dest.writeString(type);
        dest.writeString(des);
        dest.writeString(baseInfo);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<BaikeModel> CREATOR = new Creator<BaikeModel>() {
        @Override
        public BaikeModel createFromParcel(Parcel in) {
            return new BaikeModel(in);
        }

        @Override
        public BaikeModel[] newArray(int size) {
            return new BaikeModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getType() {
        return type;
    }

    public String getDes() {
        return des;
    }

    public String getBaseInfo() {
        return baseInfo;
    }
}
