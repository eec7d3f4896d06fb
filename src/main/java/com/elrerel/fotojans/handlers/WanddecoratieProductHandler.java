/*
 * Keeps the wall-decoration products loaded from the local database and updates them through
 * CallCollector. haalProductenOp queues "ACTIE_WD_HAAL_PRODUCTEN" with three epochs: this
 * handler's own epoch and the highest epoch across every loaded product's image handlers and
 * information handlers. The listener set up in the constructor takes the "ok" response.
 * parseProducten then inserts or updates products, passes each record on to that product's image
 * and information handlers, and finally drops products whose IDs are missing from "valideids".
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WanddecoratieProductHandler extends BaseHandler
{
    //region constructor
    public WanddecoratieProductHandler()
    {
        // Loads the stored products first; the two epoch helpers below iterate these objects and
        // return 0 when none are loaded.
        loadFromDatabase(WanddecoratieProduct.class, "veldid");

        callCollectorListener = new CallCollectorListener()
        {
            @Override
            public void onActionResponse(String actionName, String returnThis, Object actionData)
            {
                // The listener is registered globally and so may receive responses for other
                // actions; only this action name is handled.
                if(actionName.equals("ACTIE_WD_HAAL_PRODUCTEN"))
                {
                    // Any status other than "ok" counts as a failure, and actionData is cast and
                    // parsed only on success.
                    if(returnThis.equals("ok"))
                    {
                        parseProducten((JSONObject) actionData);
                        actionCompletedSuccesfully();
                    }
                    else
                    {
                        actionCompletedFailure();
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
    public void haalProductenOp()
    {
        //Haal alle producten op
        HashMap<String, Object> properties = new HashMap<>(3);
        properties.put("EPOCH_HAAL_PRODUCTEN", getHighestEpoch());
        properties.put("EPOCH_HAAL_PRODUCTEN_AFBEELDINGEN", getHoogsteEpochProductenAfbeeldingen());
        properties.put("EPOCH_HAAL_PRODUCTEN_INFORMATIE", getHoogsteEpochProductenInformaties());
        // Nothing is returned here; the response arrives later in the listener set up in the
        // constructor.
        CallCollector.addAction("ACTIE_WD_HAAL_PRODUCTEN", properties, 3f);
    }

    /**
     * Returns a new list of the loaded products for which isEenProductVoorMateriaal(materiaalID)
     * is true, or an empty list when none match; every object is cast to WanddecoratieProduct.
     */
    public ArrayList<BaseObject> getallObjectsVoorMateriaal(int materiaalID)
    {
        //is een product voorzien van materiaal
        ArrayList<BaseObject> b = new ArrayList<BaseObject>(getNumberOfObject());

        Iterator<BaseObject> iterator = objects.iterator();
        BaseObject object;
        while(iterator.hasNext())
        {
            object = iterator.next();
            if(((WanddecoratieProduct) object).isEenProductVoorMateriaal(materiaalID)) b.add(object);
        }
        return b;
    }

    //endregion

    //region private methods
    private int getHoogsteEpochProductenAfbeeldingen()
    {
        // Takes the maximum of each product's image handler epoch, starting at 0: image epochs 5,
        // 12 and 7 give 12, and no products or a null list give 0. Objects that are not
        // SnappicEpochDataClass are skipped.
        int t = 0;
        int hoogveld = 0;
        if(objects != null)
        {
            for(BaseObject o : objects)
            {
                if(o instanceof SnappicEpochDataClass)
                {
                    hoogveld = getHighestEpochProductAfbeelding(o.getID());
                    if(hoogveld > t) t = hoogveld;
                }
            }
        }
        return t;
    }

    private int getHighestEpochProductAfbeelding(int productID)
    {
        return SnappicFactory.getWanddecoratieProductAfbeeldingHandler(productID).getHighestEpoch();
    }

    private int getHoogsteEpochProductenInformaties()
    {
        // Same maximum as for the images, taken over each product's information handler.
        int t = 0;
        int hoogveld = 0;
        if(objects != null)
        {
            for(BaseObject o : objects)
            {
                if(o instanceof SnappicEpochDataClass)
                {
                    hoogveld = getHighestEpochProductInformatie(o.getID());
                    if(hoogveld > t) t = hoogveld;
                }
            }
        }
        return t;
    }

    private int getHighestEpochProductInformatie(int productID)
    {
        return SnappicFactory.getWanddecoratieProductInformatieHandler(productID).getHighestEpoch();
    }

    private void parseProducten(JSONObject payload)
    {
        if(payload != null)
        {
            JSONObject current;
            JSONObject productData;
            // Each record holds a "productid" and optionally a "product" object; the product's own
            // "veldid" decides between inserting and updating.
            JSONArray array = JSON.getJSONArrayFromData(payload, "records");

            WanddecoratieProduct product;

            int aantalproducten = array.length();
            int productID;

            for(int i = 0; i < aantalproducten; i++)
            {
                current = JSON.getJSONObjectFromJSONArray(array, i);
                productID = JSON.getIntFromJSONObject(current, "productid");
                if(JSON.hasKey(current, "product"))
                {
                    productData = JSON.getJSONObjectFromData(current, "product");
                    product = (WanddecoratieProduct) getObjectByID(JSON.getIntFromJSONObject(productData, "veldid"));
                    // A "veldid" not yet loaded creates a new product; a known one is updated from
                    // the JSON and saved to the database at once.
                    if(product == null)
                    {
                        addObject(new WanddecoratieProduct(productData));
                    }
                    else
                    {
                        product.updateObjectWithJSONObject(productData);
                        product.saveDataToDatabase();
                    }
                }

                //parse ook de informaties en afbeeldingen
                SnappicFactory.getWanddecoratieProductAfbeeldingHandler(productID).parseProductAfbeeldingen(current);
                // This call and the image call above run for every record, including one without
                // "product", and choose their handlers by "productid".
                SnappicFactory.getWanddecoratieProductInformatieHandler(productID).parseProductInformaties(current);
            }
            // Pruning runs after the loop, so a product added above is still removed if its ID is
            // missing from "valideids".
            removeObjectsWhereIDsNotInProvidedArray(JSON.getJSONArrayFromData(payload, "valideids"));
        }
    }
    //endregion
}
