/*
 * Carries one flow's options (target width, upload URL, web view dialog name and cut mode) from
 * the script bridge to PhotoTakerActivity inside an intent extra. writeToParcel and the private
 * Parcel constructor must keep the same field order.
 */
package com.ZallaVio.UnityPlugin.CommunityPhotoTaker;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoTakerSetup implements Parcelable
{
	/**
	 * Stays 0 for avatar flows, which never set it.
	 */
	public int widthSize = 0;
	public String uploadUrl = null;
	public String webViewDialogName = null;
	public String cutMode = null;

	public void setCutMode(String cutMode)
	{
		this.cutMode = cutMode;
	}

	public void setWidthSize(int widthSize)
	{
		this.widthSize = widthSize;
	}

	public void setUploadUrl(String uploadUrl)
	{
		this.uploadUrl = uploadUrl;
	}

	public void setWebViewDialogName(String webViewDialogName)
	{
		this.webViewDialogName = webViewDialogName;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(widthSize);
		dest.writeString(uploadUrl);
		dest.writeString(webViewDialogName);
		dest.writeString(cutMode);
	}

	/**
	 * getParcelable rebuilds the object through this creator.
	 */
	public static final Parcelable.Creator<PhotoTakerSetup> CREATOR = new Parcelable.Creator<PhotoTakerSetup>(){
		public PhotoTakerSetup createFromParcel(Parcel in)
		{
			return new PhotoTakerSetup(in);
		}

		public PhotoTakerSetup[] newArray(int size)
		{
			return new PhotoTakerSetup[size];
		}
	};

	private PhotoTakerSetup(Parcel in)
	{
		// Reads in the same order as writeToParcel: int, then three strings.
		widthSize = in.readInt();
		uploadUrl            = in.readString();
		webViewDialogName    = in.readString();
		cutMode              = in.readString();
	}

	public PhotoTakerSetup()
	{

	}
}
