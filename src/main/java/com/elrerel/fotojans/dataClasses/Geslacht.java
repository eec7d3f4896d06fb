/*
 * Pairs a value as it is stored in the database with the value shown to the user, loaded from JSON
 * or a cursor under the identifier column "veldid".
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Geslacht extends BaseObject
{
	private String databaseWaarde, visueleWaarde;
	
	/**
	 * With no data, only the identifier column name is passed on; both values stay null until
	 * their setters are called.
	 */
	public Geslacht()
	{
		super("veldid");
	}
	
	public Geslacht(JSONObject jsonObject)
	{
		super(jsonObject, "veldid");
	}

	public Geslacht(Cursor c)
	{
		super(c, "veldid");
	}
	
	public Geslacht(Cursor c, String ColumnID)
	{
		super(c, ColumnID);
	}
	
	/**  NORMAAL **/
	public String getDatabaseWaarde()
	{
		return databaseWaarde;
	}

	public String getVisueleWaarde()
	{
		return visueleWaarde;
	}

	public void setDatabaseWaarde(String databaseWaarde)
	{
		this.databaseWaarde = databaseWaarde;
	}

	public void setVisueleWaarde(String visueleWaarde)
	{
		this.visueleWaarde = visueleWaarde;
	}
}
