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

    private static void kies(Activity activity, int lijstId, int positie) {
        AdapterView<?> lijst = activity.findViewById(lijstId);
        lijst.performItemClick(null, positie, 0);
    }

    @Test
    public void keuzeketen() throws Exception {
        WanddecoratieStartActivity start = openWanddecoratie();
        start.findViewById(R.id.activityWanddecoratieStartfotoToevoegen2).performClick();
        WanddecoratieMateriaalKeuzeActivity materiaal = volg(start);
        kies(materiaal, R.id.activityWanddecoratieMateriaalKeuzeListView, 0);
        WanddecoratieProductKeuzeActivity product = volg(materiaal);
        kies(product, R.id.activityWanddecoratieProductKeuzeListView, 0);
        WanddecoratieUitvoeringKeuzeActivity uitvoering = volg(product);
        wachtTot(() -> ((AdapterView<?>) uitvoering.findViewById(R.id.activityWanddecoratieUitvoeringKeuzeListView)).getAdapter().getCount() > 0);
        kies(uitvoering, R.id.activityWanddecoratieUitvoeringKeuzeListView, 0);
        WanddecoratieProductDetailsActivity details = volg(uitvoering);
        details.findViewById(R.id.activityWanddecoratieProductDetailsActieKnopBeneden).performClick();
        WanddecoratieFormaatKeuzeActivity formaat = volg(details);
        wachtTot(() -> ((AdapterView<?>) formaat.findViewById(R.id.activityWanddecoratieFormaatKeuzeListView)).getAdapter().getCount() > 0);
        kies(formaat, R.id.activityWanddecoratieFormaatKeuzeListView, 1);
        WanddecoratieOntwerpKeuzeActivity ontwerp = volg(formaat);
        kies(ontwerp, R.id.activityWanddecoratieOntwerpKeuzeGridView, 0);
        WanddecoratieOntwerpVullenActivity vullen = volg(ontwerp);
        wachtTot(() -> vlak(vullen, 1) != null);
        File foto = maakFoto("Vakantie", "strand.jpg", 2000, 1500);
        kiesUitBibliotheek(vullen, 1, foto);
        laatDraaien(500);
        System.out.println("TEKST " + shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        System.out.println("VERDER " + vullen.findViewById(R.id.activityWanddecoratieOntwerpVullenVerder).getVisibility());
    }
}
