/*
 * Stores price tiers (staffels) and finds the tier that applies to a quantity for a given kindid.
 * Besides the base handler's list, every added Staffel is also filed in a SparseArray keyed by
 * kindid, which getStaffel and logStaffels read. haalStaffelsOp queues ACTIE_HAAL_STAFFELS with
 * the highest stored epoch. The listener registered in the constructor hands an "ok" response to
 * the base class's generic parser for the "staffels" array.
 */
package com.elrerel.fotojans.handlers;

import android.util.SparseArray;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Staffel;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class StaffelHandler extends BaseHandler {

    /**
     * Index of staffels by kindid; each list holds the same objects as the base handler's list,
     * grouped per kindid.
     */
    private SparseArray<ArrayList<BaseObject>> staffelsPerKindId;

    public StaffelHandler() {
        super();

        // Created before loadFromDatabase so that rows loaded from the database pass through
        // addObject and get indexed.
        staffelsPerKindId = new SparseArray<>(50);

        loadFromDatabase(Staffel.class, "veldid");

        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {
                if (action.equals("ACTIE_HAAL_STAFFELS")) {

                    if (responsestring.equals("ok")) {

                        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData((JSONObject)data, "staffels", Staffel.class);

                        actionCompletedSuccesfully();

                    } else {

                        actionCompletedFailure();
                    }
                }
            }

            @Override
            public void noInternetConnection() {

            }
        };

        CallCollector.addCallCollectorListener(callCollectorListener);
    }

    /**
     * Calls the base implementation first, then files the object under its kindid, creating the
     * list on first use. The null check on the map guards calls made before the constructor has
     * created it. The object is cast to Staffel, so only Staffel instances may be added.
     */
    @Override
    public void addObject(BaseObject baseObject, boolean sortAfter) {

        super.addObject(baseObject, sortAfter);

        if (baseObject != null) {

            if (staffelsPerKindId != null) {

                Staffel staffel = (Staffel) baseObject;

                if (staffelsPerKindId.get(staffel.getKindid()) == null) {

                    // Initial capacity is the total object count at that moment, an upper bound
                    // for the size of one kindid's list.
                    staffelsPerKindId.put(staffel.getKindid(), new ArrayList<BaseObject>(getNumberOfObject()));
                }

                ArrayList<BaseObject> staffelsVoorKindId = staffelsPerKindId.get(staffel.getKindid());

                if (staffelsVoorKindId != null) {

                    staffelsVoorKindId.add(baseObject);
                }
            }
        }
    }

    /**
     * Returns the staffel for kindID with the largest vanaf that does not exceed aantal. It
     * returns null when aantal is 0 or less, the index is empty or no tier fits. Example: with
     * tiers of vanaf 1, 10 and 50, aantal 25 yields the tier with vanaf 10 and aantal 60 yields
     * the one with 50.
     */
    public Staffel getStaffel(int kindID, int aantal) {

        Staffel staffel = null;

        if ((staffelsPerKindId != null) && (staffelsPerKindId.size() > 0) && (aantal > 0)) {

            ArrayList<BaseObject> staffels = staffelsPerKindId.get(kindID);

            if (staffels != null) {

                // Sorts the shared list in place. The choice itself does not depend on the order,
                // since vanaf is compared directly. With equal vanaf values, the first in sorted
                // order is kept because the comparison is strict.
                Collections.sort(staffels);

                for (BaseObject baseObject : staffels) {

                    Staffel tempStaffel = (Staffel) baseObject;

                    if ((tempStaffel.getVanaf() <= aantal) && ((staffel == null) || (staffel.getVanaf() < tempStaffel.getVanaf()))) {

                        staffel = tempStaffel;
                    }
                }
            }
        }

        return staffel;
    }

    public void haalStaffelsOp(boolean resetEpoch) {

        HashMap<String, Object> parameters = new HashMap<>(2);

        // Sends the highest epoch among stored staffels; resetEpoch is passed on to CallCollector
        // unchanged.
        parameters.put("EPOCH_HAAL_STAFFELS", getHighestEpoch());

        CallCollector.addAction("ACTIE_HAAL_STAFFELS", parameters, 3.0f, resetEpoch);
    }

    /**
     * Writes each kindid's tiers to the log, sorted, between dashed separator lines; the sort also
     * reorders the stored lists.
     */
    public void logStaffels() {

        if (staffelsPerKindId != null) {

            int aantalKinderen = staffelsPerKindId.size();

            for (int i = 0; i < aantalKinderen; i++) {

                int keyAtIndex = staffelsPerKindId.keyAt(i);

                ArrayList<BaseObject> staffels = staffelsPerKindId.get(keyAtIndex);

                if (staffels != null) {

                    SnappicModel.log("---------------------------------------------------------------");

                    Collections.sort(staffels);

                    for (BaseObject baseObject : staffels) {

                        Staffel staffel = (Staffel) baseObject;

                        SnappicModel.log("kindid: " + staffel.getKindid() + " vanaf: " + staffel.getVanaf() + " prijs: " + staffel.getPrijs());
                    }

                    SnappicModel.log("---------------------------------------------------------------");
                }
            }
        }
    }

}
