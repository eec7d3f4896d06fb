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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.HeaderItem;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.handlers.WanddecoratieRegelFotoPositieHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class WanddecoratieBestellingTest extends AppTestBasis {

    private ActivityController<? extends Activity> huidig;

    /**
     * The phone's gallery and camera apps, which answer ACTION_PICK and IMAGE_CAPTURE; and its
     * external storage, which holds the public Pictures folder as on a device.
     */
    @Before
    public void installeerGalerijEnCamera() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ShadowPackageManager pakketten = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String actie : new String[] {Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "apparaat.apps";
            app.activityInfo.name = actie;
            pakketten.addResolveInfoForIntent(new Intent(actie), app);
        }
    }

    /** Opens the start screen, accepts the terms and taps the wall decoration button; waits for the catalogue. */
    private WanddecoratieStartActivity openWanddecoratie() throws Exception {
        StartActivity start = startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        start.findViewById(R.id.wanddecoratieStartKnopStartActivity).performClick();
        WanddecoratieStartActivity wanddecoratie = volg(start);
        wachtTot(() -> SnappicFactory.getWanddecoratieProductHandler().getNumberOfObject() == 2
            && SnappicFactory.getOntwerpHandler().getNumberOfObject() == 2
            && SnappicFactory.getWanddecoratieOptieHandler().getNumberOfObject() == 2
            && SnappicModel.getSharedPreferences().getString("PREFERENCES_KEY_VALIDE_PRODUCTEN_IDS", "").length() > 0);
        laatDraaien(1500);
        return wanddecoratie;
    }

    /** Opens the screen the activity started, as Android does, and lets the one it finished go. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T volg(Activity van) throws Exception {
        Intent intent = shadowOf(van).getNextStartedActivity();
        assertNotNull("geen volgend scherm na " + van.getClass().getSimpleName(), intent);
        ActivityController<? extends Activity> vorig = huidig;
        huidig = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        huidig.windowFocusChanged(true);
        if (vorig != null && vorig.get() == van && van.isFinishing()) {
            vorig.pause().stop().destroy();
        }
        return (T) huidig.get();
    }

    private static View vlak(Activity vullen, int positie) {
        View container = vullen.findViewById(R.id.fragmentWanddecoratieOntwerpVlakkenInvulbaarContainer);
        return container == null ? null : container.findViewWithTag(positie);
    }

    private static void klikTekst(Activity activity, String tekst) {
        ArrayList<View> gevonden = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(gevonden, tekst, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(tekst, 1, gevonden.size());
        gevonden.get(0).performClick();
    }

    /** Taps the area, picks "from the library" and answers the pick with the photo's media-library row. */
    private static void kiesUitBibliotheek(Activity vullen, int positie, File foto) {
        vlak(vullen, positie).performClick();
        klikTekst(vullen, vullen.getString(R.string.bibliotheek));
        Intent kiezen = shadowOf(vullen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, kiezen.getAction());
        Uri rij;
        try (Cursor cursor = vullen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[] {foto.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            rij = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        shadowOf(vullen).receiveResult(kiezen, Activity.RESULT_OK, new Intent().setData(rij));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the list or grid entry of the record with this id. */
    private static void kies(Activity activity, int lijstId, int id) {
        AdapterView<?> lijst = activity.findViewById(lijstId);
        wachtTot(() -> positie(lijst, id) >= 0);
        lijst.performItemClick(null, positie(lijst, id), 0);
    }

    private static int positie(AdapterView<?> lijst, int id) {
        for (int i = 0; lijst.getAdapter() != null && i < lijst.getAdapter().getCount(); i++) {
            if (lijst.getAdapter().getItem(i).getClass() != HeaderItem.class && ((BaseObject) lijst.getAdapter().getItem(i)).getID() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Walks from the start screen's add button to the design's filling screen with these choices. */
    private WanddecoratieOntwerpVullenActivity naarOntwerpVullen(WanddecoratieStartActivity start, int materiaal, int product,
            int uitvoering, int formaat, int ontwerp) throws Exception {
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
        if (scherm instanceof WanddecoratieProductDetailsActivity) {
            scherm.findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBeneden).performClick();
            scherm = volg(scherm);
        }
        kies(scherm, R.id.activityWanddecoratieFormaatKeuzeListView, formaat);
        scherm = volg(scherm);
        kies(scherm, R.id.activityWanddecoratieOntwerpKeuzeGridView, ontwerp);
        WanddecoratieOntwerpVullenActivity vullen = volg(scherm);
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
        if (scherm instanceof WanddecoratieAfwerkingKeuzeActivity) {
            kies(scherm, R.id.activityWanddecoratieAfwerkingKeuzeListView, afwerking);
            scherm = volg(scherm);
        }
        kies(scherm, R.id.activityWanddecoratieOphangsysteemKeuzeListView, ophangsysteem);
        scherm = volg(scherm);
        if (scherm instanceof WanddecoratieOptiesKeuzeActivity) {
            if (optie > 0) {
                kies(scherm, R.id.activityWanddecoratieOptiesKeuzeListView, optie);
            }
            scherm.findViewById(R.id.activityWanddecoratieOptiesKeuzeVerder).performClick();
            scherm = volg(scherm);
        }
        return (WanddecoratieStartActivity) scherm;
    }

    /** Adds a line through the whole chain, filling the design's areas in turn from the library. */
    private WanddecoratieStartActivity voegRegelToe(WanddecoratieStartActivity start, int materiaal, int product, int uitvoering,
            int formaat, int ontwerp, int aantal, int afwerking, int ophangsysteem, int optie, File... fotos) throws Exception {
        WanddecoratieOntwerpVullenActivity vullen = naarOntwerpVullen(start, materiaal, product, uitvoering, formaat, ontwerp);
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
        FotoBijsnijdenActivity scherm = Robolectric.buildActivity(FotoBijsnijdenActivity.class, bijsnijden).setup().get();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        scherm.findViewById(R.id.verderFotoBijsnijden).performClick();
        shadowOf(vullen).receiveResult(bijsnijden, shadowOf(scherm).getResultCode(), shadowOf(scherm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void terug(Activity activity, int knopId) {
        activity.findViewById(knopId).performClick();
    }

    private static int aantal(Activity activity, int lijstId) {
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
        assertEquals("Voeg een product toe om te beginnen.", tekst(start, R.id.activityWanddecoratieStarttekst));

        start = voegRegelToe(start, 1, 1, 11, 111, 1, 2, 2, 2, 1, maakFoto("Vakantie", "strand.jpg", 2000, 1500));
        start = voegRegelToe(start, 2, 2, 21, 211, 1, 1, 0, 2, 0, maakFoto("Vakantie", "duin.jpg", 2000, 1500));
        assertFalse(start.findViewById(R.id.activityWanddecoratieStartoverlay).isShown());
        View rij = start.findViewById(1);
        assertEquals("Canvas doek\nStandaard 2 cm\n40x30", ((TextView) ((ViewGroup) rij.findViewById(R.id.formaatWanddecoratieTableRow)).getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) ((ViewGroup) rij.findViewById(R.id.aantalWanddecoratieTableRow)).getChildAt(0)).getText().toString());
        assertTrue(new File(regel(1).getScreenshot()).length() > 0);
        // 2 x (39,95 + rail 7,056 + vernis 4,95) + 49,95 + rail 7,056
        assertEquals("3 producten, totaal €", tekst(start, R.id.activityWanddecoratieStartaantalFotos));
        assertEquals("160,92", tekst(start, R.id.activityWanddecoratieStarttotaalBedrag));
        assertTrue(start.findViewById(R.id.activityWanddecoratieStartbestellen).isShown());

        start.findViewById(2).findViewById(R.id.prullenbakWanddecoratieTableRow).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, start.findViewById(2));
        assertEquals("103,91", tekst(start, R.id.activityWanddecoratieStarttotaalBedrag));

        start.findViewById(1).findViewById(R.id.prullenbakWanddecoratieTableRow).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Alles verwijderen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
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
        assertEquals(1, aantal(product, R.id.activityWanddecoratieProductKeuzeListView));
        kies(product, R.id.activityWanddecoratieProductKeuzeListView, 1);
        WanddecoratieUitvoeringKeuzeActivity uitvoering = volg(product);
        kies(uitvoering, R.id.activityWanddecoratieUitvoeringKeuzeListView, 11);
        assertTrue(server.getOntvangenActies().contains("ACTIE_WD_HAAL_UITVOERINGEN"));
        WanddecoratieProductDetailsActivity details = volg(uitvoering);
        assertEquals(2, ((ViewPager) details.findViewById(R.id.activityWanddecoratieProductDetailsImageGallery)).getAdapter().getCount());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.activityWanddecoratieProductDetailsWebView)).getLastLoadDataWithBaseURL().data
            .contains("<body><h2>Materiaal</h2><p>Katoenen canvas van 380 g/m2.</p></body>"));
        details.findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBeneden).performClick();
        WanddecoratieFormaatKeuzeActivity formaat = volg(details);
        wachtTot(() -> aantal(formaat, R.id.activityWanddecoratieFormaatKeuzeListView) > 0);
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
        terug(scherm, R.id.activityWanddecoratieProductDetailsActieKnopBoven);
        scherm = volg(scherm);
        kies(scherm, R.id.activityWanddecoratieUitvoeringKeuzeListView, 12);
        assertEquals("Wanddecoratie", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, regel(1).getUitvoeringid());
        assertEquals(0, regel(1).getFormaatid());
        assertEquals("liggend", regel(1).getOrientatie());
        scherm = volg(scherm);
        assertTrue(scherm instanceof WanddecoratieProductDetailsActivity);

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
        assertEquals("Resolutie te laag", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, posities.getFotoPositieViaPositie(1));
        kiesUitBibliotheek(vullen, 1, maakFoto("Vakantie", "links.jpg", 1000, 1500));
        assertEquals("Foto geplaatst", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertFalse(vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).isShown());

        vlak(vullen, 2).performClick();
        klikTekst(vullen, vullen.getString(R.string.camera));
        leverCameraFoto(vullen, 1000, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Foto geplaatst", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertTrue(posities.getFotoPositieViaPositie(2).getAfbeeldingLocatie().contains("/Pictures/Snappic/JPEG_"));
        assertTrue(vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).isShown());

        snijBij(vullen, 1);
        assertTrue(posities.getFotoPositieViaPositie(1).isUitsnede());
        assertTrue(posities.getFotoPositieViaPositie(1).getBreedteUitsnede() > 0);
        vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenKleurRood).performClick();
        assertEquals("bgrood", regel(1).getKleurKader());

        vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).performClick();
        WanddecoratieAantalKeuzeActivity aantal = volg(vullen);
        assertTrue(regel(1).isOntwerpCompleet());
        assertTrue(new File(regel(1).getScreenshot()).length() > 0);
    }

    private static String tekst(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int bestellingId() {
        return SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_WANDDECORATIE").getBestellingID();
    }

    private static WanddecoratieRegel regel(int appid) {
        return (WanddecoratieRegel) SnappicFactory.getWanddecoratieRegelHandler(bestellingId()).getObjectByID(appid);
    }
}
