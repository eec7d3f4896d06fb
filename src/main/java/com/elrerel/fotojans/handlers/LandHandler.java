/*
 * Keeps the local list of countries in step with the server's shipping-cost action. It also hands
 * each country's JSON on to that country's shipping-cost handler. haalVerzendkostenOp registers
 * the listener and queues ACTIE_HAAL_VERZENDKOSTEN with an empty parameter map. The listener's
 * response callback then inserts unknown countries, updates and saves known ones, prunes those
 * missing from "valideids" and reports success, failure or no connection through the BaseHandler
 * hooks.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.Land;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandHandler extends BaseHandler {

    public LandHandler() {
        // Stored rows are loaded first, so a later response can match server records against them
        // by veldid.
        loadFromDatabase(Land.class, "veldid");

        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {
                // Only responses for ACTIE_HAAL_VERZENDKOSTEN are handled; a response string other
                // than "ok" ends the action as failed without touching local data.
                if (action.equals("ACTIE_HAAL_VERZENDKOSTEN")) {

                    if (responsestring.equals("ok")) {

                        JSONObject jsonObject = (JSONObject)data;

                        JSONArray landenJSONArray = JSON.getJSONArrayFromData(jsonObject, "landen");

                        int aantalLanden = landenJSONArray.length();

                        for (int i = 0; i < aantalLanden; i++) {

                            JSONObject jsonObjactLand = JSON.getJSONObjectFromJSONArray(landenJSONArray, i);

                            int veldid = JSON.getIntFromJSONObject(jsonObjactLand, "veldid");

                            // A lookup miss means the country is new and is built from the JSON; a
                            // hit is updated in place and written back to the database.
                            Land land = (Land)getObjectByID(veldid);

                            if (land == null) {

                                land = new Land(jsonObjactLand);

                                addObject(land);

                            } else {

                                land.updateObjectWithJSONObject(jsonObjactLand);

                                land.saveDataToDatabase();
                            }

                            // Runs for new and existing countries alike, after the Land object
                            // exists, so the shipping-cost handler for that veldid receives every
                            // entry.
                            SnappicFactory.getVerzendkostenHandler(land.getVeldid()).verwerkJSONData(jsonObjactLand);
                        }

                        JSONArray validIDs = JSON.getJSONArrayFromData(jsonObject, "valideids");

                        // Pruning happens only after all entries are merged, so it works on the
                        // complete, updated set.
                        removeObjectsWhereIDsNotInProvidedArray(validIDs);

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

    public void haalVerzendkostenOp() {

        // The listener is registered here, on each fetch, rather than in the constructor.
        CallCollector.addCallCollectorListener(callCollectorListener);

        HashMap<String, Object> parameters = new HashMap<>();

        CallCollector.addAction("ACTIE_HAAL_VERZENDKOSTEN", parameters, 3.0f);
    }

}
