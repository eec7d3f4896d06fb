/*
 * Manages WanddecoratieOptie entries: database load, a server refresh through a listener
 * registered in the constructor, the options allowed for one uitvoering, and their prices.
 * getAlleRelevanteOpties reads the uitvoering's "@"-separated option IDs. getTotaalPrijsOpties
 * takes a comma-separated list of option IDs instead and sums getPrijsOptie over it.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieOptieHandler extends BaseHandler
{
    public WanddecoratieOptieHandler()
    {
        loadFromDatabase(WanddecoratieOptie.class, "veldid");

        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String pActionIdentifier, String pResponseIdentifier, Object pObject)
            {
                if (pActionIdentifier.equals("ACTIE_WD_HAAL_OPTIES"))
                {
                    if (pResponseIdentifier.equals("ok"))
                    {
                        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData((JSONObject) pObject, "records", WanddecoratieOptie.class);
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

    public void haalOptiesOp()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>(1);
        parameters.put("EPOCH_HAAL_OPTIES", getHighestEpoch());
        // Sends the highest local epoch with the "ACTIE_WD_HAAL_OPTIES" request.
        CallCollector.addAction("ACTIE_WD_HAAL_OPTIES", parameters, 3.0f);
    }

    public ArrayList<BaseObject> getAlleRelevanteOpties(int pWanddecoratieKindID, int pWanddecoratieID)
    {
        ArrayList<BaseObject> afwerkingen = new ArrayList<BaseObject>(getNumberOfObject());
        // The uitvoering comes from the handler SnappicFactory returns for pWanddecoratieKindID;
        // if it is not found, the list stays empty.
        WanddecoratieUitvoering wanddecoratieUitvoering = (WanddecoratieUitvoering) SnappicFactory.getWanddecoratieUitvoeringHandler(pWanddecoratieKindID).getObjectByID(pWanddecoratieID);
        if (wanddecoratieUitvoering != null)
        {
            String afwerkingenID = wanddecoratieUitvoering.getOpties();
            if (afwerkingenID != null)
            {
                // Each "@"-separated part is parsed and looked up. Non-numbers and IDs not loaded
                // here are dropped, and the list is then sorted by BaseObject's natural ordering.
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
        Collections.sort(afwerkingen);
        return afwerkingen;
    }

    /**
     * Returns the option's price times pAantal, or 0.0 for an ID not loaded here.
     */
    public float getPrijsOptie(int pOptieId, int pAantal)
    {

        WanddecoratieOptie wddOptie = (WanddecoratieOptie) getObjectByID(pOptieId);
        if (wddOptie != null)
            return wddOptie.getPrijs() * pAantal;
        return 0.0f;
    }

    /**
     * Example: "2,5" with pAantal 3 gives price(2) * 3 + price(5) * 3. Null or empty input gives
     * 0.0.
     */
    public float getTotaalPrijsOpties(String pOpties, int pAantal)
    {
        float prijs = 0.0f;
        if(pOpties != null && pOpties.length() > 0)
        {
            // Integer.valueOf does not trim, so a part like " 5" fails to parse and adds nothing,
            // just like a non-number.
            String[]           opties = pOpties.split(",");
            for (String optie : opties)
            {
                try{
                prijs += getPrijsOptie(Integer.valueOf(optie),pAantal);
                }catch (NumberFormatException e){}
            }
        }
        return prijs;
    }
}
