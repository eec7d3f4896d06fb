/*
 * Holds the photos of one postcard, loaded by postcard id. It hands out new ids from a counter
 * seeded with the table-wide maximum, and finds a photo by its position on the card.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class AnsichtKaartFotoHandler extends BaseHandler {
	private int appansichtkaartID;
	private int maxID;
	
	public AnsichtKaartFotoHandler(int appansichtkaartID){
		this.appansichtkaartID = appansichtkaartID;
		String where = " WHERE appansichtkaartid = " + this.appansichtkaartID;
		loadFromDatabase(AnsichtKaartFoto.class, "appansichtkaartfotoid", where);
		
		maxID = SnappicModel.getMaxIDFromTable(AnsichtKaartFoto.class, "appansichtkaartfotoid");
	}
	
	public AnsichtKaartFoto getAnsichtKaartFotoVoorPositie(int positie){
    	// Locks the shared list so code that synchronizes on the same list cannot change it during
    	// the scan. The first match is returned, or null if no photo has that position.
    	synchronized(objects){
    		for(BaseObject baseObject: objects){
    			AnsichtKaartFoto ansichtKaartFoto = (AnsichtKaartFoto) baseObject;
    			if(ansichtKaartFoto.getPositie() == positie) return ansichtKaartFoto;
    		}
    	}
		return null;
	}

	public int getAppansichtkaartID() {return appansichtkaartID;}
	public int getVolgendID() {return ++maxID;}
}
