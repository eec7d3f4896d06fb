/*
 * Holds the photo positions of one order line (rows whose kindid equals regelID) and hands out new
 * app IDs. maxID is static, so every instance shares one counter, seeded from the table's highest
 * "appid" and raised by getVolgendID.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.Iterator;

public class WanddecoratieRegelFotoPositieHandler extends BaseHandler
{
    //region private variables
    private int regelID;
    private static int maxID = 0;
    //endregion


    //region constructor
    public WanddecoratieRegelFotoPositieHandler(int kindID)
    {
        regelID = kindID;
        //laad alle objecten die bedoeld zijn voor deze regel
        loadFromDatabase(WanddecoratieRegelFotoPositie.class
                , "veldid"
                , " WHERE kindid = " + regelID);

        // The table is queried only while the counter is 0; if the query returns 0, the next
        // construction queries again.
        if(maxID == 0) maxID = SnappicModel.getMaxIDFromTable(WanddecoratieRegelFotoPositie.class, "appid");
    }
    //endregion

    //region public methods
    public WanddecoratieRegelFotoPositie getFotoPositieViaPositie(int positie)
    {
        // Linear scan; returns the first position whose getPositie matches, or null.
        Iterator<BaseObject> b = objects.iterator();
        WanddecoratieRegelFotoPositie obj;
        while(b.hasNext())
        {
            obj = (WanddecoratieRegelFotoPositie) b.next();
            if(obj.getPositie() == positie)
            {
                return obj;
            }
        }
        return null;
    }

    public int getVolgendID()
    {
        // With a seeded maximum of 41, the first call returns 42 and the next returns 43.
        maxID++;
        return maxID;
    }

    //endregion
}
