/*
 * Base class for the app's tests under Robolectric. Before each test it starts a WinkelServer,
 * passes its URL to the app as a system property, registers the media provider, grants permissions
 * and adds camera and gallery activities so the app's intents resolve. Helpers write JPEG photos,
 * answer camera intents, press dialog buttons, follow started screens and post actions to the
 * server. Most waits alternate idling the main looper with real sleeps, because the app also works
 * on its own threads. After each test the app is closed and its data released, then the server
 * stops.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.elrerel.defaultClasses.BaseModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import apparaat.MediaBibliotheek;
import winkelserver.WinkelServer;

/**
 * Starts the stand-in shop server and points the app at it; closes the app after each test the
 * way its own "close the app" does, so the next test starts from a clean app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBasis {
    /**
     * Made new in startServer for each test and stopped in sluitApp; stuurActie reads its URL.
     */
    protected WinkelServer server;

    @Before
    public void startServer() throws Exception {
        server = WinkelServer.start();
        // Set before any activity is built, so the app starts against this test's server.
        System.setProperty("fotojans.server.url", server.getUrl());
        // Registers MediaBibliotheek under the media authority, so media queries and the inserts
        // in maakFoto both reach it.
        Robolectric.setupContentProvider(MediaBibliotheek.class, MediaStore.AUTHORITY);
        // The library's thumbnails (MediaStore.Images.Thumbnails), which the JVM host can't decode.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On the phone the public folders (Pictures, ...) lie in its one external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The phone's camera app, which answers the app's IMAGE_CAPTURE intents (see leverCameraFoto).
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity only match
        // filters that declare it.
        IntentFilter cameraFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is added first, so the filter below has a known activity to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, cameraFilter);
        // Its gallery app, which answers ACTION_PICK with the content URI of the chosen image.
        ComponentName galerij = new ComponentName("com.android.gallery", "com.android.gallery.Kiezen");
        // Same setup as the camera: a known activity plus a default-category filter, here for
        // ACTION_PICK.
        IntentFilter galerijFilter = new IntentFilter(Intent.ACTION_PICK);
        galerijFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(galerij);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(galerij, galerijFilter);
    }

    /** Puts a photo in the phone's library, in the album (folder) given, as its camera would. */
    protected static File maakFoto(String album, String naam, int breedte, int hoogte) throws IOException {
        // Creates the album folder when missing; a file of the same name in that album is
        // overwritten.
        File bestand = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album), naam);
        bestand.getParentFile().mkdirs();
        try (OutputStream uit = new FileOutputStream(bestand)) {
            schrijfJpeg(uit, breedte, hoogte);
        }
        ContentValues waarden = new ContentValues();
        waarden.put(MediaStore.Images.ImageColumns.DATA, bestand.getAbsolutePath());
        // Only the absolute path goes into the row, so the library knows the photo by its DATA
        // path alone.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, waarden);
        return bestand;
    }

    /** Answers the camera intent the activity started, as the device's camera app does. */
    protected static void leverCameraFoto(Activity activity, int breedte, int hoogte) throws IOException {
        // Takes the next started intent off the queue, so it must be the camera intent; any other
        // screen started in between fails the assertion.
        Intent cameraIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraIntent.getAction());
        // The photo is written to the URI that the app put in EXTRA_OUTPUT, so the result below
        // carries no data intent.
        Uri uitvoer = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream uit = activity.getContentResolver().openOutputStream(uitvoer)) {
            schrijfJpeg(uit, breedte, hoogte);
        }
        // Delivers RESULT_OK to the activity's result handler, then idles the looper so the app's
        // handling runs before the caller continues.
        shadowOf(activity).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void schrijfJpeg(OutputStream uit, int breedte, int hoogte) throws IOException {
        // Fills the whole image with one colour, so breedte 1200 and hoogte 800 give a plain 1200
        // by 800 JPEG; a zero or negative size makes BufferedImage throw.
        BufferedImage beeld = new BufferedImage(breedte, hoogte, BufferedImage.TYPE_INT_RGB);
        Graphics2D tekenaar = beeld.createGraphics();
        tekenaar.setColor(new Color(40, 120, 200));
        tekenaar.fillRect(0, 0, breedte, hoogte);
        tekenaar.dispose();
        // The stream is left open for the caller's try block to close.
        ImageIO.write(beeld, "jpg", uit);
    }

    @After
    public void sluitApp() {
        // The app is closed first, while the server is still up; the server stops only after that.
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
        // Runs the app's close, then releases the data at once instead of after the writer's idle
        // delay, so the next test starts without this test's activity or data.
        BaseModel.onAppClose();
        BaseModel.releaseAll();
    }

    /** Presses a button of the newest dialog and lets its click run. */
    protected static void klikDialoogKnop(int knop) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(knop).performClick();
        // Idling runs what the click posted to the main looper, so the dialog's effects are in
        // place when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run for a while. */
    protected static void laatDraaien(long millis) {
        // Reuses wachtTot with a clock condition, so the looper is idled at least once even for 0
        // ms, and a wait over 30 s fails wachtTot's limit.
        long einde = System.currentTimeMillis() + millis;
        wachtTot(() -> System.currentTimeMillis() >= einde);
    }

    /** Lets the app's threads and the main looper run until the condition holds (30 s at most). */
    protected static void wachtTot(BooleanSupplier voorwaarde) {
        long einde = System.currentTimeMillis() + 30000;
        // The looper is idled before every check, so work that the app's threads posted runs and
        // the condition sees it; the 20 ms sleep gives those threads real time. A condition that
        // becomes true after 100 ms ends the loop after about five rounds.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (voorwaarde.getAsBoolean()) {
                return;
            }
            // Checked only after the condition has failed, so a condition met right at the limit
            // still passes.
            assertTrue("voorwaarde niet gehaald", System.currentTimeMillis() < einde);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapping the interrupt keeps this method, and so every helper built on it, free
                // of checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends one action to the stand-in server the way the app's transport does, as a shop's other client would. */
    protected JSONObject stuurActie(String actie, String... sleutelsEnWaarden) throws Exception {
        // Arguments come in name and value pairs; only values are URL-encoded. For example,
        // stuurActie("x", "id", "5 a") sends actions=x&id=5+a, and an odd count runs past the end
        // of the array.
        StringBuilder formulier = new StringBuilder("actions=" + actie);
        for (int i = 0; i < sleutelsEnWaarden.length; i += 2) {
            formulier.append('&').append(sleutelsEnWaarden[i]).append('=').append(URLEncoder.encode(sleutelsEnWaarden[i + 1], "UTF-8"));
        }
        // setDoOutput makes this a POST with the form as its body, sent to the server's root URL.
        HttpURLConnection verbinding = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        verbinding.setDoOutput(true);
        verbinding.getOutputStream().write(formulier.toString().getBytes(StandardCharsets.UTF_8));
        String antwoord = new String(verbinding.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reads the reply as JSON and returns only the data object of the first entry in its
        // responses array.
        return new JSONObject(antwoord).getJSONArray("responses").getJSONObject(0).getJSONObject("data");
    }

    /** Opens the start screen and waits until the catalogue has loaded. */
    protected StartActivity startApp() {
        // setup runs create, start and resume and makes the activity visible; window focus is
        // given as well, as on a device where the shown window holds it.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.windowFocusChanged(true);
        StartActivity activity = controller.get();
        // Loading counts as done once the view gegevensLadenStartActivity is no longer shown; if
        // it never hides, wachtTot fails after 30 s.
        wachtTot(() -> !activity.findViewById(R.id.gegevensLadenStartActivity).isShown());
        return activity;
    }

    /** Follows the screen the activity started, as the system does, and gives it focus. */
    protected static <T extends Activity> T volg(Activity van, Class<T> naar) {
        return volgScherm(van, naar).get();
    }

    protected static <T extends Activity> ActivityController<T> volgScherm(Activity van, Class<T> naar) {
        // Takes the next started intent off the queue and checks that it names the expected class;
        // the new activity is built from that same intent, so it gets its extras.
        Intent intent = shadowOf(van).getNextStartedActivity();
        assertNotNull("geen volgend scherm na " + van.getClass().getSimpleName(), intent);
        assertEquals(naar.getName(), intent.getComponent().getClassName());
        ActivityController<T> scherm = Robolectric.buildActivity(naar, intent).setup();
        scherm.windowFocusChanged(true);
        // Idling after focus lets the work that the new screen posted while starting run before
        // the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return scherm;
    }

    /** Places the order from the overview; returns the upload screen once it has started the next one. */
    protected static FotosUploadenActivity plaatsEnUpload(OverzichtBestellingActivity overzicht) {
        // The click starts placing the order; the wait ends once the overview has started a
        // screen, which volg then requires to be FotosUploadenActivity.
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        wachtTot(() -> shadowOf(overzicht).peekNextStartedActivity() != null);
        FotosUploadenActivity uploaden = volg(overzicht, FotosUploadenActivity.class);
        // peek leaves the upload screen's next intent in its queue, so the caller can still follow
        // it with volg.
        wachtTot(() -> shadowOf(uploaden).peekNextStartedActivity() != null);
        return uploaden;
    }
}
