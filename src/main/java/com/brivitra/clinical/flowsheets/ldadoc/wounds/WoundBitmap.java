/*
 * Pairs a bitmap with a loaded flag and carries both across Parcel boundaries. The no-arg
 * constructor starts empty and unloaded, while the bitmap constructor marks the pair loaded at
 * once. writeToParcel and the Parcel constructor must keep the same field order: the int flag
 * first, then the bitmap.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class WoundBitmap implements Parcelable {
	private Bitmap bitmap;
	private boolean loaded;

	public WoundBitmap()
	{
		this.bitmap = null;
		this.loaded = false;
	}

	public boolean isLoaded()
	{
		return this.loaded;
	}

	public Bitmap getBitmap()
	{
		return this.bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public void setLoaded(boolean value)
	{
		this.loaded = value;
	}

	public WoundBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.loaded = true;
	}

	public WoundBitmap(Parcel in)
	{
		// Mirrors writeToParcel; only the int 1 is read back as true, and any other value gives
		// false.
		this.loaded = 1 == in.readInt();
		this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The flag is encoded as 1 or 0 because it is written as an int rather than a boolean.
		dest.writeInt(this.loaded ? 1 : 0);
		dest.writeParcelable(this.bitmap, flags);
	}

	public static final Creator<WoundBitmap>	CREATOR	= new Creator<WoundBitmap>() {
															@Override
															public WoundBitmap createFromParcel(Parcel source)
															{
																return new WoundBitmap(source);
															}

															@Override
															public WoundBitmap[] newArray(int size)
															{
																return new WoundBitmap[size];
															}
														};
}
