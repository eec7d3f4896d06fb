/*
 * Keeps the list of Vestiging entries loaded from the local database and refreshes it from the
 * server through CallCollector. haalVestigingenOp registers the handler's listener and queues the
 * "ACTIE_HAAL_VESTIGINGEN" action. The listener then merges the "vestigingen" array into the
 * objects list, prunes IDs missing from "valideids", and reports success, failure or no connection
 * through the BaseHandler callbacks. setLastKnownConnection pushes a device location into every
 * loaded entry.
 */
package com.elrerel.fotojans.handlers;

import android.location.Location;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Vestiging;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VestigingenHandler extends BaseHandler
{
    public VestigingenHandler()
    {
        loadFromDatabase(Vestiging.class,"veldid");

        // The listener is created here but only registered with CallCollector in
        // haalVestigingenOp, so no response is handled before that call.
        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String pActionIdentifier, String pResponseIdentifier, Object pObject)
            {
                // The listener is called with responses for other actions as well, and this check
                // ignores them.
                if (pActionIdentifier.equals("ACTIE_HAAL_VESTIGINGEN"))
                {
                    if (pResponseIdentifier.equals("ok"))
                    {
                        JSONObject jsonObject = (JSONObject) pObject;
                        JSONArray jsonArray = JSON.getJSONArrayFromData(jsonObject, "vestigingen");
                        int lengte = jsonArray.length();
                        for (int i = 0; i < lengte; ++i)
                        {
                            JSONObject tempJSONObject = JSON.getJSONObjectFromJSONArray(jsonArray, i);
                            // Existing entries are matched by their veldid. A miss creates and
                            // adds a new Vestiging; a hit updates it in place and writes it back
                            // to the database.
                            Vestiging vestiging = (Vestiging) getObjectByID(JSON.getIntFromJSONObject(tempJSONObject, "veldid"));
                            if (vestiging == null)
                            {
                                vestiging = new Vestiging(tempJSONObject);
                                addObject(vestiging);
                            } else
                            {
                                vestiging.updateObjectWithJSONObject(tempJSONObject);
                                vestiging.saveDataToDatabase();
                            }
                        }
                        JSONArray valideIDs = JSON.getJSONArrayFromData(jsonObject, "valideids");
                        // Pruning happens after the merge and before the completion callback, so
                        // code notified of success sees the final list.
                        removeObjectsWhereIDsNotInProvidedArray(valideIDs);
                        actionCompletedSuccesfully();
                    } else actionCompletedFailure();
                }
            }

            @Override
            public void noInternetConnection()
            {
                actionNoInternetConnection();
            }
        };
    }

    public void haalVestigingenOp()
    {
        CallCollector.addCallCollectorListener(callCollectorListener);
        CallCollector.addAction("ACTIE_HAAL_VESTIGINGEN", new HashMap<String, Object>(),3.0f);
    }

    public void setLastKnownConnection(Location pLastKnownLocation)
    {
        // A null location leaves every entry's location as it was.
        if (pLastKnownLocation == null) return;
        // The objects lock is held for the whole loop, so other code holding the same lock cannot
        // change the list while it is iterated.
        synchronized(objects)
        {
            for (BaseObject baseObject : objects)
            {
                Vestiging vestiging = (Vestiging) baseObject;
                vestiging.setLocation(pLastKnownLocation);
            }
        }
    }
}
