/*
 * Holds the Verzendkosten rows for one landID, loaded from the local database with a kindid
 * filter. It merges a server JSON response into them and picks the cost that applies to a given
 * weight. verwerkJSONData is called from outside with a response; it updates or adds entries, then
 * prunes those whose ID is not in "valideverzendkostenids". getVerzendkostenAanDeHandVanGram reads
 * only the in-memory objects list, so it reflects whatever the last load or merge left there.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Verzendkosten;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerzendkostenHandler extends BaseHandler
{
    private int landID;

    public VerzendkostenHandler(int pLandID)
    {
        landID = pLandID;
        // landID is concatenated into the WHERE clause, so only rows whose kindid equals this
        // landID are loaded.
        loadFromDatabase(Verzendkosten.class, "veldid", " WHERE kindid = " + landID);
    }

    public void verwerkJSONData(JSONObject pJSONResponse)
    {
        JSONArray jsonArray = JSON.getJSONArrayFromData(pJSONResponse, "verzendkosten");
        int lengte = jsonArray.length();
        for (int i = 0; i < lengte; ++i)
        {
            JSONObject jsonObject = JSON.getJSONObjectFromJSONArray(jsonArray, i);
            Verzendkosten verzendkosten = (Verzendkosten) getObjectByID(JSON.getIntFromJSONObject(jsonObject, "veldid"));
            if (verzendkosten == null)
            {
                verzendkosten = new Verzendkosten(jsonObject);
                // New entries get this handler's landID as kindid, so they match the WHERE filter
                // on a later load.
                verzendkosten.setKindid(landID);
                addObject(verzendkosten);
            } else
            {
                verzendkosten.updateObjectWithJSONObject(jsonObject);
                verzendkosten.saveDataToDatabase();
            }
        }
        jsonArray = JSON.getJSONArrayFromData(pJSONResponse, "valideverzendkostenids");
        // Runs after the merge, so entries added above survive only if the server also lists their
        // ID as valid.
        removeObjectsWhereIDsNotInProvidedArray(jsonArray);
    }

    public int getLandID()
    {
        return landID;
    }

    /**
     * Returns the entry with the highest vangram strictly below pAantalGram; on a tie the first
     * one found is kept. Example: with vangram 0, 500 and 1000, a weight of 750 gives 500, while
     * exactly 500 gives 0 because the test is strict.
     */
    public Verzendkosten getVerzendkostenAanDeHandVanGram(int pAantalGram)
    {
        Verzendkosten returnVerzendkosten = null;
        for (BaseObject object : objects)
        {
            Verzendkosten tempVerzendkosten = (Verzendkosten) object;
            if (tempVerzendkosten.getVangram() < pAantalGram)
            {
                if (returnVerzendkosten == null)
                    returnVerzendkosten = tempVerzendkosten;
                else
                {
                    if (returnVerzendkosten.getVangram() < tempVerzendkosten.getVangram())
                        returnVerzendkosten = tempVerzendkosten;
                }
            }
        }
        if (returnVerzendkosten == null)
        {
            // With no match, including an empty list, a fresh Verzendkosten with cost 0.0 is
            // returned instead of null; it is not added to this handler.
            returnVerzendkosten = new Verzendkosten();
            returnVerzendkosten.setKosten(0.0f);
        }
        return returnVerzendkosten;
    }
}
