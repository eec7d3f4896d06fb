/*
 * Loads the postcards of one order by order id. getAnsichtKaart returns the first loaded card or
 * null. getNieuweAnsichtKaart creates a card with default colours and the next id from the
 * database and adds it to this handler.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class AnsichtKaartHandler extends BaseHandler {
	private int bestellingID;
	private int maxID;
	
    public AnsichtKaartHandler(int bestellingID) {
        this.bestellingID = bestellingID;
		String where = " WHERE bestellingID = " + this.bestellingID;
		loadFromDatabase(AnsichtKaart.class, "appansichtkaartid", where);
		maxID = SnappicModel.getMaxIDFromTable(AnsichtKaart.class, "appansichtkaartid");
    }

	public int getBestellingID() {return bestellingID;}
	public int getVolgendID() {return ++maxID;}
	
	public AnsichtKaart getAnsichtKaart(){
		if(objects.size() > 0){
			return (AnsichtKaart) objects.get(0);
		}
		return null;
	}
	
	public AnsichtKaart getNieuweAnsichtKaart(){
		AnsichtKaart ansichtKaart = new AnsichtKaart();
		ansichtKaart.setBestellingID(bestellingID);
		// R.color values are Android resource ids, so the card stores resource ids, not colour
		// values.
		ansichtKaart.setKleurKader(R.color.white);
		ansichtKaart.setKleurTekst(R.color.licht_blauw);
		// The id is read from the table again instead of using the counter. With a table maximum
		// of 7 the card gets 8, maxID becomes 8, and the next getVolgendID returns 9.
		int id = SnappicModel.getMaxIDFromTable(AnsichtKaart.class, ansichtKaart.getNameOfTheMainIDFieldOfTheClass()) + 1;
		ansichtKaart.setAppansichtkaartid(id);
		maxID = id;
		addObject(ansichtKaart);
		return ansichtKaart;
	}
}
