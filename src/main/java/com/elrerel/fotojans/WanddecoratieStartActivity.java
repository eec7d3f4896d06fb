/*
 * Shows the wall-decoration lines of one reusable order of kind SOORT_BESTELLING_WANDDECORATIE as
 * table rows, with running totals, and lets the user add a product, open a line, delete one or all
 * lines, or go on to ordering. onCreate looks up the views and then must run setData, setFonts,
 * setListeners, setTekstenEnOverlaysGoed and setGekozenWanddecoratieNeer in that order, because
 * each later step uses the handler, inflater and views that the earlier ones set up. The fields
 * totaalAantal, totaalBedrag and bestellingCompleet are shared: addTableRow adds to them,
 * verwerkVerwijderenProduct subtracts from them, and updateTotaal shows them. Deleting goes
 * through one or two dialogs, which carry the chosen row in teVerwijderenRegelId.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WanddecoratieStartActivity extends BaseActivity {

    private Button bestellen;
    private Button fotoToevoegen;
    private Button fotoToevoegen2;
    /**
     * Sum of getTotaalBedragRegel over the shown lines; setGekozenWanddecoratieNeer resets it to
     * 0, addTableRow adds to it and verwerkVerwijderenProduct subtracts from it.
     */
    private float totaalBedrag;
    /**
     * Sum of getAantal over the shown lines, kept the same way as totaalBedrag; once it drops to 0
     * after a delete, the activity is reloaded.
     */
    private int totaalAantal;
    /**
     * Appid of the row whose trash icon was tapped, kept here so verwijderProductClickListener can
     * still use it after the dialog closes.
     */
    private int teVerwijderenRegelId;
    private LayoutInflater inflater;
    private WanddecoratieRegelHandler wanddecoratieRegelHandler;
    private ProgressBar laadBalk;
    private RelativeLayout overlay;
    private SharedPreferences preferences;
    /**
     * Set to true before the rows are built; addTableRow sets it to false for any line without a
     * screenshot, and the order button is then hidden.
     */
    boolean bestellingCompleet;

    private TextView aantalTextView;
    private TextView terug;
    private TextView totaalBedragTextView;

    //    "Meer opties"-rij die onder de eerste regel in de tabel wordt gezet.
    protected RelativeLayout klikHier;

    private TableLayout tableLayout;
    private TextView leveringstijd;

    /**
     * Taken from getBestellingMetStatusNieuwOpenstaandeBetalingGeupload, or newly created if none
     * exists; its ID picks which lines the handler holds.
     */
    private Bestelling bestelling;

    private TextView titel;
    private TextView tekst;

    /**
     * Used by both add-photo buttons; does nothing while SnappicModel has no context.
     */
    private View.OnClickListener fotoToevoegenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SnappicModel.getContext()!= null) {
                startActivity(new Intent(SnappicModel.getContext(), WanddecoratieMateriaalKeuzeActivity.class));
            }
        }
    };

    /**
     * The overlay is set to GONE by setTekstenEnOverlaysGoed only when lines exist, so with an
     * empty order this click usually does nothing.
     */
    private View.OnClickListener bestellenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
//            Alleen doorgaan naar NAWGegevensActivity als de overlay niet zichtbaar is.
            if (overlay != null && (overlay.getVisibility() == View.INVISIBLE
                    || overlay.getVisibility() == View.GONE) && SnappicModel.getContext() != null) {
                Intent intent = new Intent(SnappicModel.getContext(), NAWGegevensActivity.class);
                // Same order-kind string as the one setData uses to find or create the order.
                intent.putExtra("BESTELLING_SOORT",
                        "SOORT_BESTELLING_WANDDECORATIE");
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only rows for real lines have a tag, so taps on the placeholder row are ignored; the
            // tag is the boxed getID, which is why the Integer class check passes.
            if (SnappicModel.getContext() != null && v != null && v.getTag() != null && v.getTag().getClass().equals(Integer.class)) {
                Intent intent = new Intent(SnappicModel.getContext(), WanddecoratieOntwerpVullenActivity.class);
                // This passes the line's getID, while the row's view id and the trash tag hold
                // getAppid.
                intent.putExtra("BESTELLING_WANDDECORATIE_REGEL_ID", (int) v.getTag());
                startActivity(intent);
            }
        }
    };

    /**
     * The trash tag is the line's appid; the placeholder row never gets a tag, so it cannot start
     * a delete.
     */
    private View.OnClickListener prullenbakClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                teVerwijderenRegelId = (int) v.getTag();
//                Popup laten zien
                if (teVerwijderenRegelId > 0) {
                    // The dialog title and message come from Teksten entry 75; if that entry is
                    // missing, the dialog shows only its three buttons.
                    Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(75);
                    if (SnappicModel.getActivity() != null) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SnappicModel.getActivity());
                        if (teksten != null) {
                            alertDialog.setTitle(teksten.getTitel());
                            alertDialog.setMessage(teksten.getTekst());
                        }
                        // Positive deletes this line, neutral asks again before deleting all
                        // lines, and negative with a null listener only closes the dialog.
                        alertDialog.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.dit_product)), verwijderProductClickListener);
                        alertDialog.setNeutralButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.alle_producten)), verwijderAlleProductenClickListener);
                        alertDialog.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), null);
                        alertDialog.create().show();
                    }
                }
            }
        }
    };

    /**
     * Handles the response to the action queued in haalWandderocatieValideIdsOp and ignores other
     * actions and any status other than "ok".
     */
    private CallCollectorListener callCollectorListener = new CallCollectorListener() {
        @Override
        public void onActionResponse(String action, String status, Object data) {
            if (action.equals("ACTIE_WD_HAAL_VALIDE_MATERIALEN_PRODUCTEN") && status.equals("ok")) {
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The cast assumes the data of this action is a JSONObject.
                    JSONObject jsonObject = (JSONObject) data;
                    editor.putString("PREFERENCES_KEY_VALIDE_MATERIALEN_IDS", JSON.getStringFromJSONObject(jsonObject, "materialenvalideids"));
                    editor.putString("PREFERENCES_KEY_VALIDE_PRODUCTEN_IDS", JSON.getStringFromJSONObject(jsonObject, "productenvalideids"));
                    // Both id strings are saved together in one apply, so the two keys are updated
                    // at the same time.
                    editor.apply();
                }
            }
        }

        @Override
        public void noInternetConnection() {}
    };

    /**
     * Second confirmation before deleting all lines, with its text taken from Teksten entry 74.
     */
    private DialogInterface.OnClickListener verwijderAlleProductenClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(74);
            if (SnappicModel.getActivity() != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SnappicModel.getActivity());
                if (teksten != null) {
                    alertDialog.setTitle(teksten.getTitel());
                    alertDialog.setMessage(teksten.getTekst());
                }
                alertDialog.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ja)), verwijderAlleProductenJaClickListener);
                alertDialog.setNegativeButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), null);
                alertDialog.create().show();
            }
        }
    };

    /**
     * Runs verwerkVerwijderenProduct for each line, so the totals are reduced one line at a time
     * and reloadActivity runs once totaalAantal reaches 0.
     */
    private DialogInterface.OnClickListener verwijderAlleProductenJaClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (wanddecoratieRegelHandler != null) {
                for (BaseObject baseObject : wanddecoratieRegelHandler.getAllObjects()) {
                    verwerkVerwijderenProduct(((WanddecoratieRegel) baseObject).getAppid());
                }
                // Also removes klikHier and any rows left behind, so the table ends up empty.
                tableLayout.removeAllViews();
            }
        }
    };

    /**
     * Deletes only the row whose appid was stored when its trash icon was tapped.
     */
    private DialogInterface.OnClickListener verwijderProductClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            verwerkVerwijderenProduct(teVerwijderenRegelId);
        }
    };

    /**
     * Attached in setListeners only when lines exist.
     */
    private View.OnClickListener leveringstijdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(WanddecoratieStartActivity.this,
                    WanddecoratieLevertijdTekstActivity.class));
        }
    };

    /**
     * Going back always starts StartActivity.
     */
    @Override
    protected void backAction() {
        startActivity(new Intent(this, StartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before setData, because it inflates klikHier against
        // tableLayout and reads leveringstijd.
        setContentView(R.layout.activity_wanddecoratie_start);

        fotoToevoegen = (Button) findViewById(R.id.activityWanddecoratieStartfotoToevoegen);
        bestellen = (Button) findViewById(R.id.activityWanddecoratieStartbestellen);
        aantalTextView = (TextView) findViewById(R.id.activityWanddecoratieStartaantalFotos);
        totaalBedragTextView = (TextView) findViewById(R.id.activityWanddecoratieStarttotaalBedrag);
        tableLayout = (TableLayout) findViewById(R.id.activityWanddecoratieStartfotos);
        overlay = (RelativeLayout) findViewById(R.id.activityWanddecoratieStartoverlay);
        laadBalk= (ProgressBar) findViewById(R.id.activityWanddecoratieStartlaadBalk);
        terug = (TextView) findViewById(R.id.activityWanddecoratieStartterug);
        fotoToevoegen2 = (Button) findViewById(R.id.activityWanddecoratieStartfotoToevoegen2);
        titel = (TextView) findViewById(R.id.activityWanddecoratieStarttitel);
        tekst = (TextView) findViewById(R.id.activityWanddecoratieStarttekst);
        leveringstijd = (TextView) findViewById(R.id.activityWanddecoratieStartLeveringstijd);

        setData();
        setFonts();
        setListeners();
        setTekstenEnOverlaysGoed();
        setGekozenWanddecoratieNeer();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener that setListeners registered with CallCollector before the fields
        // are cleared.
        if (callCollectorListener != null) {
            CallCollector.removeCallCollectorListener(callCollectorListener);
            callCollectorListener = null;
        }
        fotoToevoegen = null;
        bestellen = null;
        aantalTextView = null;
        totaalBedragTextView = null;
        tableLayout = null;
        inflater = null;
        wanddecoratieRegelHandler = null;
        overlay = null;
        terug = null;
        fotoToevoegen2 = null;
        titel = null;
        tekst = null;
        bestelling = null;
        laadBalk = null;
        preferences = null;
        leveringstijd = null;

        fotoToevoegenClickListener = null;
        bestellenClickListener = null;
        klikHier = null;
        rowClickListener = null;
        prullenbakClickListner = null;
        verwijderProductClickListener = null;
        verwijderAlleProductenClickListener = null;
        verwijderAlleProductenJaClickListener = null;
        leveringstijdClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only when isFromOnCreate is set and the window gains focus; it asks the six
        // handlers for their lists and then calls startCallAction, after the valid-ids action was
        // already added to CallCollector during onCreate.
        if (isFromOnCreate && hasFocus) {
            //        De lijsten opvragen.
            SnappicFactory.getOntwerpHandler().haalOntwerpenOp();
            SnappicFactory.getWanddecoratieAfwerkingHandler().haalAfwerkingenOp();
            SnappicFactory.getWanddecoratieMateriaalHandler().haalMaterialenOp();
            SnappicFactory.getWanddecoratieOphangsysteemHandler().haalOphangsystemenOp();
            SnappicFactory.getWanddecoratieOptieHandler().haalOptiesOp();
            SnappicFactory.getWanddecoratieProductHandler().haalProductenOp();
            CallCollector.startCallAction(true);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void addTableRow() {
//            Lege table row tonen.
        addTableRow(null);
    }

    //    Voeg een tablerow toe. Als er geen regel als argument wordt meegegeven wordt de standaartregel met placeholder erin gezet.
    private void addTableRow(WanddecoratieRegel wanddecoratieRegel) {
        if (inflater != null && tableLayout != null) {
            // Inflated with attachToRoot false; the row is added to the table only after it has
            // been filled.
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.table_row_wanddecoratie, tableLayout, false);
            ImageView afbeeldingImageView = (ImageView) tableRow.findViewById(R.id.afbeeldingWanddecoratieTableRow);
            ImageView waarschuwingImageView = (ImageView) tableRow.findViewById(R.id.waarschuwingWanddecoratieTableRow);
            ImageView prullenbakImageView = (ImageView) tableRow.findViewById(R.id.prullenbakWanddecoratieTableRow);
            LinearLayout aantalLinearLayout = (LinearLayout) tableRow.findViewById(R.id.aantalWanddecoratieTableRow);
            LinearLayout formaatLinearLayout = (LinearLayout) tableRow.findViewById(R.id.formaatWanddecoratieTableRow);

            // Both listeners are set on every row, but they only act on rows whose tags are set
            // further down.
            tableRow.setOnClickListener(rowClickListener);
            prullenbakImageView.setOnClickListener(prullenbakClickListner);

//            Vullen
            if (wanddecoratieRegel == null) {
                // Placeholder row for an empty order: a placeholder image and no trash or warning
                // icon. The warning icon stays visible on real lines that have no screenshot.
                afbeeldingImageView.setImageDrawable(ImageManager.fetchDrawableResource(R.drawable.placeholder));
                SnappicModel.setViewInvisible(prullenbakImageView);
                SnappicModel.setViewInvisible(waarschuwingImageView);
            } else {
//                Vul de wanddecoratieRegel in de tableRow.
                aantalLinearLayout.addView(getTextView(wanddecoratieRegel.getAantal()));
                // The count is right-aligned and the description is left-aligned through the
                // justified flag of getTextView.
                formaatLinearLayout.addView(getTextView(wanddecoratieRegelHandler.getRegelOmschrijving(wanddecoratieRegel), true));
//                Indien succesvol afbeelding plaatsen en anders is bestelling niet compleet.
                if (wanddecoratieRegel.getScreenshot() != null && wanddecoratieRegel.getScreenshot().length() > 0) {
                    // A screenshot is the sign that a line is finished; only then is the warning
                    // icon hidden.
                    afbeeldingImageView.setImageBitmap(ImageManager.fetchBitmap(wanddecoratieRegel.getScreenshot()));
                    SnappicModel.setViewInvisible(waarschuwingImageView);
                } else {
                    // One line without a screenshot is enough to hide the order button in
                    // setGekozenWanddecoratieNeer.
                    bestellingCompleet = false;
                }
                // The appid serves as the trash tag and as the row's view id, which lets
                // verwerkVerwijderenProduct find both the line and the row; the row tag holds
                // getID for opening the line.
                prullenbakImageView.setTag(wanddecoratieRegel.getAppid());
                tableRow.setTag(wanddecoratieRegel.getID());
                tableRow.setId(wanddecoratieRegel.getAppid());
//                Totalen ophogen
                totaalAantal += wanddecoratieRegel.getAantal();
                totaalBedrag += wanddecoratieRegel.getTotaalBedragRegel();
            }
            // After the first real row is added the table has one child, so klikHier goes in at
            // index 1. For three lines the order is row 1, klikHier, row 2, row 3. The placeholder
            // row gets no klikHier because the handler count is 0.
            tableLayout.addView(tableRow);
//            Indien er wanddecoratieRegels zijn maar deze regel is de eerste dan "meer opties" toevoegen aan tab
            if (tableLayout.getChildCount() == 1 && wanddecoratieRegelHandler.getNumberOfObject() > 0) {
                tableLayout.addView(klikHier);
            }
        }
    }

    private TextView getTextView(Object text) {
        return getTextView(text, false);
    }

    /**
     * justified true gives left gravity and false gives right gravity; the text is String.valueOf
     * of the argument, so a number such as 2 shows as "2".
     */
    private TextView getTextView(Object text, boolean justified) {
        TextView textView = new TextView(this);
        textView.setText(String.valueOf(text));
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        textView.setTextColor(SnappicModel.getColorFromResources(R.color.donker_blauw));
        if (justified) {
            textView.setGravity(Gravity.LEFT);
        } else {
            textView.setGravity(Gravity.RIGHT);
        }
        SnappicModel.setFont(textView);
        return textView;
    }


    private void haalWandderocatieValideIdsOp() {
        HashMap<String, Object> postData = new HashMap<>(0);
        // Empty post data; the result comes back through callCollectorListener.
        CallCollector.addAction("ACTIE_WD_HAAL_VALIDE_MATERIALEN_PRODUCTEN", postData, 0f, true);
    }

    private void setData() {
        // The same "FOTOJANS" preferences also receive the valid ids in callCollectorListener.
        preferences = getSharedPreferences("FOTOJANS", MODE_PRIVATE);
//        Gebruik altijd dezelfde bestelling zodat er niet steeds nieuwe bestellingen worden aangemaakt.
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_WANDDECORATIE");
        // Without an existing order a new one is created, so bestelling is not null when its ID is
        // read below.
        if (bestelling == null) {
            bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_WANDDECORATIE");
        }

        inflater = LayoutInflater.from(this);
        if (inflater != null) {
            // klikHier is inflated once and reused; addTableRow and verwerkVerwijderenProduct move
            // this single instance around inside the table.
            klikHier = (RelativeLayout) inflater.inflate(R.layout.meer_opties, tableLayout, false);
        }

        // Lines that are not finished are deleted first, so the rows and totals built later only
        // cover the lines that remain.
        wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
//        Haal niet afgemaakte regels op en verwijder deze.
        wanddecoratieRegelHandler.deleteOnafgemaakteRegels();
        // Teksten entry 78 only decides whether the delivery-time view is shown; the shown text is
        // read from preferences and is empty if the key was never saved.
        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(78);
        if (teksten != null && !teksten.getTekst().isEmpty()) {
            if (preferences != null && leveringstijd != null) {
                leveringstijd.setText(preferences.getString("PREFERENCES_KEY_WANDDECORATIE_TEKST_LEVERTIJD", ""));
            }
        } else {
            // Uses GONE so the hidden view takes no space in the layout.
            SnappicModel.setViewInvisibleWithGone(leveringstijd);
        }
    }

    private void setFonts() {
        // klikHier is null only if inflation did not happen in setData.
        if (klikHier != null) {
            TextView klikTekst = (TextView) klikHier.findViewById(R.id.klikTekst);
            SnappicModel.setFontHandsUp(klikTekst);
        }
        SnappicModel.setFont(aantalTextView);
        SnappicModel.setFont(totaalBedragTextView);
        SnappicModel.setFont((TextView) findViewById(R.id.activityWanddecoratieStartaantalTabel));
        SnappicModel.setFont((TextView) findViewById(R.id.activityWanddecoratieStartformaatTabel));
        SnappicModel.setFont(bestellen);
        SnappicModel.setFont(fotoToevoegen);
        SnappicModel.setFont(titel);
        SnappicModel.setFont(terug);
        SnappicModel.setFont(fotoToevoegen2);
        SnappicModel.setFont(leveringstijd);
    }

    private void setGekozenWanddecoratieNeer() {
        // The totals and the completeness flag are reset before the rows are rebuilt, because
        // addTableRow only adds to them.
        totaalAantal = 0;
        totaalBedrag = 0f;
//        Wordt false zodra er een regel bestaat zonder screenshot.
        bestellingCompleet = true;

        // With no lines a single placeholder row is shown; otherwise there is one row per line, in
        // the order returned by getAllObjects.
        if (wanddecoratieRegelHandler != null) {
            if (wanddecoratieRegelHandler.getNumberOfObject() == 0) {
                addTableRow();
            } else {
                ArrayList<Integer> teVerwijderenId = new ArrayList<>(wanddecoratieRegelHandler.getNumberOfObject());
                for (BaseObject baseObject : wanddecoratieRegelHandler.getAllObjects()) {
                    WanddecoratieRegel regel = (WanddecoratieRegel) baseObject;
                    addTableRow(regel);
                }
//                Staan er regels te verwijderen? Zo ja verwijderen.
                if (teVerwijderenId.size() > 0) {
                    for (int id : teVerwijderenId) {
                        wanddecoratieRegelHandler.removeObjectByID(id);
                    }
                }
            }
        }
        // The progress bar is hidden once the table has been built.
        SnappicModel.setViewInvisible(laadBalk);
        // Must run after the rows are added, because updateTotaal shows the totals that
        // addTableRow has built up.
        updateTotaal();
//        Bestellen verbergen als niet alle regels compleet zijn.
        if (!bestellingCompleet) {
            // The button is only hidden here; it is never made visible again within this activity.
            SnappicModel.setViewInvisible(bestellen);
        }

    }

    private void setListeners() {
        // Both add-photo buttons share one listener.
        setOnClickListener(fotoToevoegen, fotoToevoegenClickListener);
        setOnClickListener(fotoToevoegen2, fotoToevoegenClickListener);
        setOnClickListener(terug, backActionOnClickListener);
        setOnClickListener(bestellen, bestellenClickListener);
//        Levertijd alleen klikbaar zodra er wanddecoratie regels zijn.
        if (wanddecoratieRegelHandler != null && wanddecoratieRegelHandler.getNumberOfObject() != 0) {
            // This runs during onCreate, so the line count at that moment decides whether the
            // delivery time can be tapped.
            setOnClickListener(leveringstijd, leveringstijdClickListener);
        }
//        Voeg callCollectorListener toe zodat ids kunnen worden gehaald.
        CallCollector.addCallCollectorListener(callCollectorListener);
        // Queued after the listener has been registered, so the response cannot come back before
        // anything is listening for it.
        haalWandderocatieValideIdsOp();
    }

    private void setTekstenEnOverlaysGoed() {
        if (wanddecoratieRegelHandler != null) {
            // With no lines, the title and text are filled from Teksten entry 70 and the overlay
            // is left as it is; with lines, the overlay is removed with GONE, which also allows
            // the order button to work.
            if (wanddecoratieRegelHandler.getNumberOfObject() == 0) {
                Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(70);
                if (teksten != null) {
                    if (titel != null) {
                        titel.setText(teksten.getTitel());
                    }
                    if (tekst != null) {
                        tekst.setText(teksten.getTekst());
                    }
                }
            } else {
                SnappicModel.setViewInvisibleWithGone(overlay);
            }
        }
    }

    private void updateTotaal() {
//        AantalTextView
        if (totaalAantal > 1) {
            // Plural wording is used for more than one product; 0 and 1 use the singular, as in a
            // count of 0 with the singular word.
            aantalTextView.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos_met_euroteken, totaalAantal, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.producten_klein)), SnappicModel.translate(SnappicModel.getStringFromResources(R.string.euroteken))));
        } else {
            aantalTextView.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos_met_euroteken, totaalAantal, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.product_klein)), SnappicModel.translate(SnappicModel.getStringFromResources(R.string.euroteken))));
        }
        // The amount is shown rounded to two decimals by SnappicModel.roundTwoDecimals.
        totaalBedragTextView.setText(SnappicModel.roundTwoDecimals(totaalBedrag));
    }

    private void verwerkVerwijderenProduct(int teVerwijderenRegelId) {
        // Looks the line up by the appid taken from the trash tag; if the handler no longer has
        // it, the totals are left as they are but the row is still removed.
        WanddecoratieRegel wanddecoratieRegel = (WanddecoratieRegel) wanddecoratieRegelHandler.getObjectByID(teVerwijderenRegelId);
        if (wanddecoratieRegel != null) {
            totaalAantal -= wanddecoratieRegel.getAantal();
            totaalBedrag -= wanddecoratieRegel.getTotaalBedragRegel();
            wanddecoratieRegelHandler.removeObject(wanddecoratieRegel);
        }
        // The row is found through its view id, which addTableRow set to the same appid.
        tableLayout.removeView(tableLayout.findViewById(teVerwijderenRegelId));
//        Staat klikHier nu bovenaan, dan weer onder de eerste regel zetten.
        if (tableLayout.getChildAt(0) != null && tableLayout.getChildAt(0).getClass().equals(RelativeLayout.class)) {
            // When the first row is deleted, klikHier moves to index 0; the exact RelativeLayout
            // class check sets it apart from TableRow rows. Example: row A, klikHier, row B, and A
            // is deleted: klikHier, B becomes B, and klikHier is added again at index 1 after B.
            tableLayout.removeViewAt(0);
            // If no rows are left, klikHier is not added back.
            if (tableLayout.getChildCount() > 0) {
                tableLayout.addView(klikHier, 1);
            }
        }
        updateTotaal();
        // When the count reaches 0 the activity reloads, so the placeholder row and the
        // empty-order texts are rebuilt.
        if (totaalAantal == 0) {
            reloadActivity();
        }
    }
}
