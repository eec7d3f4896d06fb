/*
 * Keeps a local set of advertisements synced from the server and picks one at random for display.
 * haalReclamesOp registers the listener and queues ACTIE_HAAL_RECLAME. On an "ok" response, each
 * entry of "reclames" is created or updated by veldid and rows missing from "valideids" are
 * pruned. The action is then reported as finished. getRandomReclame reads whatever is loaded at
 * that moment, including rows restored from the database.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.Reclame;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReclameHandler extends BaseHandler {

    public ReclameHandler() {
        // Stored adverts are loaded up front, so getRandomReclame can return one before any fetch
        // completes.
        loadFromDatabase(Reclame.class, "veldid");

        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {
                if (action.equals("ACTIE_HAAL_RECLAME")) {

                    if (responsestring.equals("ok")) {

                        JSONObject jsonObject = (JSONObject)data;

                        JSONArray jsonArrayReclames = JSON.getJSONArrayFromData(jsonObject, "reclames");

                        int aantalItems = jsonArrayReclames.length();

                        // New adverts are added, existing ones are updated in place and saved,
                        // matched by veldid.
                        for (int i = 0; i < aantalItems; i++) {

                            JSONObject jsonObjectSingleReclame = JSON.getJSONObjectFromJSONArray(jsonArrayReclames, i);

                            int veldid = JSON.getIntFromJSONObject(jsonObjectSingleReclame, "veldid");

                            Reclame reclame = (Reclame)getObjectByID(veldid);

                            if (reclame == null) {

                                reclame = new Reclame(jsonObjectSingleReclame);

                                addObject(reclame);

                            } else {

                                reclame.updateObjectWithJSONObject(jsonObjectSingleReclame);

                                reclame.saveDataToDatabase();
                            }
                        }

                        JSONArray validIDs = JSON.getJSONArrayFromData(jsonObject, "valideids");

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

    /**
     * Returns null when nothing is loaded. nextInt(n) yields 0 to n-1, so with three adverts index
     * 0, 1 or 2 is picked with equal chance.
     */
    public Reclame getRandomReclame() {

        Reclame reclame = null;

        int numberOfObject = getNumberOfObject();

        if (numberOfObject > 0) {

            // A fresh Random is created on every call.
            Random randomGenerator = new Random();

            int index = randomGenerator.nextInt(numberOfObject);

            reclame = (Reclame) getObjectByIndex(index);
        }

        return reclame;
    }

    public void haalReclamesOp() {

        CallCollector.addCallCollectorListener(callCollectorListener);

        // Parameters are null here, so unlike the epoch-based fetches no value is sent with this
        // action.
        CallCollector.addAction("ACTIE_HAAL_RECLAME", null, 3.0f);
    }

}
