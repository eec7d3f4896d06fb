/*
 * Manages WanddecoratieOphangsysteem entries: database load, server refresh through a listener
 * registered in the constructor, selection of the systems allowed for a format, and pricing. Both
 * getAlleRelevanteOphangsystemen and getTotaalPrijsOphangsysteem fetch the format from the
 * WanddecoratieFormaatHandler that SnappicFactory returns for the given kind ID. That handler must
 * already hold the format; otherwise the list is empty and the price is 0.0.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieOphangsysteemHandler extends BaseHandler
{
    public WanddecoratieOphangsysteemHandler()
    {
        loadFromDatabase(WanddecoratieOphangsysteem.class, "veldid");

        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String pActionIdentifier, String pResponseIdentifier, Object pObject)
            {
                if (pActionIdentifier.equals("ACTIE_WD_HAAL_OPHANGSYSTEMEN"))
                {
                    if (pResponseIdentifier.equals("ok"))
                    {
                        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData((JSONObject) pObject, "records", WanddecoratieOphangsysteem.class);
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

    public void haalOphangsystemenOp()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>(1);
        parameters.put("EPOCH_HAAL_OPHANGSYSTEMEN", getHighestEpoch());
        CallCollector.addAction("ACTIE_WD_HAAL_OPHANGSYSTEMEN", parameters, 3.0f);
    }

    public ArrayList<BaseObject> getAlleRelevanteOphangsystemen(int pWanddecoratieFormaatKindID, int pWanddecoratieFormaatID)
    {
        ArrayList<BaseObject> ophangsystemen = new ArrayList<BaseObject>(getNumberOfObject());
        WanddecoratieFormaat wanddecoratieFormaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(pWanddecoratieFormaatKindID).getObjectByID(pWanddecoratieFormaatID);
        if (wanddecoratieFormaat != null)
        {
            String ophangsystemenID = wanddecoratieFormaat.getOphangsystemen();
            if (ophangsystemenID != null)
            {
                // Format entries keep their allowed systems as one "@"-separated ID string; parts
                // that are not numbers, and IDs not loaded here, are left out.
                String[] splittedOphangsystemenID = ophangsystemenID.split("@");
                for (String opangsysteemID : splittedOphangsystemenID)
                {
                    try
                    {
                        int ophangsysteemIDTemp = Integer.valueOf(opangsysteemID);
                        BaseObject object = getObjectByID(ophangsysteemIDTemp);
                        if (object != null)
                            ophangsystemen.add(object);
                    } catch (NumberFormatException e)
                    {
                        // non-numeric IDs are skipped
                    }

                }
            }
        }
        // The result is sorted by BaseObject's natural ordering.
        Collections.sort(ophangsystemen);
        return ophangsystemen;
    }

    /**
     * Prices pAantal pieces of a hanging system on a format; the price type in soortprijs selects
     * a length-based or a flat calculation.
     */
    public float getTotaalPrijsOphangsysteem(int pOphangsysteemId, int pFormaatKindId, int pFormaatId, int pAantal)
    {
        WanddecoratieOphangsysteem ophangsysteem = (WanddecoratieOphangsysteem) getObjectByID(pOphangsysteemId);
        if (ophangsysteem != null)
        {
            WanddecoratieFormaat wanddecoratieFormaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(pFormaatKindId).getObjectByID(pFormaatId);
            if (wanddecoratieFormaat != null)
            {
                float prijs;
                if (ophangsysteem.getSoortprijs().equals("berekening_rondom"))
                {
                    // 106 is subtracted from both width and height, their sum is doubled, and the
                    // result is divided by 1000 below. Example: breedte 600 and hoogte 400 give
                    // (494 + 294) * 2 = 1576, so 1.576 times prijs per piece.
                    float omtrek = (wanddecoratieFormaat.getBreedte() - 106 + (wanddecoratieFormaat.getHoogte() - 106)) * 2;
                    omtrek /= 1000f;
                    prijs = omtrek * ophangsysteem.getPrijs();
                } else if(ophangsysteem.getSoortprijs().equals("berekening_bovenbeneden"))
                {
                    // Only the larger side counts, doubled. Example: 600 by 400 gives (600 - 106)
                    // * 2 = 988, so 0.988 times prijs per piece.
                    float omtrek = ((Math.max(wanddecoratieFormaat.getBreedte(),wanddecoratieFormaat.getHoogte()) - 106) * 2);
                    omtrek /= 1000f;
                    prijs = omtrek * ophangsysteem.getPrijs();
                } else
                {
                    // Any other price type is a flat price per piece; this branch returns at once
                    // and skips the multiplication below.
                    return ophangsysteem.getPrijs() * pAantal;
                }
                // Both length-based branches are multiplied by the quantity here.
                prijs *= pAantal;
                return prijs;
            }
        }
        // Returns 0.0 when either the system or the format is not found.
        return 0.0f;
    }
}
