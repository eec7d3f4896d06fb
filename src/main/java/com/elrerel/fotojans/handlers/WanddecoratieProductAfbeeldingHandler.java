/*
 * Holds the WanddecoratieProductAfbeelding entries of one product, loaded from the database where
 * kindid equals the product ID. parseProductAfbeeldingen merges a JSON object passed in from
 * outside. Entries of "afbeeldingen" are matched by veldid and either updated and saved or added
 * new; IDs missing from "afbeeldingenValideIds" are then pruned.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductAfbeelding;

import org.json.JSONArray;
import org.json.JSONObject;

public class WanddecoratieProductAfbeeldingHandler extends BaseHandler
{
    private int productId;

    public WanddecoratieProductAfbeeldingHandler(int pProductId)
    {
        productId = pProductId;
        loadFromDatabase(WanddecoratieProductAfbeelding.class, "veldid", " WHERE kindid = " + productId);
    }

    public void parseProductAfbeeldingen(JSONObject pJSONObject)
    {
        // A null object leaves the loaded entries untouched.
        if (pJSONObject != null)
        {
            JSONArray jsonArray = JSON.getJSONArrayFromData(pJSONObject, "afbeeldingen");
            int lengte = jsonArray.length();
            for (int i = 0; i < lengte; ++i)
            {
                JSONObject jsonObject = JSON.getJSONObjectFromJSONArray(jsonArray, i);
                WanddecoratieProductAfbeelding wddAfbeelding = (WanddecoratieProductAfbeelding) getObjectByID(JSON.getIntFromJSONObject(jsonObject, "veldid"));
                if (wddAfbeelding == null)
                    addObject(new WanddecoratieProductAfbeelding(jsonObject));
                else
                {
                    wddAfbeelding.updateObjectWithJSONObject(jsonObject);
                    wddAfbeelding.saveDataToDatabase();
                }
            }
            // Pruning follows the merge, so newly added images remain only if their ID is also
            // listed as valid.
            removeObjectsWhereIDsNotInProvidedArray(JSON.getJSONArrayFromData(pJSONObject, "afbeeldingenValideIds"));
        }

    }
}
