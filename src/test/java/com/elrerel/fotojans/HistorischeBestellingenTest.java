/*
 * Checks the order history. Each test places orders straight through the app's order handler and
 * direct server requests, lets the server move a status, restarts the app, and opens the history
 * list and one order's details. openDetails builds the list and details screens by hand and
 * returns the details controller before any window focus. The details screen asks the server for
 * the newest status once its window gains focus, so each test gives that focus at the moment it
 * chooses.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HistorischeBestellingenTest extends AppTestBasis {

    @Test
    public void historieToontGeplaatsteBestellingenEnDeNieuweStatusVanDeServer() throws Exception {
        StartActivity eerste = startApp();
        // On a first start with no placed orders, the history button is not shown.
        assertFalse(eerste.findViewById(R.id.history).isShown());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        Bestelling fotos = plaatsFotoBestellingOmOpTeHalen();
        plaatsBetaaldeBestelling(nieuweBestelling("SOORT_BESTELLING_WANDDECORATIE"));
        // The server moves the collected photo order through two statuses the app has not yet
        // fetched.
        server.zetStatus(fotos.getSnappic_bestellingenid(), "STATUS_IN_BEHANDELING");
        server.zetStatus(fotos.getSnappic_bestellingenid(), "STATUS_OPHALEN_GEREED");
        sluitAppAf();

        StartActivity start = startApp();
        // After a restart with placed orders, the history button is visible.
        assertEquals(View.VISIBLE, start.findViewById(R.id.history).getVisibility());
        // Two orders are listed, with the photo order at position 0.
        ActivityController<HistorischeBestellingDetails> details = openDetails(start, 2, 0);
        HistorischeBestellingDetails scherm = details.get();
        assertEquals(fotos.getBestelnummer(), tekst(scherm, R.id.bestelnummerHistorischeBestellingDetails));
        assertEquals("Fotowinkel Centrum", tekst(scherm, R.id.vestigingHistorischeBestellingDetails));
        scherm.findViewById(R.id.vestigingHistorischeBestellingDetailsInfo).performClick();
        // The info button shows branch 1's address in a dialog, one line per part.
        assertEquals("Markt 1\n3511 AA\nUtrecht\nNederland", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Paid in the shop: the amount without the shipping costs.
        assertEquals("€ 10.00", tekst(scherm, R.id.bedragHistorischeBestellingDetails));
        TableRow foto = (TableRow) ((TableLayout) scherm.findViewById(R.id.fotosHistorischeBestellingDetails)).getChildAt(0);
        // The row shows the 2 x format 1 that plaatsFotoBestellingOmOpTeHalen chose.
        assertEquals("2", eersteTekst(foto, R.id.aantalFotoTableRow));
        assertEquals("10x15", eersteTekst(foto, R.id.formaatFotoTableRow));
        // Before the window has focus, the details show the status as known when they were opened.
        assertEquals("In behandeling", tekst(scherm, R.id.statusHistorischeBestellingDetails));

        // Focus makes the screen fetch the order's info from the server, which brings the newer
        // status.
        details.windowFocusChanged(true);
        wachtTot(() -> tekst(scherm, R.id.statusHistorischeBestellingDetails).equals("Klaar om op te halen"));
        assertTrue(server.getOntvangenActies().contains("ACTIE_HAAL_INFO_BESTELLING"));
    }

    @Test
    public void detailsTonenWanddecoratieRegelsEnDeAnsichtkaartMetAdressen() throws Exception {
        startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        // The catalogue must be local before the details can name product, version and size, as in
        // "Canvas doek\nStandaard 2 cm\n40x30".
        haalWanddecoratieCatalogusOp();
        Bestelling wanddecoratie = nieuweBestelling("SOORT_BESTELLING_WANDDECORATIE");
        WanddecoratieRegel regel = SnappicFactory.getWanddecoratieRegelHandler(wanddecoratie.getBestellingID()).getNieuweWanddecoratieRegel(wanddecoratie);
        // Ids 1, 11 and 111 match the handlers the catalogue is fetched into: versions under
        // product 1, sizes under version 11.
        regel.setProductid(1);
        regel.setUitvoeringid(11);
        regel.setFormaatid(111);
        regel.setOrientatie("liggend");
        regel.setAantal(2);
        regel.setScreenshot(maakFoto("Schermen", "canvas.jpg", 400, 300).getAbsolutePath());
        regel.saveDataToDatabaseForced();
        plaatsBetaaldeBestelling(wanddecoratie);
        Bestelling kaart = nieuweBestelling("SOORT_BESTELLING_ANSICHTKAART");
        AnsichtKaart ansichtKaart = SnappicFactory.getAnsichtKaartHandler(kaart.getBestellingID()).getNieuweAnsichtKaart();
        ansichtKaart.setSoort(1);
        ansichtKaart.setTekst("Groeten uit Utrecht");
        ansichtKaart.saveDataToDatabaseForced();
        AnsichtKaartAfleveradres adres = new AnsichtKaartAfleveradres();
        adres.setAppansichtkaartid(ansichtKaart.getAppansichtkaartid());
        adres.setAppansichtkaartafleveradresid(1);
        adres.setNaam("Oma Jansen");
        // The card gets one delivery address, so the address list shows one row.
        SnappicFactory.getAnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid()).addObject(adres);
        plaatsBetaaldeBestelling(kaart);
        sluitAppAf();

        // Only the wall decoration order and the card are placed here; the wall decoration is at
        // position 0.
        HistorischeBestellingDetails wd = openDetails(startApp(), 2, 0).get();
        // Paid with iDEAL: the whole amount.
        assertEquals("€ 12.50", tekst(wd, R.id.bedragHistorischeBestellingDetails));
        // The branch line is hidden for an order delivered at home.
        assertEquals(View.GONE, wd.findViewById(R.id.vestigingHistorischeBestellingDetails).getVisibility());
        TableRow rij = (TableRow) ((TableLayout) wd.findViewById(R.id.fotosHistorischeBestellingDetails)).getChildAt(0);
        assertEquals("2", eersteTekst(rij, R.id.aantalWanddecoratieTableRow));
        assertEquals("Canvas doek\nStandaard 2 cm\n40x30", eersteTekst(rij, R.id.formaatWanddecoratieTableRow));
        assertNotNull(((ImageView) rij.findViewById(R.id.afbeeldingWanddecoratieTableRow)).getDrawable());
        sluitAppAf();

        // The card order is at position 1.
        ActivityController<HistorischeBestellingDetails> kaartDetails = openDetails(startApp(), 2, 1);
        HistorischeBestellingDetails scherm = kaartDetails.get();
        kaartDetails.windowFocusChanged(true);
        assertEquals(" Groeten uit Utrecht ", tekst(scherm, R.id.previewTekst));
        assertEquals(1, ((ListView) scherm.findViewById(R.id.adressen)).getAdapter().getCount());
        scherm.findViewById(R.id.afleveradressen).performClick();
        assertTrue(scherm.findViewById(R.id.verzendadressenLayover).isShown());
        // Back first closes the open address overlay and leaves the screen running.
        scherm.onBackPressed();
        assertFalse(scherm.findViewById(R.id.verzendadressenLayover).isShown());
        assertFalse(scherm.isFinishing());
    }

    @Test
    public void zonderVerbindingHoudenDeDetailsDeBekendeStatus() throws Exception {
        startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        plaatsBetaaldeBestelling(nieuweBestelling("SOORT_BESTELLING_FOTOS"));
        sluitAppAf();

        ActivityController<HistorischeBestellingDetails> details = openDetails(startApp(), 1, 0);
        // The server stops after the details are built but before focus, so the status fetch
        // fails.
        server.stop();
        details.windowFocusChanged(true);
        wachtTot(() -> "Geen internetverbinding".equals(ShadowToast.getTextOfLatestToast()));
        // Gives any late work time to run, so a status change it made would show before the
        // assertion.
        laatDraaien(200);
        assertEquals("Betaald", tekst(details.get(), R.id.statusHistorischeBestellingDetails));
    }

    /** Start screen, history button (a list of so many orders), the row at the given position: the details screen, before its first focus. */
    private static ActivityController<HistorischeBestellingDetails> openDetails(StartActivity start, int aantal, int positie) {
        start.findViewById(R.id.history).performClick();
        // The history list is built from the intent the history button started.
        OverzichtHistorischeBestellingenActivity overzicht = Robolectric.buildActivity(OverzichtHistorischeBestellingenActivity.class,
            shadowOf(start).getNextStartedActivity()).setup().get();
        ListView lijst = overzicht.findViewById(R.id.OverzichtHistorischeBestellingens);
        // The list count must match aantal before a row is picked.
        assertEquals(aantal, lijst.getAdapter().getCount());
        View rij = lijst.getAdapter().getView(positie, null, lijst);
        Bestelling bestelling = (Bestelling) lijst.getAdapter().getItem(positie);
        assertEquals("Bestelnummer: " + bestelling.getBestelnummer(), ((TextView) rij.findViewById(R.id.bestelnummerHistorischeBestelling)).getText().toString());
        lijst.performItemClick(rij, positie, positie);
        // The details controller is returned after setup but without window focus.
        return Robolectric.buildActivity(HistorischeBestellingDetails.class, shadowOf(overzicht).getNextStartedActivity()).setup();
    }

    private static String tekst(HistorischeBestellingDetails scherm, int id) {
        return ((TextView) scherm.findViewById(id)).getText().toString();
    }

    private static String eersteTekst(TableRow rij, int kolom) {
        // Each column is a LinearLayout whose first child is the TextView read here.
        return ((TextView) ((LinearLayout) rij.findViewById(kolom)).getChildAt(0)).getText().toString();
    }

    /** Products, their versions and sizes, as the wall decoration screens fetch them. */
    private static void haalWanddecoratieCatalogusOp() {
        SnappicFactory.getWanddecoratieProductHandler().haalProductenOp();
        // Runs main-looper work up to three seconds ahead before waiting for the product list to
        // fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        wachtTot(() -> SnappicFactory.getWanddecoratieProductHandler().getNumberOfObject() > 0);
        // Versions are fetched under product 1, and sizes under version 11.
        SnappicFactory.getWanddecoratieUitvoeringHandler(1).haalUitvoeringenOp();
        wachtTot(() -> SnappicFactory.getWanddecoratieUitvoeringHandler(1).getNumberOfObject() > 0);
        SnappicFactory.getWanddecoratieFormaatHandler(11).haalFormatenOp();
        wachtTot(() -> SnappicFactory.getWanddecoratieFormaatHandler(11).getNumberOfObject() > 0);
    }

    /** A photo order of one photo (2 x 10x15) to collect in branch 1 and pay in the shop. */
    private Bestelling plaatsFotoBestellingOmOpTeHalen() throws Exception {
        Bestelling bestelling = nieuweBestelling("SOORT_BESTELLING_FOTOS");
        bestelling.setAfleverMethode("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL");
        bestelling.setVestiging(1);
        File bestand = maakFoto("Vakantie", "strand.jpg", 1800, 1200);
        GekozenFoto foto = new GekozenFoto();
        foto.setData(bestand.getAbsolutePath());
        foto.setAppfotoid(SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getVolgendID());
        foto.setBestellingID(bestelling.getBestellingID());
        SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).addObject(foto);
        GekozenFormaat formaat = new GekozenFormaat();
        formaat.setAppformaatid(SnappicFactory.getGekozenFormaatHandler(foto.getAppfotoid()).getVolgendID());
        formaat.setFormaatID(1);
        formaat.setAantal(2);
        formaat.setGekozenFotoID(foto.getAppfotoid());
        SnappicFactory.getGekozenFormaatHandler(foto.getAppfotoid()).addObject(formaat);

        // The steps follow the app's own flow: send the order, upload the photo, mark it uploaded,
        // switch it to collection at branch 1, then let the app read the resulting status.
        String id = verstuur(bestelling);
        upload(id, foto.getAppfotoid(), bestand);
        stuurActie("ACTIE_UPDATE_STATUS_BESTELLING", "snappic_bestellingid", id, "status", "STATUS_GEUPLOAD");
        stuurActie("ACTIE_UPDATE_BESTELLING_NAAR_OPHALEN_IN_DE_WINKEL", "snappic_bestellingid", id, "vestigingveldid", "1");
        return werkStatusBij(bestelling, "STATUS_OPHALEN_BESTELLING");
    }

    /** Places the order to be delivered at home and pays it with iDEAL on the stand-in. */
    private Bestelling plaatsBetaaldeBestelling(Bestelling bestelling) throws Exception {
        bestelling.setAfleverMethode("BESTELLING_AFLEVER_METHODE_BEZORGEN");
        bestelling.setIsIdealBetaling(true);
        String id = verstuur(bestelling);
        stuurActie("ACTIE_UPDATE_STATUS_BESTELLING", "snappic_bestellingid", id, "status", "STATUS_GEUPLOAD");
        // The amount 12.50 matches the total from nieuweBestelling, and the issuer is left empty.
        stuurActie("MOLLIE_INITIEER_BETALING", "snappic_bestellingid", id, "method", "ideal", "issuer", "", "amount", "12.50");
        server.zetBetaling(id, "paid");
        return werkStatusBij(bestelling, "STATUS_BETAALD");
    }

    private static Bestelling nieuweBestelling(String soort) {
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling(soort);
        bestelling.setVoornaam("Jan");
        bestelling.setAchternaam("Jansen");
        // With 12,50 total and 2,50 shipping, the history shows 10,00 for an order paid in the
        // shop and 12,50 for one paid with iDEAL.
        bestelling.setTotaalbedrag(12.5f);
        bestelling.setVerzendkosten(2.5f);
        return bestelling;
    }

    /** Places the order through the app's own handler and waits for the server's order id. */
    private static String verstuur(Bestelling bestelling) {
        bestelling.saveDataToDatabaseForced();
        SnappicFactory.getBestellingHandler().verstuurBestellingNaarServer(bestelling);
        // The server id stays empty until the server's answer has been stored on the order.
        wachtTot(() -> !bestelling.getSnappic_bestellingenid().equals(""));
        return bestelling.getSnappic_bestellingenid();
    }

    /** Lets the app take over the server's status through its own status check. */
    private static Bestelling werkStatusBij(Bestelling bestelling, String status) {
        SnappicFactory.getBestellingHandler().checkStatusBestelling(bestelling);
        // The wait ends only when the app has taken over exactly this status.
        wachtTot(() -> bestelling.getStatus().equals(status));
        return bestelling;
    }

    /** Uploads the photo as the app's uploader does: multipart, one photo with its formats per request. */
    private void upload(String id, int fotoid, File bestand) throws Exception {
        String grens = "----fotojans";
        HttpURLConnection verbinding = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        verbinding.setDoOutput(true);
        verbinding.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + grens);
        StringBuilder kop = new StringBuilder();
        // These are the fields of one photo request: the action, the server order id, the photo's
        // app id, and its formats as JSON.
        String[][] velden = {{"actions", "ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE"}, {"snappic_bestellingid", id},
            {"fotoid", String.valueOf(fotoid)}, {"jsondata", "{\"data\": [{\"formaatid\":\"1\",\"aantal\":\"2\"}]}"}};
        for (String[] veld : velden) {
            // Each field becomes a part with "--" plus the boundary, its Content-Disposition name,
            // a blank line, the value and a CRLF.
            kop.append("--").append(grens).append("\r\nContent-Disposition: form-data; name=\"").append(veld[0]).append("\"\r\n\r\n").append(veld[1]).append("\r\n");
        }
        // The file part's header is written last, followed by the raw file bytes and the closing
        // boundary ending in "--".
        kop.append("--").append(grens).append("\r\nContent-Disposition: form-data; name=\"afbeelding\";filename=\"").append(bestand.getName()).append("\"\r\n\r\n");
        try (OutputStream uit = verbinding.getOutputStream()) {
            uit.write(kop.toString().getBytes(StandardCharsets.ISO_8859_1));
            uit.write(Files.readAllBytes(bestand.toPath()));
            uit.write(("\r\n--" + grens + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        // The server's reply must contain "response":"ok" for the upload to count.
        assertTrue(new String(verbinding.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"response\":\"ok\""));
    }
}
