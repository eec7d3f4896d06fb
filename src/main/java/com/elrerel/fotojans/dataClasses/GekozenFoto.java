/*
 * Stores a photo picked for an order: the gallery ID and file path copied from a Foto, its
 * original pixel size, the order ID, its position and an upload flag. Its original size is what
 * Formaat.isVoldoendeResolutie checks, and removing it also clears every GekozenFormaat held by
 * the handler for its appfotoid.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import org.json.JSONObject;

public class GekozenFoto extends BaseObject
{
	/**
	 * appfotoid is both the identifier column and the key used to look up the
	 * GekozenFormaatHandler for this photo's chosen formats.
	 */
	private int appfotoid, orgineleBreedte, orgineleHoogte, bestellingID, volgorde;
	private long galaryID;
	private String data;
	private boolean geupload;
	
	public GekozenFoto()
	{
		super("appfotoid");
	}
	
	public GekozenFoto(JSONObject jsonObject)
	{
		super(jsonObject, "appfotoid");
	}
	
	public GekozenFoto(Cursor c)
	{
		super(c, "appfotoid");
	}
	
	public GekozenFoto(Cursor c, String identifierColumn)
	{
		super(c, identifierColumn);
	}
	
	/** NORMAAL **/
	public int getOrgineleBreedte()
	{
		return orgineleBreedte;
	}
	
	public int getOrgineleHoogte()
	{
		return orgineleHoogte;
	}

	public String getData()
	{
		return data;
	}
	
	public long getGalaryID()
	{
		return galaryID;
	}
	
	public int getVolgorde()
	{
		return volgorde;
	}

	public int getAppfotoid()
	{
		return appfotoid;
	}

	public int getBestellingID()
	{
		return bestellingID;
	}
	
	/**
	 * Clears the chosen formats along with the photo so none stay linked to a removed appfotoid;
	 * nothing is removed when the factory returns no handler.
	 */
	@Override
	public void objectIsBeingRemoved()
	{
		GekozenFormaatHandler gekozenHandler = SnappicFactory.getGekozenFormaatHandler(appfotoid);
		if(gekozenHandler != null)
		{
			gekozenHandler.removeAllObjects();
		}
	}

	public void setOrgineleBreedte(int orgineleBreedte)
	{
		this.orgineleBreedte = orgineleBreedte;
	}

	public void setOrgineleHoogte(int orgineleHoogte)
	{
		this.orgineleHoogte = orgineleHoogte;
	}

	public void setData(String data)
	{
		this.data = data;
	}
	
	public void setGalaryID(long galaryID)
	{
		this.galaryID = galaryID;
	}
	
	public void setVolgorde(int volgorde)
	{
		this.volgorde = volgorde;
	}

	public void setAppfotoid(int appfotoid)
	{
		this.appfotoid = appfotoid;
	}

	public void setBestellingID(int bestellingID)
	{
		this.bestellingID = bestellingID;
	}
	
	/**
	 * Copies only the file path and the MediaStore ID; the original width and height must be set
	 * separately before any resolution check.
	 */
	public void setBenodigdeData(Foto aFoto)
	{
		this.data = aFoto.getData();
		this.galaryID = aFoto.getLongID();
	}

	public boolean isGeupload()
	{
		return geupload;
	}

	public void setGeupload(boolean geupload)
	{
		this.geupload = geupload;
	}

	/**
	 * Int form of the upload flag, 1 for true and 0 for false.
	 */
	public int getGeupload()
	{
		if(geupload == true)
			return 1;
		else
			return 0;
	}
}
