package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.handlers.BestellingHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HistorischeBestellingenTest extends AppTestBasis {

    @Test
    public void historieToontGeplaatsteBestellingenEnDeNieuweStatusVanDeServer() throws Exception {
        startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        Bestelling fotos = plaatsFotoBestellingOmOpTeHalen();
        Bestelling wanddecoratie = plaatsBetaaldeBestelling("SOORT_BESTELLING_WANDDECORATIE");
        server.zetStatus(fotos.getSnappic_bestellingenid(), "STATUS_IN_BEHANDELING");
        server.zetStatus(fotos.getSnappic_bestellingenid(), "STATUS_OPHALEN_GEREED");
        sluitAppAf();

        StartActivity start = startApp();
        View historie = start.findViewById(R.id.history);
        assertEquals(View.VISIBLE, historie.getVisibility());
        historie.performClick();
        OverzichtHistorischeBestellingenActivity overzicht = Robolectric.buildActivity(OverzichtHistorischeBestellingenActivity.class,
            shadowOf(start).getNextStartedActivity()).setup().get();
        ListView lijst = overzicht.findViewById(R.id.OverzichtHistorischeBestellingens);
        assertEquals(2, lijst.getAdapter().getCount());
        View rij = lijst.getAdapter().getView(0, null, lijst);
        assertEquals("Bestelnummer: " + fotos.getBestelnummer(), ((TextView) rij.findViewById(R.id.bestelnummerHistorischeBestelling)).getText().toString());

        lijst.performItemClick(rij, 0, 0);
        Intent detailsIntent = shadowOf(overzicht).getNextStartedActivity();
        ActivityController<HistorischeBestellingDetails> details = Robolectric.buildActivity(HistorischeBestellingDetails.class, detailsIntent).setup();
        HistorischeBestellingDetails scherm = details.get();
        assertEquals(fotos.getBestelnummer(), tekst(scherm, R.id.bestelnummerHistorischeBestellingDetails));
        assertEquals("Fotowinkel Centrum", tekst(scherm, R.id.vestigingHistorischeBestellingDetails));
        assertEquals("€ 10.00", tekst(scherm, R.id.bedragHistorischeBestellingDetails));
        TableRow foto = (TableRow) ((TableLayout) scherm.findViewById(R.id.fotosHistorischeBestellingDetails)).getChildAt(0);
        assertEquals("2", ((TextView) ((LinearLayout) foto.findViewById(R.id.aantalFotoTableRow)).getChildAt(0)).getText().toString());
        assertEquals("10x15", ((TextView) ((LinearLayout) foto.findViewById(R.id.formaatFotoTableRow)).getChildAt(0)).getText().toString());
        assertEquals("In behandeling", tekst(scherm, R.id.statusHistorischeBestellingDetails));

        details.windowFocusChanged(true);
        wachtTot(() -> tekst(scherm, R.id.statusHistorischeBestellingDetails).equals("Klaar om op te halen"));
        assertTrue(server.getOntvangenActies().contains("ACTIE_HAAL_INFO_BESTELLING"));
    }

    private static String tekst(HistorischeBestellingDetails scherm, int id) {
        return ((TextView) scherm.findViewById(id)).getText().toString();
    }

    /** A photo order of one photo (2 x 10x15) to collect in branch 1, paid in the shop. */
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

        String id = verstuur(bestelling);
        upload(id, foto.getAppfotoid(), bestand);
        stuurActie("ACTIE_UPDATE_STATUS_BESTELLING", "snappic_bestellingid", id, "status", "STATUS_GEUPLOAD");
        stuurActie("ACTIE_UPDATE_BESTELLING_NAAR_OPHALEN_IN_DE_WINKEL", "snappic_bestellingid", id, "vestigingveldid", "1");
        return werkStatusBij(bestelling, "STATUS_OPHALEN_BESTELLING");
    }

    /** An order delivered at home and paid with iDEAL. */
    private Bestelling plaatsBetaaldeBestelling(String soort) throws Exception {
        Bestelling bestelling = nieuweBestelling(soort);
        bestelling.setAfleverMethode("BESTELLING_AFLEVER_METHODE_BEZORGEN");
        bestelling.setIsIdealBetaling(true);
        String id = verstuur(bestelling);
        stuurActie("ACTIE_UPDATE_STATUS_BESTELLING", "snappic_bestellingid", id, "status", "STATUS_GEUPLOAD");
        stuurActie("MOLLIE_INITIEER_BETALING", "snappic_bestellingid", id, "method", "ideal", "issuer", "", "amount", "12.50");
        server.zetBetaling(id, "paid");
        return werkStatusBij(bestelling, "STATUS_BETAALD");
    }

    private static Bestelling nieuweBestelling(String soort) {
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling(soort);
        bestelling.setVoornaam("Jan");
        bestelling.setAchternaam("Jansen");
        bestelling.setTotaalbedrag(12.5f);
        bestelling.setVerzendkosten(2.5f);
        bestelling.saveDataToDatabaseForced();
        return bestelling;
    }

    private static String verstuur(Bestelling bestelling) {
        SnappicFactory.getBestellingHandler().verstuurBestellingNaarServer(bestelling);
        wachtTot(() -> !bestelling.getSnappic_bestellingenid().equals(""));
        return bestelling.getSnappic_bestellingenid();
    }

    /** Lets the app take over the server's status, as its status check does. */
    private static Bestelling werkStatusBij(Bestelling bestelling, String status) {
        BestellingHandler handler = SnappicFactory.getBestellingHandler();
        handler.checkStatusBestelling(bestelling);
        wachtTot(() -> bestelling.getStatus().equals(status));
        return bestelling;
    }

    /** Uploads the photo as the app's uploader does (multipart, one photo per request). */
    private void upload(String id, int fotoid, File bestand) throws Exception {
        String grens = "----fotojans";
        HttpURLConnection verbinding = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        verbinding.setDoOutput(true);
        verbinding.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + grens);
        StringBuilder kop = new StringBuilder();
        String[][] velden = {{"actions", "ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE"}, {"snappic_bestellingid", id},
            {"fotoid", String.valueOf(fotoid)}, {"jsondata", "{\"data\": [{\"formaatid\":\"1\",\"aantal\":\"2\"}]}"}};
        for (String[] veld : velden) {
            kop.append("--").append(grens).append("\r\nContent-Disposition: form-data; name=\"").append(veld[0]).append("\"\r\n\r\n").append(veld[1]).append("\r\n");
        }
        kop.append("--").append(grens).append("\r\nContent-Disposition: form-data; name=\"afbeelding\";filename=\"").append(bestand.getName()).append("\"\r\n\r\n");
        try (OutputStream uit = verbinding.getOutputStream()) {
            uit.write(kop.toString().getBytes(StandardCharsets.ISO_8859_1));
            uit.write(Files.readAllBytes(bestand.toPath()));
            uit.write(("\r\n--" + grens + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        assertTrue(new String(verbinding.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"response\":\"ok\""));
    }
}
