/*
 * Holds the information entries of one product, loaded from rows whose kindid equals the product
 * ID. parseProductInformaties receives a single product record: entries in "informatie" are
 * inserted or updated by "veldid", and afterwards entries whose IDs are absent from
 * "informatieValideIds" are removed.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductInformatie;

import org.json.JSONArray;
import org.json.JSONObject;

public class WanddecoratieProductInformatieHandler extends BaseHandler
{
    //region private variables
    private int productID;
    //endregion

    //region constructor
    public WanddecoratieProductInformatieHandler(int productID)
    {
        this.productID  = productID;
        // Only this product's rows are loaded, so getObjectByID below searches only this product's
        // entries.
        loadFromDatabase(WanddecoratieProductInformatie.class, "veldid", " WHERE kindid = " + this.productID);
    }
    //endregion

    //region public methods
    public void parseProductInformaties(JSONObject payload)
    {
        if(payload != null)
        {
            JSONArray array = JSON.getJSONArrayFromData(payload, "informatie");
            int aantal = array.length();
            JSONObject current;
            WanddecoratieProductInformatie info;

            for(int i = 0; i < aantal; i++)
            {
                current = JSON.getJSONObjectFromJSONArray(array, i);
                info = (WanddecoratieProductInformatie) getObjectByID(JSON.getIntFromJSONObject(current, "veldid"));
                if(info == null)
                {
                    addObject(new WanddecoratieProductInformatie(current));
                }
                else
                {
                    info.updateObjectWithJSONObject(current);
                    info.saveDataToDatabase();
                }
            }
            // Removal comes after the loop, so an entry just added is still dropped if its ID is
            // not listed.
            removeObjectsWhereIDsNotInProvidedArray(JSON.getJSONArrayFromData(payload, "informatieValideIds"));
        }
    }
    //endregion
}
