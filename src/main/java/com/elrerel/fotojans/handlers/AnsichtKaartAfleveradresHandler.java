/*
 * Holds the delivery addresses of one postcard, loaded from the database by its postcard id. The
 * id counter starts from the highest id in the whole table, not only this postcard's rows, so ids
 * handed out by getVolgendID stay unique across postcards. getNieuweVolgorde gives the next sort
 * position, and getUniekeTeksten keeps one address for each distinct personal text.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Collections;

public class AnsichtKaartAfleveradresHandler extends BaseHandler {
	private int appansichtkaartID;
	private int maxID;
	
	public AnsichtKaartAfleveradresHandler(int appansichtkaartID){
		this.appansichtkaartID = appansichtkaartID;
		// The id is an int, so it is concatenated straight into the WHERE clause.
		String where = " WHERE appansichtkaartid = " + this.appansichtkaartID;
		loadFromDatabase(AnsichtKaartAfleveradres.class, "appansichtkaartafleveradresid", where);
		maxID = SnappicModel.getMaxIDFromTable(AnsichtKaartAfleveradres.class, "appansichtkaartafleveradresid");
	}

	public int getAppansichtkaartID() {return appansichtkaartID;}
	/**
	 * Pre-increment: with a table maximum of 12, the first call returns 13 and the next returns
	 * 14. The counter lives only in memory.
	 */
	public int getVolgendID() {return ++maxID ;}
	
	public int getNieuweVolgorde(){
		// Starting at 0 means an empty list yields 1; positions 2 and 5 yield 6.
		int volgorde = 0;
		for(BaseObject baseObject: objects){
			AnsichtKaartAfleveradres ansichtKaartAfleveradres = (AnsichtKaartAfleveradres) baseObject;
			if(ansichtKaartAfleveradres.getVolgorde() > volgorde){
				volgorde = ansichtKaartAfleveradres.getVolgorde();
			}
		}
		volgorde++;
		return volgorde;
	}
	
	public ArrayList<BaseObject> getUniekeTeksten(){
		ArrayList<BaseObject> list = new ArrayList<BaseObject>();
		// Keeps the first address for each text and skips later duplicates; this is a quadratic
		// scan. The result is then sorted by the objects' natural order.
		for(BaseObject baseObject: objects){			
			boolean wordtWeergegeven = false;
			for(BaseObject baseObject2: list){
				AnsichtKaartAfleveradres ansichtKaartAfleveradres = (AnsichtKaartAfleveradres) baseObject;
				AnsichtKaartAfleveradres ansichtKaartAfleveradres2 = (AnsichtKaartAfleveradres) baseObject2;
				if(ansichtKaartAfleveradres.getPersoonlijkeTekst().equals(ansichtKaartAfleveradres2.getPersoonlijkeTekst())){
					wordtWeergegeven = true;
					break; 
				}
			}
			if(!wordtWeergegeven){
				list.add(baseObject);
			}
		}
		Collections.sort(list);
		
		return list;
	}
}
