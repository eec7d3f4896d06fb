/*
 * Keeps the list of banks, first loaded from the local database and then refreshed through a
 * CallCollector action. A successful response replaces all banks, numbers them, sorts them and
 * reports completion. getBankenVoorWeergaven builds a display list with a header row before each
 * country's banks.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Bank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankHandler extends BaseHandler {
	
	public BankHandler(){
		loadFromDatabase(Bank.class, "bankID");
		
		callCollectorListener = new CallCollectorListener(){
			@Override
			public void onActionResponse(String action, String resultaat, Object object) {
				// Responses to other actions, and results other than "ok", leave the list
				// unchanged.
				if(action.equals("ACTIE_IDEAL_HAAL_BANKEN")){
					if(resultaat.equals("ok")){
						// Clears the list first, so the server response replaces the loaded banks
						// instead of adding to them.
						removeAllObjects();
						
						JSONObject root = (JSONObject) object;
						JSONArray jArray = JSON.getJSONArrayFromData(root, "banken");
						int aantal = jArray.length();
						for(int i = 0; i < aantal; i++){
							JSONObject jObject = JSON.getJSONObjectFromJSONArray(jArray, i);
							Bank bank = new Bank(jObject);
							// The id is the bank's index in the server array, given before
							// sorting.
							bank.setBankID(i);
						
							addObject(bank);
						}
						
						// getBankenVoorWeergaven starts a header whenever the country changes, so
						// each country gets one header only if this sort keeps its banks together.
						Collections.sort(objects);
						
						actionCompletedSuccesfully();
					}
				}
			}
			
			@Override
			public void noInternetConnection() {}
		};
	}
	
	public ArrayList<BaseObject> getBankenVoorWeergaven(){
		ArrayList<BaseObject> alleLanden = new ArrayList<BaseObject>(); 
		String landVanBank = "";
		// For banks in countries NL, NL, BE the result is header NL, NL, NL, header BE, BE: five
		// entries.
		for(BaseObject baseObject: objects){
			Bank bank = (Bank) baseObject;
			if(!bank.getLand().equals(landVanBank)){
				Bank kopRegelBank = new Bank();
				kopRegelBank.setLand(bank.getLand());
				kopRegelBank.setIsKopRegel(true);
				alleLanden.add(kopRegelBank);
				
				landVanBank = bank.getLand();
			}
			alleLanden.add(bank);
		}
		return alleLanden;
	}
	
	public void haalBankenOp(){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The listener is registered before the action is queued, so the response can reach it.
        // The request sends no parameters.
        CallCollector.addCallCollectorListener(callCollectorListener);
        CallCollector.addAction("ACTIE_IDEAL_HAAL_BANKEN", parameters, 0.0f, true);
	}
	
}
