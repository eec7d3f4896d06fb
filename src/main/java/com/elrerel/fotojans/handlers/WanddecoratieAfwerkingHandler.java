/*
 * Manages the WanddecoratieAfwerking entries: it loads them from the database, fetches updates
 * from the server and selects those allowed for one WanddecoratieUitvoering. The listener is
 * registered in the constructor, so a response to the "ACTIE_WD_HAAL_AFWERKINGEN" action queued by
 * haalAfwerkingenOp is handled by the shared BaseHandler parser. getAlleRelevanteAfwerkingen reads
 * the uitvoering through SnappicFactory and turns its "@"-separated ID string into a sorted list
 * of entries held here.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.WanddecoratieAfwerking;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieAfwerkingHandler extends BaseHandler
{
    public WanddecoratieAfwerkingHandler()
    {
        loadFromDatabase(WanddecoratieAfwerking.class, "veldid");
        // Logs how many entries the database load produced.
        SnappicModel.log("WanddecoratieAfwerking: " + getNumberOfObject());

        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String pActionIdentifier, String pResponseIdentifier, Object pObject)
            {
                if (pActionIdentifier.equals("ACTIE_WD_HAAL_AFWERKINGEN"))
                {
                    if (pResponseIdentifier.equals("ok"))
                    {
                        // The "records" array of the response is handed to the BaseHandler parser
                        // together with the WanddecoratieAfwerking class.
                        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData((JSONObject) pObject, "records", WanddecoratieAfwerking.class);
                        actionCompletedSuccesfully();
                    } else actionCompletedFailure();
                }
            }

            // A missing connection triggers no callback here.
            @Override
            public void noInternetConnection()
            {

            }
        };
        CallCollector.addCallCollectorListener(callCollectorListener);
    }

    public void haalAfwerkingenOp()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>(1);
        // The highest epoch among the loaded entries is sent along with the request.
        parameters.put("EPOCH_HAAL_AFWERKINGEN", getHighestEpoch());
        CallCollector.addAction("ACTIE_WD_HAAL_AFWERKINGEN", parameters, 3.0f);
    }

    public ArrayList<BaseObject> getAlleRelevanteAfwerkingen(int pWanddecoratieKindID, int pWanddecoratieID)
    {
        ArrayList<BaseObject> afwerkingen = new ArrayList<BaseObject>(getNumberOfObject());
        // The uitvoering is looked up in the handler SnappicFactory returns for
        // pWanddecoratieKindID; an unknown ID yields an empty list.
        WanddecoratieUitvoering wanddecoratieUitvoering = (WanddecoratieUitvoering) SnappicFactory.getWanddecoratieUitvoeringHandler(pWanddecoratieKindID).getObjectByID(pWanddecoratieID);
        if (wanddecoratieUitvoering != null)
        {
            String afwerkingenID = wanddecoratieUitvoering.getAfwerkingen();
            if (afwerkingenID != null)
            {
                // Example: "3@7@x" splits into "3", "7" and "x". 3 and 7 are looked up, "x" throws
                // and is skipped, and IDs not loaded here are left out. An empty string gives one
                // empty part, which also fails to parse.
                String[] splittedAfwerkingenID = afwerkingenID.split("@");
                for (String afwerkingID : splittedAfwerkingenID)
                {
                    try
                    {
                        int afwerkingIDTemp = Integer.valueOf(afwerkingID);
                        BaseObject object = getObjectByID(afwerkingIDTemp);
                        if (object != null)
                            afwerkingen.add(object);
                    } catch (NumberFormatException e)
                    {
                        // non-numeric IDs are skipped
                    }

                }
            }
        }
        // Sorting uses BaseObject's natural ordering, so the result does not follow the order of
        // the ID string.
        Collections.sort(afwerkingen);
        return afwerkingen;
    }
}
