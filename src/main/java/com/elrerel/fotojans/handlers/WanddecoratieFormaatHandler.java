/*
 * Holds the WanddecoratieFormaat entries of one uitvoering, whose ID serves as kindid both for the
 * database filter and for the server request. Each instance registers its own listener.
 * haalFormatenOp queues "ACTIE_WD_HAAL_FORMATEN" with that kindid and the highest local epoch.
 * getTotaalPrijsFormaat prices a quantity of one loaded format.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;

import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieFormaatHandler extends BaseHandler
{
    private int uitvoeringId;

    public WanddecoratieFormaatHandler(int pUitvoering)
    {
        uitvoeringId = pUitvoering;

        loadFromDatabase(WanddecoratieFormaat.class, "veldid", " WHERE kindid = " + uitvoeringId);

        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String pActionIdentifier, String pResponseIdentifier, Object pObject)
            {
                if (pActionIdentifier.equals("ACTIE_WD_HAAL_FORMATEN"))
                {
                    JSONObject jsonData = (JSONObject) pObject;
                    // Several handlers, one per uitvoering, can listen for the same action, so
                    // only a response whose kindid matches this one is parsed here. The cast above
                    // runs before the ok check, so pObject is read as a JSONObject for every
                    // response to this action.
                    if (JSON.getIntFromJSONObject(jsonData, "kindid") == uitvoeringId)
                    {
                        if (pResponseIdentifier.equals("ok"))
                        {
                            parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData((JSONObject) pObject, "records", WanddecoratieFormaat.class);
                            actionCompletedSuccesfully();
                        } else actionCompletedFailure();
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

    public void haalFormatenOp()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>(2);
        parameters.put("kindid", uitvoeringId);
        parameters.put("EPOCH_HAAL_FORMATEN", getHighestEpoch());
        CallCollector.addAction("ACTIE_WD_HAAL_FORMATEN", parameters, 0,true);
    }

    public float getTotaalPrijsFormaat(int pFormaatId, int pAantal)
    {
        WanddecoratieFormaat wanddecoratieFormaat = (WanddecoratieFormaat) getObjectByID(pFormaatId);
        // Example: adviesprijs 12.5 and pAantal 3 give 37.5; an ID not loaded here gives 0.0.
        if (wanddecoratieFormaat != null) return wanddecoratieFormaat.getAdviesprijs() * pAantal;
        return 0.0f;
    }
}
