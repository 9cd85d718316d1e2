/*
 * Carries the options of one photo flow from the JavaScript bridge to PhotoTakerActivity inside an
 * intent extra. The setters fill public fields, cutMode takes one of two strings that the activity
 * compares exactly, and the Parcelable methods write and read six strings in a fixed order.
 */
package com.ZallaVio.UnityPlugin.PhotoTaker;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoTakerSetup implements Parcelable {
    /**
     * Either Background or HeadShot, set through the two mode setters; the activity acts only on
     * these exact values.
     */
    public String cutMode = null;
    public String gameObjectName = null;
    public String functionName = null;

    public String webViewDialogName = null;

    public String memberId = null;
    public String memberType = null;

    public void setGameObjectName(String name){
        this.gameObjectName = name;
    }

    public void setFunctionName(String name){
        this.functionName = name;
    }

    public void setBackgroundCutMode(){
        this.cutMode = "Background";
    }

    public void setHeadShotCutMode(){
        this.cutMode = "HeadShot";
    }

    public void setMemberId(String value){
        this.memberId = value;
    }

    public void setMemberType(String value){
        this.memberType = value;
    }

    public void setWebViewDialogName(String name){
        this.webViewDialogName = name;
    }


    /**
     * Rebuilds a setup when the activity reads its setup extra.
     */
    public static final Parcelable.Creator<PhotoTakerSetup> CREATOR = new Parcelable.Creator<PhotoTakerSetup>() {
        @Override
        public PhotoTakerSetup createFromParcel(Parcel source) {
            return new PhotoTakerSetup(source);
        }

        @Override
        public PhotoTakerSetup[] newArray(int size) {
            return new PhotoTakerSetup[size];
        }
    };

    /**
     * Reads the six strings in the same order writeToParcel writes them; changing one order
     * without the other shifts every field.
     */
    private PhotoTakerSetup(Parcel source){
        this.cutMode = source.readString();
        this.gameObjectName = source.readString();
        this.functionName = source.readString();
        this.webViewDialogName = source.readString();
        this.memberId = source.readString();
        this.memberType = source.readString();
    }

    public PhotoTakerSetup(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cutMode);
        dest.writeString(this.gameObjectName);
        dest.writeString(this.functionName);
        dest.writeString(this.webViewDialogName);
        dest.writeString(this.memberId);
        dest.writeString(this.memberType);
    }
}
