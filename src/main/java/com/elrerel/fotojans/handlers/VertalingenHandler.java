/*
 * Loads translations and serves them as a key-to-value lookup. Stored rows are loaded, then copied
 * into a HashMap from sleutel to waarde. haalVertalingenOp registers the listener and sends the
 * stored EPOCH_HAAL_VERTALINGEN value. An "ok" response merges the "vertalingen" entries by
 * veldid, stores the response epoch, prunes by "valideids" and rebuilds the map. getVertaling
 * reads only the map, so it reflects the objects as of the last rebuild.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Vertalingen;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VertalingenHandler extends BaseHandler {

    /**
     * Lookup from sleutel to waarde derived from objects by setHashMap; it becomes null after
     * instanceWillBeTerminated.
     */
    private HashMap<String, String> vertalingen;

    public VertalingenHandler() {
        loadFromDatabase(Vertalingen.class, "veldid");

        // Built right after loading, so lookups work from stored data before any fetch completes.
        setHashMap();

        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {
                if (action.equals("ACTIE_HAAL_VERTALINGEN")) {

                    if (responsestring.equals("ok")) {

                        JSONObject jsonObject = (JSONObject)data;

                        JSONArray jsonArrayVertalingen = JSON.getJSONArrayFromData(jsonObject, "vertalingen");

                        int aantalItems = jsonArrayVertalingen.length();

                        for (int i = 0; i < aantalItems; i++) {

                            JSONObject jsonObjectVertaling = JSON.getJSONObjectFromJSONArray(jsonArrayVertalingen, i);

                            int veldid = JSON.getIntFromJSONObject(jsonObjectVertaling, "veldid");

                            Vertalingen vertaling = (Vertalingen)getObjectByID(veldid);

                            if (vertaling == null) {

                                vertaling = new Vertalingen(jsonObjectVertaling);

                                addObject(vertaling);

                            } else {

                                vertaling.updateObjectWithJSONObject(jsonObjectVertaling);

                                vertaling.saveDataToDatabase();
                            }
                        }

                        // The response epoch is stored under EPOCH_HAAL_VERTALINGEN, the same key
                        // haalVertalingenOp reads for the next request.
                        SnappicModel.setEpochInEpochTable(JSON.getIntFromJSONObject(jsonObject, "epoch"), "EPOCH_HAAL_VERTALINGEN", 0);

                        JSONArray validIDs = JSON.getJSONArrayFromData(jsonObject, "valideids");

                        removeObjectsWhereIDsNotInProvidedArray(validIDs);

                        // Rebuilt after pruning, so removed translations stop resolving and new or
                        // changed values take effect.
                        setHashMap();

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
     * Falls back to the key itself when the map is missing, the key is unknown or its value is
     * empty, and logs the miss. Example: an unknown key "titel" returns "titel".
     */
    public String getVertaling(String key) {

        String originalKey = key;

        String result = null;

        if (vertalingen != null) {

            result = vertalingen.get(key);
        }

        if ((result == null) || (result.length() == 0)) {

            result = originalKey;

            SnappicModel.log("vertaling niet gevonden: " + originalKey);

        }

        return result;
    }

    public void haalVertalingenOp() {

        CallCollector.addCallCollectorListener(callCollectorListener);

        HashMap<String, Object> parameters = new HashMap<>();

        // The epoch is sent under the action name as key, the same pattern the text fetch uses.
        parameters.put("ACTIE_HAAL_VERTALINGEN", SnappicModel.getEpochFromEpochTable("EPOCH_HAAL_VERTALINGEN"));

        CallCollector.addAction("ACTIE_HAAL_VERTALINGEN", parameters, 3.0f);
    }

    /**
     * Clears and drops the map before the base cleanup; any later getVertaling call then returns
     * the key unchanged.
     */
    @Override
    public void instanceWillBeTerminated() {

        if (vertalingen != null) {

            vertalingen.clear();

            vertalingen = null;
        }

        super.instanceWillBeTerminated();
    }

    /**
     * Replaces the map rather than clearing it, sized to the current object count. When two
     * records share a sleutel, the one later in objects wins, because put overwrites.
     */
    private void setHashMap() {

        vertalingen = new HashMap<>(getNumberOfObject());

        for (BaseObject baseObject : objects) {

            Vertalingen vertaling = (Vertalingen)baseObject;

            vertalingen.put(vertaling.getSleutel(), vertaling.getWaarde());

        }

    }

}
