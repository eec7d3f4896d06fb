package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elrerel.fotojans.dataClasses.FotoAlbum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** Follows the screen the activity started, as the system does, and gives it focus. */
    private static <T extends Activity> T volg(Activity van, Class<T> naar) {
        Intent intent = shadowOf(van).getNextStartedActivity();
        assertEquals(naar.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(naar, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }
}
