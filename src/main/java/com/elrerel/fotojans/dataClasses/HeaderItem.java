package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Carries one title string for a list header, together with a view holder class that keeps a
 * reference to the header's TextView.
 */
public class HeaderItem extends BaseObject
{
	/**
	 * A non-static inner class, so each holder can only be created through an existing HeaderItem
	 * instance.
	 */
	public class HeaderItemHolder
	{
		public TextView headerTitle;
	}
	
	private String title; 
	
	public HeaderItem()
	{
		super("veldid");
	}
	
	public HeaderItem(JSONObject jsonObject)
	{
		super(jsonObject, "veldid");
	}

	public HeaderItem(JSONObject jsonObject, String columnID)
	{
		super(jsonObject, columnID);
	}
	
	public HeaderItem(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	public HeaderItem(Cursor cursor, String columnID)
	{
		super(cursor, columnID);
	}
	
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns this so a new item can be built and titled in a single expression.
	 */
	public HeaderItem setTitle(String title)
	{
		this.title = title;
		return this;
	}
}
