/*
 * Shows the details of one past order: date, amount, order number, branch and status in a header,
 * and below it a photo table, a wall-decoration table or a postcard preview with its delivery
 * addresses, chosen by the order's kind string. onCreate looks up the order from the
 * "BestellingID" extra, fills the header, builds the body, wires the buttons and shows the stored
 * status. Work that needs measured view widths waits for onWindowFocusChanged: the postcard frame
 * height, the preview colouring and text size, and a status check through the shared order
 * handler. That check reports back through baseListener, which refreshes the status label on the
 * UI thread until onDestroy unregisters it.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.defaultClasses.FragmentListener;
import com.elrerel.fotojans.adapter.AnsichtkaartAfleveradresAdapter;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.fragment.ansichtkaarten.AnsichtKaartFragment;
import com.elrerel.fotojans.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.fotojans.handlers.FormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

/**
 * Implements FragmentListener, whose fragmentDone callback needs no action on this screen, where
 * the rows' delete icons are hidden.
 */
public class HistorischeBestellingDetails  extends BaseActivity implements FragmentListener
{

    /**
     * Sizes only become real after layout, so width-based setup runs here and not in onCreate, and
     * only when the window has focus and the inherited isFromOnCreate flag is set.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        if(hasFocus && isFromOnCreate)
        {
            layout =  findViewById(R.id.contentFrame);
            if(layout!=null)
            {
                RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                // The frame is given a 3:2 shape from its measured width; the int cast truncates,
                // so a 301 px wide frame gets 200 px, not 200.67.
                rel_btn.height = (int)(layout.getWidth()*(2f/3f));
                layout.setLayoutParams(rel_btn);
            }
            setKleurenAnsichtkaartPreview(layout,ansichtKaart,fragment,previewTekst,0);
            berekenMaxBreedteEnZetTekstFontGroote();
            // The listener is registered before the status check starts so the check's result
            // reaches this screen.
            SnappicFactory.getBestellingHandler().setBaseListener(baseListener);
            SnappicFactory.getBestellingHandler().checkStatusBestelling(bestelling);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Used only for its minimum width and height, which fix the thumbnail size of every photo row.
     */
    private Drawable placeholder;
    private Thread thread;
    private FormaatHandler formaatHandler;
    private ProgressBar laadBalk;
    /**
     * The order being shown; every header field and the choice of body come from it, and it is the
     * object passed to the status check.
     */
    private Bestelling bestelling;
    private Button terug,adressen;
    private GekozenFotoHandler fotoHandler;
    private LayoutInflater inflater;
    private TableLayout tableLayout;
    /**
     * Stay 0 when the placeholder drawable cannot be fetched, and then the thumbnails and their
     * image views are sized 0 by 0.
     */
    private int placeholderBreedte,placeholderHoogte;
    /**
     * Receives the outcome of checkStatusBestelling; any result that is not a Bestelling is
     * ignored.
     */
    private BaseListener baseListener = new BaseListener() {
        @Override
        public void onActionCompleted(Object resultaat)
        {
            // A successful status check reports the refreshed order. Null and false are
            // ignored.
            if(resultaat!=null && resultaat.getClass().equals(Bestelling.class))
            {
                // setStatus reads the status from the bestelling field, not from the result
                // object, and returns early once onDestroy has cleared that field.
                Runnable uitvoeren = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setStatus();
                    }
                };
                // The callback may arrive off the UI thread, and views may only be changed on the
                // UI thread.
                runOnUiThread(uitvoeren);
            }
        }
    };
    /**
     * Set only for wall-decoration orders; the wall-decoration rows get their description text
     * from it.
     */
    private WanddecoratieRegelHandler wanddecoratieRegelHandler;
    /**
     * Null when the order's branch id has no matching record, which makes onCreate hide the branch
     * rows.
     */
    private Vestiging vestiging;

    private RelativeLayout adressenOverlay;
    /**
     * Mirrors the overlay's visibility so backAction knows whether to close the overlay or leave
     * the screen.
     */
    private boolean adressenOverlayActief;
    private TextView previewTekst;
    private AnsichtKaartFragment fragment;
    /**
     * Looked up in onWindowFocusChanged, not onCreate; its width drives both the frame height and
     * the preview text size.
     */
    private FrameLayout layout;
    /**
     * Stays null for photo and wall-decoration orders, and also when a postcard order has no card
     * record.
     */
    private AnsichtKaart ansichtKaart;

    /**
     * Back works in two stages: an open address overlay is hidden first, and only a back with no
     * overlay open starts the order overview.
     */
    @Override
    protected void backAction()
    {

        if (adressenOverlayActief)
        {
            adressenOverlayActief = false;
            SnappicModel.setViewInvisible(adressenOverlay);
        }
        else
        {
            thread = null;
            Intent intent = new Intent(this, OverzichtHistorischeBestellingenActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The order of steps matters: bestelling must be loaded before anything else, the placeholder
     * size before any photo row is built, and the views before setListeners uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historische_bestelling_details);

        // getExtras() is dereferenced directly, so the activity must be started with the
        // "BestellingID" extra; the order comes from the shared handler by that id.
        bestelling = (Bestelling) SnappicFactory.getBestellingHandler().getObjectByID((getIntent().getExtras().getInt("BestellingID")));

        terug = findViewById(R.id.sluitenHistorischeBestellingDetails);
        laadBalk = findViewById(R.id.laadBalk);

        tableLayout = findViewById(R.id.fotosHistorischeBestellingDetails);

        ListView adressenLijst = findViewById(R.id.adressen);

        adressen = findViewById(R.id.afleveradressen);
        adressenOverlay = findViewById(R.id.verzendadressenLayover);
        previewTekst =  findViewById(R.id.previewTekst);

        // The address overlay starts hidden and is opened only by the addresses button.
        SnappicModel.setViewInvisible(adressenOverlay);

        // The photo handler is scoped to this order's id, so it yields only this order's chosen
        // photos.
        fotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
        formaatHandler = SnappicFactory.getFormaatHandler();

        TextView textView =( TextView) findViewById(R.id.titelAnsichtKaartAfleveradresOverzicht);
        TextView textView1 =( TextView) findViewById(R.id.tekstAnsichtKaartAfleveradresOverzicht);
        // Text record 43 supplies the overlay's title and body; when it is missing the layout's
        // own texts remain.
        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(43);
        if(teksten!=null)
        {
            textView.setText(teksten.getTitel());
            textView1.setText(teksten.getTekst());
        }

        inflater = LayoutInflater.from(this);

        previewTekst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SorbetLTD.ttf"));


        SnappicModel.setFont((TextView)findViewById(R.id.datumTekstHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.statusTekstHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.bestelnummerTekstHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.bedragTekstHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.vestigingTekstHistorischeBestellingDetails));

        SnappicModel.setFont((TextView)findViewById(R.id.datumHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.statusHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.bestelnummerHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.bedragHistorischeBestellingDetails));
        SnappicModel.setFont((TextView)findViewById(R.id.vestigingHistorischeBestellingDetails));

        ((TextView)findViewById(R.id.datumHistorischeBestellingDetails)).setText(bestelling.getDatum());
        // For iDEAL payments the full total is shown; otherwise shipping is taken off, so a total
        // of 25.00 with 4.95 shipping shows 20.05.
        if(bestelling.isIdealBetaling())
            ((TextView)findViewById(R.id.bedragHistorischeBestellingDetails)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)),bestelling.getTotaalbedrag()));
        else
            ((TextView)findViewById(R.id.bedragHistorischeBestellingDetails)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)),bestelling.getTotaalbedrag()-bestelling.getVerzendkosten()));
        ((TextView)findViewById(R.id.bestelnummerHistorischeBestellingDetails)).setText(bestelling.getBestelnummer());

        // The branch is looked up by the id stored on the order.
        vestiging = (Vestiging)SnappicFactory.getVestigingenHandler().getObjectByID(bestelling.getVestiging());

        if(vestiging!=null)
        {
            (( TextView)findViewById(R.id.vestigingHistorischeBestellingDetails)).setText(vestiging.getNaam());
            // The info view opens a dialog with the branch address, one part per line: street,
            // postcode, town and country.
            findViewById(R.id.vestigingHistorischeBestellingDetailsInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Checked again because onDestroy clears vestiging while this listener can
                    // still fire.
                    if(vestiging!=null)
                    {
                        // The dialog is built on SnappicModel.getContext(), not on this activity,
                        // and is skipped when that context is null.
                        if(SnappicModel.getContext()!=null)
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(SnappicModel.getContext());
                            dialog.setPositiveButton("OK", null);
                            dialog.setTitle(vestiging.getNaam());
                            dialog.setMessage(vestiging.getAdres()+"\n"+vestiging.getPostcode()+"\n"+vestiging.getWoonplaats()+"\n"+vestiging.getLand());
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                        }
                    }
                }
            });
        }
        else
        {
            // Without a branch its three views are removed from layout entirely (gone), and both
            // scroll views are re-anchored below so they move up into the freed space.
            SnappicModel.setViewInvisibleWithGone(R.id.vestigingHistorischeBestellingDetails);
            SnappicModel.setViewInvisibleWithGone(R.id.vestigingHistorischeBestellingDetailsInfo);
            SnappicModel.setViewInvisibleWithGone(R.id.vestigingTekstHistorischeBestellingDetails);

            ScrollView scrollView = findViewById(R.id.scrollviewHistorischeBestellingDetails);
            RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            // Aligning the top with the amount label lets the content start at the height where
            // the branch row would have been.
            rel_btn.addRule(RelativeLayout.ALIGN_TOP, R.id.bedragTekstHistorischeBestellingDetails);
            scrollView.setLayoutParams(rel_btn);

            ScrollView scrollView1 = findViewById(R.id.ansichtkaartenScrollView);
            RelativeLayout.LayoutParams rel_bt1n = (RelativeLayout.LayoutParams) scrollView1.getLayoutParams();
            rel_bt1n.addRule(RelativeLayout.ALIGN_TOP,R.id.bedragTekstHistorischeBestellingDetails);
            scrollView1.setLayoutParams(rel_bt1n);
        }




        SnappicModel.setFont(terug);
        SnappicModel.setFont(adressen);



        // The 150x150 placeholder fixes the thumbnail size for every photo row, so it must be read
        // before the rows below are built.
        placeholder = ImageManager.fetchDrawableResource(R.drawable.placeholder150x150);
        if(placeholder!=null)
        {
            placeholderBreedte = placeholder.getMinimumWidth();
            placeholderHoogte = placeholder.getMinimumHeight();
        }

        // The kind string picks the body: photos and wall decoration each fill the table, and any
        // other value is treated as a postcard order.
        if(bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS"))
        {
            for(BaseObject object : fotoHandler.getAllObjects())
            {
                addTableRow((GekozenFoto)object);
            }
            // Photo rows are built synchronously above, so the progress bar and the postcard area
            // are hidden straight away.
            SnappicModel.setViewInvisible(laadBalk);
            SnappicModel.setViewInvisible(findViewById(R.id.ansichtkaartenScrollView));
        }
        else if(bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE"))
        {
            SnappicModel.setViewInvisible(laadBalk);
            SnappicModel.setViewInvisible(findViewById(R.id.ansichtkaartenScrollView));
            // The wall-decoration handler is scoped to this order and must be set before
            // addTableRow(WanddecoratieRegel) reads descriptions from it.
            wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
            for(BaseObject object : wanddecoratieRegelHandler.getAllObjects())
            {
                addTableRow((WanddecoratieRegel)object);
            }
        }
        else
        {

            // The postcard is looked up by getID(), while the photo and wall-decoration handlers
            // use getBestellingID().
            ansichtKaart = (AnsichtKaart) SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();
            // With no card record nothing is added to the frame and the address list stays without
            // an adapter.
            if (ansichtKaart != null) {
                previewTekst.setText(" " + ansichtKaart.getTekst() + " ");

                fragment = new AnsichtKaartFragment();
                Bundle bundle = new Bundle();
                // layout per soort kaart, soort 1 en onbekende soorten gebruiken de eerste layout
                int layoutID = R.layout.fragment_ansichtkaart_1;
                // For example soort 5 selects fragment_ansichtkaart_5, while soort 1, 0 or 9 keep
                // fragment_ansichtkaart_1.
                switch (ansichtKaart.getSoort()) {
                    case 2:
                        layoutID = R.layout.fragment_ansichtkaart_2;
                        break;
                    case 3:
                        layoutID = R.layout.fragment_ansichtkaart_3;
                        break;
                    case 4:
                        layoutID = R.layout.fragment_ansichtkaart_4;
                        break;
                    case 5:
                        layoutID = R.layout.fragment_ansichtkaart_5;
                        break;
                    case 6:
                        layoutID = R.layout.fragment_ansichtkaart_6;
                        break;
                    case 7:
                        layoutID = R.layout.fragment_ansichtkaart_7;
                        break;
                    case 8:
                        layoutID = R.layout.fragment_ansichtkaart_8;
                        break;
                }

                // These values reach the fragment only as its arguments bundle, which is why they
                // are set before the fragment is added.
                bundle.putInt("layoutID", layoutID);
                bundle.putInt("appansichtkaartID", ansichtKaart.getAppansichtkaartid());
                bundle.putInt("soortKaart", ansichtKaart.getSoort());
                bundle.putBoolean("metClick", false);
                fragment.setArguments(bundle);

                // The fragment returned by the helper is the one kept, because
                // onWindowFocusChanged later passes this field to the preview colouring.
                fragment = voegAnsichtKaartFragmentToe(R.id.contentFrame, fragment);

                // The delivery addresses belong to the card's app id and are shown sorted in the
                // overlay's list.
                AnsichtKaartAfleveradresHandler ansichtKaartAfleveradresHandler = SnappicFactory.getAnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid());
                AnsichtkaartAfleveradresAdapter adapter = new AnsichtkaartAfleveradresAdapter(null);
                adapter.setObjects(ansichtKaartAfleveradresHandler.getAllObjectsSorted());
                adressenLijst.setAdapter(adapter);
            }

        }
        // setStatus here shows the status stored with the order; the refreshed one arrives later
        // through baseListener.
        setListeners();
        setStatus();
    }

    /**
     * The shared order handler outlives this activity, so the listener is removed before its field
     * is nulled; other fields are cleared so late callbacks and clicks find null and stop.
     */
    @Override
    protected void onDestroy()
    {
        thread=null;
        bestelling=null;
        terug=null;
        fotoHandler=null;
        formaatHandler=null;
        laadBalk=null;
        inflater=null;
        tableLayout=null;
        SnappicFactory.getBestellingHandler().removeBaseListener(baseListener);
        baseListener=null;
        vestiging=null;
        placeholder=null;
        wanddecoratieRegelHandler=null;
        super.onDestroy();
    }

    /**
     * Builds one table row per photo: a thumbnail, then for each chosen format its quantity and
     * description, turning both orange and showing the warning icon when the photo's resolution is
     * too low for that format.
     */
    private void addTableRow(GekozenFoto foto)
    {
        if(tableLayout!=null)
        {
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.table_row_foto, tableLayout , false);
            ImageView afbeelding = (ImageView) tableRow.findViewById(R.id.afbeeldingFotoTableRow);
            ImageView waarschuwing = (ImageView) tableRow.findViewById(R.id.waarschuwing);
            LinearLayout layoutAantal = (LinearLayout) tableRow.findViewById(R.id.aantalFotoTableRow);
            LinearLayout layoutFormaat = (LinearLayout) tableRow.findViewById(R.id.formaatFotoTableRow);

            // The delete icon and the warning start hidden; the warning is shown only if a format
            // below fails the resolution check.
            SnappicModel.setViewInvisible(tableRow.findViewById(R.id.prullenbakFotoTableRow));
            SnappicModel.setViewInvisible(waarschuwing);

            // The thumbnail is decoded on a background thread at placeholder size and set into the
            // image view when ready.
            ImageManager.fetchBitmapScaledThreaded(foto.getData(),placeholderBreedte,placeholderHoogte,afbeelding);

            // A width of 0 means the original size was never measured; it is read once from the
            // image data and saved so later resolution checks have real dimensions.
            if(foto.getOrgineleBreedte()==0)
            {
                BitmapFactory.Options options = ImageManager.getBitmapImageOptions(foto.getData());

                foto.setOrgineleBreedte(options.outWidth);
                foto.setOrgineleHoogte(options.outHeight);

                foto.saveDataToDatabase();
            }

            // The image view gets the placeholder size up front so the row height does not change
            // when the threaded load finishes.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) afbeelding.getLayoutParams();
            params.width = placeholderBreedte;
            params.height = placeholderHoogte;
            afbeelding.setLayoutParams(params);

            for(BaseObject object : SnappicFactory.getGekozenFormaatHandler(foto.getAppfotoid()).getAllObjects())
            {
                // formaatHandler is cleared in onDestroy, and the loop then stops adding format
                // lines.
                if(formaatHandler==null)
                    break;
                GekozenFormaat gekozenFormaat = (GekozenFormaat)object;
                Formaat formaat = (Formaat)formaatHandler.getObjectByID(gekozenFormaat.getFormaatID());
                TextView textView = getTextView(gekozenFormaat.getAantal());
                // When the format id is unknown only the quantity is added, with no description
                // and no resolution check.
                if(formaat!=null)
                {
                    TextView textView1 = getTextView(formaat.getOmschrijving());
                    if(!formaat.isVoldoendeResolutie(foto))
                    {
                        SnappicModel.setViewVisible(waarschuwing);

                        textView1.setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
                        textView.setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
                    }
                    layoutFormaat.addView(textView1);
                }
                layoutAantal.addView(textView);
            }
            // The row id is the photo's app id.
            tableRow.setId(foto.getAppfotoid());
            tableLayout.addView(tableRow);
        }
    }

    /**
     * Builds one row per wall-decoration line: its quantity, a left-aligned description from the
     * handler and its screenshot, with the delete and warning icons hidden.
     */
    private void addTableRow(WanddecoratieRegel regel)
    {
        if(inflater!=null && tableLayout!=null)
        {
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.table_row_wanddecoratie, tableLayout , false);
            ImageView afbeelding = (ImageView) tableRow.findViewById(R.id.afbeeldingWanddecoratieTableRow);
            ImageView prullenbak = (ImageView) tableRow.findViewById(R.id.prullenbakWanddecoratieTableRow);
            LinearLayout layoutAantal = (LinearLayout) tableRow.findViewById(R.id.aantalWanddecoratieTableRow);
            LinearLayout layoutFormaat = (LinearLayout) tableRow.findViewById(R.id.formaatWanddecoratieTableRow);
            ImageView waarschuwing = (ImageView) tableRow.findViewById(R.id.waarschuwingWanddecoratieTableRow);

            SnappicModel.setViewInvisible(prullenbak);
            SnappicModel.setViewInvisible(waarschuwing);

            layoutAantal.addView(getTextView(regel.getAantal()));
            layoutFormaat.addView(getTextView(wanddecoratieRegelHandler.getRegelOmschrijving(regel),true));
            // The screenshot is decoded synchronously on the UI thread, unlike the threaded photo
            // thumbnails.
            afbeelding.setImageBitmap(ImageManager.fetchBitmap(regel.getScreenshot()));

            tableLayout.addView(tableRow);
        }
    }

    /**
     * Right-aligned by default, which suits the quantity and format columns.
     */
    private TextView getTextView(Object tekst)
    {
        return getTextView(tekst, false);
    }
    private TextView getTextView(Object tekst, boolean left)
    {
        TextView textView = new TextView(this);
        // String.valueOf accepts any value, so both int quantities and String descriptions pass
        // through here.
        textView.setText(String.valueOf(tekst));
        // The text appearance is applied before the colour because the appearance carries its own
        // colour, which setTextColor then overrides.
        textView.setTextAppearance(this,android.R.style.TextAppearance_Medium);
        textView.setTextColor(SnappicModel.getColorFromResources(R.color.donker_blauw));
        if (left)
            textView.setGravity(Gravity.LEFT);
        else
            textView.setGravity(Gravity.RIGHT);
        SnappicModel.setFont(textView);
        return textView;
    }

    private void setListeners()
    {
        terug.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              backAction();
            }
        });

        // The flag is set together with showing the overlay so that back closes it instead of
        // leaving the screen.
        adressen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                adressenOverlayActief = true;
                SnappicModel.setViewVisible(adressenOverlay);
            }
        });

        // Returning true consumes every touch on the overlay, so taps do not reach the views
        // underneath.
        adressenOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });
    }

    /**
     * Maps the status string to a translated label; in-progress and order-pickup share one label,
     * and an unknown status leaves the label unchanged.
     */
    private void setStatus()
    {
        if(bestelling!=null)
        {
            if(bestelling.getStatus().equals("STATUS_GEUPLOAD"))
            {
                (( TextView)findViewById(R.id.statusHistorischeBestellingDetails)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.geupload)));
            }
            else if(bestelling.getStatus().equals("STATUS_IN_BEHANDELING") || bestelling.getStatus().equals("STATUS_OPHALEN_BESTELLING"))
            {
                (( TextView)findViewById(R.id.statusHistorischeBestellingDetails)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.in_behandeling)));
            }
            else if(bestelling.getStatus().equals("STATUS_VERZONDEN"))
            {
                (( TextView)findViewById(R.id.statusHistorischeBestellingDetails)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.verzonden)));
            }
            else if(bestelling.getStatus().equals("STATUS_OPHALEN_GEREED"))
            {
                (( TextView)findViewById(R.id.statusHistorischeBestellingDetails)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ophalen_gereed)));
            }
            else if(bestelling.getStatus().equals("STATUS_OPHALEN_OPGEHAALD"))
            {
                (( TextView)findViewById(R.id.statusHistorischeBestellingDetails)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ophalen_opgehaald)));
            }
            else if(bestelling.getStatus().equals("STATUS_BETAALD"))
            {
                (( TextView)findViewById(R.id.statusHistorischeBestellingDetails)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bestelling_betaald)));
            }
        }
    }

    private void berekenMaxBreedteEnZetTekstFontGroote()
    {
        // schaal de tekstgrootte mee met de breedte van de preview ten opzichte van 285
        float factor = (float)layout.getWidth()/285;

        // Text is 13 px at a 285 px wide preview; a 570 px wide frame gives factor 2 and 26 px.
        previewTekst.setTextSize(TypedValue.COMPLEX_UNIT_PX,13*factor);
    }

    /**
     * Required by FragmentListener; nothing on this screen depends on the fragment finishing.
     */
    @Override
    public void fragmentDone()
    {

    }
}
