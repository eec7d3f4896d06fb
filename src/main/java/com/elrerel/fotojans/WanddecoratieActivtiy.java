/*
 * Serves as the base for the wall decoration wizard screens: it finds or creates the open wall
 * decoration order, loads the line being edited and keeps a back stack of visited screens. The
 * stack travels between screens in the intent as a comma-joined list of class names. onCreate
 * rebuilds it, gaNaarWanddecoratieActivty pushes the current class before starting the next
 * screen, and backAction pops the last name and opens that class without pushing.
 * WanddecoratieAantalKeuzeActivity calls setData after super.onCreate. A shared confirmation
 * dialog passes its positive answer to the slaAndereKeuzeOp hook.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WanddecoratieActivtiy extends BaseActivity {

    protected WanddecoratieRegel wanddecoratieRegel;
    protected WanddecoratieRegelHandler wanddecoratieRegelHandler;
    protected Bestelling bestelling;
    private List<String> activityStack;
    protected int wanddecoratieRegelId;
    /**
     * Subclasses set this when a save-and-continue starts, so that repeated taps are ignored.
     */
    protected boolean actieIsAanHetUitvoeren;

    @Override
    protected void backAction() {
        // An empty stack sends back to the wizard start. For example, after screens A, B and C,
        // the stack at C is A,B; back pops B and opens it with the stack A.
        if (activityStack.size() == 0) {
            startActivity(new Intent(this, WanddecoratieStartActivity.class));
        } else {
            // Start vorige Activity
            String packageName = activityStack.remove(activityStack.size() - 1);
            try {
                // forName expects the binary name, which equals the stored canonical name for
                // top-level classes. If resolving fails, the entry is already popped and no screen
                // opens.
                Class<?> cls = Class.forName(packageName);
                gaNaarWanddecoratieActivty(cls, false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected void gaNaarWanddecoratieActivty(Class<?> cls) {
        gaNaarWanddecoratieActivty(cls, true);
    }

    protected void gaNaarWanddecoratieActivty(Class<?> cls, boolean addToActivityStack) {
        if (addToActivityStack) {
            // The current screen is pushed rather than the target, so back on the target returns
            // here.
            activityStack.add(this.getClass().getCanonicalName());
        }
        Intent intent = new Intent(this, cls);
        intent.putExtra("BESTELLING_WANDDECORATIE_REGEL_ID", wanddecoratieRegelId);
        intent.putExtra("BESTELLING_WANDDECORATIE_ACTIVITY_STACK", getActivityStackString());
        startActivity(intent);
    }

    private String getActivityStackString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : activityStack) {
            // The names are joined with commas, which class names never contain, so the split in
            // onCreate gives back the same entries.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(str);
        }
        return stringBuilder.toString();
    }

    protected void setData() {
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(
                "SOORT_BESTELLING_WANDDECORATIE");
        // An open order of the wall decoration type is reused, and only when none is found is a
        // new one requested; its ID then selects the line handler.
        if (bestelling == null) {
            bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling(
                    "SOORT_BESTELLING_WANDDECORATIE");
        }

        wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
        Intent intent = getIntent();
        if (intent != null) {
            wanddecoratieRegelId = intent.getIntExtra("BESTELLING_WANDDECORATIE_REGEL_ID", 0);
            // The ID defaults to 0 when the extra is missing, and then wanddecoratieRegel stays
            // null, so subclasses skip their line work.
            if (wanddecoratieRegelId > 0) {
                wanddecoratieRegel = (WanddecoratieRegel) wanddecoratieRegelHandler.getObjectByID(
                        wanddecoratieRegelId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        String activityStackString = null;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("BESTELLING_WANDDECORATIE_ACTIVITY_STACK")) {
                activityStackString = intent.getStringExtra("BESTELLING_WANDDECORATIE_ACTIVITY_STACK");
            }
        }

        // The empty case is kept apart because splitting an empty string yields one empty entry,
        // which backAction would pop and then fail to resolve.
        if ((activityStackString == null) || (activityStackString.length() == 0)) {
            activityStack = new ArrayList<>(0);
        } else {
            String[] tempList = activityStackString.split(",");
            activityStack = new ArrayList<>(Arrays.asList(tempList));
        }
    }

    @Override
    protected void onDestroy() {
        wanddecoratieRegel = null;
        wanddecoratieRegelHandler = null;
        bestelling = null;
        activityStack = null;
        weggooienClickListener = null;

        super.onDestroy();
    }

    protected void openAndereKeuzePopup() {
        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(64);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (teksten != null) {
            builder.setTitle(teksten.getTitel());
            builder.setMessage(teksten.getTekst());
        }

        // The positive button reaches slaAndereKeuzeOp through the listener field, while the
        // negative button has no listener and only closes the dialog.
        builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.aanpassen)),
                weggooienClickListener);

        builder.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)),
                null);
        builder.create().show();
    }
    private DialogInterface.OnClickListener weggooienClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int selectedItem) {
            slaAndereKeuzeOp();
        }
    };

    /**
     * Does nothing by default; WanddecoratieAantalKeuzeActivity overrides it to save its quantity
     * when the dialog is confirmed.
     */
    protected void slaAndereKeuzeOp() { }
}
