/*
 * Drives the photo order through real activities under Robolectric against a local order server.
 * Each test builds an order in the app's database with maakFotoBestelling and opens a screen with
 * open. It then follows the app from screen to screen with volgendScherm, which waits for the
 * started intent and checks its class before the next screen is built from that intent. The
 * schermen map keeps each built screen's controller so volgende can destroy a screen once it has
 * finished itself. Dialogs are awaited by title and answered with klikDialoogKnop, server state is
 * read back through server, and promotion codes reach the app as QR images pushed through the
 * shadowed back camera.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import apparaat.AchterCamera;
import winkelserver.WinkelServer;

/** The photo order from the overview through upload to payment. */
@Config(shadows = AchterCamera.class)
public class FotoBestellingAfrekenenTest extends AppTestBasis {
    /**
     * Controllers of the screens built by open and deepLink, keyed by their activity. volgende
     * removes and destroys an entry when its activity is finishing, so a screen that finished
     * itself does not stay alive next to the screen it started.
     */
    private final Map<Activity, ActivityController<?>> schermen = new HashMap<>();

    @Test
    public void overzichtRekentUitVerrekentGescandeActiecodeEnPlaatstDeBestelling() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        OverzichtBestellingActivity overzicht = open(OverzichtBestellingActivity.class, overzichtIntent());
        // 60 x 10x15 a 0,35 = 21,00 with staffel from 50 at 0,30: - 3,00; 2 x 13x18 a 0,65 = 1,30;
        // verwerkingskosten 1,50 + envelope C5 0,75; 60 x 5 + 2 x 8 + 20 = 336 gram: 2,88.
        assertEquals("€ 24.43", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));

        // The scanned code takes 5,00 off, so 24,43 - 5,00 = 19,43; the total already shows this
        // while the confirmation dialog is open.
        scan(overzicht, "WELKOM5");
        wachtOpDialoog("Actiecode toegevoegd");
        assertEquals("€ 19.43", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        // Verder places the order with the code applied, so the server holds the reduced total and
        // the code itself.
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        Intent volgende = volgendScherm(overzicht, FotosUploadenActivity.class);
        assertEquals("SOORT_BESTELLING_FOTOS", volgende.getStringExtra("BESTELLING_SOORT"));
        JSONObject opServer = server.getBestelling(bestelling.getSnappic_bestellingenid());
        assertEquals(opServer.getString("bestelnummer"), bestelling.getBestelnummer());
        assertEquals(19.43, opServer.getDouble("totaalbedrag"), 0.001);
        assertEquals("WELKOM5", opServer.getString("actiecode"));
    }

    @Test
    public void pakketpostRekentDePakketprijsVanHetLandZonderEnvelop() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        // Country choice 2 with België switches the overview to parcel post; the forced save lets
        // the overview read it from the database.
        bestelling.setLand("België");
        bestelling.setLandKeuze(2);
        bestelling.saveDataToDatabaseForced();
        // Index 1 is the second photo (duinen.jpg) as its handler lists them; it gets one print of
        // format 3.
        voegFormaatToe(SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects().get(1).getID(), 3, 1);
        OverzichtBestellingActivity overzicht = open(OverzichtBestellingActivity.class, overzichtIntent());
        // 21,00 - 3,00 + 1,30 + 1 x 20x30 a 2,95; verwerkingskosten 1,50 and no envelope; parcel to
        // Belgium 9,95.
        assertEquals("€ 33.70", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));
    }

    @Test
    public void onbekendeActiecodeEnCodeOnderHetMinimumLatenHetTotaalStaan() throws Exception {
        // With one print of format 1 per photo plus the two of format 2 on the first photo, the
        // subtotal stays at 2,00, below the 10,00 that ZOMER10 asks for.
        maakFotoBestelling(false, 1);
        OverzichtBestellingActivity overzicht = open(OverzichtBestellingActivity.class, overzichtIntent());
        // 2 x 0,35 + 2 x 0,65 = 2,00; 1,50 + 0,75; 2 x 5 + 2 x 8 + 20 = 46 gram: 1,92.
        assertEquals("€ 6.17", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));

        // An unknown code only produces a dialog; once that is dismissed the overview can scan
        // again.
        scan(overzicht, "ONBEKEND");
        wachtOpDialoog("Actiecode ongeldig");
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        scan(overzicht, "ZOMER10");
        assertEquals("Deze actiecode geldt vanaf een bestelbedrag van 10,00.", wachtOpDialoog("Minimaal bedrag"));
        assertEquals("€ 6.17", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));
        // After the rejected code, no SurfaceView is left anywhere in the overview's view tree.
        assertEquals(null, zoekSurfaceView(overzicht.findViewById(R.id.rootView)));
    }

    @Test
    public void terugNaarHetOverzichtHeropentDeBestellingEnControleertDeCodeOpnieuw() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        OverzichtBestellingActivity overzicht = open(OverzichtBestellingActivity.class, overzichtIntent());
        scan(overzicht, "WELKOM5");
        wachtOpDialoog("Actiecode toegevoegd");
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        // The upload runs on its own and opens the payment choice, which marks the order as
        // uploaded on the server.
        FotosUploadenActivity uploaden = open(FotosUploadenActivity.class, volgendScherm(overzicht, FotosUploadenActivity.class));
        BetaalKeuzeActivity betaalKeuze = open(BetaalKeuzeActivity.class, volgendScherm(uploaden, BetaalKeuzeActivity.class));
        String id = bestelling.getSnappic_bestellingenid();
        assertEquals("STATUS_GEUPLOAD", server.getBestelling(id).getString("status"));

        // Closing the payment choice goes back to the overview. The order returns to STATUS_NIEUW
        // both in the app and on the server, and its server id stays the same.
        betaalKeuze.findViewById(R.id.sluitenBetaalKeuze).performClick();
        OverzichtBestellingActivity weer = open(OverzichtBestellingActivity.class, volgendScherm(betaalKeuze, OverzichtBestellingActivity.class));
        assertEquals("STATUS_NIEUW", bestelling.getStatus());
        assertEquals("€ 19.43", tekst(weer, R.id.totaalOverzichtBestellingVerzenden));
        // Verder works once the stored code has been checked again.
        View verder = weer.findViewById(R.id.bestellingOverzichtVerder);
        // Each time the wait sees no started screen, it clicks Verder once more, because while the
        // stored code is being rechecked a click starts nothing. The wait also ends when
        // performClick returns false, meaning the button has no click listener.
        wachtTot(() -> shadowOf(weer).peekNextStartedActivity() != null || !verder.performClick());
        volgendScherm(weer, FotosUploadenActivity.class);
        // One code check comes from the scan and the second from reopening the overview.
        assertEquals(2, Collections.frequency(server.getOntvangenActies(), "ACTIE_CONTROLEER_ACTIECODE"));
        assertEquals("STATUS_NIEUW", server.getBestelling(id).getString("status"));
        assertEquals(id, bestelling.getSnappic_bestellingenid());
        // Reopening reuses the order already on the server instead of placing a second one.
        assertEquals(1, server.getBestellingen().size());
    }

    @Test
    public void uploadenStuurtElkeFotoVolledigMetFormatenEnUitsnedeEnOpentBetaalKeuze() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        Intent uploadenIntent = plaatsBestelling();
        FotosUploadenActivity uploaden = open(FotosUploadenActivity.class, uploadenIntent);
        Intent volgende = volgendScherm(uploaden, BetaalKeuzeActivity.class);
        assertEquals("SOORT_BESTELLING_FOTOS", volgende.getStringExtra("BESTELLING_SOORT"));
        assertEquals("STATUS_GEUPLOAD", bestelling.getStatus());
        String id = bestelling.getSnappic_bestellingenid();
        assertEquals("STATUS_GEUPLOAD", server.getBestelling(id).getString("status"));
        List<JSONObject> uploads = server.getUploads(id);
        // There is one upload request per photo, so two in total, even though the first photo
        // carries two formats.
        assertEquals(2, uploads.size());
        for (JSONObject upload : uploads) {
            GekozenFoto foto = (GekozenFoto) SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getObjectByID(upload.getInt("fotoid"));
            // The hash of the file on disk must equal the server's hash of what arrived, so every
            // photo is sent whole.
            byte[] bestand = Files.readAllBytes(new File(foto.getData()).toPath());
            assertEquals(sha256(bestand), upload.getString("sha256"));
            assertTrue(foto.isGeupload());
        }
        JSONArray strand = uploadVan(uploads, "strand.jpg").getJSONArray("formaten");
        assertEquals(2, strand.length());
        JSONObject bijgesneden = strand.getJSONObject(0);
        // The crop values come from maakFotoBestelling. Offsets -40 and -25 arrive as 40 and 25,
        // width 1700 and height 1130 arrive as set, and aantal 30 is afdrukken10x15.
        assertEquals("1/30/true/40/25/1700/1130", bijgesneden.getString("formaatid") + "/" + bijgesneden.getString("aantal") + "/"
            + bijgesneden.getString("uitsnede") + "/" + bijgesneden.getString("offsetx") + "/" + bijgesneden.getString("offsety") + "/"
            + bijgesneden.getString("breedteuitsnede") + "/" + bijgesneden.getString("hoogteuitsnede"));
        // The second format of the beach photo (id 2, two prints) has no uitsnede key at all, so
        // has() gives false.
        assertEquals("2/2/false", strand.getJSONObject(1).getString("formaatid") + "/" + strand.getJSONObject(1).getString("aantal")
            + "/" + strand.getJSONObject(1).has("uitsnede"));
        JSONArray duinen = uploadVan(uploads, "duinen.jpg").getJSONArray("formaten");
        assertEquals("1/30", duinen.getJSONObject(0).getString("formaatid") + "/" + duinen.getJSONObject(0).getString("aantal"));
    }

    @Test
    public void mislukteUploadWordtOpnieuwGeprobeerdEnBijDeVolgendeStartAfgemaakt() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        Intent uploadenIntent = plaatsBestelling();
        // No connection while uploading.
        System.setProperty("fotojans.server.url", "http://127.0.0.1:1" + WinkelServer.PAD);
        open(FotosUploadenActivity.class, uploadenIntent);
        // The positive press tries again and fails again, so the same dialog returns. The negative
        // press then stops uploading with no photo on the server.
        wachtOpDialoog("Uploaden mislukt");
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        wachtOpDialoog("Uploaden mislukt");
        klikDialoogKnop(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, server.getUploads(bestelling.getSnappic_bestellingenid()).size());
        sluitAppAf();

        // With the working URL back, a fresh StartActivity goes straight to the upload screen for
        // the half-uploaded order, and that upload finishes with both photos.
        System.setProperty("fotojans.server.url", server.getUrl());
        StartActivity start = open(StartActivity.class, new Intent());
        FotosUploadenActivity uploaden = open(FotosUploadenActivity.class, volgendScherm(start, FotosUploadenActivity.class));
        volgendScherm(uploaden, BetaalKeuzeActivity.class);
        assertEquals(2, server.getUploads(bestelling.getSnappic_bestellingenid()).size());
        assertEquals("STATUS_GEUPLOAD", server.getBestelling(bestelling.getSnappic_bestellingenid()).getString("status"));
    }

    @Test
    public void idealBetalingKeertTerugInDeAppEnBlijftOpenTotDeServerBetaaldZegt() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        BetaalKeuzeActivity betaalKeuze = open(BetaalKeuzeActivity.class, naarBetaalKeuze());
        ListView methoden = betaalKeuze.findViewById(R.id.BetaalKeuzes);
        // The methods load asynchronously; a delivered order lists exactly two of them.
        wachtTot(() -> methoden.getAdapter().getCount() == 2);
        assertEquals("iDEAL,Creditcard", namen(methoden, R.id.betaalOptieNaam));

        klik(methoden, 0);
        IDealBankKeuzeActivity bankKeuze = open(IDealBankKeuzeActivity.class, volgendScherm(betaalKeuze, IDealBankKeuzeActivity.class));
        ListView banken = bankKeuze.findViewById(R.id.IDealBankKeuzes);
        wachtTot(() -> banken.getAdapter() != null);
        assertEquals("Eerste Testbank,Tweede Testbank", namen(banken, R.id.BankKeuzeTextView));
        // Position 1 picks the second bank, whose issuer the server records with the payment.
        klik(banken, 1);
        // The app hands the checkout URL to a browser with ACTION_VIEW instead of opening a screen
        // of its own.
        Intent browser = volgende(bankKeuze);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String id = bestelling.getSnappic_bestellingenid();
        JSONObject betaling = server.getBestelling(id).getJSONObject("betaling");
        assertEquals(betaling.getString("checkoutUrl"), browser.getDataString());
        assertEquals("ideal/ideal_BANKNL02/open", betaling.getString("method") + "/" + betaling.getString("issuer") + "/" + betaling.getString("status"));

        // Coming back with OPEN while the server's payment is still open gives the not-paid dialog
        // and leaves the cancel button visible.
        IDealPollingActivity polling = terugUitDeBrowser(browser.getDataString(), "OPEN");
        wachtOpDialoog("Nog niet betaald");
        assertEquals(View.VISIBLE, polling.findViewById(R.id.annuleerBetaling).getVisibility());

        server.zetBetaling(id, "paid");
        // Once the server says paid, the same return link with SUCCESS marks the order paid, and
        // the thanks dialog leads back to StartActivity.
        IDealPollingActivity betaald = terugUitDeBrowser(browser.getDataString(), "SUCCESS");
        wachtOpDialoog("Bedankt!");
        assertEquals("STATUS_BETAALD", bestelling.getStatus());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        volgendScherm(betaald, StartActivity.class);
    }

    @Test
    public void idealBetalingAnnulerenEnAnnuleringInDeBrowserOpenenBetalingMislukt() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        String checkout = betaalMetIdeal(open(BetaalKeuzeActivity.class, naarBetaalKeuze()));
        IDealPollingActivity polling = terugUitDeBrowser(checkout, "OPEN");
        wachtOpDialoog("Nog niet betaald");
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        // Cancelling from the polling screen asks for confirmation first. The order then falls
        // back to STATUS_GEUPLOAD and the server's payment becomes canceled.
        polling.findViewById(R.id.annuleerBetaling).performClick();
        wachtOpDialoog("Betaling annuleren");
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        BetalingMisluktActivity mislukt = open(BetalingMisluktActivity.class, volgendScherm(polling, BetalingMisluktActivity.class));
        wachtOpDialoog("Betaling geannuleerd");
        assertEquals("STATUS_GEUPLOAD", bestelling.getStatus());
        assertEquals("canceled", server.getBestelling(bestelling.getSnappic_bestellingenid()).getJSONObject("betaling").getString("status"));
        // Terug on the failure screen opens the payment choice again, so another method can be
        // tried.
        mislukt.findViewById(R.id.terugBetalingMislukt).performClick();
        volgendScherm(mislukt, BetaalKeuzeActivity.class);

        // A return link ending in CANCELLED goes from StartActivity straight to the failure screen
        // and carries that status in the IDEALSTATUS extra.
        assertEquals("CANCELLED", volgendScherm(deepLink(checkout, "CANCELLED"), BetalingMisluktActivity.class).getStringExtra("IDEALSTATUS"));
    }

    @Test
    public void andereMethodeBetaaltZonderBankkeuzeEnVerlopenBetalingOpentBetalingMislukt() throws Exception {
        Bestelling bestelling = maakFotoBestelling(false, 30);
        BetaalKeuzeActivity betaalKeuze = open(BetaalKeuzeActivity.class, naarBetaalKeuze());
        ListView methoden = betaalKeuze.findViewById(R.id.BetaalKeuzes);
        wachtTot(() -> methoden.getAdapter().getCount() == 2);
        // Position 1 is the second method; it skips the bank choice and goes straight to the
        // browser.
        klik(methoden, 1);
        Intent browser = volgende(betaalKeuze);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String id = bestelling.getSnappic_bestellingenid();
        JSONObject betaling = server.getBestelling(id).getJSONObject("betaling");
        // This method has no issuer, so the joined string has two slashes with nothing between
        // them.
        assertEquals("creditcard//" + betaling.getString("checkoutUrl"), betaling.getString("method") + "/" + betaling.getString("issuer") + "/" + browser.getDataString());

        server.zetBetaling(id, "expired");
        // An expired payment returns through the EXPIRE link and lands on the failure screen.
        BetalingMisluktActivity mislukt = open(BetalingMisluktActivity.class, volgendScherm(deepLink(browser.getDataString(), "EXPIRE"), BetalingMisluktActivity.class));
        wachtOpDialoog("Betaling verlopen");
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        mislukt.findViewById(R.id.terugBetalingMislukt).performClick();
        BetaalKeuzeActivity opnieuw = open(BetaalKeuzeActivity.class, volgendScherm(mislukt, BetaalKeuzeActivity.class));
        // The payment choice reopened from the failure screen keeps the order kind in its intent.
        assertEquals("SOORT_BESTELLING_FOTOS", opnieuw.getIntent().getStringExtra("BESTELLING_SOORT"));
    }

    @Test
    public void ophaalbestellingBetaaltInDeWinkel() throws Exception {
        Bestelling bestelling = maakFotoBestelling(true, 30);
        BetaalKeuzeActivity betaalKeuze = open(BetaalKeuzeActivity.class, naarBetaalKeuze());
        ListView methoden = betaalKeuze.findViewById(R.id.BetaalKeuzes);
        // A collected order lists three methods, with paying in the shop first.
        wachtTot(() -> methoden.getAdapter().getCount() == 3);
        assertEquals("Betalen in de winkel,iDEAL,Creditcard", namen(methoden, R.id.betaalOptieNaam));

        klik(methoden, 0);
        BetalenInDeWinkelActivity winkel = open(BetalenInDeWinkelActivity.class, volgendScherm(betaalKeuze, BetalenInDeWinkelActivity.class));
        assertTrue(tekst(winkel, R.id.tekstVestiging).startsWith("Fotowinkel Noord\nVismarkt 2"));
        winkel.findViewById(R.id.plaatsBestelling).performClick();
        wachtOpDialoog("Bedankt!");
        JSONObject opServer = server.getBestelling(bestelling.getSnappic_bestellingenid());
        // The overview of a collected order has no shipping: 21,00 - 3,00 + 1,30 + 1,50 + 0,75.
        assertEquals(21.55, opServer.getDouble("totaalbedrag"), 0.001);
        assertEquals("STATUS_OPHALEN_BESTELLING", opServer.getString("status"));
        // Branch 2 is the one maakFotoBestelling sets when ophalen is true.
        assertEquals("2", opServer.getString("vestigingveldid"));
        assertEquals("STATUS_OPHALEN_BESTELLING", bestelling.getStatus());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        volgendScherm(winkel, StartActivity.class);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The open photo order as the first screens of the order leave it: two photos from the phone's
     * library, the first as 10x15 (cropped) and 2 x 13x18, the second as 10x15, each 10x15 as many
     * times as given; the customer's details in the Netherlands; delivered, or collected at
     * branch 2.
     */
    private Bestelling maakFotoBestelling(boolean ophalen, int afdrukken10x15) throws Exception {
        startApp();
        // Dismisses the dialog that shows after the app starts, before the order is built.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        // A fresh photo-kind order from the app's own handler; the fields below are written in one
        // forced save.
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_FOTOS");
        bestelling.setGeslacht("Man");
        bestelling.setVoornaam("Jan");
        bestelling.setTussenvoegsel("van");
        bestelling.setAchternaam("Dijk");
        bestelling.setAdres("Dorpsstraat");
        bestelling.setHuisnummer("12");
        bestelling.setPostcode("1234 AB");
        bestelling.setWoonplaats("Utrecht");
        bestelling.setLand("Nederland");
        bestelling.setLandKeuze(1);
        bestelling.setEmail("jan@example.org");
        bestelling.setTelefoon("0612345678");
        bestelling.setContactOpnemenToegestaan(1);
        bestelling.setAfleverMethode(ophalen ? "BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL" : "BESTELLING_AFLEVER_METHODE_BEZORGEN");
        if (ophalen) {
            bestelling.setVestiging(2);
        }
        bestelling.saveDataToDatabaseForced();
        // The first photo is 1800x1200 and gets format 1 as many times as asked. The returned
        // format then gets a crop and is saved again.
        GekozenFormaat bijgesneden = voegFotoToe(bestelling, maakFoto("Vakantie", "strand.jpg", 1800, 1200), 1, afdrukken10x15);
        bijgesneden.setOffsetx(-40);
        bijgesneden.setOffsety(-25);
        bijgesneden.setBreedteUitsnede(1700);
        bijgesneden.setHoogteUitsnede(1130);
        bijgesneden.setScale(1.2f);
        bijgesneden.setUitsnede(true);
        bijgesneden.saveDataToDatabaseForced();
        // Index 0 is that first photo; it also gets format 2 twice.
        voegFormaatToe(SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects().get(0).getID(), 2, 2);
        // The second photo is portrait, 1200x1800, with format 1 only.
        voegFotoToe(bestelling, maakFoto("Vakantie", "duinen.jpg", 1200, 1800), 1, afdrukken10x15);
        // As long as a customer takes over these screens: the app's database writer has stored
        // the catalogue (it writes once a second).
        laatDraaien(1500);
        return bestelling;
    }

    /** Places the order and uploads its photos; returns the intent of the payment choice. */
    private Intent naarBetaalKeuze() {
        FotosUploadenActivity uploaden = open(FotosUploadenActivity.class, plaatsBestelling());
        return volgendScherm(uploaden, BetaalKeuzeActivity.class);
    }

    /** iDEAL with the first bank; returns the checkout URL the app opens. */
    private String betaalMetIdeal(BetaalKeuzeActivity betaalKeuze) {
        ListView methoden = betaalKeuze.findViewById(R.id.BetaalKeuzes);
        // The method list only has to be non-empty here; position 0 is taken whatever the count.
        wachtTot(() -> methoden.getAdapter().getCount() > 0);
        klik(methoden, 0);
        IDealBankKeuzeActivity bankKeuze = open(IDealBankKeuzeActivity.class, volgendScherm(betaalKeuze, IDealBankKeuzeActivity.class));
        ListView banken = bankKeuze.findViewById(R.id.IDealBankKeuzes);
        wachtTot(() -> banken.getAdapter() != null);
        // Position 0 is the first bank in the list.
        klik(banken, 0);
        return volgende(bankKeuze).getDataString();
    }

    /** The stand-in's return page sends the browser back to the app with this link. */
    private static String terugLink(String checkout) throws Exception {
        HttpURLConnection verbinding = (HttpURLConnection) new URL(checkout + "/return").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read as they are.
        verbinding.setInstanceFollowRedirects(false);
        assertEquals(302, verbinding.getResponseCode());
        return verbinding.getHeaderField("Location");
    }

    /** Follows the return link into the app; opens the polling screen it leads to. */
    private IDealPollingActivity terugUitDeBrowser(String checkout, String status) throws Exception {
        return open(IDealPollingActivity.class, volgendScherm(deepLink(checkout, status), IDealPollingActivity.class));
    }

    /** The stand-in's return link, which must end in the status given, handed to StartActivity as the phone does. */
    private StartActivity deepLink(String checkout, String status) throws Exception {
        String link = terugLink(checkout);
        assertEquals("fotojansmollie://betaling/" + status, link);
        // Built here instead of through open, this StartActivity gets no window focus. It is still
        // kept in schermen so volgende can destroy it once it finishes.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        schermen.put(start.get(), start);
        return start.get();
    }

    /** Waits until the activity starts the next screen, checks it is the one given, returns its intent. */
    private Intent volgendScherm(Activity activity, Class<? extends Activity> scherm) {
        Intent intent = volgende(activity);
        // Comparing class names fails the test as soon as the app opens any other screen.
        assertEquals(scherm.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Waits until the activity starts something and returns the intent; a screen that finished
     * itself on it is then destroyed, as the phone does.
     */
    private Intent volgende(Activity activity) {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent, so a later call sees only screens started after this one.
        wachtTot(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only screens built by open or deepLink have a controller to drive through pause, stop
        // and destroy; any others are left as they are.
        if (activity.isFinishing() && schermen.containsKey(activity)) {
            schermen.remove(activity).pause().stop().destroy();
        }
        return intent;
    }

    private static void klik(ListView lijst, int positie) {
        // A fresh row view from getView is clicked, and the main looper then runs whatever the
        // click posted.
        lijst.performItemClick(lijst.getAdapter().getView(positie, null, lijst), positie, positie);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows of a list, comma separated. */
    private static String namen(ListView lijst, int tekstId) {
        StringBuilder namen = new StringBuilder();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            View regel = lijst.getAdapter().getView(i, null, lijst);
            // A comma goes before every row but the first, for example "iDEAL,Creditcard".
            namen.append(i > 0 ? "," : "").append(((TextView) regel.findViewById(tekstId)).getText());
        }
        return namen.toString();
    }

    /** Presses Verder on the overview; returns the intent of the screen it opens (the upload). */
    private Intent plaatsBestelling() {
        OverzichtBestellingActivity overzicht = open(OverzichtBestellingActivity.class, overzichtIntent());
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        return volgendScherm(overzicht, FotosUploadenActivity.class);
    }

    private static JSONObject uploadVan(List<JSONObject> uploads, String bestandsnaam) {
        for (JSONObject upload : uploads) {
            // optString gives an empty text for an upload without that key, so the loop just moves
            // on.
            if (upload.optString("bestandsnaam").equals(bestandsnaam)) {
                return upload;
            }
        }
        // No upload with that file name fails the test with the name in the message.
        throw new AssertionError("geen upload van " + bestandsnaam);
    }

    private static String sha256(byte[] inhoud) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(inhoud)) {
            // Two lowercase hex digits per byte, so 64 characters for the 32-byte digest, in the
            // same form as the server's string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static GekozenFormaat voegFotoToe(Bestelling bestelling, File bestand, int formaatID, int aantal) {
        GekozenFotoHandler fotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
        GekozenFoto foto = new GekozenFoto();
        foto.setData(bestand.getAbsolutePath());
        // The id and position are the next ones the order's photo handler hands out.
        foto.setAppfotoid(fotoHandler.getVolgendID());
        foto.setVolgorde(fotoHandler.getVolgendVolgorde());
        foto.setBestellingID(bestelling.getBestellingID());
        // The photo is registered in its handler and written to the database before any format
        // refers to it.
        fotoHandler.addObject(foto, false);
        foto.saveDataToDatabaseForced();
        // The new format hangs on the photo's app id, not on its index in the handler.
        return voegFormaatToe(foto.getAppfotoid(), formaatID, aantal);
    }

    private static GekozenFormaat voegFormaatToe(int appfotoid, int formaatID, int aantal) {
        // Formats are kept in a handler per photo app id.
        GekozenFormaatHandler formaatHandler = SnappicFactory.getGekozenFormaatHandler(appfotoid);
        GekozenFormaat formaat = new GekozenFormaat();
        formaat.setAppformaatid(formaatHandler.getVolgendID());
        formaat.setFormaatID(formaatID);
        formaat.setAantal(aantal);
        formaat.setGekozenFotoID(appfotoid);
        formaatHandler.addObject(formaat, false);
        formaat.saveDataToDatabaseForced();
        return formaat;
    }

    private static Intent overzichtIntent() {
        // The overview reads the order kind from this extra and passes it on to the screens after
        // it.
        return new Intent().putExtra("BESTELLING_SOORT", "SOORT_BESTELLING_FOTOS");
    }

    private <T extends Activity> T open(Class<T> scherm, Intent intent) {
        // setup runs create, start, resume and visible; the window focus is then given as the
        // phone gives it once the window shows.
        ActivityController<T> controller = Robolectric.buildActivity(scherm, intent).setup();
        controller.windowFocusChanged(true);
        schermen.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits until a dialog with this title shows; returns its message. */
    private static String wachtOpDialoog(String titel) {
        // The latest dialog must be showing and carry this title; a closed dialog or one with
        // another title keeps the wait going.
        wachtTot(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
            && titel.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String tekst(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the overview's scanner and holds a QR code with the text in front of the camera. */
    private static void scan(OverzichtBestellingActivity overzicht, String code) throws Exception {
        // The actieCode button opens the scanner, which adds its SurfaceView to the overview's
        // layout.
        overzicht.findViewById(R.id.actieCode).performClick();
        SurfaceView beeld = zoekSurfaceView(overzicht.findViewById(R.id.rootView));
        // The device makes the preview's surface once the view is on screen.
        SurfaceHolder houder = beeld.getHolder();
        // No surface is made in the test, so the preview's callbacks are called by hand; the
        // camera must be open after them.
        for (SurfaceHolder.Callback callback : shadowOf(beeld).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(houder);
        }
        assertNotNull("camera niet geopend", AchterCamera.getGeopend());
        Camera.Size maat = AchterCamera.getGeopend().getParameters().getPreviewSize();
        // The QR code is requested at half the preview height on both sides, for example 240x240
        // for a 640x480 preview.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, maat.height / 2, maat.height / 2);
        // The frame holds width x height bytes followed by half as many again, so 640x480 gives
        // 460800 bytes. The first part is filled with 235 and the rest with 128.
        byte[] frame = new byte[maat.width * maat.height * 3 / 2];
        Arrays.fill(frame, 0, maat.width * maat.height, (byte) 235);
        Arrays.fill(frame, maat.width * maat.height, frame.length, (byte) 128);
        // The matrix is centred by its own size: a 240-wide matrix in a 640x480 frame starts at
        // left 200 and top 120.
        int links = (maat.width - qr.getWidth()) / 2, boven = (maat.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Set modules write 16 into the first part of the frame, row by row, with
                    // width bytes per row.
                    frame[(boven + y) * maat.width + links + x] = 16;
                }
            }
        }
        // The frame goes to the camera as a preview frame, which the scanner decodes.
        AchterCamera.toonBeeld(frame);
    }

    private static SurfaceView zoekSurfaceView(View view) {
        // The search is depth-first and returns the first SurfaceView it meets, or null when the
        // tree has none.
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView gevonden = zoekSurfaceView(((ViewGroup) view).getChildAt(i));
                if (gevonden != null) {
                    return gevonden;
                }
            }
        }
        return null;
    }
}
