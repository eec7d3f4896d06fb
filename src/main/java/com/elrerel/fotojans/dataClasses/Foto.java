/*
 * Wraps one row of an Android MediaStore images query: the constructor reads the row's _ID,
 * DISPLAY_NAME and DATA columns, and two booleans hold in-memory state that the cursor does not
 * supply.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;

import com.elrerel.defaultClasses.BaseObject;

public class Foto extends BaseObject
{
	private long ID;
	private String displayName, data;
	private boolean isAangevinkt, isAanHetLaden;
	
	/**
	 * The cursor must already be positioned on a row that contains all three columns; no
	 * identifier column is passed to BaseObject.
	 */
	public Foto(Cursor c)
	{
		super();
		ID = c.getLong(c.getColumnIndex(ImageColumns._ID));
		displayName = c.getString(c.getColumnIndex(ImageColumns.DISPLAY_NAME)); 
		data = c.getString(c.getColumnIndex(ImageColumns.DATA));
	}
	
	/**
	 * Returns the MediaStore _ID, which GekozenFoto.setBenodigdeData copies into its galaryID.
	 */
	@Override
	public long getLongID()
	{
		return ID;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getData()
	{
		return data;
	}
	
	public boolean isAanHetLaden()
	{
		return isAanHetLaden;
	}

	public void setAanHetLaden(boolean isAanHetLaden)
	{
		this.isAanHetLaden = isAanHetLaden;
	}

	public boolean isAangevinkt()
	{
		return isAangevinkt;
	}

	public void setAangevinkt(boolean isAangevinkt)
	{
		this.isAangevinkt = isAangevinkt;
	}
}
