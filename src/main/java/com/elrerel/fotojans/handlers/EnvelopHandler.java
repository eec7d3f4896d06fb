/*
 * Loads Envelop records from the database by veldid and replaces them with the server's list on
 * request. haalEnvelopenOp registers the listener and queues ACTIE_HAAL_ENVELOPPEN. On an ok reply
 * the listener removes every stored envelope, builds and adds one Envelop per entry of the
 * enveloppen array, then reports success.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.Envelop;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvelopHandler extends BaseHandler {
	public EnvelopHandler() {
		loadFromDatabase(Envelop.class, "veldid");
		
		callCollectorListener = new CallCollectorListener() {
			@Override
			public void onActionResponse(String action, String response, Object data) {
				if(action.equals("ACTIE_HAAL_ENVELOPPEN")) {
					if(response.equals("ok")) {
						// Clearing first makes the stored set exactly the server's list, whereas
						// FormaatHandler updates its records in place.
						removeAllObjects();
						
						JSONObject locData = (JSONObject) data;
						JSONArray array = JSON.getJSONArrayFromData(locData, "enveloppen");
						int length = array.length();
						
						for(int a = 0; a < length; a++) {
							JSONObject object = JSON.getJSONObjectFromJSONArray(array, a);
							Envelop envelop = new Envelop(object);
							
							addObject(envelop);
						}
						
						actionCompletedSuccesfully();
					}
				}
			}

			@Override
			public void noInternetConnection() {}
		};
	}
	
	public void haalEnvelopenOp() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		CallCollector.addCallCollectorListener(callCollectorListener);
		CallCollector.addAction("ACTIE_HAAL_ENVELOPPEN", values, 3F);
	}
}
