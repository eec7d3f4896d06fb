/*
 * Represents one MediaStore image bucket built from the first image row seen for it: it keeps that
 * row's image ID and path, the bucket ID and name, and a counter that callers raise for each
 * further image in the same bucket.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;

import com.elrerel.defaultClasses.BaseObject;

public class FotoAlbum extends BaseObject
{
	private long ID, bucketID;
	private int aantal;
	private String displayName, data;
	
	public FotoAlbum(Cursor c)
	{
		super();
		ID = c.getLong(c.getColumnIndex(ImageColumns._ID));
		bucketID = c.getLong(c.getColumnIndex(ImageColumns.BUCKET_ID));
		displayName = c.getString(c.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME)); 
		data = c.getString(c.getColumnIndex(ImageColumns.DATA));
		// Starts at 1 because the row passed to the constructor is itself the first image in the
		// bucket.
		aantal = 1;
	}
	
	public int getAantal()
	{
		return aantal;
	}

	@Override
	public long getLongID()
	{
		return ID;
	}

	public long getBucketID()
	{
		return bucketID;
	}

	public String getDisplayName()
	{
		return displayName;
	}
	
	public void verhoogAantalMet1()
	{
		aantal = aantal + 1;
	}

	public String getData()
	{
		return data;
	}
	
	/**
	 * Lets a caller replace the path taken from the first row, for example with a different image
	 * from the bucket.
	 */
	public void setData(String data)
	{
		this.data = data;
	}
	
}
