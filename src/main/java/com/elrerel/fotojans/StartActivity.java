/*
 * Runs the launch screen of the app. When the window gains focus it starts nine data loads: eight
 * SnappicFactory handler fetches plus the settings request through CallCollector. baseListener
 * counts each successful result and calls startApp once all nine are in, or, without internet,
 * once the format handler already holds objects. startApp sets the start button texts from stored
 * settings and walks the saved orders, either opening an upload or payment screen or queueing
 * orders for one-by-one status checks whose answers arrive in baseListenerBestelling. The module
 * buttons are shown only when no check was queued or every queued check has answered, and
 * callCollectorListener writes the server settings to the FOTOJANS preferences that the buttons,
 * the terms dialog and startApp read.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dit is de eerste activity die je ziet als je de app start. Vanuit hier is het mogelijk naar alle
 * andere activities te navigeren.
 */

public class StartActivity extends BaseActivity {

    /**
     * Number of successful load results needed before startApp runs: the eight handler fetches
     * plus the settings request started in onWindowFocusChanged. Adding or removing a load there
     * means changing this count, or startApp fires too early or never.
     */
    private static final int totaalBinnen = 9;
    /**
     * Successful load results counted so far. Only a Boolean true increments it, so a false result
     * leaves startup waiting for the count to reach totaalBinnen.
     */
    private int alBinnen;
    /**
     * Orders queued in startApp for a status check. It is compared with
     * aantalBestellingenBinnenGekregen to know when the last answer has arrived.
     */
    private int aantalBestellingenOpgevraagd;
    /**
     * Status answers that did not redirect to payment polling. When it equals
     * aantalBestellingenOpgevraagd, the start buttons are shown.
     */
    private int aantalBestellingenBinnenGekregen;
    /**
     * The start buttons stay hidden while loading. startApp sets their texts, and they become
     * visible per module either at the end of startApp or in baseListenerBestelling.
     */
    private TextView gegevensLaden, ansichtkaartStartKnop, fotosStartKnop, wanddecoratieStartKnop, weBookStartKnop;
    private Button history;
    private ImageView info;
    /**
     * Keeps a second no-internet dialog from opening on top of one that is already shown when
     * several loads report failure.
     */
    private boolean alertIsOpen;
    /**
     * Queue of orders still to be checked. startApp fills it and sends the first, and
     * baseListenerBestelling sends the next after each answer, so one check runs at a time.
     */
    private ArrayList<Bestelling> teLadenBestellingen;
    /**
     * FOTOJANS preferences, holding the server settings written by callCollectorListener and the
     * local terms acceptance flag.
     */
    private SharedPreferences preferences;

    /**
     * Preference key for the user's local acceptance of the delivery terms, separate from
     * PREFERENCES_KEY_leveringsvoorwaarden, the server setting that says whether acceptance is
     * required.
     */
    private final String leveringsvoorwaarden = "leveringsvoorwaarden_goedgekeurd";

    // Telt de binnengekomen gegevens; als alles binnen is wordt de app gestart
    private BaseListener baseListener = new BaseListener() {
        // Three kinds of input arrive here. A Boolean true counts one finished load, a Boolean
        // false or any other non-null type is ignored, and null means there is no internet
        // connection.
        @Override
        public void onActionCompleted(Object data) {
            if (data != null) {
                if (data.getClass().equals(Boolean.class)) {
                    if ((Boolean) data) {
                        alBinnen ++;
                        // The equality test makes startApp run when the ninth success arrives;
                        // results one to eight only raise the count.
                        if (alBinnen == totaalBinnen) {
                            startApp();
                        }
                    }
                }
            }
            else {
                // Without internet the app can still start when the format handler already holds
                // formats, for example from an earlier session.
                if (SnappicFactory.getFormaatHandler().getNumberOfObject() > 0) {
                    startApp();
                }
                else {
                    if (!alertIsOpen) {
                        alertIsOpen = true;
                        // The dialog is built on the activity that SnappicModel holds, and its
                        // texts come from resources passed through translate.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
                        builder.setTitle(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.melding_geen_internet_titel)));
                        builder.setMessage(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.melding_geen_internet_tekst)));
                        builder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nogmaals_proberen)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Deze vlag geeft aan dat er vanuit de onCreate wordt gecontinued dus houdt op met stappen die in de onCreate worden uitgevoerd
                                isFromOnCreate = true;
                                // Re-running the focus handler registers the listeners again and
                                // restarts all nine loads.
                                onWindowFocusChanged(true);
                                // Cleared after the retry has started, so a new failure can open
                                // the dialog again.
                                alertIsOpen = false;
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Loading only starts when isFromOnCreate is set; the retry button sets it explicitly
        // before calling this method.
        if (hasFocus && isFromOnCreate) {
            // Listeners are attached before any fetch starts, so no result can arrive before
            // someone is listening for it.
            SnappicFactory.getFormaatHandler().setBaseListener(baseListener);
            SnappicFactory.getTekstenHandler().setBaseListener(baseListener);
            SnappicFactory.getLandHandler().setBaseListener(baseListener);
            SnappicFactory.getEnvelopHandler().setBaseListener(baseListener);
            SnappicFactory.getReclameHandler().setBaseListener(baseListener);
            SnappicFactory.getVestigingenHandler().setBaseListener(baseListener);
            SnappicFactory.getStaffelHandler().setBaseListener(baseListener);
            SnappicFactory.getVertalingenHandler().setBaseListener(baseListener);

            // Each of these eight fetches reports to baseListener. Together with
            // haalInstellingenOp they give the nine results that totaalBinnen expects.
            SnappicFactory.getFormaatHandler().haalFormatenOp();
            SnappicFactory.getTekstenHandler().haalTekstenOp();
            SnappicFactory.getLandHandler().haalVerzendkostenOp();
            SnappicFactory.getEnvelopHandler().haalEnvelopenOp();
            SnappicFactory.getReclameHandler().haalReclamesOp();
            SnappicFactory.getVestigingenHandler().haalVestigingenOp();
            SnappicFactory.getStaffelHandler().haalStaffelsOp(false);
            SnappicFactory.getVertalingenHandler().haalVertalingenOp();
            // Its answer comes back through callCollectorListener, which forwards true or false to
            // baseListener.
            haalInstellingenOp();

            CallCollector.startCallAction(true);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        // Handles the payment return link: an intent whose data URI has the scheme fotojansmollie
        // carries the payment status in its path.
        Uri data = getIntent().getData();

        if ((data != null) && (data.getScheme().equals("fotojansmollie"))) {
            // Drops the leading slash, so a path of /SUCCESS becomes SUCCESS.
            String pad = data.getPath().substring(1);
            Intent intent = null;
            // SUCCESS and OPEN lead to payment polling, while CANCELLED, EXPIRE and FAILURE lead
            // to the failed-payment screen. The status string is passed on as the IDEALSTATUS
            // extra. Any other path leaves intent null, and nothing is started.
            if (pad.equals("SUCCESS")) {
                intent = new Intent(this, IDealPollingActivity.class);
                intent.putExtra("IDEALSTATUS", pad);
            }
            else if (pad.equals("CANCELLED")) {
                intent = new Intent(this, BetalingMisluktActivity.class);
                intent.putExtra("IDEALSTATUS", pad);
            }
            else if (pad.equals("EXPIRE")) {
                intent = new Intent(this, BetalingMisluktActivity.class);
                intent.putExtra("IDEALSTATUS", pad);
            }
            else if (pad.equals("FAILURE")) {
                intent = new Intent(this, BetalingMisluktActivity.class);
                intent.putExtra("IDEALSTATUS", pad);
            }
            else if (pad.equals("OPEN")) {
                intent = new Intent(this, IDealPollingActivity.class);
                intent.putExtra("IDEALSTATUS", pad);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_start);

        // Reset here; baseListener raises it towards totaalBinnen before startApp runs.
        alBinnen = 0;

        // 5 is only the initial capacity; the list grows if more orders are queued in startApp.
        teLadenBestellingen = new ArrayList<>(5);
        // Upgrades the Bestelling table schema. One row is read to see whether the soort column
        // exists.
        Cursor c = SnappicModel.executeQuery("SELECT * FROM '" + Bestelling.class.getSimpleName() + "' LIMIT 1");
        if (c != null) {
            // The check needs a row, so an empty table is left unchanged here.
            if (c.moveToFirst()) {
                int index = c.getColumnIndex("soort");
                // A missing column gives -1. The column is then added and every existing order is
                // marked SOORT_BESTELLING_FOTOS, one of the soort values startApp branches on.
                if (index == -1) {
                    Cursor alterCursor = SnappicModel.executeQuery("ALTER TABLE " + Bestelling.class.getSimpleName() +  " ADD COLUMN soort TEXT");
                    if (alterCursor != null) {
                        alterCursor.close();
                    }
                    Cursor updateCursor = SnappicModel.executeQuery("UPDATE " + Bestelling.class.getSimpleName() +  " SET soort = 'SOORT_BESTELLING_FOTOS'");
                    if (updateCursor != null) {
                        updateCursor.close();
                    }
                }
            }
            // Closed whether or not a row was found.
            c.close();
        }
        // The same preferences file that callCollectorListener fills and that startApp and the
        // click handlers read.
        preferences = getSharedPreferences("FOTOJANS", MODE_PRIVATE);

        if (getIntent().hasExtra("message")) {
            SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.notificatie_bericht)), getIntent().getStringExtra("message") + " 1");
        }

        ansichtkaartStartKnop = (TextView) findViewById(R.id.ansichtkaartStartKnopStartActivity);
        fotosStartKnop = (TextView) findViewById(R.id.fotosStartKnopStartActivity);
        wanddecoratieStartKnop = (TextView) findViewById(R.id.wanddecoratieStartKnopStartActivity);
        weBookStartKnop = (TextView) findViewById(R.id.weBookStartKnopStartActivity);
        info = (ImageView) findViewById(R.id.infoStartActivity);
        history = (Button) findViewById(R.id.history);
        gegevensLaden = (TextView) findViewById(R.id.gegevensLadenStartActivity);

        SnappicModel.setFont(gegevensLaden);
        SnappicModel.setFont(ansichtkaartStartKnop);
        SnappicModel.setFont(fotosStartKnop);
        SnappicModel.setFont(wanddecoratieStartKnop);
        SnappicModel.setFont(weBookStartKnop);

        // With no past orders the history button is hidden. Otherwise merchantafsprakenid is set
        // to -2 when it reads 0, which covers both a stored 0 and a missing key.
        if (SnappicFactory.getBestellingHandler().getAantalHistorischeBestellingen() == 0) {
            SnappicModel.setViewInvisible(history);
        }
        else {
            SharedPreferences preferences = getSharedPreferences("FOTOJANS", MODE_PRIVATE);
            if (preferences.getInt("merchantafsprakenid", 0) == 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("merchantafsprakenid", -2);
                editor.apply();
            }
        }

        setListeners();
        // Registered here and removed in onDestroy. It receives the settings answer and the
        // no-internet signal.
        CallCollector.addCallCollectorListener(callCollectorListener);

        // Notification channels exist from API 26 (Android O); on older versions this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel ID FOTOJANS is the one notifications must name to use this sound,
                // vibration and badge setting.
                NotificationChannel mChannel = new NotificationChannel("FOTOJANS", "Push meldingen", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription("Hier worden alle push meldingen van " + SnappicModel.getStringFromResources(R.string.app_name) + " naar toe verstuurd");
                mChannel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/raw/push"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                // The timings are in milliseconds and alternate wait and vibrate: no wait, 250 on,
                // 375 off, 250 on.
                mChannel.setVibrationPattern(new long[]{0L, 250L, 375L, 250L});
                mChannel.setShowBadge(true);

                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each listener registered in onCreate, onWindowFocusChanged or startApp is removed, so
        // the handlers and CallCollector stop calling into this activity.
        SnappicFactory.getBestellingHandler().removeBaseListener(baseListenerBestelling);
        CallCollector.removeCallCollectorListener(callCollectorListener);
        SnappicFactory.getFormaatHandler().removeBaseListener(baseListener);
        SnappicFactory.getTekstenHandler().removeBaseListener(baseListener);
        SnappicFactory.getLandHandler().removeBaseListener(baseListener);
        SnappicFactory.getEnvelopHandler().removeBaseListener(baseListener);
        SnappicFactory.getReclameHandler().removeBaseListener(baseListener);
        SnappicFactory.getVestigingenHandler().removeBaseListener(baseListener);
        SnappicFactory.getStaffelHandler().removeBaseListener(baseListener);
        SnappicFactory.getVertalingenHandler().removeBaseListener(baseListener);

        // The fields are nulled after removal. startApp tests fotosStartKnop, and
        // callCollectorListener tests baseListener, before using them.
        ansichtkaartStartKnop = null;
        fotosStartKnop = null;
        wanddecoratieStartKnop = null;
        weBookStartKnop = null;
        info = null;
        history = null;
        gegevensLaden = null;
        callCollectorListener = null;
        baseListener = null;
        startKnopClickListener = null;
        teLadenBestellingen = null;
        super.onDestroy();
    }

    /**
     * Adds the settings request to CallCollector under ACTIE_HAAL_INSTELLINGEN, the action name
     * callCollectorListener matches on.
     */
    private void haalInstellingenOp() {
        CallCollector.addAction("ACTIE_HAAL_INSTELLINGEN", null, 5.0F);
    }

    /**
     * Receives the answers to the checkStatusBestelling calls started in startApp. A Boolean false
     * or a null result shows a failure alert and sends no further check, so the start buttons stay
     * hidden. A Bestelling result either redirects to payment polling or counts towards showing
     * the buttons.
     */
    private BaseListener baseListenerBestelling = new BaseListener() {
        @Override
        public void onActionCompleted(Object data) {
            if (data != null) {
                if (data.getClass().equals(Boolean.class)) {
                    if (!(Boolean) data) {
                        SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Mislukt"), SnappicModel.translate("Het is niet gelukt de status van uw huidige betaling te controleren, probeer het later nogmaals"));
                    }
                }
                else if (data.getClass().equals(Bestelling.class)) {
                    Bestelling bestelling = (Bestelling) data;
                    // An order waiting for payment, or already paid, takes over. This listener is
                    // removed first, so later answers no longer act on this screen, and then
                    // polling opens.
                    if (bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING") || bestelling.getStatus().equals("STATUS_BETAALD")) {
                        SnappicFactory.getBestellingHandler().removeBaseListener(baseListenerBestelling);
                        Intent intent = new Intent (SnappicModel.getContext(), IDealPollingActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // Worked example with three queued orders: startApp sends the first, the
                        // first two answers each send the next, and the third answer brings the
                        // count to 3, equal to aantalBestellingenOpgevraagd, so the buttons
                        // appear.
                        aantalBestellingenBinnenGekregen ++;
                        if (aantalBestellingenBinnenGekregen == aantalBestellingenOpgevraagd) {
                            SnappicModel.setViewInvisible(R.id.gegevensLadenStartActivity);
                            if (preferences != null) {
                                // contains is a substring test. An appmodules value such as
                                // Foto,WeBook therefore shows exactly the photo and WeBook
                                // buttons.
                                String appModules = preferences.getString("PREFERENCES_KEY_appmodules", "");
                                if (appModules.contains("Ansichtkaart")) {
                                    SnappicModel.setViewVisible(ansichtkaartStartKnop);
                                }
                                if (appModules.contains("Foto")) {
                                    SnappicModel.setViewVisible(fotosStartKnop);
                                }
                                if (appModules.contains("Wanddecoratie")) {
                                    SnappicModel.setViewVisible(wanddecoratieStartKnop);
                                }
                                if (appModules.contains("WeBook")) {
                                    SnappicModel.setViewVisible(weBookStartKnop);
                                }
                            }
                        }
                        else {
                            // Sends the next queued order, so each answer starts at most one new
                            // check.
                            if (teLadenBestellingen != null) {
                                if (teLadenBestellingen.size() > 0) {
                                    SnappicFactory.getBestellingHandler().checkStatusBestelling(teLadenBestellingen.remove(0));
                                }
                            }
                        }
                    }
                }
            }
            else {
                SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Mislukt"), SnappicModel.translate("Het is niet gelukt de status van uw huidige betaling te controleren, probeer het later nogmaals"));
            }
        }
    };

    /**
     * Builds the delivery terms dialog from a fixed Teksten object of the text handler. If that
     * object is absent, the dialog has only its two buttons.
     */
    private void maakLeveringsvoorwaardenPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(53);
        if (teksten != null) {
            builder.setTitle(teksten.getTitel());
            builder.setMessage(teksten.getTekst());
        }

        // Accepting only stores the flag. The dialog closes and the user taps a start button
        // again, which then passes the check in navigeerVerder.
        builder.setPositiveButton(SnappicModel.translate("Ik ga akkoord") + "\n", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(leveringsvoorwaarden, true);
                    editor.apply();
                }
            }
        });

        builder.setNegativeButton(SnappicModel.translate("Bekijk algemene voorwaarden"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Sets the BaseActivity flag before the browser opens. Acceptance is not stored,
                // so the terms are asked again on the next tap.
                setStopTheFinishOfAnActiviy(true);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.voorwaarden.example/lv"));
                startActivity(browserIntent);
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Gate before a start button opens its screen. When the server setting
     * PREFERENCES_KEY_leveringsvoorwaarden is exactly Ja and the user has not accepted locally,
     * the terms dialog opens instead. Any other server value skips the dialog, and with null
     * preferences nothing happens.
     */
    private void navigeerVerder(int objectKeuzeId) {
        if (preferences != null) {
            if (!preferences.getBoolean(leveringsvoorwaarden, false) && preferences.getString("PREFERENCES_KEY_leveringsvoorwaarden", "").equals("Ja")) {
                maakLeveringsvoorwaardenPopup();
            }
            else {
                navigeerVerderMetID(objectKeuzeId);
            }
        }
    }

    /**
     * Maps the clicked view's ID to the screen it opens. An unknown ID or a missing context starts
     * nothing.
     */
    private void navigeerVerderMetID(int objectKeuzeId) {
        if (SnappicModel.getContext() != null) {
            Intent intent = null;
            if (objectKeuzeId == R.id.ansichtkaartStartKnopStartActivity) {
                intent = new Intent (SnappicModel.getContext(), AnsichtKaartStartActivity.class);
            }
            else if (objectKeuzeId == R.id.fotosStartKnopStartActivity) {
                intent = new Intent (SnappicModel.getContext(), NieuweBestellingActivity.class);
            }
            else if (objectKeuzeId == R.id.wanddecoratieStartKnopStartActivity) {
                intent = new Intent (SnappicModel.getContext(), WanddecoratieStartActivity.class);
            }
            else if (objectKeuzeId == R.id.weBookStartKnopStartActivity) {
                intent = new Intent (SnappicModel.getContext(), WeBookUitlegActivity.class);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Shared by the four start buttons; the view's ID selects both the gate and the destination.
     */
    private View.OnClickListener startKnopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // WeBook slaat de controle op de leveringsvoorwaarden over
                if (v.getId() == R.id.weBookStartKnopStartActivity) {
                    navigeerVerderMetID(v.getId());
                }
                else {
                    navigeerVerder(v.getId());
                }
            }
        }

    };

    /**
     * Must run after onCreate has looked up the views, because each field is used directly.
     */
    private void setListeners () {
        fotosStartKnop.setOnClickListener(startKnopClickListener);
        ansichtkaartStartKnop.setOnClickListener(startKnopClickListener);
        wanddecoratieStartKnop.setOnClickListener(startKnopClickListener);
        weBookStartKnop.setOnClickListener(startKnopClickListener);
        // The info icon uses the same terms gate as the start buttons before it opens the colophon
        // screen.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences != null) {
                    if (!preferences.getBoolean(leveringsvoorwaarden, false) && preferences.getString("PREFERENCES_KEY_leveringsvoorwaarden", "").equals("Ja")) {
                        maakLeveringsvoorwaardenPopup();
                    }
                    else {
                        if (SnappicModel.getContext() != null) {
                            Intent intent = new Intent (SnappicModel.getContext(), ColofonActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Opens the overview of past orders. onCreate shows this button only when such orders
        // exist.
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SnappicModel.getContext() != null) {
                    Intent intent = new Intent (SnappicModel.getContext(), OverzichtHistorischeBestellingenActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs once the loads are in. Listeners are removed first, so later load results cannot count
     * again or reopen the no-internet dialog.
     */
    private void startApp() {
        SnappicFactory.getFormaatHandler().removeBaseListener(baseListener);
        SnappicFactory.getTekstenHandler().removeBaseListener(baseListener);
        SnappicFactory.getLandHandler().removeBaseListener(baseListener);
        SnappicFactory.getEnvelopHandler().removeBaseListener(baseListener);
        SnappicFactory.getReclameHandler().removeBaseListener(baseListener);
        SnappicFactory.getVestigingenHandler().removeBaseListener(baseListener);
        SnappicFactory.getStaffelHandler().removeBaseListener(baseListener);
        SnappicFactory.getVertalingenHandler().removeBaseListener(baseListener);

        // Skips all work when the views were cleared by onDestroy. Only this button is tested; the
        // other buttons are nulled in the same place.
        if (fotosStartKnop != null) {
            // Button texts come from the stored settings, falling back to translated resource
            // strings when a key has never been saved.
            fotosStartKnop.setText(preferences.getString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_LEEG", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nieuwe_bestelling))));
            ansichtkaartStartKnop.setText(preferences.getString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_LEEG", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ansichtkaart_maken))));
            wanddecoratieStartKnop.setText(preferences.getString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_LEEG", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.wanddecoratie))));
            weBookStartKnop.setText(preferences.getString("PREFERENCES_KEY_WEBOOK_KNOP_TEKST", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.webook))));

            // Registered before the first checkStatusBestelling at the end of this method, so that
            // answer is received.
            SnappicFactory.getBestellingHandler().setBaseListener(baseListenerBestelling);

            // Stays true only when no order is queued for a status check. It decides whether
            // startApp shows the buttons itself or leaves that to baseListenerBestelling.
            boolean klaar = true;
            for (Bestelling bestelling : SnappicFactory.getBestellingHandler().getBestellingenVoorStartActivity()) {
                // An order that already has content switches its module button to the finish text.
                // The photo and postcard handlers are looked up by getBestellingID, the wall
                // decoration handler by getID.
                if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")) {
                    if (SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getNumberOfObject() > 0) {
                        fotosStartKnop.setText(preferences.getString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_AFMAKEN", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bestelling_afronden))));
                    }
                }
                else if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
                    if (SnappicFactory.getAnsichtKaartHandler(bestelling.getBestellingID()).getNumberOfObject() > 0) {
                        ansichtkaartStartKnop.setText(preferences.getString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_AFMAKEN", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ansichtkaart_maken))));
                    }
                }
                else if (bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")) {
                    if (SnappicFactory.getWanddecoratieRegelHandler(bestelling.getID()).getNumberOfObject() > 0) {
                        wanddecoratieStartKnop.setText(preferences.getString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_AFMAKEN", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.wanddecoratie))));
                    }
                }

                // Taken for an order that has a non-empty snappic_bestellingenid and status
                // STATUS_NIEUW. Such orders are queued for a status check unless an upload is
                // running.
                if (!bestelling.getSnappic_bestellingenid().equals("") && (bestelling.getSnappic_bestellingenid().equals("") || bestelling.getStatus().equals("STATUS_NIEUW"))) {
                    if (!bestelling.isAanHetUploaden()) {
                        aantalBestellingenOpgevraagd ++;
                        if (teLadenBestellingen != null) {
                            teLadenBestellingen.add(bestelling);
                        }
                        klaar = false;
                    }
                    else {
                        // A running upload wins: the upload screen opens for that order's soort,
                        // and the loop stops, leaving later orders unchecked.
                        Intent intent = new Intent (this, FotosUploadenActivity.class);
                        intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
                        startActivity(intent);
                        break;
                    }
                }
                else if (bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING")) {
                    startActivity(new Intent(this, IDealPollingActivity.class));
                    break;
                }
                else if (bestelling.getStatus().equals("STATUS_GEUPLOAD") && !bestelling.isIdealBetaling()) {
                    Intent intent = new Intent(this, BetaalKeuzeActivity.class);
                    intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
                    startActivity(intent);
                    break;
                }
                else if (bestelling.getStatus().equals("STATUS_GEUPLOAD") && bestelling.isIdealBetaling()) {
                    Intent intent = new Intent(this, IDealPollingActivity.class);
                    intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
                    startActivity(intent);
                    break;
                }
            }

            // When nothing was queued the buttons are shown here. The loading text is set to gone,
            // and each module button appears only when its name occurs in appmodules.
            if (preferences != null) {
                if ((fotosStartKnop != null) && klaar) {
                    SnappicModel.setViewInvisibleWithGone(R.id.gegevensLadenStartActivity);
                    String appModules = preferences.getString("PREFERENCES_KEY_appmodules", "");
                    if (appModules.contains("Ansichtkaart")) {
                        SnappicModel.setViewVisible(ansichtkaartStartKnop);
                    }
                    if (appModules.contains("Foto")) {
                        SnappicModel.setViewVisible(fotosStartKnop);
                    }
                    if (appModules.contains("Wanddecoratie")) {
                        SnappicModel.setViewVisible(wanddecoratieStartKnop);
                    }
                    if (appModules.contains("WeBook")) {
                        SnappicModel.setViewVisible(weBookStartKnop);
                    }
                }
                // Shows the terms dialog at startup under the same condition that navigeerVerder
                // and the info icon use.
                if (!preferences.getBoolean(leveringsvoorwaarden, false) && preferences.getString("PREFERENCES_KEY_leveringsvoorwaarden", "").equals("Ja")) {
                    maakLeveringsvoorwaardenPopup();
                }
            }

            // Starts the status chain with the first queued order; the rest follow from
            // baseListenerBestelling.
            if (teLadenBestellingen != null) {
                if (teLadenBestellingen.size() > 0) {
                    SnappicFactory.getBestellingHandler().checkStatusBestelling(teLadenBestellingen.remove(0));
                }
            }
        }
    }

    /**
     * Handles CallCollector replies, acting only on ACTIE_HAAL_INSTELLINGEN. An ok reply stores
     * every setting and reports true to baseListener. Any other reply reports false, which
     * baseListener ignores, so startup keeps waiting. noInternetConnection forwards null instead.
     */
    private CallCollectorListener callCollectorListener = new CallCollectorListener() {
        @Override
        public void onActionResponse(String action, String response, Object data) {
            if (action.equals("ACTIE_HAAL_INSTELLINGEN")) {
                if (response.equals("ok")) {
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();

                        // Oude epoch waarden uitlezen
                        int ansichtkaartEpoch = preferences.getInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_ansichtkaart", 0);
                        // These are read before the new values are written and applied, so the
                        // comparisons below use the epochs from the previous run; a missing key
                        // reads as 0.
                        int bestellingenEpoch = preferences.getInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_bestellingen", 0);
                        int wanddecoratieEpoch = preferences.getInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_wanddecoratie", 0);

                        // The data of an ok settings reply is cast to a JSONObject, and each value
                        // is read by its key through the JSON helper.
                        JSONObject jsonObject = (JSONObject) data;
                        editor.putString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_AFMAKEN", JSON.getStringFromJSONObject(jsonObject, "ansichtkaartknoptekstafmaken"));
                        editor.putString("PREFERENCES_KEY_ANSICHTKAART_KNOP_TEKST_LEEG", JSON.getStringFromJSONObject(jsonObject, "ansichtkaartknoptekstleeg"));
                        editor.putString("PREFERENCES_KEY_ANSICHTKAART_TEKST_IN_OVERZICHT_BESTELLING", JSON.getStringFromJSONObject(jsonObject, "ansichtkaarttekstinbestelling"));
                        editor.putString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_AFMAKEN", JSON.getStringFromJSONObject(jsonObject, "bestellenknoptekstafmaken"));
                        editor.putString("PREFERENCES_KEY_BESTELLING_KNOP_TEKST_LEEG", JSON.getStringFromJSONObject(jsonObject, "bestellenknoptekstleeg"));
                        // Prices and costs are stored as floats. Strings, ints and floats each use
                        // the matching JSON getter and editor put method.
                        editor.putFloat("PREFERENCES_KEY_ANSICHTKAART_PRIJS", JSON.getFloatFromJSONObject(jsonObject, "ansichtkaartprijs"));
                        editor.putFloat("PREFERENCES_KEY_ANSICHTKAART_VERZENDKOSTEN", JSON.getFloatFromJSONObject(jsonObject, "ansichtkaartverzendkosten"));
                        editor.putString("PREFERENCES_KEY_FACEBOOK_DEEL_TEKST", JSON.getStringFromJSONObject(jsonObject, "facebook_deel_tekst"));
                        editor.putString("PREFERENCES_KEY_TWITTER_DEEL_TEKST", JSON.getStringFromJSONObject(jsonObject, "twitter_deel_tekst"));
                        editor.putString("PREFERENCES_KEY_SOCIALMEDIA_SOORTCODE", JSON.getStringFromJSONObject(jsonObject, "socialmedia_soortcode"));
                        editor.putFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", JSON.getFloatFromJSONObject(jsonObject, "socialmedia_kortingsbedrag"));
                        editor.putFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSPERCENTAGE", JSON.getFloatFromJSONObject(jsonObject, "socialmedia_kortingspercentage"));
                        editor.putFloat("PREFERENCES_KEY_SOCIALMEDIA_MINIMAALBESTELBEDRAG", JSON.getFloatFromJSONObject(jsonObject, "socialmedia_minimaalbestelbedrag"));
                        editor.putString("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSOMSCRIJVING", JSON.getStringFromJSONObject(jsonObject, "socialmedia_kortingsomschrijving"));
                        editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_ansichtkaart", JSON.getStringFromJSONObject(jsonObject, "socialmedia_afbeelding_ansichtkaart"));
                        editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_bestellingen", JSON.getStringFromJSONObject(jsonObject, "socialmedia_afbeelding_bestellingen"));
                        editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_wanddecoratie", JSON.getStringFromJSONObject(jsonObject, "socialmedia_afbeelding_wanddecoratie"));
                        editor.putInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_ansichtkaart", JSON.getIntFromJSONObject(jsonObject, "epochsocialmedia_afbeelding_ansichtkaart"));
                        editor.putInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_bestellingen", JSON.getIntFromJSONObject(jsonObject, "epochsocialmedia_afbeelding_bestellingen"));
                        editor.putInt("PREFERENCES_KEY_epochsocialmedia_afbeelding_wanddecoratie", JSON.getIntFromJSONObject(jsonObject, "epochsocialmedia_afbeelding_wanddecoratie"));
                        // When this value is Ja, the terms dialog is required. The user's own
                        // acceptance is stored separately under the leveringsvoorwaarden key.
                        editor.putString("PREFERENCES_KEY_leveringsvoorwaarden", JSON.getStringFromJSONObject(jsonObject, "leveringsvoorwaarden"));
                        editor.putString("PREFERENCES_KEY_reclame", JSON.getStringFromJSONObject(jsonObject, "reclame"));
                        editor.putInt("PREFERENCES_KEY_tijdtussenreclame", JSON.getIntFromJSONObject(jsonObject, "tijdtussenreclame"));
                        editor.putInt("PREFERENCES_KEY_duurreclame", JSON.getIntFromJSONObject(jsonObject, "duurreclame"));
                        editor.putString("PREFERENCES_KEY_betaalmethoden", JSON.getStringFromJSONObject(jsonObject, "betaalmethoden"));
                        editor.putFloat("PREFERENCES_KEY_opstartkostenbedrag", JSON.getFloatFromJSONObject(jsonObject, "opstartkostenbedrag"));
                        editor.putString("PREFERENCES_KEY_opstartkostennaam", JSON.getStringFromJSONObject(jsonObject, "opstartkostennaam"));
                        editor.putString("PREFERENCES_KEY_meerderevestigingen", JSON.getStringFromJSONObject(jsonObject, "meerderevestigingen"));
                        editor.putString("PREFERENCES_KEY_verschaalmethode", JSON.getStringFromJSONObject(jsonObject, "verschaalmethode"));
                        // Module list that decides which start buttons become visible in startApp
                        // and baseListenerBestelling.
                        editor.putString("PREFERENCES_KEY_appmodules", JSON.getStringFromJSONObject(jsonObject, "appmodules"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_AFMAKEN", JSON.getStringFromJSONObject(jsonObject, "wanddecoratieknoptekstafmaken"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_KNOP_TEKST_LEEG", JSON.getStringFromJSONObject(jsonObject, "wanddecoratieknoptekstleeg"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_TEKST_IN_OVERZICHT_BESTELLING", JSON.getStringFromJSONObject(jsonObject, "wanddecoratietekstinbestelling"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN", JSON.getFloatFromJSONObject(jsonObject, "wd_verzendkosten"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF1", JSON.getFloatFromJSONObject(jsonObject, "wd_verzendkosten_tarief1"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF2", JSON.getFloatFromJSONObject(jsonObject, "wd_verzendkosten_tarief2"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF3", JSON.getFloatFromJSONObject(jsonObject, "wd_verzendkosten_tarief3"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_GRATIS_GRENS", JSON.getFloatFromJSONObject(jsonObject, "wd_verzendkosten_gratis_vanaf_bedrag"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_1", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_1"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_2", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_2"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_3", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_3"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_4", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_4"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_1_CM2", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_1_cm2"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_2_CM2", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_2_cm2"));
                        editor.putInt("PREFERENCES_KEY_DPI_STAFFEL_3_CM2", JSON.getIntFromJSONObject(jsonObject, "dpi_staffel_3_cm2"));
                        editor.putString("PREFERENCES_KEY_AFLEVERMETHODEN", JSON.getStringFromJSONObject(jsonObject, "aflevermethoden"));
                        editor.putString("PREFERENCES_KEY_VERPLICHTVOORAFBETALEN", JSON.getStringFromJSONObject(jsonObject, "verplichtvoorafbetalen"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN", JSON.getFloatFromJSONObject(jsonObject, "wd_handlingkosten"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF1", JSON.getFloatFromJSONObject(jsonObject, "wd_handlingkosten_tarief1"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF2", JSON.getFloatFromJSONObject(jsonObject, "wd_handlingkosten_tarief2"));
                        editor.putFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF3", JSON.getFloatFromJSONObject(jsonObject, "wd_handlingkosten_tarief3"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_OMSCHRIJVING", JSON.getStringFromJSONObject(jsonObject, "wd_handlingkostenomschrijving"));
                        editor.putString("PREFERENCES_KEY_WANDDECORATIE_TEKST_LEVERTIJD", JSON.getStringFromJSONObject(jsonObject, "wanddecoratietekstlevertijd"));
                        editor.putString("PREFERENCES_KEY_WEBOOK_KNOP_TEKST", JSON.getStringFromJSONObject(jsonObject, "webookknoptekst"));
                        editor.putInt("PREFERENCES_KEY_WEBOOK_RESELLER_ID", JSON.getIntFromJSONObject(jsonObject, "webook_reseller_id"));
                        editor.putString("PREFERENCES_KEY_CONTACT_OPNEMEN_MET_KLANT_TEKST", JSON.getStringFromJSONObject(jsonObject, "contact_opnemen_met_klant_tekst"));
                        // Stored as a boolean: 1 gives true, and any other number gives false.
                        editor.putBoolean("PREFERENCES_KEY_CONTACT_OPNEMEN_MET_KLANT_TONEN", JSON.getIntFromJSONObject(jsonObject, "contact_opnemen_met_klant_tonen") == 1);

                        // Is de afbeelding gewijzigd, download hem dan.
                        if (ansichtkaartEpoch < JSON.getIntFromJSONObject(jsonObject, "epochsocialmedia_afbeelding_ansichtkaart")) {
                            // Downloads only when the received epoch is newer. For example, a
                            // stored 100 and a received 120 downloads, while equal values skip. On
                            // the first run the stored value is 0, so any positive epoch
                            // downloads.
                            DownloadHandler.downloadFile(new Download("socialmedia_afbeelding_ansichtkaart.jpg", "socialmedia_afbeelding_ansichtkaart", JSON.getStringFromJSONObject(jsonObject, "socialmedia_afbeelding_ansichtkaart")));
                        }
                        if (bestellingenEpoch < JSON.getIntFromJSONObject(jsonObject, "epochsocialmedia_afbeelding_bestellingen")) {
                            DownloadHandler.downloadFile(new Download("socialmedia_afbeelding_bestellingen.jpg", "socialmedia_afbeelding_bestellingen", JSON.getStringFromJSONObject(jsonObject, "socialmedia_afbeelding_bestellingen")));
                        }
                        if (wanddecoratieEpoch < JSON.getIntFromJSONObject(jsonObject, "epochsocialmedia_afbeelding_wanddecoratie")) {
                            DownloadHandler.downloadFile(new Download("socialmedia_afbeelding_wanddecoratie.jpg", "socialmedia_afbeelding_wanddecoratie", JSON.getStringFromJSONObject(jsonObject, "socialmedia_afbeelding_wanddecoratie")));
                        }

                        // A single apply commits all settings together, after the image downloads
                        // have been requested.
                        editor.apply();
                    }
                    // Counted by baseListener as one of the nine successes.
                    if (baseListener != null) {
                        baseListener.onActionCompleted(true);
                    }
                }
                else {
                    if (baseListener != null) {
                        baseListener.onActionCompleted(false);
                    }
                }
            }
        }

        // The null result is posted to the UI thread because baseListener's no-internet branch may
        // build and show a dialog.
        @Override
        public void noInternetConnection() {
            // baseListener is null after onDestroy, so it is checked when the posted task runs.
            runOnUiThread(() -> {
                if (baseListener != null) {
                    baseListener.onActionCompleted(null);
                }
            });
        }
    };
}
