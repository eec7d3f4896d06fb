package com.elrerel.fotojans;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.elrerel.defaultClasses.BaseModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import winkelserver.WinkelServer;

/**
 * Starts the stand-in shop server and points the app at it; closes the app after each test the
 * way its own "close the app" does, so the next test starts from a clean app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBasis {
    protected WinkelServer server;

    @Before
    public void startServer() throws Exception {
        server = WinkelServer.start();
        System.setProperty("fotojans.server.url", server.getUrl());
    }

    @After
    public void sluitApp() {
        sluitAppAf();
        server.stop();
    }

    /**
     * Closes the app as its own close does, and lets go of its data at once instead of after the
     * database writer's idle seconds.
     */
    protected static void sluitAppAf() {
        // The app's database writer flushes its queue once a second.
        laatDraaien(1500);
        BaseModel.onAppClose();
        BaseModel.releaseAll();
    }

    /** Presses a button of the newest dialog and lets its click run. */
    protected static void klikDialoogKnop(int knop) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(knop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run for a while. */
    protected static void laatDraaien(long millis) {
        long einde = System.currentTimeMillis() + millis;
        wachtTot(() -> System.currentTimeMillis() >= einde);
    }

    /** Lets the app's threads and the main looper run until the condition holds (10 s at most). */
    protected static void wachtTot(BooleanSupplier voorwaarde) {
        long einde = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (voorwaarde.getAsBoolean()) {
                return;
            }
            assertTrue("voorwaarde niet gehaald", System.currentTimeMillis() < einde);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends one action to the stand-in server the way the app's transport does, as a shop's other client would. */
    protected JSONObject stuurActie(String actie, String... sleutelsEnWaarden) throws Exception {
        StringBuilder formulier = new StringBuilder("actions=" + actie);
        for (int i = 0; i < sleutelsEnWaarden.length; i += 2) {
            formulier.append('&').append(sleutelsEnWaarden[i]).append('=').append(URLEncoder.encode(sleutelsEnWaarden[i + 1], "UTF-8"));
        }
        HttpURLConnection verbinding = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        verbinding.setDoOutput(true);
        verbinding.getOutputStream().write(formulier.toString().getBytes(StandardCharsets.UTF_8));
        String antwoord = new String(verbinding.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(antwoord).getJSONArray("responses").getJSONObject(0).getJSONObject("data");
    }

    /** Opens the start screen and waits until the catalogue has loaded. */
    protected StartActivity startApp() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.windowFocusChanged(true);
        StartActivity activity = controller.get();
        wachtTot(() -> !activity.findViewById(R.id.gegevensLadenStartActivity).isShown());
        return activity;
    }
}
