/*
 * Robolectric tests for StartActivity against the local WinkelServer. They check that the first
 * start requests the whole catalogue and shows the buttons that the settings allow. They also
 * check the retry path when the server is down, and that the terms must be accepted before
 * printing photos but not before WeBook. The last two tests leave an order in an unfinished state,
 * close the app and start it again. On the new start the app must jump to the payment choice
 * screen or to IDealPollingActivity.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import winkelserver.WinkelServer;

public class StartActivityTest extends AppTestBasis {

    @Test
    public void startLaadtCatalogusEnToontDeKnoppenVanDeInstellingen() {
        StartActivity activity = startApp();

        // Every catalogue action must have reached the server during the first start; the order of
        // the actions is not checked.
        assertTrue(server.getOntvangenActies().containsAll(Arrays.asList("ACTIE_HAAL_FORMATEN", "ACTIE_HAAL_TEKSTEN",
            "ACTIE_HAAL_VERZENDKOSTEN", "ACTIE_HAAL_ENVELOPPEN", "ACTIE_HAAL_RECLAME", "ACTIE_HAAL_VESTIGINGEN",
            "ACTIE_HAAL_STAFFELS", "ACTIE_HAAL_VERTALINGEN", "ACTIE_HAAL_INSTELLINGEN")));
        assertTrue(SnappicFactory.getFormaatHandler().getNumberOfObject() > 0);
        // The app modules come from the server settings and are stored as one comma-separated
        // string.
        assertEquals("Ansichtkaart,Foto,Wanddecoratie,WeBook",
            activity.getSharedPreferences("FOTOJANS", 0).getString("PREFERENCES_KEY_appmodules", ""));
        TextView fotos = activity.findViewById(R.id.fotosStartKnopStartActivity);
        assertEquals(View.VISIBLE, fotos.getVisibility());
        assertEquals("Foto's afdrukken", fotos.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weBookStartKnopStartActivity).getVisibility());
    }

    @Test
    public void zonderServerVraagtDeAppOmOpnieuwTeProberen() throws Exception {
        // The port is kept so the server can later be restarted where the app still expects it.
        int poort = server.getPort();
        server.stop();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.windowFocusChanged(true);
        // With no server the app shows a retry dialog. The test waits for it and then runs a
        // further 500 ms so the dialog settles before the server returns.
        wachtTot(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        laatDraaien(500);

        server = WinkelServer.start(poort);
        // The positive button retries. Loading must then finish and hide the loading view.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        wachtTot(() -> !controller.get().findViewById(R.id.gegevensLadenStartActivity).isShown());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fotosStartKnopStartActivity).getVisibility());
    }

    @Test
    public void leveringsvoorwaardenMoetenEerstGeaccepteerdWorden() {
        StartActivity activity = startApp();
        AlertDialog voorwaarden = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leveringsvoorwaarden", shadowOf(voorwaarden).getTitle().toString());
        // Dismissing the terms without accepting them leaves them unaccepted.
        voorwaarden.dismiss();

        activity.findViewById(R.id.fotosStartKnopStartActivity).performClick();
        // The photos button then shows the terms again instead of opening a screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Only after the positive button on the terms does the photos button open
        // NieuweBestellingActivity.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.fotosStartKnopStartActivity).performClick();
        assertEquals(NieuweBestellingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weBookSlaatDeLeveringsvoorwaardenOver() {
        StartActivity activity = startApp();
        // The terms are dismissed, not accepted, and WeBook still opens.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.findViewById(R.id.weBookStartKnopStartActivity).performClick();
        assertEquals(WeBookUitlegActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoKnopOpentColofonEnTerugGaatNaarStart() {
        StartActivity activity = startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        activity.findViewById(R.id.infoStartActivity).performClick();
        Intent colofonIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColofonActivity.class.getName(), colofonIntent.getComponent().getClassName());
        // The info button opens ColofonActivity, which must show a non-empty text and the
        // "Colofon" title.
        ColofonActivity colofon = Robolectric.buildActivity(ColofonActivity.class, colofonIntent).setup().get();
        assertTrue(((TextView) colofon.findViewById(R.id.activityColofonTekst)).getText().length() > 0);
        assertEquals("Colofon", ((TextView) colofon.findViewById(R.id.activityColofonTitel)).getText().toString());

        // The back button starts StartActivity explicitly and finishes the colofon screen.
        colofon.findViewById(R.id.activityColofonTerugKnop).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(colofon).getNextStartedActivity().getComponent().getClassName());
        assertTrue(colofon.isFinishing());
    }

    @Test
    public void geuploadeBestellingZonderIdealOpentBetaalKeuze() {
        startApp();
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_FOTOS");
        // The order is stored locally with status uploaded. It is never sent through the app's
        // payment step, so no payment exists for it.
        bestelling.setStatus("STATUS_GEUPLOAD");
        bestelling.saveDataToDatabaseForced();
        sluitAppAf();

        // On the next start the stored order is found once the window has focus. The test polls
        // because the check does not happen at once.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        wachtTot(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(BetaalKeuzeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openstaandeBetalingOpDeServerOpentIdealPolling() throws Exception {
        startApp();
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_FOTOS");
        bestelling.setTotaalbedrag(12.5f);
        // The order is first sent so that the server assigns it an ID; the test polls until that
        // ID is filled in.
        SnappicFactory.getBestellingHandler().verstuurBestellingNaarServer(bestelling);
        wachtTot(() -> !bestelling.getSnappic_bestellingenid().equals(""));
        String id = bestelling.getSnappic_bestellingenid();
        // Through direct server actions, the order is marked uploaded and an iDEAL payment is
        // started for 12.50. A non-null "url" shows that the payment now exists.
        stuurActie("ACTIE_UPDATE_STATUS_BESTELLING", "snappic_bestellingid", id, "status", "STATUS_GEUPLOAD");
        assertNotNull(stuurActie("MOLLIE_INITIEER_BETALING", "snappic_bestellingid", id, "method", "ideal", "issuer", "", "amount", "12.50").optString("url", null));
        sluitAppAf();

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        wachtTot(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // With a payment open on the server, the restart asks the server for the order's info and
        // opens the polling screen instead of the payment choice.
        assertEquals(IDealPollingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.getOntvangenActies().contains("ACTIE_HAAL_INFO_BESTELLING"));
    }
}
