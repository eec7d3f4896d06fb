/*
 * Robolectric tests that walk the postcard flow screen by screen. Each test clicks views, lets the
 * main looper run, and after a click that starts a screen calls volg with that screen's class. The
 * private helpers near the end build on each other: kiesIndeling, kaartMetFotos, naarAdressen or
 * naarAfzender, then naarOverzicht, so a test starts at the step it checks. State is checked in
 * the app's database through the SnappicFactory handlers, with open() finding the card order the
 * flow works on. It is also checked on the server object, which records orders, uploads, payments
 * and actions.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.fotojans.handlers.AnsichtKaartFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The postcard order, from the start screen's postcard button to a paid order. */
public class AnsichtkaartBestellingTest extends AppTestBasis {

    @Test
    public void kaartMetFotosEnKleur() throws Exception {
        // Layout 3 has three slots, found by the view tags 1 to 3.
        AnsichtKaartFotosToevoegenActivity fotos = kiesIndeling(R.id.ansichtkaart_keuze_3);
        View verder = fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen);

        vulVakUitBibliotheek(fotos, "1", maakFoto("Vakantie", "strand.jpg", 1200, 800));
        vulVakUitBibliotheek(fotos, "2", maakFoto("Vakantie", "bos.jpg", 1200, 800));
        // Tapping a filled slot offers its actions; removing the photo empties slot 2, so the next
        // tap can fill it from the camera.
        tikVak(fotos, "2");
        klikKnop(fotos, "Foto verwijderen");
        tikVak(fotos, "2");
        klikKnop(fotos, "Maak een foto");
        leverCameraFoto(fotos, 900, 600);
        // The continue button only appears once every slot is filled; the wait lets the app's
        // delayed posts settle its visibility first.
        verstrijk(250);
        assertFalse(verder.isShown());
        vulVakUitBibliotheek(fotos, "3", maakFoto("Vakantie", "duin.jpg", 600, 900));
        verstrijk(250);
        assertTrue(verder.isShown());

        // Only slot 1 is cropped, so slots 2 and 3 must come out uncropped.
        snijBij(fotos, "1");
        fotos.findViewById(R.id.kleurkaderRood).performClick();

        AnsichtKaart kaart = kaart();
        assertEquals(3, kaart.getSoort());
        // Choosing the red frame also sets white text.
        assertEquals(R.color.kaderKleurRood, kaart.getKleurKader());
        assertEquals(R.color.white, kaart.getKleurTekst());
        AnsichtKaartFotoHandler kaartFotos = SnappicFactory.getAnsichtKaartFotoHandler(kaart.getAppansichtkaartid());
        assertEquals(3, kaartFotos.getNumberOfObject());
        // Slot 2 holds the camera photo, stored under the app's own JPEG_ file name rather than as
        // a library file.
        assertTrue(kaartFotos.getAnsichtKaartFotoVoorPositie(2).getData().contains("/Snappic/JPEG_"));
        assertTrue(kaartFotos.getAnsichtKaartFotoVoorPositie(1).isUitsnede());
        // A crop taken from the offered frame has a real width.
        assertTrue(kaartFotos.getAnsichtKaartFotoVoorPositie(1).getBreedteUitsnede() > 0);
        assertFalse(kaartFotos.getAnsichtKaartFotoVoorPositie(3).isUitsnede());

        verder.performClick();
        volg(fotos, AnsichtKaartTekstToevoegenActivity.class);
    }

    @Test
    public void tekstOpDeKaart() throws Exception {
        AnsichtKaartTekstToevoegenActivity tekst = kaartMetFotos(R.id.ansichtkaart_keuze_2);
        EditText invoer = tekst.findViewById(R.id.tekstAnsichtkaart);
        TextView voorbeeld = tekst.findViewById(R.id.previewTekst);

        // Ten copies of the sentence are far beyond the allowed length; the field keeps only a
        // prefix of it.
        String teLang = "Groeten uit Zeeland, met zon, zee, strand en duinen. ".repeat(10);
        invoer.setText(teLang);
        verstrijk(100);
        assertTrue(invoer.getText().length() < teLang.length());
        assertTrue(teLang.startsWith(invoer.getText().toString()));
        // The preview is limited to 240/285 of the content frame's width, for example at most 480
        // px in a 570 px frame.
        assertTrue(voorbeeld.getWidth() <= tekst.findViewById(R.id.contentFrame).getWidth() * 240 / 285);

        invoer.setText("Groeten uit Zeeland");
        verstrijk(100);
        // The preview shows the text with one space on each side, while the card stores it without
        // them.
        assertEquals(" Groeten uit Zeeland ", voorbeeld.getText().toString());
        tekst.findViewById(R.id.verderAnsichtKaartTekstToevoegen).performClick();
        volg(tekst, AnsichtKaartAfleveradresActivity.class);
        assertEquals("Groeten uit Zeeland", kaart().getTekst());
    }

    @Test
    public void ontvangersMetOntbrekendVeld() throws Exception {
        AnsichtKaartAfleveradresActivity adres = naarAdressen(R.id.ansichtkaart_keuze_2);
        // The choice of an earlier personal text stays hidden while there is none to offer.
        assertFalse(adres.findViewById(R.id.tekstKeuze).isShown());
        vulAdres(adres, "Oma de Vries", "Kerkstraat", "", "4321 BA", "", "Lieve oma");
        // House number and place are empty, so saving must be refused.
        adres.findViewById(R.id.verderAnsichtKaartAfleveradres).performClick();
        AlertDialog melding = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Niet compleet", shadowOf(melding).getTitle().toString());
        // The message names each missing required field on its own line, in the order of the form.
        assertEquals("Vul alle verplichte velden in.\nHuisnummer\nWoonplaats", shadowOf(melding).getMessage().toString());
        // The refused save must not start a next screen.
        assertEquals(null, shadowOf(adres).getNextStartedActivity());

        ((EditText) adres.findViewById(R.id.editText_huisnummer)).setText("3");
        ((EditText) adres.findViewById(R.id.editText_woonplaats)).setText("Goes");
        AnsichtKaartAfleveradresOverzichtActivity overzicht = bewaarAdres(adres);
        overzicht = voegAdresToe(overzicht, "Piet Jansen", "Dorpsweg", "12", "1234 AB", "Utrecht", "Hoi Piet");
        // A later address may take over an earlier personal text.
        overzicht.findViewById(R.id.adresToevoegen).performClick();
        adres = volg(overzicht, AnsichtKaartAfleveradresActivity.class);
        // The personal text is left empty here so that one from an earlier address can be chosen.
        vulAdres(adres, "Klaas Bakker", "Laan", "1", "9999 ZZ", "Assen", "");
        adres.findViewById(R.id.tekstKeuze).performClick();
        ListView teksten = adres.findViewById(R.id.teksten);
        assertTrue(teksten.isShown());
        // Two addresses have texts; item 0 is the most recent one, the second address's.
        assertEquals(2, teksten.getAdapter().getCount());
        teksten.performItemClick(teksten.getChildAt(0), 0, 0);
        assertFalse(teksten.isShown());
        assertEquals("Hoi Piet", ((EditText) adres.findViewById(R.id.persoonlijkeTekst)).getText().toString());
        overzicht = bewaarAdres(adres);

        // The list shows the newest address first.
        ListView lijst = overzicht.findViewById(R.id.adressen);
        assertEquals(3, lijst.getAdapter().getCount());
        assertEquals("Klaas Bakker", ((TextView) lijst.getChildAt(0).findViewById(R.id.naamAfleveradres)).getText().toString());
        assertEquals("9999 ZZ Assen", ((TextView) lijst.getChildAt(0).findViewById(R.id.postcodeWoonplaatsAfleveradres)).getText().toString());
        // Item 1 is the second newest entry, the second address, opened here for editing.
        lijst.performItemClick(lijst.getChildAt(1), 1, 1);
        adres = volg(overzicht, AnsichtKaartAfleveradresActivity.class);
        assertEquals("Piet Jansen", ((EditText) adres.findViewById(R.id.editText_naam)).getText().toString());
        ((EditText) adres.findViewById(R.id.editText_naam)).setText("Piet en Ans Jansen");
        overzicht = bewaarAdres(adres);

        lijst = overzicht.findViewById(R.id.adressen);
        // Deletes the top entry, the third address, and confirms with the positive button.
        lijst.getChildAt(0).findViewById(R.id.prullenbak).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, lijst.getAdapter().getCount());

        List<String> adressen = new ArrayList<>();
        // The stored order shows that the edited name was saved and the deleted address is gone.
        for (Object object : adressen().getAllObjectsSorted()) {
            AnsichtKaartAfleveradres ontvanger = (AnsichtKaartAfleveradres) object;
            adressen.add(ontvanger.getNaam() + ", " + ontvanger.getAdres() + " " + ontvanger.getHuisnummer() + ", "
                + ontvanger.getPostcode() + " " + ontvanger.getPlaats() + ": " + ontvanger.getPersoonlijkeTekst());
        }
        assertEquals(List.of("Piet en Ans Jansen, Dorpsweg 12, 1234 AB Utrecht: Hoi Piet",
            "Oma de Vries, Kerkstraat 3, 4321 BA Goes: Lieve oma"), adressen);
        overzicht.findViewById(R.id.verder).performClick();
        volg(overzicht, AnsichtkaartNAWGegevensActivity.class);
    }

    @Test
    public void afzenderEnOverzicht() throws Exception {
        AnsichtkaartNAWGegevensActivity afzender = naarAfzender(R.id.ansichtkaart_keuze_2);
        afzender.findViewById(R.id.verderAnsichtkaartNAW).performClick();
        AlertDialog melding = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Name and e-mail are required; the phone number is not listed.
        assertEquals("Vul alle verplichte velden in.\nNaam\nE-mailadres", shadowOf(melding).getMessage().toString());
        assertEquals(null, shadowOf(afzender).getNextStartedActivity());

        ((EditText) afzender.findViewById(R.id.editText_naam)).setText("Jan Jansen");
        ((EditText) afzender.findViewById(R.id.editText_email)).setText("jan@voorbeeld.nl");
        afzender.findViewById(R.id.verderAnsichtkaartNAW).performClick();
        AflevermethodeKiezenActivity aflevering = volg(afzender, AflevermethodeKiezenActivity.class);
        // open() reads the order again, so this checks what was saved, not what is in the form.
        assertEquals("Jan Jansen", open().getNaam());
        assertEquals("jan@voorbeeld.nl", open().getEmail());
        // The shop offers both ways, but a postcard is only sent.
        assertTrue(aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).isShown());
        assertFalse(aflevering.findViewById(R.id.activityAflevermethodeKiezenOphalenInWinkel).isShown());

        aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).performClick();
        DelenActivity delen = volg(aflevering, DelenActivity.class);
        delen.findViewById(R.id.verderDelen).performClick();
        OverzichtBestellingActivity overzicht = volg(delen, OverzichtBestellingActivity.class);
        // Settings: a card costs 1.95 and 0.96 postage, for each of the two addresses.
        assertEquals(List.of("2 | Ansichtkaart | € 3.90"), regels(overzicht.findViewById(R.id.bestellingRegels)));
        assertEquals(List.of("Verzendkosten | € 1.92"), regels(overzicht.findViewById(R.id.verzendkostenRegels)));
        // 3.90 for the cards plus 1.92 postage gives 5.82.
        assertEquals("€ 5.82", ((TextView) overzicht.findViewById(R.id.totaalOverzichtBestellingVerzenden)).getText().toString());
    }

    @Test
    public void plaatsenUploadenEnBetalen() throws Exception {
        AnsichtKaartFotosToevoegenActivity fotos = kiesIndeling(R.id.ansichtkaart_keuze_3);
        vulVakUitBibliotheek(fotos, "1", maakFoto("Vakantie", "strand.jpg", 1200, 800));
        vulVakUitBibliotheek(fotos, "2", maakFoto("Vakantie", "bos.jpg", 1000, 700));
        vulVakUitBibliotheek(fotos, "3", maakFoto("Vakantie", "duin.jpg", 600, 900));
        // Only slot 3, the portrait photo, is cropped.
        snijBij(fotos, "3");
        fotos.findViewById(R.id.kleurkaderRood).performClick();
        verstrijk(250);
        fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen).performClick();
        AnsichtKaartTekstToevoegenActivity tekst = volg(fotos, AnsichtKaartTekstToevoegenActivity.class);
        OverzichtBestellingActivity overzicht = naarOverzicht(tekst);

        FotosUploadenActivity uploaden = plaatsEnUpload(overzicht);
        BetaalKeuzeActivity betaalKeuze = volg(uploaden, BetaalKeuzeActivity.class);

        // The server knows the order by this id; the checks below compare its records with the
        // local ones.
        String id = open().getSnappic_bestellingenid();
        JSONObject bestelling = server.getBestelling(id);
        assertEquals("SOORT_BESTELLING_ANSICHTKAART", bestelling.getString("soort"));
        assertEquals("STATUS_GEUPLOAD", bestelling.getString("status"));
        assertEquals("Jan Jansen", bestelling.getString("naam"));
        assertEquals(5.82, bestelling.getDouble("totaalbedrag"), 0.001);
        assertEquals(1.92, bestelling.getDouble("verzendkosten"), 0.001);
        JSONObject kaart = bestelling.getJSONArray("ansichtkaarten").getJSONObject(0);
        assertEquals(3, kaart.getInt("soort"));
        assertEquals("Groeten uit Zeeland", kaart.getString("tekst"));
        // The frame color goes out as an RGB triple, and the text color as white.
        assertEquals("210,40,45", kaart.getString("kleurkader"));
        assertEquals("255,255,255", kaart.getString("kleurtekst"));
        List<String> ontvangers = new ArrayList<>();
        for (int i = 0; i < kaart.getJSONArray("afleveradressen").length(); i++) {
            JSONObject ontvanger = kaart.getJSONArray("afleveradressen").getJSONObject(i);
            // On the server, street and house number come as one adres field.
            ontvangers.add(ontvanger.getString("naam") + ", " + ontvanger.getString("adres") + ", " + ontvanger.getString("postcode")
                + " " + ontvanger.getString("woonplaats") + ": " + ontvanger.getString("persoonlijketekst"));
        }
        // The server's order of addresses is not part of the check, so they are sorted first.
        ontvangers.sort(null);
        assertEquals(List.of("Oma de Vries, Kerkstraat 3, 4321 BA Goes: Lieve oma", "Piet Jansen, Dorpsweg 12, 1234 AB Utrecht: Hoi Piet"), ontvangers);

        // Reads slot 3's crop from the local database to compare it with what was uploaded.
        AnsichtKaartFoto bijgesneden = SnappicFactory.getAnsichtKaartFotoHandler(kaart.getInt("appansichtkaartenid")).getAnsichtKaartFotoVoorPositie(3);
        List<String> ontvangen = new ArrayList<>();
        for (JSONObject upload : server.getUploads(id)) {
            // optString gives an empty string for a missing field, so an uncropped upload reads as
            // position, name and five spaces, such as "1 strand.jpg" followed by five spaces. The
            // cropped one carries the flag j and its four numbers.
            ontvangen.add(upload.getString("positie") + " " + upload.getString("bestandsnaam") + " " + upload.getString("uitsnede")
                + " " + upload.optString("offsetx") + " " + upload.optString("offsety") + " " + upload.optString("breedteuitsnede")
                + " " + upload.optString("hoogteuitsnede"));
        }
        assertEquals(List.of("1 strand.jpg     ", "2 bos.jpg     ", "3 duin.jpg j " + bijgesneden.getOffsetx() + " "
            + bijgesneden.getOffsety() + " " + bijgesneden.getBreedteUitsnede() + " " + bijgesneden.getHoogteUitsnede()), ontvangen);
        // A 600 by 900 source gives a crop taller than it is wide.
        assertTrue(bijgesneden.getHoogteUitsnede() > bijgesneden.getBreedteUitsnede());

        // Pays by credit card on the provider's page and comes back to the app.
        ListView keuzes = betaalKeuze.findViewById(R.id.BetaalKeuzes);
        // The payment options appear only after loading; index 1 is the card option, whose method
        // the server records below.
        wachtTot(() -> keuzes.getAdapter().getCount() == 2);
        keuzes.performItemClick(null, 1, 0);
        // Choosing it opens the provider's page in a browser through ACTION_VIEW.
        wachtTot(() -> shadowOf(betaalKeuze).peekNextStartedActivity() != null);
        Intent browser = shadowOf(betaalKeuze).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("creditcard", server.getBestelling(id).getJSONObject("betaling").getString("method"));
        // The server marks the payment paid before the return link is followed.
        server.zetBetaling(id, "paid");
        // The return link answers with a redirect; reading it without following redirects gives
        // the Location header, the link back into the app.
        HttpURLConnection terug = (HttpURLConnection) new URL(browser.getDataString() + "/return").openConnection();
        terug.setInstanceFollowRedirects(false);
        Intent terugNaarApp = new Intent(Intent.ACTION_VIEW, Uri.parse(terug.getHeaderField("Location")));
        // Opening the start screen with that link leads to the polling screen, which waits for the
        // paid status.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, terugNaarApp).setup().get();
        IDealPollingActivity controle = volg(start, IDealPollingActivity.class);
        // Both the local status and the thank-you dialog arrive later, so each one is waited for.
        wachtTot(() -> "STATUS_BETAALD".equals(SnappicFactory.getBestellingHandler().getBestellingMetSnappicBestellingID(id).getStatus()));
        wachtTot(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Bedankt!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("STATUS_BETAALD", server.getBestelling(id).getString("status"));
    }

    @Test
    public void andereIndelingWistUitsnedesEnLaatVakkenErbuitenWeg() throws Exception {
        AnsichtKaartFotosToevoegenActivity fotos = kiesIndeling(R.id.ansichtkaart_keuze_3);
        vulVakUitBibliotheek(fotos, "1", maakFoto("Vakantie", "strand.jpg", 1200, 800));
        vulVakUitBibliotheek(fotos, "2", maakFoto("Vakantie", "bos.jpg", 1000, 700));
        vulVakUitBibliotheek(fotos, "3", maakFoto("Vakantie", "duin.jpg", 600, 900));
        snijBij(fotos, "1");
        // Closing goes back to the layout choice; picking layout 2 keeps the first two photos.
        fotos.findViewById(R.id.sluitenAnsichtKaartFotosToevoegen).performClick();
        AnsichtKaartStartActivity kaartStart = volg(fotos, AnsichtKaartStartActivity.class);
        kaartStart.findViewById(R.id.ansichtkaart_keuze_2).performClick();
        fotos = volg(kaartStart, AnsichtKaartFotosToevoegenActivity.class);
        verstrijk(250);
        assertTrue(fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen).isShown());
        assertEquals(2, kaart().getSoort());
        // Changing the layout drops the crop of slot 1.
        assertFalse(SnappicFactory.getAnsichtKaartFotoHandler(kaart().getAppansichtkaartid()).getAnsichtKaartFotoVoorPositie(1).isUitsnede());

        fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen).performClick();
        OverzichtBestellingActivity overzicht = naarOverzicht(volg(fotos, AnsichtKaartTekstToevoegenActivity.class));
        FotosUploadenActivity uploaden = plaatsEnUpload(overzicht);
        List<String> ontvangen = new ArrayList<>();
        for (JSONObject upload : server.getUploads(open().getSnappic_bestellingenid())) {
            ontvangen.add(upload.getString("positie") + " " + upload.getString("bestandsnaam") + " " + upload.getString("uitsnede"));
        }
        // Slot 3 is not uploaded, and the empty crop flag leaves a trailing space.
        assertEquals(List.of("1 strand.jpg ", "2 bos.jpg "), ontvangen);
    }

    @Test
    public void alleAdressenWissenEnTerugNaarDeTekst() throws Exception {
        // Layout 1 has one slot, which kaartMetFotos fills.
        AnsichtKaartAfleveradresActivity adres = naarAdressen(R.id.ansichtkaart_keuze_1);
        vulAdres(adres, "Oma de Vries", "Kerkstraat", "3", "4321 BA", "Goes", "Lieve oma");
        AnsichtKaartAfleveradresOverzichtActivity overzicht = voegAdresToe(bewaarAdres(adres), "Piet Jansen", "Dorpsweg", "12", "1234 AB", "Utrecht", "");

        // With addresses, the text step goes on to the list of them.
        overzicht.findViewById(R.id.sluitenAnsichtKaartAfleveradresOverzicht).performClick();
        AnsichtKaartTekstToevoegenActivity tekst = volg(overzicht, AnsichtKaartTekstToevoegenActivity.class);
        tekst.findViewById(R.id.verderAnsichtKaartTekstToevoegen).performClick();
        overzicht = volg(tekst, AnsichtKaartAfleveradresOverzichtActivity.class);

        ListView lijst = overzicht.findViewById(R.id.adressen);
        lijst.getChildAt(0).findViewById(R.id.prullenbak).performClick();
        // The neutral button leads to a second dialog that removes all addresses at once after its
        // positive button.
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Alle adressen verwijderen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lijst.getAdapter().getCount());
        assertEquals(0, adressen().getNumberOfObject());

        // Without addresses, it goes to the address form.
        overzicht.findViewById(R.id.sluitenAnsichtKaartAfleveradresOverzicht).performClick();
        tekst = volg(overzicht, AnsichtKaartTekstToevoegenActivity.class);
        tekst.findViewById(R.id.verderAnsichtKaartTekstToevoegen).performClick();
        volg(tekst, AnsichtKaartAfleveradresActivity.class);
    }

    @Test
    public void verdwenenFotoStoptHetUploaden() throws Exception {
        AnsichtKaartFotosToevoegenActivity fotos = kiesIndeling(R.id.ansichtkaart_keuze_2);
        vulVakUitBibliotheek(fotos, "1", maakFoto("Vakantie", "strand.jpg", 1200, 800));
        // Kept so the file can be deleted once the order is ready.
        File weg = maakFoto("Vakantie", "bos.jpg", 1000, 700);
        vulVakUitBibliotheek(fotos, "2", weg);
        verstrijk(250);
        fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen).performClick();
        OverzichtBestellingActivity overzicht = naarOverzicht(volg(fotos, AnsichtKaartTekstToevoegenActivity.class));
        // The photo disappears between the overview and the upload.
        assertTrue(weg.delete());

        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        wachtTot(() -> shadowOf(overzicht).peekNextStartedActivity() != null);
        volg(overzicht, FotosUploadenActivity.class);
        laatDraaien(500);
        // The upload stops with a count mismatch before any card data or photo reaches the server.
        assertEquals("Ongelijke aantallen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(server.getOntvangenActies().contains("ACTIE_PLAATS_ANSICHTKAARTDATA"));
        assertEquals(0, server.getUploads(open().getSnappic_bestellingenid()).size());
    }

    @Test
    public void openKaartWordtAfgemaakt() throws Exception {
        AnsichtKaartFotosToevoegenActivity fotos = kiesIndeling(R.id.ansichtkaart_keuze_2);
        vulVakUitBibliotheek(fotos, "1", maakFoto("Vakantie", "strand.jpg", 1200, 800));
        vulVakUitBibliotheek(fotos, "2", maakFoto("Vakantie", "duin.jpg", 600, 900));
        snijBij(fotos, "2");
        // Leaves the card unfinished with one crop, then starts the app anew.
        sluitAppAf();

        StartActivity start = startApp();
        TextView knop = start.findViewById(R.id.ansichtkaartStartKnopStartActivity);
        // With an open card, the start button offers to finish it.
        assertEquals("Ansichtkaart afmaken", knop.getText().toString());
        knop.performClick();
        AnsichtKaartStartActivity kaartStart = volg(start, AnsichtKaartStartActivity.class);
        ImageView gekozen = kaartStart.findViewById(R.id.ansichtkaart_keuze_2);
        // The stored layout is shown as the selected tile.
        assertEquals(R.drawable.ansichtkaart_keuze_2_aan, shadowOf(gekozen.getDrawable()).getCreatedFromResId());
        gekozen.performClick();
        fotos = volg(kaartStart, AnsichtKaartFotosToevoegenActivity.class);
        verstrijk(250);
        assertTrue(fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen).isShown());
        // Finishing reuses the open order instead of making a second one.
        assertEquals(1, SnappicFactory.getBestellingHandler().getAllObjects().size());
        assertTrue(SnappicFactory.getAnsichtKaartFotoHandler(kaart().getAppansichtkaartid()).getAnsichtKaartFotoVoorPositie(2).isUitsnede());
    }

    @Test
    public void afzenderUitEerdereKaartbestelling() throws Exception {
        startApp();
        // Saved as paid, so it is not the open order; only its sender details should carry over.
        Bestelling eerder = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_ANSICHTKAART");
        eerder.setNaam("Jan Jansen");
        eerder.setEmail("jan@voorbeeld.nl");
        eerder.setTelefoon("0612345678");
        eerder.setStatus("STATUS_BETAALD");
        eerder.saveDataToDatabaseForced();
        sluitAppAf();

        AnsichtkaartNAWGegevensActivity afzender = naarAfzender(R.id.ansichtkaart_keuze_1);
        assertEquals("Jan Jansen", ((EditText) afzender.findViewById(R.id.editText_naam)).getText().toString());
        assertEquals("jan@voorbeeld.nl", ((EditText) afzender.findViewById(R.id.editText_email)).getText().toString());
        assertEquals("0612345678", ((EditText) afzender.findViewById(R.id.editText_telefoon)).getText().toString());
        // The new card gets an order of its own.
        assertTrue(open().getBestellingID() != eerder.getBestellingID());
    }

    // ---------------------------------------------------------------- the steps, as a user takes them

    private AnsichtKaartFotosToevoegenActivity kiesIndeling(int tegel) {
        StartActivity start = startApp();
        // Accepts the dialog the start screen opens first.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        start.findViewById(R.id.ansichtkaartStartKnopStartActivity).performClick();
        AnsichtKaartStartActivity kaartStart = volg(start, AnsichtKaartStartActivity.class);
        kaartStart.findViewById(tegel).performClick();
        return volg(kaartStart, AnsichtKaartFotosToevoegenActivity.class);
    }

    /** The layout's slots (one or two) filled from the library; returns the text step. */
    private AnsichtKaartTekstToevoegenActivity kaartMetFotos(int tegel) throws Exception {
        AnsichtKaartFotosToevoegenActivity fotos = kiesIndeling(tegel);
        vulVakUitBibliotheek(fotos, "1", maakFoto("Vakantie", "strand.jpg", 1200, 800));
        // Layout 2 has two slots; for any other tile only slot 1 is filled.
        if (tegel == R.id.ansichtkaart_keuze_2) {
            vulVakUitBibliotheek(fotos, "2", maakFoto("Vakantie", "duin.jpg", 600, 900));
        }
        // Gives the app time to show the continue button before it is pressed.
        verstrijk(250);
        fotos.findViewById(R.id.verderAnsichtKaartFotosToevoegen).performClick();
        return volg(fotos, AnsichtKaartTekstToevoegenActivity.class);
    }

    private AnsichtKaartAfleveradresActivity naarAdressen(int tegel) throws Exception {
        AnsichtKaartTekstToevoegenActivity tekst = kaartMetFotos(tegel);
        ((EditText) tekst.findViewById(R.id.tekstAnsichtkaart)).setText("Groeten uit Zeeland");
        tekst.findViewById(R.id.verderAnsichtKaartTekstToevoegen).performClick();
        return volg(tekst, AnsichtKaartAfleveradresActivity.class);
    }

    /** Text and two addresses; returns the sender step. */
    private AnsichtkaartNAWGegevensActivity naarAfzender(AnsichtKaartTekstToevoegenActivity tekst) {
        ((EditText) tekst.findViewById(R.id.tekstAnsichtkaart)).setText("Groeten uit Zeeland");
        tekst.findViewById(R.id.verderAnsichtKaartTekstToevoegen).performClick();
        AnsichtKaartAfleveradresActivity adres = volg(tekst, AnsichtKaartAfleveradresActivity.class);
        vulAdres(adres, "Oma de Vries", "Kerkstraat", "3", "4321 BA", "Goes", "Lieve oma");
        AnsichtKaartAfleveradresOverzichtActivity overzicht = voegAdresToe(bewaarAdres(adres), "Piet Jansen", "Dorpsweg", "12", "1234 AB", "Utrecht", "Hoi Piet");
        overzicht.findViewById(R.id.verder).performClick();
        return volg(overzicht, AnsichtkaartNAWGegevensActivity.class);
    }

    private AnsichtkaartNAWGegevensActivity naarAfzender(int tegel) throws Exception {
        return naarAfzender(kaartMetFotos(tegel));
    }

    /** Text, two addresses, the sender and delivery by post; returns the order overview. */
    private OverzichtBestellingActivity naarOverzicht(AnsichtKaartTekstToevoegenActivity tekst) {
        AnsichtkaartNAWGegevensActivity afzender = naarAfzender(tekst);
        ((EditText) afzender.findViewById(R.id.editText_naam)).setText("Jan Jansen");
        ((EditText) afzender.findViewById(R.id.editText_email)).setText("jan@voorbeeld.nl");
        afzender.findViewById(R.id.verderAnsichtkaartNAW).performClick();
        AflevermethodeKiezenActivity aflevering = volg(afzender, AflevermethodeKiezenActivity.class);
        aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).performClick();
        DelenActivity delen = volg(aflevering, DelenActivity.class);
        delen.findViewById(R.id.verderDelen).performClick();
        return volg(delen, OverzichtBestellingActivity.class);
    }

    private static AnsichtKaartAfleveradresOverzichtActivity voegAdresToe(AnsichtKaartAfleveradresOverzichtActivity overzicht,
        String naam, String adres, String huisnummer, String postcode, String woonplaats, String persoonlijk) {
        overzicht.findViewById(R.id.adresToevoegen).performClick();
        AnsichtKaartAfleveradresActivity scherm = volg(overzicht, AnsichtKaartAfleveradresActivity.class);
        vulAdres(scherm, naam, adres, huisnummer, postcode, woonplaats, persoonlijk);
        return bewaarAdres(scherm);
    }

    private static AnsichtKaartAfleveradresOverzichtActivity bewaarAdres(AnsichtKaartAfleveradresActivity scherm) {
        scherm.findViewById(R.id.verderAnsichtKaartAfleveradres).performClick();
        return volg(scherm, AnsichtKaartAfleveradresOverzichtActivity.class);
    }

    private static void vulAdres(Activity scherm, String naam, String adres, String huisnummer, String postcode, String woonplaats, String persoonlijk) {
        ((EditText) scherm.findViewById(R.id.editText_naam)).setText(naam);
        ((EditText) scherm.findViewById(R.id.editText_adres)).setText(adres);
        ((EditText) scherm.findViewById(R.id.editText_huisnummer)).setText(huisnummer);
        ((EditText) scherm.findViewById(R.id.editText_postcode)).setText(postcode);
        ((EditText) scherm.findViewById(R.id.editText_woonplaats)).setText(woonplaats);
        ((EditText) scherm.findViewById(R.id.persoonlijkeTekst)).setText(persoonlijk);
    }

    private static void tikVak(Activity scherm, String positie) {
        // Slots are found by their tag inside the content frame; idling the looper runs what the
        // tap posted.
        scherm.findViewById(R.id.contentFrame).findViewWithTag(positie).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills a slot with a photo of the phone's library, picked in its gallery app. */
    private static void vulVakUitBibliotheek(Activity scherm, String positie, File foto) {
        tikVak(scherm, positie);
        klikKnop(scherm, "Kies uit bibliotheek");
        // The pick intent is only recorded, not run; the result comes back with the photo's media
        // URI, as a gallery app would send it.
        Intent kies = shadowOf(scherm).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, kies.getAction());
        shadowOf(scherm).receiveResult(kies, Activity.RESULT_OK, new Intent().setData(mediaUri(scherm, foto)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Crops the slot's photo in the app's crop screen, accepting the frame it offers. */
    private static void snijBij(Activity scherm, String positie) {
        tikVak(scherm, positie);
        klikKnop(scherm, "Foto bijsnijden");
        Intent bijsnijden = shadowOf(scherm).getNextStartedActivity();
        assertEquals(FotoBijsnijdenActivity.class.getName(), bijsnijden.getComponent().getClassName());
        // The crop screen is built from the recorded intent and run with the frame it offers by
        // default.
        FotoBijsnijdenActivity bijsnijdScherm = Robolectric.buildActivity(FotoBijsnijdenActivity.class, bijsnijden).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        bijsnijdScherm.findViewById(R.id.verderFotoBijsnijden).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bijsnijdScherm).getResultCode());
        // Returns the crop screen's result to the photo screen as its activity result.
        shadowOf(scherm).receiveResult(bijsnijden, Activity.RESULT_OK, shadowOf(bijsnijdScherm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- helpers

    /** Lets the app's delayed posts on the main thread run, as that much time passing does. */
    private static void verstrijk(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Uri mediaUri(Activity scherm, File foto) {
        // Looks up the MediaStore row whose DATA column is the file's path; the assert fails when
        // the photo is not in the media store.
        try (Cursor rij = scherm.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + " = ?",
            new String[] {foto.getAbsolutePath()}, null)) {
            assertTrue(rij.moveToFirst());
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rij.getString(0));
        }
    }

    /** Presses the button with this text among the screen's views (an open overlay's buttons too). */
    private static void klikKnop(Activity scherm, String tekst) {
        Button knop = zoekKnop(scherm.getWindow().getDecorView(), tekst);
        assertNotNull("geen knop " + tekst, knop);
        knop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button zoekKnop(View view, String tekst) {
        // Only shown buttons match, so a hidden overlay's button with the same text is skipped;
        // the search is depth first and the first match wins.
        if (view instanceof Button && view.isShown() && ((TextView) view).getText().toString().equals(tekst)) {
            return (Button) view;
        }
        // The instanceof test in the loop condition stops the search at views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button knop = zoekKnop(((ViewGroup) view).getChildAt(i), tekst);
            if (knop != null) {
                return knop;
            }
        }
        return null;
    }

    /** The overview's lines as shown, their columns joined by " | ". */
    private static List<String> regels(LinearLayout tabel) {
        List<String> regels = new ArrayList<>();
        for (int i = 0; i < tabel.getChildCount(); i++) {
            List<String> kolommen = new ArrayList<>();
            // Each line is read from these column ids in this order; a missing column is skipped,
            // and a line without any of them is left out.
            for (int id : new int[] {R.id.bestellingRegelAantal, R.id.bestellingRegelFormaat, R.id.bestellingRegelBedrag,
                R.id.bestellingRegelVeld1, R.id.bestellingRegelVeld2}) {
                TextView kolom = tabel.getChildAt(i).findViewById(id);
                if (kolom != null) {
                    kolommen.add(kolom.getText().toString());
                }
            }
            if (!kolommen.isEmpty()) {
                regels.add(String.join(" | ", kolommen));
            }
        }
        return regels;
    }

    private static Bestelling open() {
        // Looks the card order up again on each call, so tests always see the saved state.
        return SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");
    }

    private static AnsichtKaart kaart() {
        // Each call goes through open(), so kaart and adressen also read the database afresh.
        return SnappicFactory.getAnsichtKaartHandler(open().getID()).getAnsichtKaart();
    }

    private static AnsichtKaartAfleveradresHandler adressen() {
        return SnappicFactory.getAnsichtKaartAfleveradresHandler(kaart().getAppansichtkaartid());
    }
}
