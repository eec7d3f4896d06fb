/*
 * End-to-end Robolectric tests for ordering wall decoration. An order line is built through a
 * chain of screens: material, product, variant, an optional details screen, size, design and
 * design filling. Quantity, an optional finish, hanging system and optional options follow, and
 * the chain ends back on the start screen. Orders then go through address, delivery, share,
 * overview, upload and payment. volg plays Android's part: it builds each newly started screen,
 * keeps its controller in huidig and destroys the screen left behind once that one has finished.
 * Helpers pick list rows by record ID, answer image pickers with media-library rows and read
 * stored lines back through SnappicFactory handlers.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.HeaderItem;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.handlers.WanddecoratieRegelFotoPositieHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class WanddecoratieBestellingTest extends AppTestBasis {

    /**
     * Controller of the screen currently in front. volg replaces it on every step, and it is
     * cleared when the app is closed so that no controller from the closed app is destroyed later.
     */
    private ActivityController<? extends Activity> huidig;

    /** Opens the start screen, accepts the terms and taps the wall decoration button; waits for the catalogue. */
    private WanddecoratieStartActivity openWanddecoratie() throws Exception {
        StartActivity start = startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        start.findViewById(R.id.wanddecoratieStartKnopStartActivity).performClick();
        WanddecoratieStartActivity wanddecoratie = volg(start);
        // The test data holds two records of every catalogue kind, so the counts of 2 show each
        // download has finished. A non-empty list of valid product IDs shows the material/product
        // table has arrived as well.
        wachtTot(() -> SnappicFactory.getWanddecoratieProductHandler().getNumberOfObject() == 2
            && SnappicFactory.getOntwerpHandler().getNumberOfObject() == 2
            && SnappicFactory.getWanddecoratieMateriaalHandler().getNumberOfObject() == 2
            && SnappicFactory.getWanddecoratieAfwerkingHandler().getNumberOfObject() == 2
            && SnappicFactory.getWanddecoratieOphangsysteemHandler().getNumberOfObject() == 2
            && SnappicFactory.getWanddecoratieOptieHandler().getNumberOfObject() == 2
            && SnappicModel.getSharedPreferences().getString("PREFERENCES_KEY_VALIDE_PRODUCTEN_IDS", "").length() > 0);
        // Gives the app another 1500 ms to finish what it runs after loading, before the test taps
        // anything.
        laatDraaien(1500);
        return wanddecoratie;
    }

    /** Opens the screen the activity started, as Android does, and lets the one it finished go. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T volg(Activity van) throws Exception {
        Intent intent = shadowOf(van).getNextStartedActivity();
        // Fails with the name of the screen that opened nothing, which is easier to diagnose than
        // a NullPointerException.
        assertNotNull("geen volgend scherm na " + van.getClass().getSimpleName(), intent);
        ActivityController<? extends Activity> vorig = huidig;
        // The class is resolved from the Intent's component name, so the caller only names the
        // expected type through T. A wrong type fails at the caller's assignment.
        huidig = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        huidig.windowFocusChanged(true);
        // Only the screen just left is destroyed, and only if it finished. Screens that stay on
        // the back stack keep running, as on a device.
        if (vorig != null && vorig.get() == van && van.isFinishing()) {
            vorig.pause().stop().destroy();
        }
        return (T) huidig.get();
    }

    private static View vlak(Activity vullen, int positie) {
        // Areas are tagged with their 1-based position as an Integer. The method returns null
        // while the container is not yet built, which lets wachtTot poll on it.
        View container = vullen.findViewById(R.id.fragmentWanddecoratieOntwerpVlakkenInvulbaarContainer);
        return container == null ? null : container.findViewWithTag(positie);
    }

    private static void klikTekst(Activity activity, String tekst) {
        ArrayList<View> gevonden = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        // Exactly one match is required so that the tap cannot hit the wrong view.
        activity.getWindow().getDecorView().findViewsWithText(gevonden, tekst, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(tekst, 1, gevonden.size());
        gevonden.get(0).performClick();
    }

    /** Taps the area, picks "from the library" and answers the pick with the photo's media-library row. */
    private static void kiesUitBibliotheek(Activity vullen, int positie, File foto) {
        // Tapping the area opens a choice of sources, and the library entry then fires the
        // ACTION_PICK Intent.
        vlak(vullen, positie).performClick();
        klikTekst(vullen, vullen.getString(R.string.bibliotheek));
        Intent kiezen = shadowOf(vullen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, kiezen.getAction());
        Uri rij;
        // The photo's media-library row is looked up by its file path. This requires that maakFoto
        // has registered the file, otherwise moveToFirst fails.
        try (Cursor cursor = vullen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[] {foto.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            rij = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        // The content URI with the row ID is returned as the picker's result, as a gallery app
        // would return it.
        shadowOf(vullen).receiveResult(kiezen, Activity.RESULT_OK, new Intent().setData(rij));
        // 300 ms lets the app load the image and check its resolution before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the list or grid entry of the record with this id. */
    private static void kies(Activity activity, int lijstId, int id) {
        AdapterView<?> lijst = activity.findViewById(lijstId);
        // Lists are filled asynchronously, so the test waits until the row with this ID exists
        // before tapping its position.
        wachtTot(() -> positie(lijst, id) >= 0);
        // A null view is passed; the app is expected to look only at the position.
        lijst.performItemClick(null, positie(lijst, id), 0);
    }

    private static int positie(AdapterView<?> lijst, int id) {
        // The adapter may still be null while the screen loads. The loop then ends at once and
        // returns -1.
        for (int i = 0; lijst.getAdapter() != null && i < lijst.getAdapter().getCount(); i++) {
            // Header rows are skipped. Every other row is treated as a BaseObject and matched on
            // getID, not on its position.
            if (lijst.getAdapter().getItem(i).getClass() != HeaderItem.class && ((BaseObject) lijst.getAdapter().getItem(i)).getID() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Walks from the start screen's add button to the design's filling screen with these choices. */
    private WanddecoratieOntwerpVullenActivity naarOntwerpVullen(WanddecoratieStartActivity start, int materiaal, int product,
            int uitvoering, int formaat, int ontwerp) throws Exception {
        // An order with no lines shows an overlay with its own add button. The other button is
        // used only once lines exist.
        View toevoegen = start.findViewById(R.id.activityWanddecoratieStartoverlay).isShown()
            ? start.findViewById(R.id.activityWanddecoratieStartfotoToevoegen2) : start.findViewById(R.id.activityWanddecoratieStartfotoToevoegen);
        toevoegen.performClick();
        Activity scherm = volg(start);
        kies(scherm, R.id.activityWanddecoratieMateriaalKeuzeListView, materiaal);
        scherm = volg(scherm);
        kies(scherm, R.id.activityWanddecoratieProductKeuzeListView, product);
        scherm = volg(scherm);
        kies(scherm, R.id.activityWanddecoratieUitvoeringKeuzeListView, uitvoering);
        scherm = volg(scherm);
        // Only some variants show a details screen. Otherwise the chain goes straight to the size
        // choice.
        if (scherm instanceof WanddecoratieProductDetailsActivity) {
            scherm.findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBeneden).performClick();
            scherm = volg(scherm);
        }
        kies(scherm, R.id.activityWanddecoratieFormaatKeuzeListView, formaat);
        scherm = volg(scherm);
        kies(scherm, R.id.activityWanddecoratieOntwerpKeuzeGridView, ontwerp);
        WanddecoratieOntwerpVullenActivity vullen = volg(scherm);
        // The design's areas are built after the screen opens, so the method returns once area 1
        // exists.
        wachtTot(() -> vlak(vullen, 1) != null);
        return vullen;
    }

    /**
     * From the filled design's Verder through quantity, finish, hanging system and options back to
     * the start screen. A choice of 0 leaves that screen's choice as the app offers it.
     */
    private WanddecoratieStartActivity rondRegelAf(WanddecoratieOntwerpVullenActivity vullen, int aantal, int afwerking,
            int ophangsysteem, int optie) throws Exception {
        vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).performClick();
        Activity scherm = volg(vullen);
        ((AdapterView<?>) scherm.findViewById(R.id.activityWanddecoratieAantalKeuzeListView)).performItemClick(null, aantal - 1, 0);
        scherm = volg(scherm);
        // The finish screen appears only for some products. When it is skipped, the afwerking
        // argument is ignored.
        if (scherm instanceof WanddecoratieAfwerkingKeuzeActivity) {
            kies(scherm, R.id.activityWanddecoratieAfwerkingKeuzeListView, afwerking);
            scherm = volg(scherm);
        }
        kies(scherm, R.id.activityWanddecoratieOphangsysteemKeuzeListView, ophangsysteem);
        scherm = volg(scherm);
        // On the options screen a choice of 0 taps nothing, and Verder is pressed either way.
        if (scherm instanceof WanddecoratieOptiesKeuzeActivity) {
            if (optie > 0) {
                kies(scherm, R.id.activityWanddecoratieOptiesKeuzeListView, optie);
            }
            scherm.findViewById(R.id.activityWanddecoratieOptiesKeuzeVerder).performClick();
            scherm = volg(scherm);
        }
        // The chain must end on the start screen; otherwise this cast fails the test.
        return (WanddecoratieStartActivity) scherm;
    }

    /** Adds a line through the whole chain, filling the design's areas in turn from the library. */
    private WanddecoratieStartActivity voegRegelToe(WanddecoratieStartActivity start, int materiaal, int product, int uitvoering,
            int formaat, int ontwerp, int aantal, int afwerking, int ophangsysteem, int optie, File... fotos) throws Exception {
        WanddecoratieOntwerpVullenActivity vullen = naarOntwerpVullen(start, materiaal, product, uitvoering, formaat, ontwerp);
        // Photo i fills area i + 1. Each placement opens a confirmation dialog ("Foto geplaatst")
        // that must be accepted before the next tap.
        for (int i = 0; i < fotos.length; i++) {
            kiesUitBibliotheek(vullen, i + 1, fotos[i]);
            klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        }
        return rondRegelAf(vullen, aantal, afwerking, ophangsysteem, optie);
    }

    /** Taps the area, picks "crop" and hands the crop screen's answer back to the design. */
    private static void snijBij(Activity vullen, int positie) {
        vlak(vullen, positie).performClick();
        klikTekst(vullen, vullen.getString(R.string.foto_bijsnijden));
        Intent bijsnijden = shadowOf(vullen).getNextStartedActivity();
        // The crop screen is built directly rather than through volg, so huidig still points at
        // the design screen.
        FotoBijsnijdenActivity scherm = Robolectric.buildActivity(FotoBijsnijdenActivity.class, bijsnijden).setup().get();
        // Accepts the dialog the crop screen shows first.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        scherm.findViewById(R.id.verderFotoBijsnijden).performClick();
        // The crop screen's result code and Intent are delivered to the design screen as its
        // activity result. The looper is then idled so the crop is stored before the caller checks
        // it.
        shadowOf(vullen).receiveResult(bijsnijden, shadowOf(scherm).getResultCode(), shadowOf(scherm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void terug(Activity activity, int knopId) {
        activity.findViewById(knopId).performClick();
    }

    private static int aantal(Activity activity, int lijstId) {
        // Counts every adapter row, header rows included.
        return ((AdapterView<?>) activity.findViewById(lijstId)).getAdapter().getCount();
    }

    @Test
    public void startschermLaadtCatalogusEnToontRegelsMetTotalen() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        assertTrue(server.getOntvangenActies().containsAll(Arrays.asList("ACTIE_HAAL_ONTWERPEN", "ACTIE_WD_HAAL_AFWERKINGEN",
            "ACTIE_WD_HAAL_MATERIALEN", "ACTIE_WD_HAAL_OPHANGSYSTEMEN", "ACTIE_WD_HAAL_OPTIES", "ACTIE_WD_HAAL_PRODUCTEN",
            "ACTIE_WD_HAAL_VALIDE_MATERIALEN_PRODUCTEN")));
        assertEquals(2, SnappicFactory.getWanddecoratieProductInformatieHandler(1).getNumberOfObject()
            + SnappicFactory.getWanddecoratieProductInformatieHandler(2).getNumberOfObject());
        assertEquals(2, SnappicFactory.getWanddecoratieProductAfbeeldingHandler(1).getNumberOfObject());
        // Text shown while the order has no lines yet.
        assertEquals("Voeg een product toe om te beginnen.", tekst(start, R.id.activityWanddecoratieStarttekst));

        // The first line has quantity 2, finish 2, hanging system 2 and option 1. The second line
        // has quantity 1, no finish screen and no option.
        start = voegRegelToe(start, 1, 1, 11, 111, 1, 2, 2, 2, 1, maakFoto("Vakantie", "strand.jpg", 2000, 1500));
        start = voegRegelToe(start, 2, 2, 21, 211, 1, 1, 0, 2, 0, maakFoto("Vakantie", "duin.jpg", 2000, 1500));
        assertFalse(start.findViewById(R.id.activityWanddecoratieStartoverlay).isShown());
        // Each line's row view uses the line's app ID as its view ID.
        View rij = start.findViewById(1);
        assertEquals("Canvas doek\nStandaard 2 cm\n40x30", ((TextView) ((ViewGroup) rij.findViewById(R.id.formaatWanddecoratieTableRow)).getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) ((ViewGroup) rij.findViewById(R.id.aantalWanddecoratieTableRow)).getChildAt(0)).getText().toString());
        // Adding a line writes a screenshot of the filled design to a file.
        assertTrue(new File(regel(1).getScreenshot()).length() > 0);
        // 2 x (39,95 + rail 7,056 + vernis 4,95) + 49,95 + rail 7,056
        assertEquals("3 producten, totaal €", tekst(start, R.id.activityWanddecoratieStartaantalFotos));
        // Rounded from 2 × 51.956 + 57.006 = 160.918. The count "3 producten" adds up quantities,
        // not lines.
        assertEquals("160,92", tekst(start, R.id.activityWanddecoratieStarttotaalBedrag));
        assertTrue(start.findViewById(R.id.activityWanddecoratieStartbestellen).isShown());

        start.findViewById(2).findViewById(R.id.prullenbakWanddecoratieTableRow).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, start.findViewById(2));
        assertEquals("103,91", tekst(start, R.id.activityWanddecoratieStarttotaalBedrag));

        start.findViewById(1).findViewById(R.id.prullenbakWanddecoratieTableRow).performClick();
        // The neutral button of the delete dialog leads to a second dialog that removes every
        // line.
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Alles verwijderen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        // Removing everything starts the start screen anew, which shows the empty-order overlay
        // again.
        start = volg(start);
        assertTrue(start.findViewById(R.id.activityWanddecoratieStartoverlay).isShown());
        assertEquals(0, SnappicFactory.getWanddecoratieRegelHandler(bestellingId()).getNumberOfObject());
    }

    @Test
    public void keuzeketenGaatTerugLangsDeStapelEnVraagtBijEenAndereKeuze() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        start.findViewById(R.id.activityWanddecoratieStartfotoToevoegen2).performClick();
        WanddecoratieMateriaalKeuzeActivity materiaal = volg(start);
        assertEquals(2, aantal(materiaal, R.id.activityWanddecoratieMateriaalKeuzeListView));
        kies(materiaal, R.id.activityWanddecoratieMateriaalKeuzeListView, 1);
        WanddecoratieProductKeuzeActivity product = volg(materiaal);
        // Material 1 allows only one product.
        assertEquals(1, aantal(product, R.id.activityWanddecoratieProductKeuzeListView));
        kies(product, R.id.activityWanddecoratieProductKeuzeListView, 1);
        WanddecoratieUitvoeringKeuzeActivity uitvoering = volg(product);
        kies(uitvoering, R.id.activityWanddecoratieUitvoeringKeuzeListView, 11);
        // Variants are not in the first download; they are fetched when the product is chosen.
        assertTrue(server.getOntvangenActies().contains("ACTIE_WD_HAAL_UITVOERINGEN"));
        WanddecoratieProductDetailsActivity details = volg(uitvoering);
        assertEquals(2, ((ViewPager) details.findViewById(R.id.activityWanddecoratieProductDetailsImageGallery)).getAdapter().getCount());
        // The details page is HTML loaded with a base URL; the test checks the material text
        // within it.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.activityWanddecoratieProductDetailsWebView)).getLastLoadDataWithBaseURL().data
            .contains("<body><h2>Materiaal</h2><p>Katoenen canvas van 380 g/m2.</p></body>"));
        details.findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBeneden).performClick();
        WanddecoratieFormaatKeuzeActivity formaat = volg(details);
        wachtTot(() -> aantal(formaat, R.id.activityWanddecoratieFormaatKeuzeListView) > 0);
        // The portrait toggle switches the size list before the size is picked. It is stored on
        // the line as "staand".
        formaat.findViewById(R.id.activityWanddecoratieFormaatKeuzeStaand).performClick();
        kies(formaat, R.id.activityWanddecoratieFormaatKeuzeListView, 112);
        assertTrue(server.getOntvangenActies().contains("ACTIE_WD_HAAL_FORMATEN"));
        WanddecoratieOntwerpKeuzeActivity ontwerp = volg(formaat);
        assertEquals(2, aantal(ontwerp, R.id.activityWanddecoratieOntwerpKeuzeGridView));
        assertEquals("staand", regel(1).getOrientatie());
        assertEquals(112, regel(1).getFormaatid());

        terug(ontwerp, R.id.activityWanddecoratieOntwerpKeuzeActieKnopBoven);
        Activity scherm = volg(ontwerp);
        terug(scherm, R.id.activityWanddecoratieFormaatKeuzeActieKnopBoven);
        scherm = volg(scherm);
        // Back buttons open the previous screen again, so volg follows each step back.
        terug(scherm, R.id.activityWanddecoratieProductDetailsActieKnopBoven);
        scherm = volg(scherm);
        // Choosing another variant than the stored one raises a warning dialog first.
        kies(scherm, R.id.activityWanddecoratieUitvoeringKeuzeListView, 12);
        assertEquals("Wanddecoratie", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        // Accepting the warning stores variant 12, clears the size to 0 and resets the orientation
        // to "liggend".
        assertEquals(12, regel(1).getUitvoeringid());
        assertEquals(0, regel(1).getFormaatid());
        assertEquals("liggend", regel(1).getOrientatie());
        scherm = volg(scherm);
        assertTrue(scherm instanceof WanddecoratieProductDetailsActivity);

        // Going back through details, variant, product and material returns to the start screen.
        // The unfinished line is dropped along the way.
        for (int knop : new int[] {R.id.activityWanddecoratieProductDetailsActieKnopBoven, R.id.activityWanddecoratieUitvoeringKeuzeActieKnopBoven,
                R.id.activityWanddecoratieProductKeuzeActieKnopBoven, R.id.activityWanddecoratieMateriaalKeuzeActieKnopBoven}) {
            terug(scherm, knop);
            scherm = volg(scherm);
        }
        start = (WanddecoratieStartActivity) scherm;
        assertEquals(0, SnappicFactory.getWanddecoratieRegelHandler(bestellingId()).getNumberOfObject());
        assertTrue(start.findViewById(R.id.activityWanddecoratieStartoverlay).isShown());
    }

    @Test
    public void ontwerpVullenWeigertEenTeKleineFotoEnBewaartUitsnedeEnKaderkleur() throws Exception {
        WanddecoratieOntwerpVullenActivity vullen = naarOntwerpVullen(openWanddecoratie(), 1, 1, 11, 111, 2);
        assertTrue(vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenKaderTekst).isShown());
        WanddecoratieRegelFotoPositieHandler posities = SnappicFactory.getWanddecoratieRegelFotoPositieHandler(1);

        // 40x30 cm is 1200 cm2, the 120 dpi tier: an area of 49% by 100% needs 925 by 1417 pixels.
        kiesUitBibliotheek(vullen, 1, maakFoto("Vakantie", "klein.jpg", 900, 1400));
        // 900 × 1400 falls short of the 925 × 1417 required, so the photo is refused and area 1
        // stays empty.
        assertEquals("Resolutie te laag", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, posities.getFotoPositieViaPositie(1));
        // 1000 × 1500 meets the requirement and is placed.
        kiesUitBibliotheek(vullen, 1, maakFoto("Vakantie", "links.jpg", 1000, 1500));
        assertEquals("Foto geplaatst", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        // Verder stays hidden until every area of design 2 is filled.
        assertFalse(vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).isShown());

        vlak(vullen, 2).performClick();
        klikTekst(vullen, vullen.getString(R.string.camera));
        // The photo from the camera path is stored under Pictures/Snappic with a "JPEG_" prefix.
        leverCameraFoto(vullen, 1000, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Foto geplaatst", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertTrue(posities.getFotoPositieViaPositie(2).getAfbeeldingLocatie().contains("/Pictures/Snappic/JPEG_"));
        assertTrue(vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).isShown());

        // A crop marks the position as cropped and stores a width greater than 0.
        snijBij(vullen, 1);
        assertTrue(posities.getFotoPositieViaPositie(1).isUitsnede());
        assertTrue(posities.getFotoPositieViaPositie(1).getBreedteUitsnede() > 0);
        vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenKleurRood).performClick();
        // The red frame button stores "bgrood" on the line.
        assertEquals("bgrood", regel(1).getKleurKader());

        vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).performClick();
        WanddecoratieAantalKeuzeActivity aantalKeuze = volg(vullen);
        // Leaving the design screen marks the design as complete and writes its screenshot.
        assertTrue(regel(1).isOntwerpCompleet());
        assertTrue(new File(regel(1).getScreenshot()).length() > 0);
    }

    @Test
    public void bestellingMetTweeRegelsWordtGeplaatstGeuploadEnBetaald() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        start = voegRegelToe(start, 1, 1, 11, 111, 2, 1, 2, 2, 1,
            maakFoto("Vakantie", "links.jpg", 1000, 1500), maakFoto("Vakantie", "rechts.jpg", 1000, 1500));
        start = voegRegelToe(start, 2, 2, 21, 211, 1, 1, 0, 2, 2, maakFoto("Vakantie", "strand.jpg", 2000, 1500));
        start.findViewById(2).performClick();
        WanddecoratieOntwerpVullenActivity vullen = volg(start);
        wachtTot(() -> vlak(vullen, 1) != null);
        snijBij(vullen, 1);
        // The top button returns to the start screen with the crop kept.
        terug(vullen, R.id.activityWanddecoratieOntwerpVullenActieKnopBoven);
        start = volg(vullen);

        start.findViewById(R.id.activityWanddecoratieStartbestellen).performClick();
        NAWGegevensActivity naw = volg(start);
        vulGegevensIn(naw);
        naw.findViewById(R.id.verderNAW).performClick();
        AflevermethodeKiezenActivity aflevering = volg(naw);
        // Delivery by post, as opposed to pick-up in the shop.
        aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).performClick();
        DelenActivity delen = volg(aflevering);
        delen.findViewById(R.id.verderDelen).performClick();
        OverzichtBestellingActivity overzicht = volg(delen);
        // 39,95 + rail 7,056 + vernis 4,95 and 49,95 + rail 7,056 + cadeau 2,95: below 150, so tariff 1 shipping
        assertEquals("€ 118.86", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        wachtTot(() -> shadowOf(overzicht).peekNextStartedActivity() != null);
        FotosUploadenActivity uploaden = volg(overzicht);
        // Uploading moves on to the payment choice by itself once all photos have been sent.
        wachtTot(() -> shadowOf(uploaden).peekNextStartedActivity() != null);
        BetaalKeuzeActivity betalen = volg(uploaden);

        JSONObject bestelling = server.getBestellingen().get(0);
        String id = bestelling.getString("snappic_bestellingid");
        assertEquals("STATUS_GEUPLOAD", bestelling.getString("status"));
        assertEquals(118.86, bestelling.getDouble("totaalbedrag"), 0.001);
        assertEquals(6.95, bestelling.getDouble("verzendkosten"), 0.001);
        JSONArray regels = bestelling.getJSONArray("wanddecoratieregels");
        // onderdelen joins the six IDs in a fixed order, so one comparison checks a whole line.
        assertEquals("PRD-1 FMT-111 ONT-2 AFW-2 OPH-2 OPT-1", onderdelen(regels.getJSONObject(0)));
        assertEquals("PRD-2 FMT-211 ONT-1 AFW-2 OPH-2 OPT-2", onderdelen(regels.getJSONObject(1)));
        assertEquals(regels.getJSONObject(1).getInt("veldid"), regel(2).getVeldid());
        List<JSONObject> uploads = server.getUploads(id);
        assertEquals(3, uploads.size());
        for (JSONObject upload : uploads) {
            // Each upload is traced back through its line field ID and photo ID to the stored
            // position.
            WanddecoratieRegel regel = SnappicFactory.getWanddecoratieRegelHandler(bestellingId()).getWanddecoratieRegelViaVeldId(upload.getInt("wanddecoratieregelveldid"));
            WanddecoratieRegelFotoPositie positie = (WanddecoratieRegelFotoPositie) SnappicFactory.getWanddecoratieRegelFotoPositieHandler(regel.getID())
                .getObjectByID(upload.getInt("fotoid"));
            assertEquals(positie.getPositie(), upload.getInt("positie"));
            assertEquals(new File(positie.getAfbeeldingLocatie()).getName(), upload.getString("bestandsnaam"));
            assertEquals(positie.isUitsnede() ? "j" : "", upload.getString("uitsnede"));
            // Uncropped photos send no crop values, so the four joined fields read as three
            // spaces.
            assertEquals(positie.isUitsnede() ? positie.getOffsetx() + " " + positie.getOffsety() + " " + positie.getBreedteUitsnede() + " " + positie.getHoogteUitsnede() : "   ",
                upload.optString("offsetx") + " " + upload.optString("offsety") + " " + upload.optString("breedteuitsnede") + " " + upload.optString("hoogteuitsnede"));
        }
        assertEquals("j", uploads.get(2).getString("uitsnede"));

        wachtTot(() -> aantal(betalen, R.id.BetaalKeuzes) == 2);
        ((AdapterView<?>) betalen.findViewById(R.id.BetaalKeuzes)).performItemClick(null, 1, 0);
        wachtTot(() -> shadowOf(betalen).peekNextStartedActivity() != null);
        assertEquals(server.getBestelling(id).getJSONObject("betaling").getString("checkoutUrl"),
            shadowOf(betalen).getNextStartedActivity().getDataString());
        // The server marks the payment as paid, and the app is closed as if the user were in the
        // browser.
        server.zetBetaling(id, "paid");
        sluitAppAf();
        // The controllers of the closed app must not be destroyed again by volg.
        huidig = null;
        // The app is restarted with the payment return Intent. This leads to the polling screen,
        // which thanks the user and moves the order to STATUS_BETAALD.
        StartActivity terugVanBetalen = Robolectric.buildActivity(StartActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("fotojansmollie://betaling/SUCCESS"))).setup().get();
        IDealPollingActivity controle = volg(terugVanBetalen);
        wachtTot(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Bedankt!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("STATUS_BETAALD", server.getBestelling(id).getString("status"));
    }

    @Test
    public void ophalenRekentDeHandlingkostenVanDeRegelsDieGemaaktKunnenWorden() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        // 60x40 cm is 2400 cm2, the 100 dpi tier: the whole area needs 2362 by 1574 pixels.
        start = voegRegelToe(start, 1, 1, 11, 112, 1, 1, 1, 2, 0, maakFoto("Vakantie", "groot.jpg", 2400, 1600));
        File weg = maakFoto("Vakantie", "weg.jpg", 2000, 1500);
        start = voegRegelToe(start, 2, 2, 21, 211, 1, 1, 0, 2, 0, weg);
        assertTrue(weg.delete());

        start.findViewById(R.id.activityWanddecoratieStartbestellen).performClick();
        NAWGegevensActivity naw = volg(start);
        vulGegevensIn(naw);
        naw.findViewById(R.id.verderNAW).performClick();
        AflevermethodeKiezenActivity aflevering = volg(naw);
        aflevering.findViewById(R.id.activityAflevermethodeKiezenOphalenInWinkel).performClick();
        VestigingsKeuzeActivity vestigingen = volg(aflevering);
        // The location question is left unanswered: the shops stay in their own order.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(vestigingen).getNextStartedActivity().getAction());
        // Shop with record ID 2.
        kies(vestigingen, R.id.VestigingsKeuzes, 2);
        OphalenInDeWinkelActivity ophalen = volg(vestigingen);
        ophalen.findViewById(R.id.plaatsBestelling).performClick();
        DelenActivity delen = volg(ophalen);
        delen.findViewById(R.id.verderDelen).performClick();
        OverzichtBestellingActivity overzicht = volg(delen);
        // 59,95 + rail 11,856 and the tariff 2 handling of the 60x40; the line without its photo is dropped
        assertEquals("€ 75.31", tekst(overzicht, R.id.totaalOverzichtBestellingVerzenden));
        // The line without a photo has been removed from the stored order.
        assertEquals(null, regel(2));
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        wachtTot(() -> shadowOf(overzicht).peekNextStartedActivity() != null);
        FotosUploadenActivity uploaden = volg(overzicht);
        wachtTot(() -> shadowOf(uploaden).peekNextStartedActivity() != null);
        BetaalKeuzeActivity betalen = volg(uploaden);

        JSONObject bestelling = server.getBestellingen().get(0);
        assertEquals("ophalen", bestelling.getString("aflevermethode"));
        assertEquals("2", bestelling.getString("vestigingveldid"));
        assertEquals(3.50, bestelling.getDouble("handlingkosten"), 0.001);
        assertEquals(0, bestelling.getDouble("verzendkosten"), 0.001);
        // Only the line that can be made is sent, with its single upload.
        assertEquals(1, bestelling.getJSONArray("wanddecoratieregels").length());
        assertEquals(1, server.getUploads(bestelling.getString("snappic_bestellingid")).size());
        // Wall decoration is paid in advance: no "pay in the shop" among the server's two methods.
        wachtTot(() -> aantal(betalen, R.id.BetaalKeuzes) > 0);
        assertEquals(2, aantal(betalen, R.id.BetaalKeuzes));
    }

    @Test
    public void levertijdregelOpentDeLevertijdtekstZodraErRegelsZijn() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        // The delivery time text is shown even while the order is empty.
        assertEquals("Levertijd 5 tot 7 werkdagen", tekst(start, R.id.activityWanddecoratieStartLeveringstijd));
        start.findViewById(R.id.activityWanddecoratieStartLeveringstijd).performClick();
        // With no lines, tapping it opens nothing.
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        start = voegRegelToe(start, 2, 2, 21, 211, 1, 1, 0, 2, 0, maakFoto("Vakantie", "strand.jpg", 2000, 1500));
        start.findViewById(R.id.activityWanddecoratieStartLeveringstijd).performClick();
        // With at least one line, the same tap opens the delivery time screen.
        WanddecoratieLevertijdTekstActivity levertijd = volg(start);
        assertEquals("Levertijd", tekst(levertijd, R.id.activityWanddecoratieLevertijdTekstTitel));
        assertEquals("Wanddecoratie wordt binnen 5 tot 7 werkdagen geleverd.", tekst(levertijd, R.id.activityWanddecoratieLevertijdTekstTekst));
        terug(levertijd, R.id.activityWanddecoratieLevertijdTekstActieKnopBoven);
        start = volg(levertijd);
        // The singular "product" is used for a total quantity of 1.
        assertEquals("1 product, totaal €", tekst(start, R.id.activityWanddecoratieStartaantalFotos));
    }

    private static String onderdelen(JSONObject regel) throws Exception {
        return regel.getString("productid") + " " + regel.getString("formaatid") + " " + regel.getString("ontwerpid") + " "
            + regel.getString("afwerking") + " " + regel.getString("ophangsystemen") + " " + regel.getString("opties");
    }

    private static void vulGegevensIn(NAWGegevensActivity naw) {
        // Gender and country both open the same "landen" list. Gender takes the second entry and
        // country the first.
        naw.findViewById(R.id.editText_geslacht).performClick();
        ((AdapterView<?>) naw.findViewById(R.id.landen)).performItemClick(null, 1, 0);
        naw.findViewById(R.id.editText_land).performClick();
        ((AdapterView<?>) naw.findViewById(R.id.landen)).performItemClick(null, 0, 0);
        ((EditText) naw.findViewById(R.id.editText_voornaam)).setText("Anna");
        ((EditText) naw.findViewById(R.id.editText_achternaam)).setText("Jansen");
        ((EditText) naw.findViewById(R.id.editText_adres)).setText("Kerkstraat");
        ((EditText) naw.findViewById(R.id.editText_huisnummer)).setText("12");
        ((EditText) naw.findViewById(R.id.editText_postcode)).setText("3511 AB");
        ((EditText) naw.findViewById(R.id.editText_woonplaats)).setText("Utrecht");
        ((EditText) naw.findViewById(R.id.editText_email)).setText("anna@example.org");
        ((EditText) naw.findViewById(R.id.editText_telefoon)).setText("0612345678");
    }

    private static String tekst(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int bestellingId() {
        // The wall decoration order that is new, awaiting payment or uploaded. All line handlers
        // in these tests are keyed by its ID.
        return SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_WANDDECORATIE").getBestellingID();
    }

    private static WanddecoratieRegel regel(int appid) {
        // Looks up a line by app ID; in these tests the first line added has 1 and the second 2.
        // Returns null once the line is gone.
        return (WanddecoratieRegel) SnappicFactory.getWanddecoratieRegelHandler(bestellingId()).getObjectByID(appid);
    }
}
