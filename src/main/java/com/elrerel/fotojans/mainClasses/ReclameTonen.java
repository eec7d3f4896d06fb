/*
 * Shows a full-screen overlay built from R.layout.reclame_layout on top of the current activity's
 * content and closes it when the countdown ends, the close button is tapped or the user confirms
 * opening the link. The constructor does all the setup, and a one-second Runnable rescheduled
 * through SnappicModel.postDelayed counts down. closeView tears everything down and saves the
 * closing time in the same preferences the duration is read from.
 */
package com.elrerel.fotojans.mainClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Reclame;
import com.elrerel.image.ImageManager;

public class ReclameTonen {

    private RelativeLayout mainView;
    private TextView automatischSluitenTekst;
    private ViewGroup rootView;
    /**
     * True from the end of construction until closeView runs; stays false when no activity was
     * available.
     */
    private boolean isViewOpen;
    private SharedPreferences preferences;
    private Reclame reclame;
    /**
     * Seconds left before the ad closes itself; seeded from the stored duration and lowered by one
     * on each tick.
     */
    private int aantalSecondenOver;
    /**
     * Translated template in which "#aantalSeconden#" is replaced by the remaining count.
     */
    private String meerdereSeconden;

    // Counts down once per second, updates the text and closes the ad when the time is up.
    private Runnable runnable = new Runnable() {
        public void run() {
            // Decrementing before checking means a duration of 10 shows 10, then 9 … 1, and closes
            // on the tenth tick, ten seconds after showing.
            aantalSecondenOver--;
            // Using <= rather than == also closes after one tick when the stored duration is zero
            // or negative.
            if (aantalSecondenOver <= 0) {
                closeView();
            } else if (aantalSecondenOver ==1) {
                if (automatischSluitenTekst != null) {
                    automatischSluitenTekst.setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.enkele_seconden_over)));
                    // The next tick is queued only inside this branch, so a missing text view
                    // stops the countdown here.
                    SnappicModel.postDelayed(runnable, 1000);
                }
            } else {
                if (meerdereSeconden != null && automatischSluitenTekst != null) {
                    automatischSluitenTekst.setText(meerdereSeconden.replace("#aantalSeconden#", String.valueOf(aantalSecondenOver)));
                    SnappicModel.postDelayed(runnable, 1000);
                }
            }
        }
    };

    public ReclameTonen() {
        Activity activity = SnappicModel.getActivity();
        if (activity != null) {
            // The overlay is attached to the window's content frame, so it covers the activity's
            // own layout.
            rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // The "FOTOJANS" preferences supply the duration below and receive the close timestamp
            // in closeView.
            preferences = activity.getSharedPreferences("FOTOJANS", 0);

            mainView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.reclame_layout, null);

            // May be null; every later use of reclame checks for that.
            reclame = SnappicFactory.getReclameHandler().getRandomReclame();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mainView.setLayoutParams(params);
            // Consume all touches so the views beneath the ad can't be used.
            mainView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            automatischSluitenTekst = (TextView) mainView.findViewById(R.id.tekstReclame);

            Button button = (Button) mainView.findViewById(R.id.sluitenReclame);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        closeView();
                    }
                });
                SnappicModel.setFont(button);
                // Keeps the close button drawn above the image inside the RelativeLayout.
                button.bringToFront();
            }

            ImageView imageView = (ImageView) mainView.findViewById(R.id.afbeeldingReclame);
            if (imageView != null) {
                // The bitmap is fetched only for a non-empty image path; otherwise the ImageView
                // keeps whatever the layout gives it.
                if (reclame != null && reclame.getAfbeeldingApp() != null && !reclame.getAfbeeldingApp().equals("")) {
                    imageView.setImageBitmap(ImageManager.fetchBitmap(reclame.getAfbeeldingApp()));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image only asks for confirmation; the browser opens from the
                        // dialog's positive button.
                        if (SnappicModel.getActivity() != null && reclame != null && !reclame.getUrl().equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
                            builder.setTitle(SnappicModel.translate("Let op!"));
                            builder.setMessage(SnappicModel.translate("Wilt u deze link openen in de browser?"));
                            builder.setPositiveButton(SnappicModel.translate("Ja"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BaseActivity activity = SnappicModel.getActivity();
                                    // Checked again because the dialog is answered later, when the
                                    // current activity may be gone.
                                    if (activity != null && reclame != null && !reclame.getUrl().equals("")) {
                                        activity.setStopTheFinishOfAnActiviy(true);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(reclame.getUrl()));
                                        activity.startActivity(intent);
                                        // The ad is closed right after the browser intent is
                                        // started.
                                        closeView();
                                    }
                                }
                            });
                            builder.setNegativeButton(SnappicModel.translate("Nee"), null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                });

            }

            isViewOpen = true;

            // Falls back to 10 seconds when no duration has been stored.
            aantalSecondenOver = preferences.getInt("PREFERENCES_KEY_duurreclame", 10);
            meerdereSeconden = SnappicModel.translate(SnappicModel.getStringFromResources(R.string.meerdere_seconden_over));
            // Sets the first text with the same singular/plural rule the Runnable uses, so the
            // screen is correct before the first tick.
            if (aantalSecondenOver == 1) {
                if (automatischSluitenTekst != null) {
                    automatischSluitenTekst.setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.enkele_seconden_over)));
                }
            } else if (meerdereSeconden != null) {
                if (automatischSluitenTekst != null) {
                    automatischSluitenTekst.setText(meerdereSeconden.replace("#aantalSeconden#", String.valueOf(aantalSecondenOver)));
                }
            }

            // The first tick runs one second after construction.
            SnappicModel.postDelayed(runnable, 1000);

            rootView.addView(mainView);

            // Brings the overlay to the top of the content frame so it sits above views added
            // earlier.
            mainView.bringToFront();

        }
    }

    /**
     * Safe to call more than once: each step checks for null first and then clears its field. The
     * timestamp is therefore written only on the first call.
     */
    public void closeView() {
        isViewOpen = false;
        if (mainView != null && rootView != null) {
            rootView.removeView(mainView);
            mainView = null;
            rootView = null;
        }
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // Records when the ad was last closed, as epoch milliseconds.
            preferencesEditor.putLong("PREFERENCES_KEY_TIMESTAMP_LAATSTE_TONING_RECLAME", System.currentTimeMillis());
            preferencesEditor.apply();
        }
        // Removes any queued tick, so the countdown cannot fire after the overlay is gone.
        if (runnable != null) {
            SnappicModel.removeCallbacks(runnable);
            runnable = null;
        }

        preferences = null;
        rootView = null;
        mainView = null;
    }

    public boolean isViewOpen() {
        return isViewOpen;
    }
}
