/*
 * Describes a design with a name, an external ID string, a gebruikenbij string and a sort
 * position. It extends SnappicEpochDataClass instead of BaseObject directly, and sorts ascending
 * by volgorde in the same way as Formaat.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class Ontwerp extends SnappicEpochDataClass
{
	private String gebruikenbij, naam, snappic_ontwerpenid;
	private int veldid, volgorde;
	
	public Ontwerp()
	{
		super("veldid");
	}
	
	public Ontwerp(JSONObject jsonObject)
	{
		super(jsonObject, "veldid");
	}
	
	/**
	 * Lets a caller choose an identifier column other than "veldid" for JSON input, as the Cursor
	 * constructors already do.
	 */
	public Ontwerp(JSONObject jsonObject, String ColumnID)
	{
		super(jsonObject, ColumnID);
	}

	public Ontwerp(Cursor c)
	{
		super(c, "veldid");
	}

	public Ontwerp(Cursor c, String ColumnID)
	{
		super(c, ColumnID);
	}
	
	/** ORDERN **/
	@Override
	public int compareTo(BaseObject another)
	{
		// Ascending on volgorde: with 2 against 7 the result is -1, and equal positions give 0.
		// Casting the argument throws a ClassCastException when it is not an Ontwerp.
		if(volgorde > ((Ontwerp)another).getVolgorde())
			return 1;
		else if(volgorde < ((Ontwerp)another).getVolgorde())
			return -1;
		
		return 0;
	}
	
	/**  NORMAAL **/
	public String getGebruikenbij()
	{
		return gebruikenbij;
	}

	public String getNaam()
	{
		return naam;
	}

	/**
	 * A string ID, separate from the int veldid used as the identifier column.
	 */
	public String getSnappic_ontwerpenid()
	{
		return snappic_ontwerpenid;
	}

	public int getVeldid()
	{
		return veldid;
	}
	
	public int getVolgorde()
	{
		return volgorde;
	}

	public void setGebruikenbij(String gebruikenbij)
	{
		this.gebruikenbij = gebruikenbij;
	}

	public void setNaam(String naam)
	{
		this.naam = naam;
	}

	public void setSnappic_ontwerpenid(String snappic_ontwerpenid)
	{
		this.snappic_ontwerpenid = snappic_ontwerpenid;
	}
	
	public void setVeldid(int veldid)
	{
		this.veldid = veldid;
	}

	public void setVolgorde(int volgorde)
	{
		this.volgorde = volgorde;
	}
	
}
