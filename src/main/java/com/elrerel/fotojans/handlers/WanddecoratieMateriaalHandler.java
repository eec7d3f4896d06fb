/*
 * Keeps the WanddecoratieMateriaal entries loaded from the database and refreshes them from the
 * server. The listener is registered in the constructor, and haalMaterialenOp queues
 * "ACTIE_WD_HAAL_MATERIALEN" with the highest local epoch. An "ok" response has its "records"
 * array parsed before success is reported; any other response reports failure.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.WanddecoratieMateriaal;

import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieMateriaalHandler extends BaseHandler
{
    public WanddecoratieMateriaalHandler()
    {
        loadFromDatabase(WanddecoratieMateriaal.class, "veldid");

        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String pActionIdentifier, String pResponseIdentifier, Object pObject)
            {
                if (pActionIdentifier.equals("ACTIE_WD_HAAL_MATERIALEN"))
                {
                    if (pResponseIdentifier.equals("ok"))
                    {
                        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData((JSONObject) pObject, "records", WanddecoratieMateriaal.class);
                        actionCompletedSuccesfully();
                    } else actionCompletedFailure();
                }
            }

            @Override
            public void noInternetConnection()
            {

            }
        };
        CallCollector.addCallCollectorListener(callCollectorListener);
    }

    public void haalMaterialenOp()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>(1);
        parameters.put("EPOCH_HAAL_MATERIALEN", getHighestEpoch());
        CallCollector.addAction("ACTIE_WD_HAAL_MATERIALEN", parameters, 3.0f);
    }
}
