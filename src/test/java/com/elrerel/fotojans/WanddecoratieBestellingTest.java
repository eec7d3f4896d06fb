package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.HeaderItem;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class WanddecoratieBestellingTest extends AppTestBasis {

    private ActivityController<? extends Activity> huidig;

    /** The phone's gallery and camera apps, which answer ACTION_PICK and IMAGE_CAPTURE. */
    @Before
    public void installeerGalerijEnCamera() {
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

    private static com.elrerel.fotojans.dataClasses.WanddecoratieRegel regel() {
        return (com.elrerel.fotojans.dataClasses.WanddecoratieRegel) SnappicFactory.getWanddecoratieRegelHandler(SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_WANDDECORATIE").getBestellingID()).getAllObjects().get(0);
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

    /**
     * Adds a line from the start screen's add button through the whole chain, filling each area of
     * the design from the library in turn; returns the start screen the chain ends on. A choice of 0
     * means the app skips that screen.
     */
    private WanddecoratieStartActivity voegRegelToe(WanddecoratieStartActivity start, int materiaal, int product, int uitvoering,
            int formaat, int ontwerp, int aantal, int afwerking, int ophangsysteem, int optie, File... fotos) throws Exception {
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
        for (int i = 0; i < fotos.length; i++) {
            wachtTot(() -> vlak(vullen, 1) != null);
            kiesUitBibliotheek(vullen, i + 1, fotos[i]);
            klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        }
        vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).performClick();
        scherm = volg(vullen);
        ((AdapterView<?>) scherm.findViewById(R.id.activityWanddecoratieAantalKeuzeListView)).performItemClick(null, aantal - 1, 0);
        scherm = volg(scherm);
        if (afwerking > 0) {
            kies(scherm, R.id.activityWanddecoratieAfwerkingKeuzeListView, afwerking);
            scherm = volg(scherm);
        }
        kies(scherm, R.id.activityWanddecoratieOphangsysteemKeuzeListView, ophangsysteem);
        scherm = volg(scherm);
        if (optie > 0) {
            kies(scherm, R.id.activityWanddecoratieOptiesKeuzeListView, optie);
            scherm.findViewById(R.id.activityWanddecoratieOptiesKeuzeVerder).performClick();
            scherm = volg(scherm);
        }
        return (WanddecoratieStartActivity) scherm;
    }

    @Test
    public void verkenning() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        start = voegRegelToe(start, 1, 1, 11, 111, 2, 2, 2, 2, 1,
            maakFoto("Vakantie", "links.jpg", 1000, 1500), maakFoto("Vakantie", "rechts.jpg", 1000, 1500));
        start = voegRegelToe(start, 2, 2, 21, 211, 1, 1, 0, 2, 2, maakFoto("Vakantie", "strand.jpg", 2000, 1500));
        laatDraaien(1500);
        System.out.println("AANTAL " + ((android.widget.TextView) start.findViewById(R.id.activityWanddecoratieStartaantalFotos)).getText() + " | " + ((android.widget.TextView) start.findViewById(R.id.activityWanddecoratieStarttotaalBedrag)).getText() + " bestellen " + start.findViewById(R.id.activityWanddecoratieStartbestellen).getVisibility());
        start.findViewById(R.id.activityWanddecoratieStartbestellen).performClick();
        NAWGegevensActivity naw = volg(start);
        vulGegevensIn(naw);
        naw.findViewById(R.id.verderNAW).performClick();
        AflevermethodeKiezenActivity aflevering = volg(naw);
        aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).performClick();
        OverzichtBestellingActivity overzicht = volg(aflevering);
        System.out.println("TOTAAL " + ((android.widget.TextView) overzicht.findViewById(R.id.totaalOverzichtBestellingVerzenden)).getText());
        overzicht.findViewById(R.id.bestellingOverzichtVerder).performClick();
        wachtTot(() -> shadowOf(overzicht).peekNextStartedActivity() != null);
        FotosUploadenActivity uploaden = volg(overzicht);
        wachtTot(() -> shadowOf(uploaden).peekNextStartedActivity() != null);
        System.out.println("ACTIES " + server.getOntvangenActies());
        System.out.println("BESTELLINGEN " + server.getBestellingen());
        System.out.println("UPLOADS " + server.getUploads(server.getBestellingen().get(0).getString("snappic_bestellingid")));
        BetaalKeuzeActivity betalen = volg(uploaden);
    }

    private static void vulGegevensIn(NAWGegevensActivity naw) {
        naw.findViewById(R.id.editText_geslacht).performClick();
        ((AdapterView<?>) naw.findViewById(R.id.landen)).performItemClick(null, 1, 0);
        ((EditText) naw.findViewById(R.id.editText_voornaam)).setText("Anna");
        ((EditText) naw.findViewById(R.id.editText_achternaam)).setText("Jansen");
        ((EditText) naw.findViewById(R.id.editText_adres)).setText("Kerkstraat");
        ((EditText) naw.findViewById(R.id.editText_huisnummer)).setText("12");
        ((EditText) naw.findViewById(R.id.editText_postcode)).setText("3511 AB");
        ((EditText) naw.findViewById(R.id.editText_woonplaats)).setText("Utrecht");
        naw.findViewById(R.id.editText_land).performClick();
        ((AdapterView<?>) naw.findViewById(R.id.landen)).performItemClick(null, 0, 0);
        ((EditText) naw.findViewById(R.id.editText_email)).setText("anna@example.org");
        ((EditText) naw.findViewById(R.id.editText_telefoon)).setText("0612345678");
    }
}
