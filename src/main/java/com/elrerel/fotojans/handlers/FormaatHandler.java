/*
 * Loads Formaat records from the database by veldid, merges the server's list into them and picks
 * the default format. haalFormatenOp registers the listener and queues ACTIE_HAAL_FORMATEN. On an
 * ok reply each entry updates the stored format with the same veldid or is added as a new one,
 * stored formats missing from valideids are dropped and success is reported. Any other reply
 * reports failure, and a missing connection is passed on through actionNoInternetConnection.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormaatHandler extends BaseHandler {
	public FormaatHandler() {
		loadFromDatabase(Formaat.class, "veldid");
		
		callCollectorListener = new CallCollectorListener() {
			@Override
			public void onActionResponse(String action, String response, Object data) {
				if(action.equals("ACTIE_HAAL_FORMATEN")) {
					if(response.equals("ok")) {
						JSONObject locData = (JSONObject) data;
						
						JSONArray formatenArray = JSON.getJSONArrayFromData(locData, "formaten");
						int formatenLength = formatenArray.length();
						
						for(int i = 0; i < formatenLength; i++) {
							JSONObject object = JSON.getJSONObjectFromJSONArray(formatenArray, i);
							// Existing formats keep their object and are updated and saved.
							// Unknown veldids become new objects.
							Formaat formaat = (Formaat) getObjectByID(JSON.getIntFromJSONObject(object, "veldid"));
							
							if(formaat == null) {
								formaat = new Formaat(object);
								addObject(formaat);
							} else {
								formaat.updateObjectWithJSONObject(object);
								formaat.saveDataToDatabase();
							}
						}
						
						// The merge runs first, then formats the server no longer lists in
						// valideids are removed.
						removeObjectsWhereIDsNotInProvidedArray(JSON.getJSONArrayFromData(locData, "valideids"));
												
						actionCompletedSuccesfully();
					} else {
						actionCompletedFailure();
					}
				}
			}

			@Override
			public void noInternetConnection() {
				actionNoInternetConnection();
			}
		};
	}
	
	/**
	 * Returns the first format whose standaardformaat value reads as yes, or null if none does.
	 */
	public Formaat getStandaardFormaat() {
		Formaat returnObject = null;
		
		for(BaseObject object : objects) {
			Formaat formaat = (Formaat) object;
			
			if(SnappicModel.YesNoToBoolean(formaat.getStandaardformaat())) {
				returnObject = formaat;
				break;
			}
		}
		
		return returnObject;
	}
	
	public void haalFormatenOp() {
		CallCollector.addCallCollectorListener(callCollectorListener);
		CallCollector.addAction("ACTIE_HAAL_FORMATEN", new HashMap<String, Object>(), 3F);
	}
}
