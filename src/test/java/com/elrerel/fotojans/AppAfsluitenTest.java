/*
 * Checks the app's close action from its options menu. After confirming the dialog shown at start,
 * the first menu item finishes the start activity. The tests then alternate looper time and real
 * time until the model's activity is released or a limit passes. One test waits for the release
 * and expects a later start to load normally. The other reopens inside the delay and expects the
 * new activity and the object with ID 53 to survive.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class AppAfsluitenTest extends AppTestBasis {

    @Test
    public void afsluitenUitHetMenuRuimtDeAppOpEnEenLatereStartLaadtOpnieuw() {
        StartActivity start = startApp();
        // Uses the positive button to close the newest dialog from the start, so the menu is
        // reached on the bare start screen.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        sluitViaHetMenu(start);
        assertTrue(start.isFinishing());

        // The app lets go of its data 2 s after closing, once its database writer (idle up to
        // 10 s) has stopped as well.
        long einde = System.currentTimeMillis() + 60000;
        // Each round moves the main looper's clock on 500 ms for the delayed release and then
        // gives the writer thread 100 ms of real time; the 60 s wall-clock limit fails the test
        // instead of looping forever.
        while (SnappicModel.getActivity() != null) {
            assertTrue("app niet vrijgegeven", System.currentTimeMillis() < einde);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            laatDraaien(100);
        }

        StartActivity later = startApp();
        assertEquals(View.VISIBLE, later.findViewById(R.id.fotosStartKnopStartActivity).getVisibility());
    }

    @Test
    public void eenHeropeningVoordatDeAppIsVrijgegevenHoudtDeGegevensVast() {
        StartActivity start = startApp();
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        sluitViaHetMenu(start);
        // The close itself runs after 2 s, while the database writer still holds the data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        // Reopening here, after the close has run but before the writer has stopped, is the case
        // under test.
        StartActivity later = startApp();
        // The writer stops after its idle seconds; the reopened app keeps its activity and data.
        long einde = System.currentTimeMillis() + 13000;
        // This loop may end on time alone, since the activity is expected to stay set; the
        // assertions below then check that it was not cleared.
        while (System.currentTimeMillis() < einde && SnappicModel.getActivity() != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            laatDraaien(100);
        }
        assertSame(later, SnappicModel.getActivity());
        assertNotNull(SnappicFactory.getTekstenHandler().getObjectByID(53));
    }

    /**
     * Builds the options menu on a fresh menu, checks that its first item is the close item, and
     * clicks it through the shadow so the activity's own menu handler runs.
     */
    private static void sluitViaHetMenu(StartActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("App afsluiten", menu.getItem(0).getTitle().toString());
        shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
    }
}
