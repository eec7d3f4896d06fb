package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.FotoAlbum;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.viewClasses.ScaleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FotoAfdrukkenTest extends AppTestBasis {

    @Test
    public void fotosKiezenUitAlbumEnMetDeCameraEnVerwijderen() throws Exception {
        maakFoto("Vakantie", "strand.jpg", 1800, 1200);
        maakFoto("Vakantie", "duinen.jpg", 1200, 1800);
        NieuweBestellingActivity bestelling = openFotoBestelling();
        assertEquals(View.VISIBLE, bestelling.findViewById(R.id.overlayNieuweBestelling).getVisibility());

        bestelling.findViewById(R.id.fotoToevoegenNieuweBestelling).performClick();
        FotoAlbumKeuzeActivity albums = volg(bestelling, FotoAlbumKeuzeActivity.class);
        albums.findViewById(R.id.maakFotoFotoAlbumKeuze).performClick();
        leverCameraFoto(albums, 1600, 1200);
        ListView albumLijst = albums.findViewById(R.id.albums);
        assertEquals(2, albumLijst.getCount());
        kiesAlbum(albumLijst, "Vakantie");

        FotoKeuzeActivity keuze = volg(albums, FotoKeuzeActivity.class);
        GridView grid = keuze.findViewById(R.id.fotoGridView);
        assertEquals(2, grid.getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(1);
        keuze.findViewById(R.id.sluitenFotoAlbumKeuze).performClick();

        bestelling = volg(keuze, NieuweBestellingActivity.class);
        assertEquals(View.GONE, bestelling.findViewById(R.id.overlayNieuweBestelling).getVisibility());
        assertEquals("3 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
        assertEquals("1,05", tekst(bestelling, R.id.totaalBedragNieuweBestelling));

        TableLayout tabel = bestelling.findViewById(R.id.fotosNieuweBestelling);
        tabel.getChildAt(0).findViewById(R.id.prullenbakFotoTableRow).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));

        tabel.getChildAt(0).findViewById(R.id.prullenbakFotoTableRow).performClick();
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        bestelling = volg(bestelling, NieuweBestellingActivity.class);
        assertEquals(View.VISIBLE, bestelling.findViewById(R.id.overlayNieuweBestelling).getVisibility());
        assertEquals("0 foto, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
    }

    @Test
    public void formatenAantallenEnBijsnijden() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        ((TableLayout) bestelling.findViewById(R.id.fotosNieuweBestelling)).getChildAt(0).performClick();
        ActivityController<FotoFormatenKiezen> formatenScherm = volgScherm(bestelling, FotoFormatenKiezen.class);
        FotoFormatenKiezen formaten = formatenScherm.get();
        ListView lijst = formaten.findViewById(R.id.formaten);
        View rij10x15 = lijst.getChildAt(0);
        View rij13x18 = lijst.getChildAt(1);
        assertEquals("1", tekst(rij10x15, R.id.aantal));
        assertEquals(View.GONE, rij13x18.findViewById(R.id.SnijAfbeeldingBij).getVisibility());

        rij13x18.findViewById(R.id.vermeerderAantal).performClick();
        rij13x18.findViewById(R.id.vermeerderAantal).performClick();
        rij13x18.findViewById(R.id.verminderAantal).performClick();
        typAantal(rij10x15, "50");
        assertEquals("1", tekst(rij13x18, R.id.aantal));
        // 50 here and 1 on the other photo: the server's staffel for 10x15 from 50 prints.
        assertEquals("0,30", tekst(rij10x15, R.id.rekenprijs));

        rij13x18.findViewById(R.id.SnijAfbeeldingBij).performClick();
        Intent bijsnijdenIntent = shadowOf(formaten).getNextStartedActivityForResult().intent;
        FotoBijsnijdenActivity bijsnijden = Robolectric.buildActivity(FotoBijsnijdenActivity.class, bijsnijdenIntent).setup().get();
        klikDialoogKnop(DialogInterface.BUTTON_NEUTRAL);
        ScaleImageView beeld = bijsnijden.findViewById(R.id.scaleImageView);
        float kleinsteSchaal = beeld.getScale();
        knijp(beeld, 180, 300);
        sleep(beeld, -30, -10);
        float schaal = beeld.getScale();
        float x = beeld.getTranslateX();
        float y = beeld.getTranslateY();
        assertTrue(schaal > kleinsteSchaal && x < 0 && y < 0);
        bijsnijden.findViewById(R.id.verderFotoBijsnijden).performClick();
        shadowOf(formaten).receiveResult(bijsnijdenIntent, shadowOf(bijsnijden).getResultCode(), shadowOf(bijsnijden).getResultIntent());
        formatenScherm.pause().resume();

        // The screen reloads; cropping the same format again starts from the saved crop.
        formaten = volg(formaten, FotoFormatenKiezen.class);
        lijst = formaten.findViewById(R.id.formaten);
        lijst.getChildAt(1).findViewById(R.id.SnijAfbeeldingBij).performClick();
        bijsnijden = Robolectric.buildActivity(FotoBijsnijdenActivity.class, shadowOf(formaten).getNextStartedActivityForResult().intent).setup().get();
        beeld = bijsnijden.findViewById(R.id.scaleImageView);
        assertEquals(schaal, beeld.getScale(), 0.0001);
        assertEquals(x, beeld.getTranslateX(), 1);
        assertEquals(y, beeld.getTranslateY(), 1);

        formaten.findViewById(R.id.sluitenFotoFormatenKiezen).performClick();
        bestelling = volg(formaten, NieuweBestellingActivity.class);
        assertEquals("52 foto's, totaal €", tekst(bestelling, R.id.aantalFotosNieuweBestelling));
        assertEquals("15,95", tekst(bestelling, R.id.totaalBedragNieuweBestelling));
    }

    @Test
    public void klantgegevensMetLeegVeldGevenMeldingEnVolledigGaanVerder() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
        bestelling.findViewById(R.id.bestellenNieuweBestelling).performClick();
        NAWGegevensActivity naw = volg(bestelling, NAWGegevensActivity.class);
        kiesUitLijst(naw, R.id.editText_geslacht, "Vrouw");
        vulIn(naw, R.id.editText_voornaam, "Anna");
        vulIn(naw, R.id.editText_achternaam, "Vries");
        vulIn(naw, R.id.editText_tussenvoegsel, "de");
        vulIn(naw, R.id.editText_adres, "Dorpsstraat");
        vulIn(naw, R.id.editText_huisnummer, "12");
        vulIn(naw, R.id.editText_woonplaats, "Utrecht");
        kiesUitLijst(naw, R.id.editText_land, "Nederland");
        vulIn(naw, R.id.editText_email, "anna@voorbeeld.example");

        naw.findViewById(R.id.verderNAW).performClick();
        AlertDialog melding = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Niet compleet", shadowOf(melding).getTitle().toString());
        assertEquals("Vul alle verplichte velden in.\nPostcode\nTelefoonnummer", shadowOf(melding).getMessage().toString());
        assertNull(shadowOf(naw).getNextStartedActivity());
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);

        vulIn(naw, R.id.editText_postcode, "3511 AB");
        vulIn(naw, R.id.editText_telefoon, "0612345678");
        naw.findViewById(R.id.verderNAW).performClick();
        volg(naw, AflevermethodeKiezenActivity.class);
        Bestelling opgeslagen = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
        assertEquals("Anna de Vries", opgeslagen.getVolledigeNaam());
        assertEquals("Vrouw", opgeslagen.getGeslacht());
        assertEquals(1, opgeslagen.getLandKeuze());
        assertEquals("3511 AB", opgeslagen.getPostcode());
    }

    @Test
    public void ophalenInDeGekozenWinkel() throws Exception {
        AflevermethodeKiezenActivity aflevering = naarAflevermethode();
        assertEquals(View.VISIBLE, aflevering.findViewById(R.id.activityAflevermethodeKiezenBezorgen).getVisibility());
        aflevering.findViewById(R.id.activityAflevermethodeKiezenOphalenInWinkel).performClick();
        VestigingsKeuzeActivity vestigingen = volg(aflevering, VestigingsKeuzeActivity.class);
        ListView lijst = vestigingen.findViewById(R.id.VestigingsKeuzes);
        assertEquals("Fotowinkel Noord", ((Vestiging) lijst.getItemAtPosition(0)).getNaam());

        // The user, in Utrecht, allows the app to know where the phone is: the nearest branch comes first.
        Location utrecht = new Location(LocationManager.NETWORK_PROVIDER);
        utrecht.setLatitude(52.09);
        utrecht.setLongitude(5.11);
        shadowOf(vestigingen.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, utrecht);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        vestigingen.onRequestPermissionsResult(35, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fotowinkel Centrum", ((Vestiging) lijst.getItemAtPosition(0)).getNaam());

        shadowOf(lijst).performItemClick(1);
        OphalenInDeWinkelActivity ophalen = volg(vestigingen, OphalenInDeWinkelActivity.class);
        assertTrue(tekst(ophalen, R.id.tekstVestiging).startsWith("Fotowinkel Noord\nVismarkt 2\n9712 CA\nGroningen"));
        ophalen.findViewById(R.id.plaatsBestelling).performClick();
        DelenActivity delen = volg(ophalen, DelenActivity.class);
        Bestelling opgeslagen = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
        assertEquals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL", opgeslagen.getAfleverMethode());
        assertEquals(2, opgeslagen.getVestiging());

        // Back from sharing shows the branch stored on the order.
        delen.findViewById(R.id.sluitenDelen).performClick();
        ophalen = volg(delen, OphalenInDeWinkelActivity.class);
        assertTrue(tekst(ophalen, R.id.tekstVestiging).startsWith("Fotowinkel Noord"));
    }

    private AflevermethodeKiezenActivity naarAflevermethode() throws Exception {
        NieuweBestellingActivity bestelling = bestellingMetTweeFotos();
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

    private static void vulIn(Activity activity, int veld, String tekst) {
        ((EditText) activity.findViewById(veld)).setText(tekst);
    }

    /** Taps a chooser field and picks the entry with this text from the list it shows. */
    private static void kiesUitLijst(NAWGegevensActivity naw, int veld, String keuze) {
        naw.findViewById(veld).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lijst = naw.findViewById(R.id.landen);
        for (int i = 0; i < lijst.getChildCount(); i++) {
            if (((TextView) lijst.getChildAt(i)).getText().toString().equals(keuze)) {
                shadowOf(lijst).performItemClick(i);
                assertEquals(keuze, tekst(naw, veld));
                return;
            }
        }
        throw new AssertionError("geen keuze " + keuze);
    }

    /** Types a quantity in a format's field and closes the keyboard with "done". */
    private static void typAantal(View rij, String aantal) {
        EditText veld = rij.findViewById(R.id.aantal);
        veld.requestFocus();
        veld.setText(aantal);
        veld.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers on the middle of the view moving from one distance apart to another. */
    private static void knijp(View view, float van, float naar) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long begin = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(begin, begin, MotionEvent.ACTION_DOWN, x - van / 2, y, 0));
        view.dispatchTouchEvent(tweeVingers(begin, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, van));
        for (int stap = 1; stap <= 5; stap++) {
            view.dispatchTouchEvent(tweeVingers(begin, MotionEvent.ACTION_MOVE, x, y, van + (naar - van) * stap / 5));
        }
        view.dispatchTouchEvent(tweeVingers(begin, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, naar));
        view.dispatchTouchEvent(MotionEvent.obtain(begin, begin, MotionEvent.ACTION_UP, x - naar / 2, y, 0));
    }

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
        return MotionEvent.obtain(begin, SystemClock.uptimeMillis(), actie, 2, vingers, plekken, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger dragging over the view by dx, dy. */
    private static void sleep(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long begin = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(begin, begin, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int stap = 1; stap <= 5; stap++) {
            view.dispatchTouchEvent(MotionEvent.obtain(begin, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * stap / 5, y + dy * stap / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(begin, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private NieuweBestellingActivity bestellingMetTweeFotos() throws Exception {
        maakFoto("Vakantie", "strand.jpg", 1800, 1200);
        maakFoto("Vakantie", "duinen.jpg", 1200, 1800);
        NieuweBestellingActivity bestelling = openFotoBestelling();
        bestelling.findViewById(R.id.fotoToevoegenNieuweBestelling).performClick();
        FotoAlbumKeuzeActivity albums = volg(bestelling, FotoAlbumKeuzeActivity.class);
        kiesAlbum(albums.findViewById(R.id.albums), "Vakantie");
        FotoKeuzeActivity keuze = volg(albums, FotoKeuzeActivity.class);
        GridView grid = keuze.findViewById(R.id.fotoGridView);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        keuze.findViewById(R.id.sluitenFotoAlbumKeuze).performClick();
        return volg(keuze, NieuweBestellingActivity.class);
    }

    private NieuweBestellingActivity openFotoBestelling() {
        StartActivity start = startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        start.findViewById(R.id.fotosStartKnopStartActivity).performClick();
        return volg(start, NieuweBestellingActivity.class);
    }

    private static void kiesAlbum(ListView albumLijst, String naam) {
        for (int i = 0; i < albumLijst.getCount(); i++) {
            if (((FotoAlbum) albumLijst.getItemAtPosition(i)).getDisplayName().equals(naam)) {
                shadowOf(albumLijst).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("geen album " + naam);
    }

    private static String tekst(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tekst(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Follows the screen the activity started, as the system does, and gives it focus. */
    private static <T extends Activity> T volg(Activity van, Class<T> naar) {
        return volgScherm(van, naar).get();
    }

    private static <T extends Activity> ActivityController<T> volgScherm(Activity van, Class<T> naar) {
        Intent intent = shadowOf(van).getNextStartedActivity();
        assertEquals(naar.getName(), intent.getComponent().getClassName());
        ActivityController<T> scherm = Robolectric.buildActivity(naar, intent).setup();
        scherm.windowFocusChanged(true);
        return scherm;
    }
}
