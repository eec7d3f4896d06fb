/*
 * Tests the app's advertisement flow end to end under Robolectric. Each test rewrites the default
 * shop data so ads are switched on, restarts the local WinkelServer on that data, starts the app,
 * confirms its first dialog and opens the WeBook screen from the start screen. The tests check the
 * ad overlay's image, its countdown driven by the main looper's fake clock, its link, its closing
 * by back press or timeout, and the stored time of the last showing. The last test shows that a
 * failed image download is tried again at the next app start.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.Reclame;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import winkelserver.WinkelServer;

public class ReclameTest extends AppTestBasis {

    @Test
    public void reclameVerschijntOpHetVolgendeSchermEnOpentZijnLink() throws Exception {
        StartActivity start = startMetReclame();
        // The ad never appears on the start screen itself, only on the screen opened from it.
        assertNull(start.findViewById(R.id.afbeeldingReclame));

        WeBookUitlegActivity scherm = openWeBook(start).get();
        ImageView afbeelding = scherm.findViewById(R.id.afbeeldingReclame);
        assertNotNull(((BitmapDrawable) afbeelding.getDrawable()).getBitmap());
        TextView aftellen = scherm.findViewById(R.id.tekstReclame);
        assertEquals("Sluit over 5 seconden", aftellen.getText().toString());
        // After 1.5 seconds of looper time exactly one tick has fired, so the text drops from 5 to
        // 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Sluit over 4 seconden", aftellen.getText().toString());

        afbeelding.performClick();
        // Confirming the dialog launches the link; the ad then closes while its screen stays open.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        Intent link = shadowOf(scherm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The expected link is the server URL with its data path WinkelServer.PAD replaced by "/",
        // which is the server root.
        assertEquals(server.getUrl().replace(WinkelServer.PAD, "/"), link.getDataString());
        assertNull(scherm.findViewById(R.id.afbeeldingReclame));
        assertFalse(scherm.isFinishing());
        // The showing time is stored when the ad closes; a value within the last minute proves it
        // was written during this test.
        long getoond = scherm.getSharedPreferences("FOTOJANS", 0).getLong("PREFERENCES_KEY_TIMESTAMP_LAATSTE_TONING_RECLAME", 0);
        assertTrue(getoond > System.currentTimeMillis() - 60000);
    }

    @Test
    public void terugSluitAlleenDeReclameEnBinnenDeTussentijdVolgtGeenNieuwe() throws Exception {
        StartActivity start = startMetReclame();
        WeBookUitlegActivity scherm = openWeBook(start).get();
        assertNotNull(scherm.findViewById(R.id.afbeeldingReclame));

        // The first back press is taken by the ad and leaves the screen running; only the next one
        // finishes the screen.
        scherm.onBackPressed();
        assertNull(scherm.findViewById(R.id.afbeeldingReclame));
        assertFalse(scherm.isFinishing());
        assertTrue(scherm.getSharedPreferences("FOTOJANS", 0).getLong("PREFERENCES_KEY_TIMESTAMP_LAATSTE_TONING_RECLAME", 0) > 0);

        scherm.onBackPressed();
        assertTrue(scherm.isFinishing());
        // Finishing the screen started StartActivity again, so building it from that intent
        // simulates going back.
        ActivityController<StartActivity> opnieuw = Robolectric.buildActivity(StartActivity.class, shadowOf(scherm).getNextStartedActivity()).setup();
        opnieuw.windowFocusChanged(true);
        // Hiding the loading view marks the end of the data load, after which the WeBook button
        // can be used.
        wachtTot(() -> !opnieuw.get().findViewById(R.id.gegevensLadenStartActivity).isShown());
        // Because a showing time was just stored, no new ad appears within the waiting interval.
        assertNull(openWeBook(opnieuw.get()).get().findViewById(R.id.afbeeldingReclame));
    }

    @Test
    public void reclameSluitNaHetAftellenVanzelf() throws Exception {
        WeBookUitlegActivity scherm = openWeBook(startMetReclame()).get();
        // One tick a second on the main looper's clock; each tick is posted from the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // The ticks fire at 1, 2, 3 and 4 seconds, so after 4.5 seconds the text reads 1, with the
        // singular form.
        assertEquals("Sluit over 1 seconde", ((TextView) scherm.findViewById(R.id.tekstReclame)).getText().toString());
        // The fifth tick, at 5 seconds, closes the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(scherm.findViewById(R.id.afbeeldingReclame));
        assertTrue(scherm.getSharedPreferences("FOTOJANS", 0).getLong("PREFERENCES_KEY_TIMESTAMP_LAATSTE_TONING_RECLAME", 0) > 0);
    }

    @Test
    public void eenMislukteDownloadVanDeReclameAfbeeldingWordtBijDeVolgendeStartOpnieuwGeprobeerd() throws Exception {
        // The image lies on a host that is down at the first start and up at the next.
        int poort;
        // Binding port 0 and closing the socket yields a free port with nothing listening on it,
        // so the first download attempt is refused.
        try (ServerSocket vrij = new ServerSocket(0)) {
            poort = vrij.getLocalPort();
        }
        startServerMetReclame("http://127.0.0.1:" + poort + "/img/reclame_1.png");
        startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        wachtTot(() -> SnappicFactory.getReclameHandler().getObjectByID(1) != null);
        // One more second of running gives the failed attempt time to end before its result is
        // checked.
        laatDraaien(1000);
        assertNull(((Reclame) SnappicFactory.getReclameHandler().getObjectByID(1)).getAfbeeldingApp());

        // A server on that same port makes the image address reachable for the second start.
        WinkelServer afbeeldingen = new WinkelServer(poort, WinkelServer.STANDAARD_DATA);
        try {
            sluitAppAf();
            startApp();
            wachtTot(() -> {
                String pad = ((Reclame) SnappicFactory.getReclameHandler().getObjectByID(1)).getAfbeeldingApp();
                return pad != null && new File(pad).length() > 0;
            });
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            afbeeldingen.stop();
        }
    }

    /** Starts the stand-in with ads on (reclame "Ja"), then the app; waits until the ad's image is downloaded. */
    private StartActivity startMetReclame() throws Exception {
        startServerMetReclame(null);
        StartActivity start = startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        // Waiting for a non-null image path means the image has been fetched, since a failed
        // download leaves it null.
        wachtTot(() -> ((Reclame) SnappicFactory.getReclameHandler().getObjectByID(1)).getAfbeeldingApp() != null);
        return start;
    }

    /** Restarts the stand-in with ads on, and with the ad's image at the given address when it is not null. */
    private void startServerMetReclame(String afbeelding) throws Exception {
        // The default data is read fresh on every call, so the file WinkelServer.STANDAARD_DATA
        // itself stays unchanged.
        JSONObject winkel = new JSONObject(Files.readString(WinkelServer.STANDAARD_DATA, StandardCharsets.UTF_8));
        winkel.getJSONObject("instellingen").put("reclame", "Ja");
        if (afbeelding != null) {
            winkel.getJSONArray("reclames").getJSONObject(0).put("afbeelding", afbeelding);
        }
        Path data = Files.createTempFile("winkel", ".json");
        data.toFile().deleteOnExit();
        Files.writeString(data, winkel.toString(), StandardCharsets.UTF_8);
        // The running server is stopped before it is replaced; port 0 lets the new one pick a free
        // port.
        server.stop();
        server = new WinkelServer(0, data);
        // The app reads this property for its server address, so it must be set before startApp.
        System.setProperty("fotojans.server.url", server.getUrl());
    }

    private static ActivityController<WeBookUitlegActivity> openWeBook(StartActivity start) {
        // The click only queues an intent; the next screen is built from it and then given window
        // focus, as a real launch would.
        start.findViewById(R.id.weBookStartKnopStartActivity).performClick();
        ActivityController<WeBookUitlegActivity> controller = Robolectric.buildActivity(WeBookUitlegActivity.class,
            shadowOf(start).getNextStartedActivity()).setup();
        controller.windowFocusChanged(true);
        return controller;
    }
}
