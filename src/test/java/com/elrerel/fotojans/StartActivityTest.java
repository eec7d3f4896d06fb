package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startschermOpentMetLaadtekstEnKnoppen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        TextView gegevensLaden = activity.findViewById(R.id.gegevensLadenStartActivity);
        assertEquals(View.VISIBLE, gegevensLaden.getVisibility());
        assertNotNull(activity.findViewById(R.id.fotosStartKnopStartActivity));
        assertNotNull(activity.findViewById(R.id.ansichtkaartStartKnopStartActivity));
        assertNotNull(activity.findViewById(R.id.wanddecoratieStartKnopStartActivity));
        assertNotNull(activity.findViewById(R.id.weBookStartKnopStartActivity));
    }
}
