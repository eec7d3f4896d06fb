/*
 * Robolectric tests for the WeBook explanation screen, reached by tapping the WeBook button on the
 * start screen and building the activity from the intent that tap records. The first test checks
 * the texts and the links when no store app is registered. The second registers a Play Store
 * handler and then an installed WeBook app on the shared package manager shadow, so one screen
 * shows each way of opening. Both expect the same value 15, as a referrer in the store link and as
 * the WhiteLabelID extra.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class WeBookTest extends AppTestBasis {

    @Test
    public void uitlegToontDeTekstEnOpentDeWinkelpaginaMetDeResellerId() {
        WeBookUitlegActivity scherm = openWeBook();
        assertEquals("Fotoboek", ((TextView) scherm.findViewById(R.id.activityWeBookUitlegTitel)).getText().toString());
        assertEquals("Maak een fotoboek met de WeBook-app.", ((TextView) scherm.findViewById(R.id.activityWeBookUitlegTekst)).getText().toString());
        Button open = scherm.findViewById(R.id.activityWeBookButtonOpen);
        assertEquals("Maak een fotoboek", open.getText().toString());

        // No activity is registered for the market scheme here, so the click is expected to start
        // the https store page carrying referrer=15.
        open.performClick();
        Intent winkelpagina = shadowOf(scherm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, winkelpagina.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.elrerel.webook&referrer=15", winkelpagina.getDataString());
        // Opening the store must leave the explanation screen open.
        assertFalse(scherm.isFinishing());

        // The top action button is expected to go back to StartActivity.
        scherm.findViewById(R.id.activityWeBookUitlegActieKnopBoven).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(scherm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void geinstalleerdeWeBookOfPlayStoreKrijgtDeResellerId() {
        ShadowPackageManager pakketten = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        playStore.activityInfo.applicationInfo = new ApplicationInfo();
        playStore.activityInfo.applicationInfo.packageName = playStore.activityInfo.packageName = "com.android.vending";
        // The resolve info matches only this exact market URI, referrer included, so any change to
        // the query string makes the click fall back to another intent.
        pakketten.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elrerel.webook&referrer=15")), playStore);
        WeBookUitlegActivity scherm = openWeBook();
        scherm.findViewById(R.id.activityWeBookButtonOpen).performClick();
        Intent market = shadowOf(scherm).getNextStartedActivity();
        assertEquals("market://details?id=com.elrerel.webook&referrer=15", market.getDataString());
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), market.getComponent());

        PackageInfo weBook = new PackageInfo();
        weBook.packageName = "com.elrerel.webook";
        // The screen stays open, so after installing the package with a launcher activity, the
        // same button is clicked again.
        pakketten.installPackage(weBook);
        ComponentName weBookStart = new ComponentName("com.elrerel.webook", "com.elrerel.webook.StartActivity");
        pakketten.addActivityIfNotPresent(weBookStart);
        IntentFilter starter = new IntentFilter(Intent.ACTION_MAIN);
        starter.addCategory(Intent.CATEGORY_LAUNCHER);
        pakketten.addIntentFilterForActivity(weBookStart, starter);
        scherm.findViewById(R.id.activityWeBookButtonOpen).performClick();
        Intent geopend = shadowOf(scherm).getNextStartedActivity();
        assertEquals(weBookStart, geopend.getComponent());
        // The default 0 makes a missing extra fail instead of passing by chance.
        assertEquals(15, geopend.getIntExtra("WhiteLabelID", 0));
    }

    private WeBookUitlegActivity openWeBook() {
        StartActivity start = startApp();
        // startApp is expected to show a dialog, which must be dismissed before the WeBook button
        // is clicked. If no dialog exists, this line throws.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        start.findViewById(R.id.weBookStartKnopStartActivity).performClick();
        // Robolectric only records started intents, so the recorded intent is used to build the
        // activity and run it through setup.
        return Robolectric.buildActivity(WeBookUitlegActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }
}
