/*
 * Uploads the photos of one pending order of soort photos, ansichtkaart or wanddecoratie, then
 * reports the order as uploaded and moves on to the payment choice screen. verschaalEnUploadFotos
 * collects one entry per file into dataArray. When card or wall files are found, it first queues
 * the order data through CallCollector, and callCollectorListener starts the UploadFoto task once
 * that call answers ok. UploadFoto posts each entry as a base64 multipart request through
 * verstuurFoto, while addProgress moves a margin-driven progress bar measured in original file
 * bytes. Per-photo action responses in the listener mark items geupload and count successes and
 * failures; full success sets STATUS_GEUPLOAD and sends it. The static shouldBreak flag, set in
 * onPause and cleared in onResume, stops the background loop.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.WanddecoratieAfwerking;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieMateriaal;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.fotojans.handlers.AnsichtKaartFotoHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for isFromOnCreate and backAction. The counters below are reset by
 * verschaalEnUploadFotos on every start and are updated both from the UploadFoto background thread
 * and from callCollectorListener.
 */
public class FotosUploadenActivityBackup extends BaseActivity {
    private Button terug;
    /**
     * Holds a frame animation. Progress is shown by shrinking this view's right margin, not by
     * changing its image.
     */
    private ImageView progressBar;
    private AnsichtKaartFotoHandler ansichtKaartFotoHandler;
    private GekozenFotoHandler gekozenFotoHandler;
    private GekozenFormaatHandler gekozenFormaatHandler;
    /**
     * Static, so every instance shares it, and the UploadFoto thread reads it. When true, the loop
     * stops before the next attempt or entry, and doInBackground skips checkFotos.
     */
    public static boolean shouldBreak;
    /**
     * One entry per file to send, each a four-element list: the File, the Bestelling, a jsondata
     * string (empty when not needed) and the GekozenFoto, AnsichtKaartFoto or
     * WanddecoratieRegelFotoPositie it belongs to. verstuurFoto reads them back by these
     * positions.
     */
    private ArrayList<ArrayList<Object>> dataArray;
    /**
     * totaalAantalFotos counts the items considered, aantalFotosGehad the confirmed uploads and
     * aantalMislukt the failures. max is the sum of file sizes in bytes that the progress bar is
     * measured against.
     */
    private int totaalAantalFotos, aantalMislukt, aantalFotosGehad, max;
    /**
     * progressTotaal is the progress so far, in the same byte units as max. orgineleBreedte is the
     * bar width captured after layout.
     */
    private int progressTotaal, orgineleBreedte;
    private Bestelling bestelling;
    private AnsichtKaart ansichtKaart;
    private TextView progressPercentage;
    /**
     * alertGetoond blocks a second retry dialog until startUploaden clears it. fotosGevonden and
     * eerstCallNodig pick the start path in verschaalEnUploadFotos.
     */
    private boolean alertGetoond, fotosGevonden, eerstCallNodig;
    /**
     * Maps an ansichtkaart soort to the highest photo positie that gets uploaded; it is filled in
     * onCreate.
     */
    private SparseIntArray toegestaandeAantalFotosPerSoort;
    /**
     * Acquired in onResume and released in onPause, so it is held only while this activity is in
     * front.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * The running upload task. onPause cancels it and drops the reference, and a new instance is
     * created for each start.
     */
    private AsyncTask<ArrayList<ArrayList<Object>>, Integer, String> uploadFoto;
    /**
     * Handles CallCollector action responses. It is registered in onResume and removed in onPause.
     */
    private CallCollectorListener callCollectorListener = new CallCollectorListener() {
        @Override
        public void onActionResponse(String actie, String vrijeData, Object object) {
            // Full-resolution photo of a photos order. An ok response with a positive fotoid marks
            // that GekozenFoto geupload and counts a success; anything else counts a failure. When
            // successes alone reach totaalAantalFotos, the order is finished; when successes plus
            // failures reach it, checkFotos runs. Example with 3 photos: ok, ok, failed gives 2 +
            // 1 = 3, so checkFotos runs instead of uploadenVoltooid.
            if(actie.equals("ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE")){
                if(vrijeData.equals("ok")){
                    int appfotoid =  JSON.getIntFromJSONObject((JSONObject)object,"fotoid");
                    if(appfotoid > 0){
                        // fotoid is the app-side id that verstuurFoto sent as the fotoid part, so
                        // it resolves through this order's photo handler.
                        GekozenFoto foto = (GekozenFoto) gekozenFotoHandler.getObjectByID(appfotoid);
                        foto.setGeupload(true);
                        foto.saveDataToDatabase();
                        aantalFotosGehad++;
                        if(aantalFotosGehad == totaalAantalFotos){
                            uploadenVoltooid();
                        }
                    }else {
                        aantalMislukt++;
                        if(aantalMislukt+aantalFotosGehad == totaalAantalFotos){
                            checkFotos();
                        }
                    }
                }else {
                    aantalMislukt++;
                    if(aantalMislukt+aantalFotosGehad == totaalAantalFotos){
                        checkFotos();
                    }
                }
                System.gc();
            }else if(actie.equals("ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE")){
                if(vrijeData.equals("ok")){
                    int appfotoid =  JSON.getIntFromJSONObject((JSONObject)object,"fotoid");
                    if(appfotoid > 0){
                        AnsichtKaartFoto foto = (AnsichtKaartFoto) ansichtKaartFotoHandler.getObjectByID(appfotoid);
                        foto.setGeupload(true);
                        foto.saveDataToDatabase();
                        aantalFotosGehad++;
                        if(aantalFotosGehad == totaalAantalFotos){
                            uploadenVoltooid();
                        }
                    }else {
                        aantalMislukt++;
                        if(aantalMislukt+aantalFotosGehad == totaalAantalFotos){
                            checkFotos();
                        }
                    }
                }else {
                    aantalMislukt++;
                    if(aantalMislukt+aantalFotosGehad == totaalAantalFotos){
                        checkFotos();
                    }
                }
                System.gc();
            }else if(actie.equals("ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE")){
                // Only an ok response whose snappic_bestellingid equals this order's id is
                // counted. An ok response for another order changes neither counter.
                if(vrijeData.equals("ok")){
                    if(bestelling != null){
                        String bestellingID = bestelling.getSnappic_bestellingenid();
                        String externID = JSON.getStringFromJSONObject((JSONObject)object,"snappic_bestellingid");
                        if(bestellingID.equals(externID)){
                            int appfotoid =  JSON.getIntFromJSONObject((JSONObject)object,"fotoid");
                            if(appfotoid > 0){
                                // The response carries the server veldid rather than the local
                                // regel id. The regel is therefore found by veldid, and then its
                                // foto positie by the returned fotoid, which verstuurFoto filled
                                // with the positie's own ID.
                                WanddecoratieRegelHandler wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
                                int wDRegelVeldid = JSON.getIntFromJSONObject((JSONObject)object,"wanddecoratieregelveldid");
                                WanddecoratieRegelFotoPositie fotoPositie = (WanddecoratieRegelFotoPositie) SnappicFactory.getWanddecoratieRegelFotoPositieHandler(wanddecoratieRegelHandler.getWanddecoratieRegelViaVeldId(wDRegelVeldid).getID()).getObjectByID(appfotoid);
                                fotoPositie.setGeupload(true);
                                fotoPositie.saveDataToDatabase();
                                aantalFotosGehad++;
                                if(aantalFotosGehad == totaalAantalFotos){
                                    uploadenVoltooid();
                                }
                            }else {
                                aantalMislukt++;
                                if(aantalMislukt+aantalFotosGehad == totaalAantalFotos){
                                    checkFotos();
                                }
                            }
                        }
                    }
                }else {
                    aantalMislukt++;
                    if(aantalMislukt+aantalFotosGehad == totaalAantalFotos){
                        checkFotos();
                    }
                }
                System.gc();
            }else if(actie.equals("ACTIE_UPDATE_STATUS_BESTELLING")){
                if(vrijeData.equals("ok")){
                    bestellingKlaar();
                }
            }else if(actie.equals("ACTIE_PLAATS_ANSICHTKAARTDATA")){
                if(vrijeData.equals("ok")){
                    if(bestelling != null){
                        // The card data queued by verstuurKaartenData was accepted. Only now does
                        // the photo upload start, using the dataArray built earlier in the same
                        // verschaalEnUploadFotos pass.
                        bestelling.setIsAanHetUploaden(true);
                        bestelling.saveDataToDatabaseForced();
                        uploadFoto = new UploadFoto();
                        uploadFoto.execute(dataArray);
                    }
                }
            }else if(actie.equals("ACTIE_PLAATS_WANDDECORATIEDATA")){
                if(vrijeData.equals("ok")){
                    if(bestelling != null){
                        String bestellingID = bestelling.getSnappic_bestellingenid();
                        String externID = JSON.getStringFromJSONObject((JSONObject) object, "snappic_bestellingid");
                        if(bestellingID.equals(externID)){
                            WanddecoratieRegelHandler wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
                            // Stores the server veldid on each regel, matched by its appid. This
                            // must happen before the task starts: verstuurFoto reads getVeldid()
                            // for the wanddecoratieregelveldid part, and the upload branch above
                            // finds the regel by that same veldid.
                            JSONArray jsonArray = JSON.getJSONArrayFromData((JSONObject) object, "appidveldid");
                            for(int i = 0, m = jsonArray.length(); i < m; i++){
                                JSONObject jsonObject = JSON.getJSONObjectFromJSONArray(jsonArray,i);
                                // Entries lacking either key, or naming an appid with no regel,
                                // are skipped.
                                if(JSON.hasKey(jsonObject, "appid") && JSON.hasKey(jsonObject, "veldid")){
                                    WanddecoratieRegel regel = (WanddecoratieRegel) wanddecoratieRegelHandler.getObjectByID(JSON.getIntFromJSONObject(jsonObject, "appid"));
                                    if(regel != null){
                                        regel.setVeldid(JSON.getIntFromJSONObject(jsonObject, "veldid"));
                                        regel.saveDataToDatabase();
                                    }
                                }
                            }
                            // Flags the order as uploading before the task runs; backAction clears
                            // the flag again.
                            bestelling.setIsAanHetUploaden(true);
                            bestelling.saveDataToDatabaseForced();
                            uploadFoto = new UploadFoto();
                            SnappicModel.log("dataArray: "+dataArray.size());
                            uploadFoto.execute(dataArray);
                        }
                    }
                }
            }
        }

        @Override
        public void noInternetConnection() {

        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The setup runs only while isFromOnCreate is set; otherwise onResume starts the upload
        // instead.
        if(hasFocus) {
            if(isFromOnCreate){
                //Start de animatie
                AnimationDrawable frameAnimation = (AnimationDrawable) progressBar.getDrawable();
                frameAnimation.setCallback(progressBar);
                frameAnimation.setVisible(true, true);
                frameAnimation.start();
                // The view width is known only after layout, which is why this runs here and not
                // in onCreate. Setting the right margin to the full width is the 0% state, and
                // addProgress shrinks it toward 0 as bytes are sent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                params.rightMargin = orgineleBreedte = progressBar.getWidth();
                progressBar.setLayoutParams(params);
                addProgress(0);
                // Starts the first pass; the files themselves are sent on the UploadFoto thread or
                // after a CallCollector response.
                startUploaden();
                // The 200 ms delay shows the optional notice after the upload has started. It is
                // driven by the launching intent's iDealMelding extra, uses tekst record 16, and
                // is skipped when that record is missing.
                SnappicModel.postDelayed(new Runnable() { //Toon de iDeal melding als die is meegegeven
                    @Override
                    public void run() {
                        Bundle bundle = getIntent().getExtras();
                        if(bundle != null){
                            boolean iDealMelding = bundle.getBoolean("iDealMelding",false);
                            if(iDealMelding){
                                Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(16);
                                if(teksten != null){
                                    SnappicModel.makeAlertViewWithOnlyAnOKButton(teksten.getTitel(), teksten.getTekst());
                                }
                            }
                        }
                    }
                },200);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void backAction() {
        // Clears isAanHetUploaden so the order is no longer marked as uploading, then returns to
        // OverzichtBestellingActivity with the same BESTELLING_SOORT extra.
        if(bestelling != null){
            bestelling.setIsAanHetUploaden(false);
            bestelling.saveDataToDatabaseForced();
        }
        Intent intent = new Intent(this,OverzichtBestellingActivity.class);
        intent.putExtra("BESTELLING_SOORT",getIntent().getStringExtra("BESTELLING_SOORT"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos_uploaden);
        // Keys are ansichtkaart soort values; values are how many positions are uploaded for that
        // soort. For example, soort 5 uploads positions 1 to 4. SparseIntArray.get returns 0 for a
        // soort not listed here.
        toegestaandeAantalFotosPerSoort = new SparseIntArray(8);
        toegestaandeAantalFotosPerSoort.put(1, 1);
        toegestaandeAantalFotosPerSoort.put(2,2);
        toegestaandeAantalFotosPerSoort.put(3,3);
        toegestaandeAantalFotosPerSoort.put(4,3);
        toegestaandeAantalFotosPerSoort.put(5,4);
        toegestaandeAantalFotosPerSoort.put(6,5);
        toegestaandeAantalFotosPerSoort.put(7,2);
        toegestaandeAantalFotosPerSoort.put(8,2);
        Teksten tekstenUploading = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(5);
        // Selects the order by the BESTELLING_SOORT extra. When none is found, the handlers stay
        // null and onCreate ends with backAction.
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
        if(bestelling != null){
            gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
            // The ansichtkaart handler is keyed by getID(), the photo handler by
            // getBestellingID(). Without a card, ansichtKaartFotoHandler stays null and the
            // ansichtkaart builder adds nothing.
            ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();
            if(ansichtKaart != null){
                ansichtKaartFotoHandler = SnappicFactory.getAnsichtKaartFotoHandler(ansichtKaart.getID());
            }
        }
        // Tekst record 5 supplies title and body; without it, the layout's own texts stay.
        if(tekstenUploading != null){
            TextView titel = (TextView) findViewById(R.id.titelFotosUploaden);
            titel.setText(tekstenUploading.getTitel());
            TextView tekst = (TextView) findViewById(R.id.tekstFotosUploaden);
            tekst.setText(tekstenUploading.getTekst());
        }
        progressBar = (ImageView) findViewById(R.id.progressBar);
        progressPercentage = (TextView) findViewById(R.id.progressPercentage);
        terug = (Button) findViewById(R.id.sluitenFotosUploaden);
        TextView titel = (TextView) findViewById(R.id.titelFotosUploaden);

        //Fonts toepassen
        SnappicModel.setFont(titel);
        SnappicModel.setFont(progressPercentage);
        SnappicModel.setFont(terug);

        //Buttons attachen
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });

        //Voorkom dat het apparaat in een slaapstand komt terwijl de foto's worden opgestuurd.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, during the upload.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        //Geen bestelling gevonden, ga terug
        if(bestelling == null){
            backAction();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the acquire in onResume. Setting shouldBreak and cancelling the task stop the
        // background loop at its next check.
        wakeLock.release();
        CallCollector.removeCallCollectorListener(callCollectorListener);
        shouldBreak = true;
        if(uploadFoto != null){
            uploadFoto.cancel(true);
            uploadFoto = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        wakeLock.acquire();
        CallCollector.addCallCollectorListener(callCollectorListener);
        shouldBreak = false;
        // The first resume after onCreate leaves the start to onWindowFocusChanged, which needs
        // the laid-out bar width. Every later resume rebuilds dataArray and restarts; photos
        // orders skip photos already geupload.
        if(!isFromOnCreate){
            startUploaden();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Nulling these makes addProgress and its UI runnable skip their work if the task or a
        // response arrives after destruction. A null bestelling also makes the listener branches
        // that check it do nothing.
        terug = null;
        progressBar = null;
        progressPercentage = null;
        bestelling = null;
        gekozenFormaatHandler = null;
        wakeLock = null;
        gekozenFotoHandler = null;
        super.onDestroy();
    }

    /**
     * Adds add bytes to progressTotaal and redraws. Example: orgineleBreedte 400, max 2,000,000
     * and progressTotaal 500,000 give percent 0.25, a right margin of 400 - 100 = 300 and the text
     * "25 %". The margin is clamped at 0 so a total above max cannot make it negative.
     */
    private void addProgress(int add){
        if(progressBar != null){
            progressTotaal += add;
            final float percent = (float)progressTotaal/max;
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            params.rightMargin = (int) (orgineleBreedte-(orgineleBreedte*percent));
            if(params.rightMargin < 0){
                params.rightMargin = 0;
            }
            // Also called from the UploadFoto thread, so view changes are posted to the UI thread.
            // The margin is computed before posting; the text uses progressTotaal at the time the
            // runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressBar != null) {
                        progressBar.setLayoutParams(params);
                    }
                    if(progressPercentage != null){
                        progressPercentage.setText(String.format("%.0f %s", ((float)progressTotaal/max)*100, "%"));
                    }
                }
            });
        }
    }
    /**
     * Shows the retry dialog when at least one entry failed and does nothing when aantalMislukt is
     * 0. It is reached from the background loop and from callCollectorListener, so the dialog is
     * built and shown on the UI thread, and alertGetoond keeps a second call from adding another
     * dialog.
     */
    private void checkFotos(){
        if(aantalMislukt > 0) { //Er is iets misgegaan bij het uploaden, vraag of het opnieuw geprobeerd moet worden
            if(SnappicModel.getContext() != null){
                // Uses SnappicModel.getContext() rather than this activity; with no context,
                // nothing is shown. Record 31 gives title and message; without it, the dialog has
                // only its buttons.
                final AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getContext());
                Teksten tekstenUploadFouten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(31);
                if(tekstenUploadFouten != null){
                    builder.setTitle(tekstenUploadFouten.getTitel());
                    builder.setMessage(tekstenUploadFouten.getTekst());
                }
                builder.setNegativeButton(SnappicModel.translate("Nee"), null);
                // Ja restarts the whole pass through startUploaden on the UI thread. Nee just
                // closes the dialog and leaves the order unchanged.
                builder.setPositiveButton(SnappicModel.translate("Ja"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startUploaden();
                            }
                        });
                    }
                });
                Runnable alertRunnable = new Runnable() {
                    @Override
                    public void run() {
                        alertGetoond = true;
                        builder.create().show();
                    }
                };
                if(!alertGetoond){
                    runOnUiThread(alertRunnable);
                }
            }
        }
    }

    /**
     * Clears alertGetoond first so a later failure can show the retry dialog again.
     */
    private void startUploaden(){
        alertGetoond = false;
        verschaalEnUploadFotos();
    }

    /**
     * Marks the order STATUS_GEUPLOAD locally before queueing the status action. The ok response
     * to that action triggers bestellingKlaar.
     */
    private void uploadenVoltooid(){
        if(bestelling != null){
            bestelling.setStatus("STATUS_GEUPLOAD");
            bestelling.saveDataToDatabaseForced();
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
            properties.put("status",bestelling.getStatus());
            CallCollector.addAction("ACTIE_UPDATE_STATUS_BESTELLING", properties, 0.0F, true);
        }
    }
    /**
     * Opens BetaalKeuzeActivity on the UI thread, copying BESTELLING_SOORT from the activity that
     * SnappicModel.getActivity() returns. With no activity or no intent, nothing starts.
     */
    private void bestellingKlaar(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SnappicModel.getContext(),BetaalKeuzeActivity.class);
                Activity activity = SnappicModel.getActivity();
                if(activity != null){
                    if(activity.getIntent() != null){
                        intent.putExtra("BESTELLING_SOORT",activity.getIntent().getStringExtra("BESTELLING_SOORT"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Considers each card photo whose positie is within the allowed count for the card's soort.
     * Example: soort 3 allows 3, so positions 1 to 3 are considered and 4 is ignored without being
     * counted. A considered photo whose file is missing still raises totaalAantalFotos, so the
     * count check in verschaalEnUploadFotos fails. A found file sets eerstCallNodig, so the card
     * data is sent before any photo.
     */
    private void setUploadsVoorBestellingSoortAnsichtkaart(){
        if(ansichtKaartFotoHandler != null){
            int toegestaandAantal = toegestaandeAantalFotosPerSoort.get(ansichtKaart.getSoort());
            dataArray = new ArrayList<ArrayList<Object>>(toegestaandAantal);
            ArrayList<BaseObject> allObjecten = ansichtKaartFotoHandler.getAllObjects();
            for(BaseObject object1:allObjecten){
                AnsichtKaartFoto ansichtKaartFoto = (AnsichtKaartFoto) object1;
                if(ansichtKaartFoto.getPositie() <= toegestaandAantal){
                    File file = new File(ansichtKaartFoto.getData());
                    if(file.isFile()){
                        eerstCallNodig = true;
                        // max sums raw file sizes; verstuurFoto reports progress in the same
                        // units.
                        max += file.length();
                        ArrayList<Object> v = new ArrayList<Object>(4);
                        v.add(file);
                        v.add(bestelling);
                        v.add("");
                        v.add(ansichtKaartFoto);
                        dataArray.add(v);
                        fotosGevonden = true;
                    }
                    totaalAantalFotos++;
                }
            }
        }
    }
    /**
     * Photos already geupload are skipped entirely, so a retry pass resends only the rest, and
     * skipped photos do not count toward totaalAantalFotos. A remaining photo is added only when
     * its file exists and it has at least one GekozenFormaat; otherwise it is counted but not
     * added, which triggers the mismatch alert.
     */
    private void setUploadsVoorBestellingSoortFoto(){
        ArrayList<BaseObject> gekozenFotos = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects();
        dataArray = new ArrayList<ArrayList<Object>>(gekozenFotos.size());
        for(BaseObject obj:gekozenFotos){
            GekozenFoto gekozenFoto = (GekozenFoto) obj;
            if(gekozenFoto.isGeupload()){
                continue;
            }
            // An orgineleBreedte of 0 means the size was never read.
            // ImageManager.getBitmapImageOptions supplies outWidth and outHeight, and these are
            // stored so later passes skip this step.
            if(gekozenFoto.getOrgineleBreedte() == 0){
                BitmapFactory.Options options = ImageManager.getBitmapImageOptions(gekozenFoto.getData());
                gekozenFoto.setOrgineleBreedte(options.outWidth);
                gekozenFoto.setOrgineleHoogte(options.outHeight);
                gekozenFoto.saveDataToDatabase();
            }
            // Assigned to the field, so after the loop gekozenFormaatHandler refers to the last
            // photo's formats.
            gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());
            ArrayList<BaseObject> gekozenFormaten = gekozenFormaatHandler.getAllObjects();
            String aantaljes = "";
            for(BaseObject gekozenObj:gekozenFormaten){
                GekozenFormaat gekozenFormaat = (GekozenFormaat) gekozenObj;
                Formaat formaat = (Formaat)SnappicFactory.getFormaatHandler().getObjectByID(gekozenFormaat.getFormaatID());
                // A comma goes before every entry except the first one actually written. Formats
                // whose Formaat lookup returns null are left out and add no comma.
                if(formaat != null && !aantaljes.equals("")){
                    aantaljes += ",";
                }
                if(formaat != null){
                    // Every value is written as a JSON string, and offsets are negated: a stored
                    // offsetx of -12 becomes "12". With two valid formats, the result below is
                    // {"data": [{...},{...}]}.
                    aantaljes += "{\"appformaatid\":\""+gekozenFormaat.getAppformaatid()+"\",\"formaat\":\""+formaat.getOmschrijving()+"\",\"formaatid\":\""+gekozenFormaat.getFormaatID()+"\",\"aantal\":\""+gekozenFormaat.getAantal()+"\"";
                    if (gekozenFormaat.isUitsnede()) {
                        aantaljes += ",\"uitsnede\":\"" + gekozenFormaat.isUitsnede() + "\"";
                        aantaljes += ",\"offsetx\":\"" + gekozenFormaat.getOffsetx() * -1 + "\"";
                        aantaljes += ",\"offsety\":\"" + gekozenFormaat.getOffsety() * -1 + "\"";
                        aantaljes += ",\"breedteuitsnede\":\"" + gekozenFormaat.getBreedteUitsnede() + "\"";
                        aantaljes += ",\"hoogteuitsnede\":\"" + gekozenFormaat.getHoogteUitsnede() + "\"";
                    }
                    aantaljes += "}";
                }
            }
            String jsonArray = "{\"data\": ["+aantaljes+"]}";
            File file = new File(gekozenFoto.getData());
            if(file.isFile() && gekozenFormaten.size() > 0){
                max += file.length();
                ArrayList<Object> v = new ArrayList<Object>(4);
                v.add(file);
                v.add(bestelling);
                v.add(jsonArray);
                v.add(gekozenFoto);
                dataArray.add(v);
                fotosGevonden = true;
            }
            totaalAantalFotos++;
        }
    }
    /**
     * Considers every foto positie of every regel of the order and counts each one, but adds only
     * those whose image file exists and is readable. Any added file sets eerstCallNodig, so the
     * regel data is sent and the veldids are stored before the images.
     */
    private void setUploadsVoorBestellingSoortWanddecoratie(){
        WanddecoratieRegelHandler wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
        ArrayList<BaseObject> alleWanddecoratieRegels = wanddecoratieRegelHandler.getAllObjects();
        dataArray = new ArrayList<ArrayList<Object>>(alleWanddecoratieRegels.size());
        for(BaseObject obj:alleWanddecoratieRegels){
            WanddecoratieRegel wdRegel = (WanddecoratieRegel) obj;
            ArrayList<BaseObject> objPositie = SnappicFactory.getWanddecoratieRegelFotoPositieHandler(wdRegel.getID()).getAllObjects();
            for(BaseObject objP:objPositie){
                WanddecoratieRegelFotoPositie regelPositie = (WanddecoratieRegelFotoPositie) objP;
                //Zoek de foto's hier
                File file = new File(regelPositie.getAfbeeldingLocatie());
                if(file.isFile() && file.canRead()){
                    eerstCallNodig = true;
                    max += file.length();
                    ArrayList<Object> v = new ArrayList<Object>(4);
                    v.add(file);
                    v.add(bestelling);
                    v.add("");
                    v.add(regelPositie);
                    dataArray.add(v);
                    fotosGevonden = true;
                }
                totaalAantalFotos++;
            }
        }
    }

    /**
     * Resets all counters, rebuilds dataArray for the order's soort and then takes one of four
     * paths. It does nothing without a bestelling.
     */
    private void verschaalEnUploadFotos(){
        if(bestelling != null){
            totaalAantalFotos = 0;
            aantalMislukt = 0;
            aantalFotosGehad = 0;
            // max is 100 only for this redraw, so addProgress divides by a non-zero value and
            // shows 0 %. It is then reset to 0 so the builders can sum file sizes into it.
            max = 100;
            progressTotaal = 0;
            addProgress(0);
            max = 0;
            fotosGevonden = false;
            eerstCallNodig = false;
            if(bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")){
                setUploadsVoorBestellingSoortFoto();
            }else if(bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")){
                setUploadsVoorBestellingSoortAnsichtkaart();
            }else if(bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")){
                setUploadsVoorBestellingSoortWanddecoratie();
            }

            // The builders count every item considered but add only those with usable files, so
            // unequal numbers mean an unusable file. The alert is shown and nothing is sent.
            if(totaalAantalFotos != dataArray.size()){
                SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Ongelijke aantallen"), SnappicModel.translate("Het aantal foto's dat geupload moet worden komt niet overeen met het aantal gekozen foto's. Waarschijnlijk zitter er foto's tussen die niet goed werken."));
            }else if(fotosGevonden && !eerstCallNodig){
                bestelling.setIsAanHetUploaden(true);
                bestelling.saveDataToDatabaseForced();
                uploadFoto = new UploadFoto();
                uploadFoto.execute(dataArray);
            }else if(fotosGevonden && eerstCallNodig){
                if(bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")){
                    verstuurKaartenData();
                }else if(bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")){
                    verstuurWanddecoratieData();
                }
            }else {
                max = 1;
                addProgress(1);
                uploadenVoltooid();
            }
        }
    }

    /**
     * Sends the card as a one-element JSON array holding the card fields, its colours as "r,g,b"
     * and one object per delivery address, with adres and huisnummer joined by a space. The array
     * is sent as a string under ansichtkaarten, next to the server order id.
     */
    private void verstuurKaartenData(){
        JSONArray kaartenArray = new JSONArray();
        JSONArray adressenArray = new JSONArray();
        JSONObject kaartObject = new JSONObject();
        AnsichtKaartAfleveradresHandler afleveradresHandler = new AnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid());
        ArrayList<BaseObject> adressen = afleveradresHandler.getAllObjects();
        for(BaseObject adres:adressen){
            AnsichtKaartAfleveradres afleveradres = (AnsichtKaartAfleveradres) adres;
            JSONObject adresObject = new JSONObject();
            JSON.addKeyValueToJSONObject(adresObject, "adres", afleveradres.getAdres() + " " + afleveradres.getHuisnummer());
            JSON.addKeyValueToJSONObject(adresObject, "land", afleveradres.getLand());
            JSON.addKeyValueToJSONObject(adresObject, "naam", afleveradres.getNaam());
            JSON.addKeyValueToJSONObject(adresObject, "persoonlijketekst", afleveradres.getPersoonlijkeTekst());
            JSON.addKeyValueToJSONObject(adresObject, "postcode", afleveradres.getPostcode());
            JSON.addKeyValueToJSONObject(adresObject, "woonplaats", afleveradres.getPlaats());
            adressenArray.put(adresObject);
        }
        JSON.addKeyValueToJSONObject(kaartObject, "ontwerp", ansichtKaart.getTekst());
        JSON.addKeyValueToJSONObject(kaartObject, "soort", ansichtKaart.getSoort());
        JSON.addKeyValueToJSONObject(kaartObject, "appansichtkaartenid", ansichtKaart.getAppansichtkaartid());
        JSON.addKeyValueToJSONObject(kaartObject, "kleurkader", getColorInRGB(ansichtKaart.getKleurKader()));
        JSON.addKeyValueToJSONObject(kaartObject, "kleurtekst", getColorInRGB(ansichtKaart.getKleurTekst()));
        JSON.addKeyValueToJSONObject(kaartObject, "afleveradressen", adressenArray);
        JSON.addKeyValueToJSONObject(kaartObject, "tekst", ansichtKaart.getTekst());
        kaartenArray.put(kaartObject);
        HashMap<String,Object> properties = new HashMap<String, Object>(2);
        properties.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
        properties.put("ansichtkaarten",kaartenArray.toString());
        CallCollector.addAction("ACTIE_PLAATS_ANSICHTKAARTDATA", properties, 0.0F, true);
    }
    /**
     * Sends one JSON object per regel, including the local appid so the ok response can map each
     * regel to its veldid. Related records are looked up by the local ids on the regel and sent as
     * their server-side ids; any lookup that returns null sends an empty string for that key.
     */
    private void verstuurWanddecoratieData(){
        JSONArray wanddecoratieRegels = new JSONArray();
        int i = 0;
        for(BaseObject obj:SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getAllObjects()){
            WanddecoratieRegel wdRegel = (WanddecoratieRegel) obj;
            WanddecoratieMateriaal wdMateriaal = (WanddecoratieMateriaal) SnappicFactory.getWanddecoratieMateriaalHandler().getObjectByID(wdRegel.getMateriaalid());
            WanddecoratieProduct wdProduct = (WanddecoratieProduct) SnappicFactory.getWanddecoratieProductHandler().getObjectByID(wdRegel.getProductid());
            WanddecoratieUitvoering wdUitvoering = (WanddecoratieUitvoering) SnappicFactory.getWanddecoratieUitvoeringHandler(wdRegel.getProductid()).getObjectByID(wdRegel.getUitvoeringid());
            WanddecoratieFormaat wdFormaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(wdRegel.getUitvoeringid()).getObjectByID(wdRegel.getFormaatid());
            Ontwerp ontwerp = (Ontwerp) SnappicFactory.getOntwerpHandler().getObjectByID(wdRegel.getOntwerpid());
            WanddecoratieOphangsysteem wdOphangsysteem = (WanddecoratieOphangsysteem) SnappicFactory.getWanddecoratieOphangsysteemHandler().getObjectByID(wdRegel.getOphangsysteemid());
            WanddecoratieAfwerking wdAfwerking = (WanddecoratieAfwerking) SnappicFactory.getWanddecoratieAfwerkingHandler().getObjectByID(wdRegel.getAfwerkingid());
            StringBuilder gekozenOpties = new StringBuilder();
            if(wdRegel.getOpties() != null){
                // opties holds local option ids separated by commas. Non-numeric pieces are
                // skipped and unknown ids dropped. Example: "3,x,7", with options 3 and 7 mapping
                // to server ids 12 and 40, gives "12,40".
                String splittedString[] = wdRegel.getOpties().split(",");
                for(String s:splittedString){
                    Integer optieID;
                    try {
                        optieID = Integer.valueOf(s);
                    }catch (NumberFormatException e){
                        continue;
                    }
                    try {
                        WanddecoratieOptie wdOptie = (WanddecoratieOptie) SnappicFactory.getWanddecoratieOptieHandler().getObjectByID(optieID);
                        if(wdOptie != null){
                            if(gekozenOpties.length() > 0){
                                gekozenOpties.append(",");
                            }
                            gekozenOpties.append(wdOptie.getSnappic_wd_optiesid());
                        }
                    }catch (NumberFormatException e){

                    }
                }
            }
            JSONObject wanddecoratieRegel = new JSONObject();
            JSON.addKeyValueToJSONObject(wanddecoratieRegel,"appid", wdRegel.getAppid());
            JSON.addKeyValueToJSONObject(wanddecoratieRegel, "orientatie", wdRegel.getOrientatie());
            JSON.addKeyValueToJSONObject(wanddecoratieRegel, "aantal",wdRegel.getAantal());
            JSON.addKeyValueToJSONObject(wanddecoratieRegel,"lijnen",wdRegel.getLijnen());
            JSON.addKeyValueToJSONObject(wanddecoratieRegel,"kleur",wdRegel.getKleurKader());
            JSON.addKeyValueToJSONObject(wanddecoratieRegel,"opties",gekozenOpties.toString());
            if(wdMateriaal != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel,"materiaalid",wdMateriaal.getSnappic_wd_materialenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "materiaalid", "");
            }
            if(wdProduct != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel,"productid",wdProduct.getSnappic_wd_productenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel,"productid","");
            }
            if(wdUitvoering != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "uitvoeringid", wdUitvoering.getSnappic_wd_producten_uitvoeringenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "uitvoeringid","");
            }
            if(wdFormaat != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "formaatid", wdFormaat.getSnappic_wd_producten_formatenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "formaatid","");
            }
            if(ontwerp != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "ontwerpid",ontwerp.getSnappic_ontwerpenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "ontwerpid","");
            }
            if(wdOphangsysteem != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "ophangsystemen", wdOphangsysteem.getSnappic_wd_ophangsystemenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "ophangsystemen","");
            }
            if(wdAfwerking != null){
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "afwerking", wdAfwerking.getSnappic_wd_afwerkingenid());
            }else {
                JSON.addKeyValueToJSONObject(wanddecoratieRegel, "afwerking","");
            }
            // i gives each regel the next index, so the array has no gaps.
            JSON.addObjectToJSONArray(wanddecoratieRegels, i++, wanddecoratieRegel);
        }
        HashMap<String,Object> properties = new HashMap<String,Object>(2);
        properties.put("snappic_bestellingid",bestelling.getSnappic_bestellingenid());
        properties.put("wanddecoratieregels",wanddecoratieRegels.toString());
        CallCollector.addAction("ACTIE_PLAATS_WANDDECORATIEDATA", properties, 0.0F, true);
    }
    /**
     * Resolves the stored value through SnappicModel.getColorFromResources and formats its
     * channels as decimal "r,g,b", dropping alpha. Example: 0xFF336699 gives "51,102,153".
     */
    private String getColorInRGB(int color){
        int colorInt = SnappicModel.getColorFromResources(color);
        return Color.red(colorInt)+","+Color.green(colorInt)+","+Color.blue(colorInt);
    }
    /**
     * Sends one dataArray entry as a multipart/form-data POST. It returns true when the body was
     * written and a response was read, and it only logs the response text; geupload flags and
     * counters are handled in callCollectorListener. Any exception, including failure to open the
     * file or connection, yields false so UploadFoto can retry.
     */
    private boolean verstuurFoto(ArrayList<Object> paramsArray){
        File file = (File)paramsArray.get(0);
        Bestelling bestelling = (Bestelling) paramsArray.get(1);
        String jsonArray = (String)paramsArray.get(2);
        // The fourth element picks the branch; the three flags are mutually exclusive, and an
        // object of another type sends only the common fields.
        boolean isGekozenFoto = (paramsArray.get(3) instanceof GekozenFoto);
        boolean isAnsichtKaartFoto = !isGekozenFoto && (paramsArray.get(3) instanceof AnsichtKaartFoto);
        boolean isWandDecoratieRegelPositie = !isGekozenFoto && !isAnsichtKaartFoto && (paramsArray.get(3) instanceof WanddecoratieRegelFotoPositie);
        GekozenFoto gekozenFoto = null;
        AnsichtKaartFoto ansichtKaartFoto = null;
        WanddecoratieRegelFotoPositie wanddecoratieRegelFotoPositie = null;
        if(isGekozenFoto){
            gekozenFoto = (GekozenFoto) paramsArray.get(3);
        }else if(isAnsichtKaartFoto){
            ansichtKaartFoto = (AnsichtKaartFoto) paramsArray.get(3);
        }else if(isWandDecoratieRegelPositie){
            wanddecoratieRegelFotoPositie = (WanddecoratieRegelFotoPositie) paramsArray.get(3);
        }
        // Each part is a boundary line, headers, a blank line and the value. Every part is
        // followed by the next boundary line, and the last part is closed by the boundary with
        // "--" appended.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        HttpURLConnection conn;
        DataOutputStream outputStream;
        String urlString = "https://www.photo-upload.example/appdata/requestHandler.php";
        try{
            FileInputStream fileInputStream = new FileInputStream(file);
            URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked streaming sends the body as it is written instead of buffering all of it
            // first, so a large image does not need a total Content-Length.
            conn.setChunkedStreamingMode(1024);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

            outputStream = new DataOutputStream( conn.getOutputStream() );
            // Opening boundary of the first part.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            //Voeg het bestellingid toe
            String name = "snappic_bestellingid";
            String value = bestelling.getSnappic_bestellingenid();
            outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            // writeBytes writes one byte per char, so the char count here equals the bytes written
            // for the value.
            outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            //Geef aan dat de afbeelding base64 encoded wordt verstuurd
            name = "metbase64encoding";
            value = String.valueOf(true);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // jsondata is present only for photos orders; card and wall entries carry an empty
            // string and skip this part.
            if(!(jsonArray == null || jsonArray.equals(""))){
                name = "jsondata";
                value = jsonArray;
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }
            if(isGekozenFoto){
                // The actions value uses the same name as the listener branch for photos orders,
                // and fotoid carries the id that branch looks up.
                name = "fotoid";
                value = String.valueOf(gekozenFoto.getAppfotoid());
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                name = "actions";
                value = "ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE";
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }else if(isAnsichtKaartFoto){
                name = "fotoid";
                value = String.valueOf(ansichtKaartFoto.getAppansichtkaartfotoid());
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                name = "positie";
                value = String.valueOf(ansichtKaartFoto.getPositie());
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                name = "appansichtkaartenid";
                value = String.valueOf(ansichtKaartFoto.getAppansichtkaartid());
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                name = "actions";
                value = "ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE";
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                //Voeg hier de uitsnede parameters toe zo nodig: offsetx, offsety, breedteuitsnede, hoogteuitsnede
                name = "uitsnede";
                // uitsnede is "j" when a crop is set and empty otherwise. The four crop values
                // follow only when it is set, sent as stored, whereas photos orders carry them
                // inside jsondata with the sign flipped.
                value = (ansichtKaartFoto.isUitsnede() ? "j" : "");
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                if(ansichtKaartFoto.isUitsnede()){
                    //Voeg offsets x, y en breedte, hoogte uitsnede toe
                    name = "offsetx";
                    value = String.valueOf(ansichtKaartFoto.getOffsetx());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    name = "offsety";
                    value = String.valueOf(ansichtKaartFoto.getOffsety());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    name = "breedteuitsnede";
                    value = String.valueOf(ansichtKaartFoto.getBreedteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    name = "hoogteuitsnede";
                    value = String.valueOf(ansichtKaartFoto.getHoogteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
            }else if(isWandDecoratieRegelPositie){
                // The regel is found through the positie's kindid; when there is none, the
                // wanddecoratieregelveldid part is left out.
                WanddecoratieRegel wanddecoratieRegel = (WanddecoratieRegel) SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getObjectByID(wanddecoratieRegelFotoPositie.getKindid());
                if(wanddecoratieRegel != null){
                    name = "wanddecoratieregelveldid";
                    value = String.valueOf(wanddecoratieRegel.getVeldid());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
                name = "positie";
                value = String.valueOf(wanddecoratieRegelFotoPositie.getPositie());
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                name = "fotoid";
                // fotoid is the positie's own ID, which the wall listener branch passes to
                // getObjectByID.
                value = String.valueOf(wanddecoratieRegelFotoPositie.getID());
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                name = "actions";
                value = "ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE";
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                //Voeg hier de uitsnede parameters toe zo nodig: offsetx, offsety, breedteuitsnede, hoogteuitsnede
                name = "uitsnede";
                value = (wanddecoratieRegelFotoPositie.isUitsnede() ? "j" : "");
                outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                if(wanddecoratieRegelFotoPositie.isUitsnede()){
                    //Voeg offsets x, y en breedte, hoogte uitsnede toe
                    name = "offsetx";
                    value = String.valueOf(wanddecoratieRegelFotoPositie.getOffsetx());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    name = "offsety";
                    value = String.valueOf(wanddecoratieRegelFotoPositie.getOffsety());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    name = "breedteuitsnede";
                    value = String.valueOf(wanddecoratieRegelFotoPositie.getBreedteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    name = "hoogteuitsnede";
                    value = String.valueOf(wanddecoratieRegelFotoPositie.getHoogteUitsnede());
                    outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
                    outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(value + lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
            }

            // Common trailing fields for every entry: the app version and name from resources and
            // the fixed os value.
            name = "huidigeversie";
            value = BaseModel.getStringFromResources(R.string.app_version);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            name = "os";
            value = "android";
            outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            name = "appnaam";
            value = BaseModel.getStringFromResources(R.string.app_name_call_collector);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/html;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + value.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // The image part comes last; its filename is the local file name, and it has no
            // Content-Type header.
            name = "afbeelding";
            value = "Content-Disposition: form-data; name=\""+name+"\";filename=\"" + file.getName() + "\"" + lineEnd;
            outputStream.writeBytes(value);
            outputStream.writeBytes(lineEnd);
            // The whole file is read into memory, with the array sized by available(), copying
            // through an 8 KB buffer; j tracks the write offset.
            byte[] data = new byte[fileInputStream.available()];
            byte[] buffer = new byte[8192];
            int i,j = 0;
            while ((i = fileInputStream.read(buffer)) != -1)
            {
                System.arraycopy(buffer, 0, data, j, i);
                j += i;
            }
            fileInputStream.close();
            //Base64-encodeer het bestand en schrijf het in blokken van maximaal 1024 bytes weg
            byte[] encodedData = Base64.encode(data,0);

            ByteArrayInputStream encodedStream = new ByteArrayInputStream(encodedData);
            encodedData = null;
            int bufferSize = Math.min(encodedStream.available(),1024);
            byte[] encodedBuffer = new byte[bufferSize];
            // factor converts encoded bytes back to file bytes, so progress adds up in the units
            // of max. Example: a 3000-byte file encoded to 4000 bytes gives factor 0.75, so each
            // full 1024-byte chunk adds 768.
            float factor = ((float)file.length())/encodedStream.available();
            int bytesRead = encodedStream.read(encodedBuffer, 0, bufferSize);
            boolean isSuccessful = true;
            // An OutOfMemoryError only marks the attempt failed, and the loop continues.
            // Connection and other exceptions also raise max by file.length() minus the encoded
            // bytes still unread, and stop writing.
            while(bytesRead > 0){
                try{
                    outputStream.write(encodedBuffer,0,bufferSize);
                    addProgress(Math.round(bytesRead*factor));
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    isSuccessful = false;
                }catch (ConnectException exConnect){
                    exConnect.printStackTrace();
                    max += (file.length()-encodedStream.available());
                    isSuccessful = false;
                    break;
                }catch (SocketException exSocket){
                    max += (file.length()-encodedStream.available());
                    exSocket.printStackTrace();
                    isSuccessful = false;
                    break;
                }catch (Exception ex){
                    max += (file.length()-encodedStream.available());
                    ex.printStackTrace();
                    isSuccessful = false;
                    break;
                }
                bufferSize = Math.min(encodedStream.available(),1024);
                bytesRead = encodedStream.read(encodedBuffer, 0, bufferSize);
            }
            try{
                encodedStream.close();
                // A failed body closes the stream and returns false without reading a response.
                if(!isSuccessful){
                    outputStream.close();
                    return isSuccessful;
                }
            }catch (ConnectException exConnect){
                exConnect.printStackTrace();
                isSuccessful = false;
                return isSuccessful;
            }catch (SocketException exSocket){
                exSocket.printStackTrace();
                isSuccessful = false;
                return isSuccessful;
            }
            try{
                // The closing boundary ends with two extra hyphens, which marks the end of the
                // multipart body.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                outputStream.flush();
                boolean EOFException = false;
                try {
                    // The first getInputStream call waits for the server's reply. An EOFException
                    // there counts as a failure and adds the full file size to max.
                    conn.getInputStream();
                }catch (EOFException eofException){
                    eofException.printStackTrace();
                    max += file.length();
                    EOFException = true;
                    isSuccessful = false;
                }
                if(!EOFException){
                    // Reads the reply one byte at a time as chars until end of stream and logs it;
                    // the text is not parsed.
                    InputStream is = conn.getInputStream();
                    int ch;
                    StringBuffer responseString = new StringBuffer();
                    while( ( ch = is.read() ) != -1 ){
                        responseString.append( (char) ch );
                    }
                    String response = responseString.toString();
                    outputStream.close();
                    SnappicModel.log("response: " + response);
                }
                return isSuccessful;
            } catch (ConnectException exConnect){
                exConnect.printStackTrace();
                isSuccessful = false;
                return isSuccessful;
            }catch (SocketException exSocket){
                max += file.length();
                exSocket.printStackTrace();
                isSuccessful = false;
                return isSuccessful;
            }catch(Exception ex){
                ex.printStackTrace();
                isSuccessful = false;
                return isSuccessful;
            }
        } catch (ConnectException exConnect){
            exConnect.printStackTrace();
            return false;
        } catch (SocketException exSocket){
            exSocket.printStackTrace();
            return false;
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Runs the entries in order on a background thread. A new instance is created for each start
     * because an AsyncTask instance can be executed only once.
     */
    private class UploadFoto extends AsyncTask<ArrayList<ArrayList<Object>>, Integer, String>{
        private UploadFoto(){}

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(ArrayList<ArrayList<Object>>... paramsArray) {
            // paramsArray[0] is the dataArray passed to execute.
            for(ArrayList<Object> objData: paramsArray[0]){
                if(shouldBreak){
                    break;
                }
                boolean isSuccessful = false;

                // Up to five attempts per entry, with a 200 ms pause after each failure;
                // shouldBreak ends both the attempts and the outer loop.
                for (int i = 0; i < 5; i++) {
                    if (shouldBreak) {
                        break;
                    }
                    isSuccessful = verstuurFoto(objData);
                    if (isSuccessful) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException exInterrupted) {
                        exInterrupted.printStackTrace();
                    }
                }
                // Only entries that failed every attempt are counted here; successes are counted
                // when their action response reaches callCollectorListener.
                if (!isSuccessful) {
                    aantalMislukt++;
                }
            }
            // After an interrupted run, the dialog is skipped, and the next onResume starts a
            // fresh pass. Otherwise, checkFotos shows the retry dialog if any entry failed.
            if(!shouldBreak){
                checkFotos();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
