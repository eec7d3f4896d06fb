/*
 * Fetches designs from the server and splits each record between this handler and the photo-area
 * handler of that design. haalOntwerpenOp sends two epochs: the highest among stored designs and
 * the highest among all their photo-area handlers. The listener, registered once in the
 * constructor, passes an "ok" response to parseOntwerpen. parseOntwerpen merges each record's
 * optional "ontwerp" object by veldid and hands the full record to the SnappicFactory photo-area
 * handler for its ontwerpid. It finally prunes designs missing from "valideids".
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OntwerpHandler extends BaseHandler {

    public OntwerpHandler() {
        loadFromDatabase(Ontwerp.class, "veldid");

        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {
                if (action.equals("ACTIE_HAAL_ONTWERPEN")) {

                    if (responsestring.equals("ok")) {

                        parseOntwerpen((JSONObject) data);

                        actionCompletedSuccesfully();

                    } else {

                        actionCompletedFailure();
                    }
                }
            }

            @Override
            public void noInternetConnection() {

            }
        };

        // Registered once here, so every later haalOntwerpenOp call relies on this listener.
        CallCollector.addCallCollectorListener(callCollectorListener);
    }

    /**
     * Same as haalOntwerpenOp(false): the action is queued without asking for an epoch reset.
     */
    public void haalOntwerpenOp() { haalOntwerpenOp(false); }

    public void haalOntwerpenOp(boolean resetEpoch) {

        HashMap<String, Object> parameters = new HashMap<>(2);

        parameters.put("EPOCH_HAAL_ONTWERPEN", getHighestEpoch());

        // The photo-area epoch is sent separately because photo areas live in their own per-design
        // handlers, not in this handler's objects.
        parameters.put("EPOCH_HAAL_ONTWERPEN_FOTOVLAKKEN", getHoogsteEpochOntwerkFotoVlakken());

        CallCollector.addAction("ACTIE_HAAL_ONTWERPEN", parameters, 3.0f, resetEpoch);
    }

    /**
     * Returns the largest photo-area epoch over every stored design that is a
     * SnappicEpochDataClass, or 0 when objects is null or holds none. Example: two designs whose
     * photo-area handlers report 120 and 340 give 340.
     */
    private int getHoogsteEpochOntwerkFotoVlakken() {

        int epoch = 0;

        if (objects != null) {

            for (BaseObject baseObject : objects) {

                if (baseObject instanceof SnappicEpochDataClass) {

                    // The design's ID serves as the ontwerp id used to fetch its photo-area
                    // handler from the factory.
                    int epochReference = getHighestEpochFotoVlak(baseObject.getID());

                    if (epochReference > epoch) {

                        epoch = epochReference;
                    }
                }
            }
        }

        return epoch;
    }

    private int getHighestEpochFotoVlak(int ontwerpID) {

        OntwerpFotoVlakHandler ontwerpFotoVlakHandler = SnappicFactory.getOntwerpFotoVlakHandler(ontwerpID);

        return ontwerpFotoVlakHandler.getHighestEpoch();
    }

    private void parseOntwerpen(JSONObject jsonObject) {

        if (jsonObject != null) {

            JSONArray ontwerpenArray = JSON.getJSONArrayFromData(jsonObject, "records");

            int aantalOntwerpen = ontwerpenArray.length();

            for (int i = 0; i < aantalOntwerpen; i++) {

                JSONObject jsonObjectOntwerp = JSON.getJSONObjectFromJSONArray(ontwerpenArray, i);

                // Read from the record itself, not from the nested "ontwerp" object, so photo
                // areas are still processed when the record carries no design data.
                int ontwerpid = JSON.getIntFromJSONObject(jsonObjectOntwerp, "ontwerpid");

                // The design row is only created or updated when the record includes an "ontwerp"
                // object; otherwise the stored design is left as it is.
                if (JSON.hasKey(jsonObjectOntwerp, "ontwerp")) {

                    JSONObject jsonObjectOntwerpInfo = JSON.getJSONObjectFromData(jsonObjectOntwerp, "ontwerp");

                    int veldid = JSON.getIntFromJSONObject(jsonObjectOntwerpInfo, "veldid");

                    Ontwerp ontwerp = (Ontwerp) getObjectByID(veldid);

                    if (ontwerp == null) {

                        ontwerp = new Ontwerp(jsonObjectOntwerpInfo);

                        addObject(ontwerp);

                    } else {

                        ontwerp.updateObjectWithJSONObject(jsonObjectOntwerpInfo);

                        ontwerp.saveDataToDatabase();
                    }
                }

                // Runs for every record; parseFotoVlakken reads the "fotovlakken" and
                // "fotovlakkenValideIds" keys from this same record.
                OntwerpFotoVlakHandler ontwerpFotoVlakHandler = SnappicFactory.getOntwerpFotoVlakHandler(ontwerpid);

                ontwerpFotoVlakHandler.parseFotoVlakken(jsonObjectOntwerp);
            }

            // This pruning covers designs only; each photo-area handler prunes its own rows from
            // its own record.
            JSONArray validIDs = JSON.getJSONArrayFromData(jsonObject, "valideids");

            removeObjectsWhereIDsNotInProvidedArray(validIDs);
        }
    }

}
