/*
 * Runs the app up to its loaded start screen and prints every visible text and image on it, then
 * those of the newest dialog if that dialog is still showing. It asserts nothing, so it only shows
 * what a user would see.
 */
package com.elrerel.fotojans;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the stand-in shop server and the app's start screen, and
 * prints what the screen shows once the catalogue has loaded.
 */
public class AppStarten extends AppTestBasis {

    @Test
    public void start() {
        StartActivity activity = startApp();
        System.out.println("Stand-in server: " + server.getUrl());
        System.out.println("Start screen of \"" + activity.getString(R.string.app_name) + "\" shows:");
        toon(activity.getWindow().getDecorView());
        Dialog dialoog = ShadowDialog.getLatestDialog();
        if (dialoog != null && dialoog.isShowing()) {
            System.out.println("and on top of it a dialog:");
            toon(dialoog.getWindow().getDecorView());
        }
    }

    private static void toon(View view) {
        // Walks the view tree depth first; a hidden view ends the walk for its whole subtree. Text
        // views, including buttons as subclasses, print their text, and image views print the
        // entry name of their ID.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                toon(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
        }
    }
}
