/*
 * Holds the uitvoeringen of one product (rows whose kindid equals productID) and fetches updates
 * with "ACTIE_WD_HAAL_UITVOERINGEN", sending the product ID and this handler's highest epoch. Each
 * instance registers its own listener, so every response is checked against the "kindid" in its
 * data. Only the matching handler parses "records" into the database and objects and reports
 * completion or failure.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;

import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieUitvoeringHandler extends BaseHandler
{
    //region private variables
    private int productID;
    //endregion

    //region constructor
    public WanddecoratieUitvoeringHandler(int productID)
    {
        this.productID = productID;
        loadFromDatabase(WanddecoratieUitvoering.class, "veldid",  " WHERE kindid = " + this.productID);
        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String actionName, String returnThis, Object actionData)
            {
                // The kindid check comes before the status check, so a failed response for another
                // product never marks this handler as failed.
                if(actionName.equals("ACTIE_WD_HAAL_UITVOERINGEN"))
                {
                    JSONObject data = (JSONObject) actionData;
                    //controleer of deze uitvoeringen bestemd zijn voor het huidige product
                    if((JSON.getIntFromJSONObject(data, "kindid")) == productID)
                    {
                        if (returnThis.equals("ok"))
                        {
                            //responsedata parsen
                            parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(data, "records", WanddecoratieUitvoering.class);
                            actionCompletedSuccesfully();
                        }
                        else
                        {
                            actionCompletedFailure();
                        }
                    }
                }
            }

            @Override
            public void noInternetConnection()
            {

            }
        };
        CallCollector.addCallCollectorListener(callCollectorListener);
    }
    //endregion

    //region public methods
    public void haalUitvoeringenOp()
    {
        //Haal alle uitvoeringen voor het opgegeven product op
        HashMap<String, Object> properties = new HashMap<>(2);
        properties.put("kindid", productID);
        properties.put("EPOCH_HAAL_UITVOERINGEN", getHighestEpoch());
        // The product ID is sent as "kindid", which the listener compares to route the response
        // back to this instance.
        CallCollector.addAction("ACTIE_WD_HAAL_UITVOERINGEN", properties, 0f, true);
    }
    //endregion
}
