/*
 * Syncs text records from the server and tracks their server epoch in SnappicModel's epoch table.
 * haalTekstenOp registers the listener and sends the stored EPOCH_HAAL_TEKSTEN value. On an "ok"
 * response, each entry of "teksten" is created or updated by veldid and the response's "epoch" is
 * written back to the epoch table. Rows missing from "valideids" are then pruned and success is
 * reported. Any other response string reports failure and leaves both the data and the epoch
 * unchanged.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TekstenHandler extends BaseHandler {

    public TekstenHandler() {
        // Stored texts are loaded first so existing records are matched by veldid instead of
        // duplicated.
        loadFromDatabase(Teksten.class, "veldid");

        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {
                if (action.equals("ACTIE_HAAL_TEKSTEN")) {

                    if (responsestring.equals("ok")) {

                        JSONObject jsonObject = (JSONObject)data;

                        // Holds the "teksten" array despite its name.
                        JSONArray jsonArrayLanden = JSON.getJSONArrayFromData(jsonObject, "teksten");

                        int aantalItems = jsonArrayLanden.length();

                        for (int i = 0; i < aantalItems; i++) {

                            JSONObject jsonObjectTekst = JSON.getJSONObjectFromJSONArray(jsonArrayLanden, i);

                            int veldid = JSON.getIntFromJSONObject(jsonObjectTekst, "veldid");

                            Teksten tekst = (Teksten)getObjectByID(veldid);

                            if (tekst == null) {

                                tekst = new Teksten(jsonObjectTekst);

                                addObject(tekst);

                            } else {

                                tekst.updateObjectWithJSONObject(jsonObjectTekst);

                                tekst.saveDataToDatabase();
                            }
                        }

                        // Written only after every entry has been merged, so the stored epoch
                        // matches the data now held locally.
                        SnappicModel.setEpochInEpochTable(JSON.getIntFromJSONObject(jsonObject, "epoch"), "EPOCH_HAAL_TEKSTEN", 0);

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

    public void haalTekstenOp() {

        CallCollector.addCallCollectorListener(callCollectorListener);

        HashMap<String, Object> parameters = new HashMap<>();

        // The stored epoch is sent under the action name as its key, read fresh from the epoch
        // table on each fetch.
        parameters.put("ACTIE_HAAL_TEKSTEN", SnappicModel.getEpochFromEpochTable("EPOCH_HAAL_TEKSTEN"));

        CallCollector.addAction("ACTIE_HAAL_TEKSTEN", parameters, 3.0f);
    }

}
