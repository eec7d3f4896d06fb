/*
 * Loads the GekozenFoto rows of one bestellingID through a WHERE filter, finds a row by its data
 * and gallery ID, and hands out new IDs and order positions. maxID starts at the table-wide
 * highest appfotoid and volgorde at this order's loaded row count, and both only increase.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Foto;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class GekozenFotoHandler extends BaseHandler {
	private int volgorde, maxID, bestellingID;

	public GekozenFotoHandler(int _bestellingID) {
		bestellingID = _bestellingID;
		
		loadFromDatabase(GekozenFoto.class, "appfotoid", " WHERE bestellingID = " + bestellingID);
		
		maxID = SnappicModel.getMaxIDFromTable(GekozenFoto.class, "appfotoid");
		// With 4 rows already stored, the first getVolgendVolgorde call returns 5.
		volgorde = getNumberOfObject();
	}
	
	public GekozenFoto getGekozenFotoMetDataEnID(String data, long id) {
		GekozenFoto returnGekozenFoto = null;
		
		for(BaseObject object : objects) {
			GekozenFoto gekozenFoto = (GekozenFoto) object;
			
			// A row matches only when both its data string and gallery ID equal the given ones.
			// The first match is returned, or null if none matches.
			if(gekozenFoto.getData().equals(data) && gekozenFoto.getGalaryID() == id) {
				returnGekozenFoto = gekozenFoto;
				break;
			}
		}
		
		return returnGekozenFoto;
	}
	
	public int getBestellingID() {
		return bestellingID;
	}
	
	/**
	 * Overload that takes the data and long ID from a Foto.
	 */
	public GekozenFoto getGekozenFotoMetDataEnID(Foto foto) {
		return getGekozenFotoMetDataEnID(foto.getData(), foto.getLongID());
	}
	
	public int getVolgendID() {
		return ++maxID;
	}
	
	public int getVolgendVolgorde() {
		return ++volgorde;
	}
}
