/*
 * Robolectric tests that drive the photo print order through its screens by clicking, typing and
 * touching views, then check screen texts, the stored order and what the local servers received.
 * Each test builds its own state from photos made with maakFoto and from helpers that chain
 * screens: openFotoBestelling reaches the order screen, fotosToevoegen adds an album's photos,
 * naarAflevermethode fills in customer details and naarTweet signs in with Twitter. After each
 * click that opens a screen, volg takes over the activity started from the current one. open()
 * reads the stored open order back for assertions, and Twitter tests start a TwitterServer and
 * stop it afterwards.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.FotoAlbum;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.viewClasses.ScaleImageView;
import com.elrerel.image.ImageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import winkelserver.TwitterServer;

/** The photo print order from the start screen's photo button up to the overview. */
public class FotoAfdrukkenTest extends AppTestBasis {
    /**
     * Zero until the first startTwitter call, which stores the port the server really got. Being
     * static, it outlives the per-test instances JUnit creates, so later starts ask for that same
     * port again.
     */
    private static int twitterPoort;

    /**
     * Covers choosing from an album, adding a camera shot, toggling selection in the grid, and the
     * two ways of deleting from the order screen.
     */
    @Test
    public void fotosKiezenUitAlbumEnMetDeCameraEnVerwijderen() throws Exception {
        maakFoto("Vakantie", "strand.jpg", 1800, 1200);
        maakFoto("Vakantie", "duinen.jpg", 1200, 1800);
        // An empty order shows the overlay over the order screen.
        NieuweBestellingActivity bestelling = openFotoBestelling();
        assertEquals(View.VISIBLE, bestelling.findViewById(R.id.overlayNieuweBestelling).getVisibility());

        bestelling.findViewById(R.id.fotoToevoegenNieuweBestelling).performClick();
        FotoAlbumKeuzeActivity albums = volg(bestelling, FotoAlbumKeuzeActivity.class);
        albums.findViewById(R.id.maakFotoFotoAlbumKeuze).performClick();
        // The camera shot is 1600x1200 and lands as the third photo of the order.
        leverCameraFoto(albums, 1600, 1200);
        // This screen queues the new photo's print for the database writer (once a second), where
        // the order screen reads it; the user looks at the albums for that long.
        laatDraaien(1500);
        ListView albumLijst = albums.findViewById(R.id.albums);
        // Two albums are listed after the camera shot, though maakFoto made only one.
        assertEquals(2, albumLijst.getCount());
        kiesAlbum(albumLijst, "Vakantie");

        FotoKeuzeActivity keuze = volg(albums, FotoKeuzeActivity.class);
        GridView grid = keuze.findViewById(R.id.fotoGridView);
        assertEquals(2, grid.getCount());
        // Item 0 is clicked once, item 1 three times: selected, deselected, then selected again,
        // so both album photos end up in the order.
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(1);
        // The check mark of item 1 is gone after its second click, which proves a click on a
        // selected photo deselects it.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.check).getVisibility());
        shadowOf(grid).performItemClick(1);
        keuze.findViewById(R.id.sluitenFotoAlbumKeuze).performClick();

        bestelling = volg(keuze, NieuweBestellingActivity.class);
        // With photos in the order the overlay is hidden again.
        assertEquals(View.GONE, bestelling.findViewById(R.id.overlayNieuweBestelling).getVisibility());
        // Camera shot plus two album photos gives three; the label uses "foto's" for more than one
        // and "foto" for zero or one.
        assertEquals("3 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
        assertEquals("1,05", tekst(bestelling, R.id.totaalBedragNieuweBestelling));

        TableLayout tabel = bestelling.findViewById(R.id.fotosNieuweBestelling);
        // The trash can on the first row with the positive button removes only that photo, from 3
        // to 2.
        tabel.getChildAt(0).findViewById(R.id.prullenbakFotoTableRow).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));

        tabel.getChildAt(0).findViewById(R.id.prullenbakFotoTableRow).performClick();
        // Neutral on the delete dialog, then positive on the dialog that follows, empties the
        // whole order. The order screen is started anew, with the overlay shown and "0 foto".
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        bestelling = volg(bestelling, NieuweBestellingActivity.class);
        assertEquals(View.VISIBLE, bestelling.findViewById(R.id.overlayNieuweBestelling).getVisibility());
        assertEquals("0 foto, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
    }

    /**
     * Covers quantity buttons, typed quantities with a price scale, and cropping that is stored
     * and restored per format.
     */
    @Test
    public void formatenAantallenEnBijsnijden() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildAt(0).performClick();
        // volgScherm hands back the controller so the screen can be paused and resumed once the
        // crop result is delivered.
        ActivityController<FotoFormatenKiezen> formatenScherm = volgScherm(bestelling, FotoFormatenKiezen.class);
        FotoFormatenKiezen formaten = formatenScherm.get();
        ListView lijst = formaten.findViewById(R.id.formaten);
        // Row 0 is the 10x15 format and row 1 the 13x18 format; the rows are read once and reused
        // while the list is not rebuilt.
        View rij10x15 = lijst.getChildAt(0);
        View rij13x18 = lijst.getChildAt(1);
        // The formats' own images come from the server.
        wachtTot(() -> ((ImageView) rij13x18.findViewById(R.id.formaatAfbeelding)).getDrawable() != null);
        // A newly added photo starts with one print of the first format.
        assertEquals("1", tekst(rij10x15, R.id.aantal));
        // The crop button stays hidden while a format has no prints.
        assertEquals(View.GONE, rij13x18.findViewById(R.id.SnijAfbeeldingBij).getVisibility());

        // Plus, plus, minus on 13x18 leaves 1, as asserted after typing in the other row.
        rij13x18.findViewById(R.id.vermeerderAantal).performClick();
        rij13x18.findViewById(R.id.vermeerderAantal).performClick();
        rij13x18.findViewById(R.id.verminderAantal).performClick();
        typAantal(rij10x15, "50");
        assertEquals("1", tekst(rij13x18, R.id.aantal));
        // 50 here and 1 on the other photo: the server's staffel for 10x15 from 50 prints.
        assertEquals("0,30", tekst(rij10x15, R.id.rekenprijs));

        // The crop button is now visible because 13x18 has one print.
        rij13x18.findViewById(R.id.SnijAfbeeldingBij).performClick();
        // Robolectric records the started activity but does not run it, so the crop screen is
        // built here from the captured intent.
        Intent bijsnijdenIntent = shadowOf(formaten).getNextStartedActivityForResult().intent;
        FotoBijsnijdenActivity bijsnijden = Robolectric.buildActivity(FotoBijsnijdenActivity.class, bijsnijdenIntent).setup().get();
        // A dialog opens with the crop screen; its neutral button closes it so the touches reach
        // the image.
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        ScaleImageView beeld = bijsnijden.findViewById(R.id.scaleImageView);
        // The scale right after opening is the starting point the pinch must grow from.
        float kleinsteSchaal = beeld.getScale();
        // Pinching from 180 to 300 pixels apart zooms in; the drag of -30, -10 then moves the
        // image left and up, hence both negative translations.
        knijp(beeld, 180, 300);
        sleep(beeld, -30, -10);
        float schaal = beeld.getScale();
        float x = beeld.getTranslateX();
        float y = beeld.getTranslateY();
        assertTrue(schaal > kleinsteSchaal && x < 0 && y < 0);
        bijsnijden.findViewById(R.id.verderFotoBijsnijden).performClick();
        // The crop screen's result is handed back by hand, as the framework would on return.
        shadowOf(formaten).receiveResult(bijsnijdenIntent, shadowOf(bijsnijden).getResultCode(), shadowOf(bijsnijden).getResultIntent());
        // Pause and resume make the formats screen reload what was stored.
        formatenScherm.pause().resume();

        // The screen reloads; cropping the same format again starts from the saved crop.
        formaten = volg(formaten, FotoFormatenKiezen.class);
        lijst = formaten.findViewById(R.id.formaten);
        lijst.getChildAt(1).findViewById(R.id.SnijAfbeeldingBij).performClick();
        bijsnijden = Robolectric.buildActivity(FotoBijsnijdenActivity.class, shadowOf(formaten).getNextStartedActivityForResult().intent).setup().get();
        beeld = bijsnijden.findViewById(R.id.scaleImageView);
        // Scale is compared to 0.0001 and translations to one pixel, allowing for rounding when
        // the crop is stored and read back.
        assertEquals(schaal, beeld.getScale(), 0.0001);
        assertEquals(x, beeld.getTranslateX(), 1);
        assertEquals(y, beeld.getTranslateY(), 1);

        formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();
        bestelling = volg(formaten, NieuweBestellingActivity.class);
        // 50 of 10x15 plus 1 of 13x18 on this photo, plus 1 of 10x15 on the other photo, gives 52.
        assertEquals("52 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
        assertEquals("15,95", tekst(bestelling, R.id.totaalBedragNieuweBestelling));
    }

    /**
     * Covers the required-field check on the customer details screen and storing the details on
     * the order.
     */
    @Test
    public void klantgegevensMetLeegVeldGevenMeldingEnVolledigGaanVerder() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        bestelling.findViewById(R.id.bestellenNieuweBestelling).performClick();
        NAWGegevensActivity naw = volg(bestelling, NAWGegevensActivity.class);
        kiesUitLijst(naw, R.id.editText_geslacht, "Vrouw");
        vulIn(naw, R.id.editText_voornaam, "Anna");
        vulIn(naw, R.id.editText_tussenvoegsel, "de");
        vulIn(naw, R.id.editText_achternaam, "Vries");
        vulIn(naw, R.id.editText_adres, "Dorpsstraat");
        vulIn(naw, R.id.editText_huisnummer, "12");
        vulIn(naw, R.id.editText_woonplaats, "Utrecht");
        kiesUitLijst(naw, R.id.editText_land, "Nederland");
        vulIn(naw, R.id.editText_email, "anna@voorbeeld.example");

        // Postcode and phone are still empty, so the check lists exactly those two under the
        // message.
        naw.findViewById(R.id.verderNAW).performClick();
        AlertDialog melding = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Niet compleet", shadowOf(melding).getTitle().toString());
        assertEquals("Vul alle verplichte velden in.\nPostcode\nTelefoonnummer", shadowOf(melding).getMessage().toString());
        // The incomplete form starts no next screen.
        assertNull(shadowOf(naw).getNextStartedActivity());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        vulIn(naw, R.id.editText_postcode, "3511 AB");
        vulIn(naw, R.id.editText_telefoon, "0612345678");
        naw.findViewById(R.id.verderNAW).performClick();
        volg(naw, AflevermethodeKiezenActivity.class);
        // The details are read from the stored order, not the form, to prove they were saved.
        Bestelling opgeslagen = open();
        assertEquals("Anna de Vries", opgeslagen.getVolledigeNaam());
        assertEquals("Vrouw", opgeslagen.getGeslacht());
        // The country picked in the list is stored as choice number 1.
        assertEquals(1, opgeslagen.getLandKeuze());
        assertEquals("3511 AB", opgeslagen.getPostcode());
    }

    /**
     * Covers sorting branches by distance once location is allowed, picking one, and showing it
     * again after sharing.
     */
    @Test
    public void ophalenInDeGekozenWinkel() throws Exception {
        AflevermethodeKiezenActivity aflevering = naarAflevermethode(bestellingMetTweeFotos());
        assertEquals(View.VISIBLE, aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).getVisibility());
        aflevering.findViewById(R.id.activityAflevermethodeKiezenOphalenInWinkel).performClick();
        VestigingsKeuzeActivity vestigingen = volg(aflevering, VestigingsKeuzeActivity.class);
        ListView lijst = vestigingen.findViewById(R.id.VestigingsKeuzes);
        // Without a location the list is in its default order.
        assertEquals("Fotowinkel Noord", ((Vestiging) lijst.getItemAtPosition(0)).getNaam());

        // The user, in Utrecht, lets the app know where the phone is: the nearest branch comes first.
        Location utrecht = new Location(LocationManager.NETWORK_PROVIDER);
        utrecht.setLatitude(52.09);
        utrecht.setLongitude(5.11);
        // A last known network location and a granted permission are set before the permission
        // callback runs. This way the screen finds a location when it looks.
        shadowOf(vestigingen.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, utrecht);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The callback is called directly, as the system would after the permission prompt.
        vestigingen.onRequestPermissionsResult(35, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs whatever the callback posted to the main thread, so the list is re-sorted before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fotowinkel Centrum", ((Vestiging) lijst.getItemAtPosition(0)).getNaam());

        // Picks the branch now second in the sorted list, not the nearest one.
        shadowOf(lijst).performItemClick(1);
        OphalenInDeWinkelActivity ophalen = volg(vestigingen, OphalenInDeWinkelActivity.class);
        assertTrue(tekst(ophalen, R.id.tekstVestiging).startsWith("Fotowinkel Noord\nVismarkt 2\n9712 CA\nGroningen"));
        ophalen.findViewById(R.id.plaatsBestelling).performClick();
        DelenActivity delen = volg(ophalen, DelenActivity.class);
        // Placing the order stores pick-up in store and the branch number on the order.
        assertEquals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL", open().getAfleverMethode());
        assertEquals(2, open().getVestiging());

        // Back from sharing shows the branch stored on the order.
        delen.findViewById(R.id.sluitenDelen).performClick();
        ophalen = volg(delen, OphalenInDeWinkelActivity.class);
        assertTrue(tekst(ophalen, R.id.tekstVestiging).startsWith("Fotowinkel Noord"));
    }

    /**
     * Covers sending a tweet with a photo and the sharing discount on the overview.
     */
    @Test
    public void delenOpTwitterGeeftKortingInHetOverzicht() throws Exception {
        // The server is stopped in finally so a failing assertion does not leave its port open for
        // the next test.
        TwitterServer twitter = startTwitter();
        try {
            NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
            ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildAt(0).performClick();
            FotoFormatenKiezen formaten = volg(bestelling, FotoFormatenKiezen.class);
            // 20 prints of 10x15 on the first photo; the second photo keeps its one print.
            typAantal(((ListView) formaten.findViewById(R.id.formaten)).getChildAt(0), "20");
            formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();
            DelenActivity delen = naarTweet(twitter, volg(formaten, NieuweBestellingActivity.class));
            Dialog tweet = ShadowDialog.getLatestDialog();
            EditText tekst = tweet.findViewById(R.id.tweetTekst);
            String deelTekst = tekst.getText().toString();
            assertEquals("Ik heb net mijn foto's besteld bij de Fotowinkel!", deelTekst);

            // A tweet over 140 characters is refused before anything is sent.
            tekst.setText(deelTekst + deelTekst + deelTekst);
            tweet.findViewById(R.id.tweetOK).performClick();
            // The default text is 49 characters, so three copies make 147, over the limit of 140.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("De tweet is 147"));
            tekst.setText(deelTekst);
            tweet.findViewById(R.id.tweetOK).performClick();
            // A started activity means the tweet went through and the screen moved on; only then
            // are the server's tweets read.
            wachtTot(() -> shadowOf(delen).peekNextStartedActivity() != null);
            assertEquals(1, twitter.getTweets().size());
            assertEquals(deelTekst, twitter.getTweets().get(0));
            // One media upload: the photo picked in naarTweet.
            assertEquals(1, twitter.getMediaGroottes().size());
            assertTrue(open().isTwitterGedeelt());

            // 20 + 1 prints of 10x15 and the start-up costs: 9.35, over the minimum of 5.00; 5% off.
            OverzichtBestellingActivity overzicht = volg(delen, OverzichtBestellingActivity.class);
            TableLayout regels = overzicht.findViewById(R.id.bestellingRegels);
            // The discount row is the second to last row of the overview table.
            View kortingsRegel = regels.getChildAt(regels.getChildCount() - 2);
            assertEquals("Korting voor delen", tekst(kortingsRegel, R.id.bestellingRegelVeld1));
            assertEquals("- € 0.47", tekst(kortingsRegel, R.id.bestellingRegelVeld2));
        } finally {
            twitter.stop();
        }
    }

    /**
     * Covers the warning shown when a photo's shape differs from the print format.
     */
    @Test
    public void overshootMeldingAlleenAlsDeFotoNietOpHetFormaatPast() throws Exception {
        // Upright 2:3, as the 10x15 print turned upright: nothing falls off.
        maakFoto("Vakantie", "duinen.jpg", 1200, 1800);
        NieuweBestellingActivity bestelling = fotosToevoegen(openFotoBestelling(), "Vakantie");
        assertEquals("1 foto, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
        // The latest alert dialog is one already closed; a warning raised for this photo would
        // still be showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A 1600x1200 landscape photo is 4:3, not 2:3, so adding it raises the warning.
        maakFoto("Haven", "haven.jpg", 1600, 1200);
        bestelling = fotosToevoegen(bestelling, "Haven");
        AlertDialog melding = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(melding.isShowing());
        assertEquals("Let op", shadowOf(melding).getTitle().toString());
    }

    /**
     * Covers the check on leaving a photo without any format: stay and fix it, or drop the photo.
     */
    @Test
    public void fotoZonderFormaatMoetEenFormaatKrijgenOfEruit() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildAt(0).performClick();
        FotoFormatenKiezen formaten = volg(bestelling, FotoFormatenKiezen.class);
        View rij10x15 = ((ListView) formaten.findViewById(R.id.formaten)).getChildAt(0);
        // Minus takes 10x15 from 1 to 0, which also hides its crop button.
        rij10x15.findViewById(R.id.verminderAantal).performClick();
        assertEquals(View.GONE, rij10x15.findViewById(R.id.SnijAfbeeldingBij).getVisibility());
        // Minus on a format that has no prints stores no choice of 0 prints.
        ((ListView) formaten.findViewById(R.id.formaten)).getChildAt(1).findViewById(R.id.verminderAantal).performClick();

        formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();
        // Leaving with no format on the photo asks first; positive keeps the user on this screen,
        // so no screen starts.
        assertEquals("Geen formaat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(formaten).getNextStartedActivity());

        formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();
        // Negative drops the photo and returns to the order screen.
        klikDialoogKnop(DialogInterface.BUTTON_NEGATIVE);
        bestelling = volg(formaten, NieuweBestellingActivity.class);
        // The table holds one row besides the photo rows, hence the minus one.
        assertEquals(1, ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildCount() - 1);
        assertEquals("1 foto, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
    }

    /**
     * Covers that the scaled-image cache keeps separate results for the same path and size when
     * the fourth argument differs.
     */
    @Test
    public void eenGeschaaldeFotoWordtPerUitsnedeBewaard() throws Exception {
        // The album list crops a photo to its thumbnail; the same size without crop keeps the photo's shape.
        String pad = maakFoto("Vakantie", "breed.jpg", 400, 200).getAbsolutePath();
        // Fourth argument false, cache on: the result is 100 high for a 400x200 source.
        Bitmap bijgesneden = ImageManager.fetchBitmapScaled(pad, 100, 100, false, true, 0);
        assertEquals(100, bijgesneden.getHeight());
        // Same path, size and cache flag, only the fourth argument true: the result keeps the 2:1
        // shape, for example 200x100.
        Bitmap geheel = ImageManager.fetchBitmapScaled(pad, 100, 100, true, true, 0);
        assertEquals(2 * geheel.getHeight(), geheel.getWidth());
    }

    /**
     * Covers typed quantities that are empty or below zero.
     */
    @Test
    public void getypteAantallenOnderNulOfLeegWordenHersteld() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildAt(0).performClick();
        FotoFormatenKiezen formaten = volg(bestelling, FotoFormatenKiezen.class);
        ListView lijst = formaten.findViewById(R.id.formaten);
        // Typing 3 and then an empty field restores the last valid 3.
        typAantal(lijst.getChildAt(1), "3");
        typAantal(lijst.getChildAt(1), "");
        assertEquals("3", tekst(lijst.getChildAt(1), R.id.aantal));
        // A negative quantity is set to 0.
        typAantal(lijst.getChildAt(0), "-2");
        assertEquals("0", tekst(lijst.getChildAt(0), R.id.aantal));

        formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();
        bestelling = volg(formaten, NieuweBestellingActivity.class);
        // 3 of 13x18 on this photo, 1 of 10x15 on the other.
        assertEquals("4 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
        assertEquals("2,30", tekst(bestelling, R.id.totaalBedragNieuweBestelling));
    }

    /**
     * Covers filling the details form from an earlier, paid order.
     */
    @Test
    public void klantgegevensKomenUitDeVorigeBestelling() throws Exception {
        StartActivity start = startApp();
        // The earlier order is made after the app has started; the status paid makes it a finished
        // order, not the open one.
        Bestelling vorige = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_FOTOS");
        vorige.setStatus("STATUS_BETAALD");
        vorige.setGeslacht("Vrouw");
        vorige.setVoornaam("Els");
        vorige.setAchternaam("Bakker");
        vorige.setAdres("Grote Markt");
        vorige.setHuisnummer("7");
        vorige.setPostcode("2000");
        vorige.setWoonplaats("Antwerpen");
        vorige.setLand("België");
        vorige.setLandKeuze(2);
        vorige.setEmail("els@voorbeeld.example");
        vorige.setTelefoon("+3231234567");
        // Stored at once, so the new order's details screen can read it.
        vorige.saveDataToDatabaseForced();
        maakFoto("Vakantie", "strand.jpg", 1800, 1200);
        NieuweBestellingActivity bestelling = fotosToevoegen(naarFotoBestelling(start), "Vakantie");

        bestelling.findViewById(R.id.bestellenNieuweBestelling).performClick();
        NAWGegevensActivity naw = volg(bestelling, NAWGegevensActivity.class);
        // The form is filled from the earlier order's fields.
        assertEquals("Vrouw", tekst(naw, R.id.editText_geslacht));
        assertEquals("Bakker", tekst(naw, R.id.editText_achternaam));
        assertEquals("België", tekst(naw, R.id.editText_land));
        // The form is complete as filled, so the next screen starts without adding anything.
        naw.findViewById(R.id.verderNAW).performClick();
        volg(naw, AflevermethodeKiezenActivity.class);
        // The open order is a new one with its own ID, carrying the copied details.
        assertTrue(open().getBestellingID() != vorige.getBestellingID());
        assertEquals("Els", open().getVoornaam());
        assertEquals("Bakker", open().getAchternaam());
        assertEquals(2, open().getLandKeuze());
    }

    /**
     * Covers a failed tweet: no discount and no next screen.
     */
    @Test
    public void mislukteTweetGeeftGeenKorting() throws Exception {
        TwitterServer twitter = startTwitter();
        DelenActivity delen = naarTweet(twitter, bestellingMetTweeFotos());
        // The server is stopped after the tweet dialog is open, so sending fails.
        twitter.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.tweetOK).performClick();
        // Waits for the error toast, since the send runs off the main thread.
        wachtTot(() -> "Er is wat fout gegaan, probeer het later nogmaals".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(open().isTwitterGedeelt());
        assertNull(shadowOf(delen).getNextStartedActivity());
    }

    /** From the given order screen through details and shipping to the share screen, signed in with Twitter, with the tweet dialog open for the first photo. */
    private DelenActivity naarTweet(TwitterServer twitter, NieuweBestellingActivity bestelling) throws Exception {
        // Requires an order screen with at least two photos, because photo 1 is picked from the
        // share grid.
        AflevermethodeKiezenActivity aflevering = naarAflevermethode(bestelling);
        // Delivery instead of pick-up leads straight to the share screen.
        aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).performClick();
        ActivityController<DelenActivity> delenScherm = volgScherm(aflevering, DelenActivity.class);
        DelenActivity delen = delenScherm.get();
        // Not signed in yet, so the button starts the browser with the sign-in address.
        delen.findViewById(R.id.twitter).performClick();
        wachtTot(() -> shadowOf(delen).peekNextStartedActivity() != null);
        // The browser signs in with Twitter, which sends it back to the app's callback address.
        String terugNaarApp = twitter.autoriseer(shadowOf(delen).getNextStartedActivity().getData().toString());
        // The callback address reaches the paused screen as a new intent, then resume lets it
        // finish signing in.
        delenScherm.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(terugNaarApp))).resume();
        // The signed-in flag in shared preferences is written off the main thread, so it is
        // polled.
        wachtTot(() -> delen.getSharedPreferences("FOTOJANS", 0).getBoolean("isTwitterLogedIn", false));

        // Signed in now, the same button opens the photo choice for the tweet.
        delen.findViewById(R.id.twitter).performClick();
        FotoKeuzeDelenActivity keuze = volg(delen, FotoKeuzeDelenActivity.class);
        shadowOf((GridView) keuze.findViewById(R.id.fotoKeuzesDelen)).performItemClick(1);
        DelenActivity metFoto = volg(keuze, DelenActivity.class);
        // Choosing a photo returns to the share screen with the tweet dialog open, ready for the
        // caller to fill in and send.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return metFoto;
    }

    /** Twitter's stand-in, in each test on the port of the first (see TwitterServer.start(int)). */
    @Test
    public void vanStartschermTotBetaaldeBestelling() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildAt(0).performClick();
        ActivityController<FotoFormatenKiezen> formatenScherm = volgScherm(bestelling, FotoFormatenKiezen.class);
        FotoFormatenKiezen formaten = formatenScherm.get();
        View rij13x18 = ((ListView) formaten.findViewById(R.id.formaten)).getChildAt(1);
        rij13x18.findViewById(R.id.vermeerderAantal).performClick();
        rij13x18.findViewById(R.id.SnijAfbeeldingBij).performClick();
        // Unlike formatenAantallenEnBijsnijden, the intent is read as a plain started activity;
        // the result is still delivered by hand below.
        Intent bijsnijdenIntent = shadowOf(formaten).getNextStartedActivity();
        FotoBijsnijdenActivity bijsnijden = Robolectric.buildActivity(FotoBijsnijdenActivity.class, bijsnijdenIntent).setup().get();
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        knijp(bijsnijden.findViewById(R.id.scaleImageView), 180, 300);
        bijsnijden.findViewById(R.id.verderFotoBijsnijden).performClick();
        shadowOf(formaten).receiveResult(bijsnijdenIntent, shadowOf(bijsnijden).getResultCode(), shadowOf(bijsnijden).getResultIntent());
        formatenScherm.pause().resume();
        formaten = volg(formaten, FotoFormatenKiezen.class);
        formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();

        AflevermethodeKiezenActivity aflevering = naarAflevermethode(volg(formaten, NieuweBestellingActivity.class));
        aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).performClick();
        DelenActivity delen = volg(aflevering, DelenActivity.class);
        // Skips sharing and goes straight to the overview.
        delen.findViewById(R.id.verderDelen).performClick();
        OverzichtBestellingActivity overzicht = volg(delen, OverzichtBestellingActivity.class);
        FotosUploadenActivity uploaden = plaatsEnUpload(overzicht);
        BetaalKeuzeActivity betaalKeuze = volg(uploaden, BetaalKeuzeActivity.class);
        String id = open().getSnappic_bestellingenid();
        // After upload the server holds the order as uploaded, with one upload per photo.
        assertEquals("STATUS_GEUPLOAD", server.getBestelling(id).getString("status"));
        assertEquals(2, server.getUploads(id).size());
        // The cropped 13x18 print is sent with its crop flag set.
        assertTrue(server.getUploads(id).toString().contains("\"uitsnede\":\"true\""));

        ListView methoden = betaalKeuze.findViewById(R.id.BetaalKeuzes);
        // The payment methods load from the server, so the list is polled until filled.
        wachtTot(() -> methoden.getAdapter() != null && methoden.getAdapter().getCount() > 0);
        // The click is made with a view taken from the adapter, since the list may not have laid
        // out its rows yet.
        methoden.performItemClick(methoden.getAdapter().getView(0, null, methoden), 0, 0);
        IDealBankKeuzeActivity bankKeuze = volg(betaalKeuze, IDealBankKeuzeActivity.class);
        ListView banken = bankKeuze.findViewById(R.id.IDealBankKeuzes);
        wachtTot(() -> banken.getAdapter() != null);
        banken.performItemClick(banken.getAdapter().getView(0, null, banken), 0, 0);
        wachtTot(() -> shadowOf(bankKeuze).peekNextStartedActivity() != null);
        // HttpURLConnection connects only when the response is first read, so no request is sent
        // yet. Redirects are off so the Location header can be read rather than followed.
        HttpURLConnection terug = (HttpURLConnection) new URL(shadowOf(bankKeuze).getNextStartedActivity().getDataString() + "/return").openConnection();
        terug.setInstanceFollowRedirects(false);

        // The payment is set to paid before the header is read, which sends the request, so the
        // return link already reflects it.
        server.zetBetaling(id, "paid");
        String terugLink = terug.getHeaderField("Location");
        // The return link opens the app from a fresh start screen, as a browser would with an
        // ACTION_VIEW intent.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(terugLink))).setup().get();
        volg(start, IDealPollingActivity.class);
        // Polling ends with a thanks dialog; the order on the server is then paid.
        wachtTot(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && "Bedankt!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("STATUS_BETAALD", server.getBestelling(id).getString("status"));
    }

    /**
     * Reuses the port kept in twitterPoort, or passes 0 on the first call, then keeps the port the
     * server got.
     */
    private static TwitterServer startTwitter() throws IOException {
        TwitterServer twitter = TwitterServer.start(twitterPoort);
        twitterPoort = twitter.getPort();
        twitter.zetTwitter4jProperties();
        return twitter;
    }

    /**
     * Fills every required field, including postcode and phone, so one click on continue reaches
     * the delivery screen.
     */
    private AflevermethodeKiezenActivity naarAflevermethode(NieuweBestellingActivity bestelling) {
        bestelling.findViewById(R.id.bestellenNieuweBestelling).performClick();
        NAWGegevensActivity naw = volg(bestelling, NAWGegevensActivity.class);
        kiesUitLijst(naw, R.id.editText_geslacht, "Man");
        vulIn(naw, R.id.editText_voornaam, "Piet");
        vulIn(naw, R.id.editText_achternaam, "Jansen");
        vulIn(naw, R.id.editText_adres, "Kerkstraat");
        vulIn(naw, R.id.editText_huisnummer, "3");
        vulIn(naw, R.id.editText_postcode, "9711 AA");
        vulIn(naw, R.id.editText_woonplaats, "Groningen");
        kiesUitLijst(naw, R.id.editText_land, "Nederland");
        vulIn(naw, R.id.editText_email, "piet@voorbeeld.example");
        vulIn(naw, R.id.editText_telefoon, "0501234567");
        naw.findViewById(R.id.verderNAW).performClick();
        return volg(naw, AflevermethodeKiezenActivity.class);
    }

    /**
     * Two photos, landscape 3:2 and portrait 2:3, both in one album, added to a new order.
     */
    private NieuweBestellingActivity bestellingMetTweeFotos() throws Exception {
        maakFoto("Vakantie", "strand.jpg", 1800, 1200);
        maakFoto("Vakantie", "duinen.jpg", 1200, 1800);
        return fotosToevoegen(openFotoBestelling(), "Vakantie");
    }

    /** Adds every photo of the album to the order, as the user does from the order screen. */
    private static NieuweBestellingActivity fotosToevoegen(NieuweBestellingActivity bestelling, String album) {
        bestelling.findViewById(R.id.fotoToevoegenNieuweBestelling).performClick();
        FotoAlbumKeuzeActivity albums = volg(bestelling, FotoAlbumKeuzeActivity.class);
        kiesAlbum(albums.findViewById(R.id.albums), album);
        FotoKeuzeActivity keuze = volg(albums, FotoKeuzeActivity.class);
        GridView grid = keuze.findViewById(R.id.fotoGridView);
        // Each photo is clicked once, so all photos of the album are selected.
        for (int i = 0; i < grid.getCount(); i++) {
            shadowOf(grid).performItemClick(i);
        }
        keuze.findViewById(R.id.sluitenFotoAlbumKeuze).performClick();
        return volg(keuze, NieuweBestellingActivity.class);
    }

    /**
     * Starts the app and goes to the photo order screen.
     */
    private NieuweBestellingActivity openFotoBestelling() {
        return naarFotoBestelling(startApp());
    }

    private static NieuweBestellingActivity naarFotoBestelling(StartActivity start) {
        // The start screen shows a dialog first; its positive button closes it so the photo button
        // can be clicked.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        start.findViewById(R.id.fotosStartKnopStartActivity).performClick();
        return volg(start, NieuweBestellingActivity.class);
    }

    /**
     * Looked up again on each call, so a test sees what is stored now rather than an object it
     * kept.
     */
    private static Bestelling open() {
        return SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
    }

    /**
     * Picks the album by display name; a missing album fails the test with its name.
     */
    private static void kiesAlbum(ListView albumLijst, String naam) {
        for (int i = 0; i < albumLijst.getCount(); i++) {
            if (((FotoAlbum) albumLijst.getItemAtPosition(i)).getDisplayName().equals(naam)) {
                shadowOf(albumLijst).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("geen album " + naam);
    }

    /** Taps a chooser field and picks the entry with this text from the list it shows. */
    private static void kiesUitLijst(NAWGegevensActivity naw, int veld, String keuze) {
        // The click opens the choice list; idling the main looper lets it appear before it is
        // read.
        naw.findViewById(veld).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every chooser field, gender and country alike, shows its entries in the same list view.
        ListView lijst = naw.findViewById(R.id.landen);
        // Only rows already laid out are searched, so the entry must be among them.
        for (int i = 0; i < lijst.getChildCount(); i++) {
            if (((TextView) lijst.getChildAt(i)).getText().toString().equals(keuze)) {
                shadowOf(lijst).performItemClick(i);
                // The field must show the picked text afterwards, or the pick did not reach it.
                assertEquals(keuze, tekst(naw, veld));
                return;
            }
        }
        throw new AssertionError("geen keuze " + keuze);
    }

    private static void vulIn(Activity activity, int veld, String tekst) {
        ((EditText) activity.findViewById(veld)).setText(tekst);
    }

    /** Types a quantity in a format's field and closes the keyboard with "done". */
    private static void typAantal(View rij, String aantal) {
        // The field gets focus and then the done action, as when typing on a keyboard; idling runs
        // anything the screen posts in response.
        EditText veld = rij.findViewById(R.id.aantal);
        veld.requestFocus();
        veld.setText(aantal);
        veld.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers on the middle of the view moving from one distance apart to another. */
    private static void knijp(View view, float van, float naar) {
        // Both fingers stay on the horizontal line through the centre, so the pinch changes only
        // the distance apart.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long begin = SystemClock.uptimeMillis();
        // The first finger goes down alone, at the left position for distance van.
        view.dispatchTouchEvent(MotionEvent.obtain(begin, begin, MotionEvent.ACTION_DOWN, x - van / 2, y, 0));
        // Pointer index 1 is shifted into the action, so the second finger is the one going down.
        view.dispatchTouchEvent(tweeVingers(begin, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, van));
        // Five even moves; from 180 to 300 the distances are 204, 228, 252, 276 and 300.
        for (int stap = 1; stap <= 5; stap++) {
            view.dispatchTouchEvent(tweeVingers(begin, MotionEvent.ACTION_MOVE, x, y, van + (naar - van) * stap / 5));
        }
        // The second finger lifts first, at the final distance, then the first one.
        view.dispatchTouchEvent(tweeVingers(begin, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, naar));
        view.dispatchTouchEvent(MotionEvent.obtain(begin, begin, MotionEvent.ACTION_UP, x - naar / 2, y, 0));
    }

    /**
     * Finger 0 is at x minus half the distance and finger 1 at x plus half, so they are exactly
     * afstand apart around x.
     */
    private static MotionEvent tweeVingers(long begin, int actie, float x, float y, float afstand) {
        MotionEvent.PointerProperties[] vingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] plekken = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            vingers[i].id = i;
            vingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            plekken[i].x = x + (i == 0 ? -afstand : afstand) / 2;
            plekken[i].y = y;
            plekken[i].pressure = 1;
            plekken[i].size = 1;
        }
        // Two pointers with the gesture's start time as down time, so every event belongs to the
        // same gesture.
        return MotionEvent.obtain(begin, SystemClock.uptimeMillis(), actie, 2, vingers, plekken, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger dragging over the view by dx, dy. */
    private static void sleep(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long begin = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(begin, begin, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five even steps; for -30, -10 the finger passes -6, -2 then -12, -4, up to the full
        // offset.
        for (int stap = 1; stap <= 5; stap++) {
            view.dispatchTouchEvent(MotionEvent.obtain(begin, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * stap / 5, y + dy * stap / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(begin, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Reads the text of a view in a whole screen; the overload below looks inside one row.
     */
    private static String tekst(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tekst(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }}
