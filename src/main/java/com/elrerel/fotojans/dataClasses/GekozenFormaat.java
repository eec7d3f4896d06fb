/*
 * Records one chosen print format for one chosen photo: it links formaatID to gekozenFotoID with a
 * quantity, an optional crop (offset, width, height and scale) and an upload flag. Its identifier
 * column is "appformaatid", and each boolean also has an int getter that returns 1 for true and 0
 * for false.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class GekozenFormaat extends BaseObject
{
	/**
	 * formaatID refers to a Formaat veldid, and gekozenFotoID to the appfotoid of the GekozenFoto
	 * this choice belongs to.
	 */
	private int formaatID, gekozenFotoID, aantal, appformaatid;
	private float scale;
	private boolean geupload, uitsnede;
	/**
	 * The crop values are only meaningful while uitsnede is true; isUitsnede tells whether this
	 * crop rectangle should be used.
	 */
	private int offsetx, offsety, breedteUitsnede, hoogteUitsnede;
	
	public GekozenFormaat()
	{
		super("appformaatid");
	}
	
	public GekozenFormaat(JSONObject jsonObject)
	{
		super(jsonObject, "appformaatid");
	}

	public GekozenFormaat(Cursor c)
	{
		super(c, "appformaatid");
	}

	public GekozenFormaat(Cursor c, String identifierColumn)
	{
		super(c, identifierColumn);
	}
	
	/** NORMAAL **/
	public int getAantal()
	{
		return aantal;
	}

	public boolean isGeupload()
	{
		return geupload;
	}

	public int getAppformaatid()
	{
		return appformaatid;
	}

	public int getFormaatID()
	{
		return formaatID;
	}

	public int getGekozenFotoID()
	{
		return gekozenFotoID;
	}

	public void setAantal(int aantal)
	{
		this.aantal = aantal;
	}

	public void setGeupload(boolean geupload)
	{
		this.geupload = geupload;
	}

	public void setAppformaatid(int appformaatid)
	{
		this.appformaatid = appformaatid;
	}

	public void setFormaatID(int formaatID)
	{
		this.formaatID = formaatID;
	}

	public void setGekozenFotoID(int gekozenFotoID)
	{
		this.gekozenFotoID = gekozenFotoID;
	}
	
	/**
	 * Int form of the upload flag, 1 for true and 0 for false, next to the boolean isGeupload.
	 */
	public int getGeupload()
	{
		if(geupload == true)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Every save of this class goes through saveDataToDatabaseForced instead of the inherited
	 * saveDataToDatabase.
	 */
	@Override
	public void saveDataToDatabase()
	{
		saveDataToDatabaseForced();
	}
	
	public boolean isUitsnede()
	{
		return uitsnede;
	}
	
	/**
	 * Int form of uitsnede, 1 or 0, in the same style as getGeupload.
	 */
	public int getUitsnede()
	{
		if(uitsnede == true)
			return 1;
		else
			return 0;
	}
	
	public int getOffsetx()
	{
		return offsetx;
	}
	
	public int getOffsety()
	{
		return offsety;
	}
	
	public int getBreedteUitsnede()
	{
		return breedteUitsnede;
	}
	
	public int getHoogteUitsnede()
	{
		return hoogteUitsnede;
	}

	public void setUitsnede(boolean uitsnede)
	{
		this.uitsnede = uitsnede;
	}

	public void setOffsetx(int offsetx)
	{
		this.offsetx = offsetx;
	}

	public void setOffsety(int offsety)
	{
		this.offsety = offsety;
	}

	public void setBreedteUitsnede(int breedteUitsnede)
	{
		this.breedteUitsnede = breedteUitsnede;
	}

	public void setHoogteUitsnede(int hoogteUitsnede)
	{
		this.hoogteUitsnede = hoogteUitsnede;
	}

	public float getScale()
	{
		return scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}
}
