package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Describes a country with its name, ISO code and parcel price, loaded from JSON or a cursor with
 * "veldid" as the identifier column.
 */
public class Land extends BaseObject
{
	/**
	 * This field and the identifier column passed to BaseObject both use the name veldid.
	 */
	private int veldid;
	private String land, iso;
	private float pakketprijs;
	
	public Land()
	{
		super("veldid");
	}
	
	public Land(JSONObject jsonObject)
	{
		super(jsonObject, "veldid");
	}

	public Land(Cursor c)
	{
		super(c, "veldid");
	}
	
	public Land(Cursor c, String ColumnID)
	{
		super(c, ColumnID);
	}
	
	/**  NORMAAL **/
	public int getVeldid()
	{
		return veldid;
	}

	public String getLand()
	{
		return land;
	}
	
	public String getIso()
	{
		return iso;
	}

	/**
	 * A float amount per country, separate from the prices held per Formaat.
	 */
	public float getPakketprijs()
	{
		return pakketprijs;
	}

	public void setVeldid(int veldid)
	{
		this.veldid = veldid;
	}
	
	public void setLand(String land)
	{
		this.land = land;
	}
	
	public void setIso(String iso)
	{
		this.iso = iso;
	}

	public void setPakketprijs(float pakketprijs)
	{
		this.pakketprijs = pakketprijs;
	}
}
