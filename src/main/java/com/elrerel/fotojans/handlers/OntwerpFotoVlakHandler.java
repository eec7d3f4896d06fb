/*
 * Holds the photo areas of a single design. The constructor loads only stored rows whose kindid
 * equals the design id. parseFotoVlakken merges the "fotovlakken" array of that design's server
 * record into them by veldid and then prunes by "fotovlakkenValideIds".
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.OntwerpFotoVlak;

import org.json.JSONArray;
import org.json.JSONObject;

public class OntwerpFotoVlakHandler extends BaseHandler {

    /**
     * Design id this handler is scoped to; it also fixes the database filter used when loading.
     */
    private int ontwerpId;

    public OntwerpFotoVlakHandler(int ontwerpId) {

        this.ontwerpId = ontwerpId;

        loadFromDatabase(OntwerpFotoVlak.class, "veldid", " WHERE kindid = " + this.ontwerpId);
    }

    /**
     * Expects the whole design record, not just the array, because both the areas and their valid
     * ids are read from it; a null record leaves local data unchanged.
     */
    public void parseFotoVlakken(JSONObject jsonObject) {

        if ((jsonObject != null)) {

            JSONArray fotoVlakkenArray = JSON.getJSONArrayFromData(jsonObject, "fotovlakken");

            int aantalFotovlakken = fotoVlakkenArray.length();

            for (int i = 0; i < aantalFotovlakken; i++) {

                JSONObject jsonObjectFotoVlak = JSON.getJSONObjectFromJSONArray(fotoVlakkenArray, i);

                int veldid = JSON.getIntFromJSONObject(jsonObjectFotoVlak, "veldid");

                OntwerpFotoVlak ontwerpFotoVlak = (OntwerpFotoVlak) getObjectByID(veldid);

                if (ontwerpFotoVlak == null) {

                    ontwerpFotoVlak = new OntwerpFotoVlak(jsonObjectFotoVlak);

                    addObject(ontwerpFotoVlak);

                } else {

                    ontwerpFotoVlak.updateObjectWithJSONObject(jsonObjectFotoVlak);

                    ontwerpFotoVlak.saveDataToDatabase();
                }
            }

            JSONArray validIDs = JSON.getJSONArrayFromData(jsonObject, "fotovlakkenValideIds");

            removeObjectsWhereIDsNotInProvidedArray(validIDs);
        }
    }

}
