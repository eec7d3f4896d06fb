/*
 * Loads the GekozenFormaat rows of one gekozenFotoID through a WHERE filter and hands out new
 * appformaatid values. The counter starts at the highest appformaatid in the whole table, not only
 * this photo's rows, so new IDs stay above every row that existed when the handler was built.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class GekozenFormaatHandler extends BaseHandler {
	private int gekozenFotoID, maxID;
	
	public GekozenFormaatHandler(int _gekozenFotoID) {
		gekozenFotoID = _gekozenFotoID;
		
		loadFromDatabase(GekozenFormaat.class, "appformaatid", " WHERE gekozenFotoID = " + gekozenFotoID);
		
		maxID = SnappicModel.getMaxIDFromTable(GekozenFormaat.class, "appformaatid");
	}
	
	public GekozenFormaat getGekozenFormaatMetFormaatID(int formaatID) {
		GekozenFormaat returnGekozenFormaat = null;
		
		for(BaseObject object : objects) {
			GekozenFormaat gekozenFormaat = (GekozenFormaat) object;
			
			// Returns the first row with this formaatID, or null.
			if(gekozenFormaat.getFormaatID() == formaatID) {
				returnGekozenFormaat = gekozenFormaat;
				break;
			}
		}
		
		return returnGekozenFormaat;
	}
	
	public int getGekozenFotoID() {
		return gekozenFotoID;
	}

	public int getVolgendID() {
		// Pre-increment: with a table maximum of 15, the first call returns 16 and the next
		// returns 17.
		return ++maxID;
	}
}
