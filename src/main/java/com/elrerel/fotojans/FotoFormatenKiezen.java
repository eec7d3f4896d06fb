/*
 * Lets the user choose print formats and quantities for one photo in the open photo order.
 * onCreate loads the order, its photo handler and the photo whose ID arrives in the intent extras,
 * then sets up the listeners and the format list. The full-size preview bitmap is fetched only
 * once the window has focus, when the preview has been laid out with its final size. Tapping the
 * preview adds an enlargement overlay to mainView, and isOverlayOpen decides whether back closes
 * that overlay or leaves the screen. When the crop screen returns with request code 15, its crop
 * values are saved and restartActivity makes onResume reload the screen.
 */
package com.elrerel.fotojans;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.FotoFormaatKeuzeAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.handlers.FormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.util.ArrayList;

public class FotoFormatenKiezen extends BaseActivity {
    private ImageView preview;
    private Button sluiten;
    private ListView formaten;
    private FotoFormaatKeuzeAdapter adapter;
    /**
     * Set to true just before openOverlay runs and cleared only in sluitOverlay, after the overlay
     * view has been removed.
     */
    private boolean isOverlayOpen;
    private ViewGroup mainView;
    private View overlayView;
    private GekozenFoto gekozenFoto;
    private GekozenFotoHandler gekozenFotoHandler;
    private Bestelling bestelling;
    /*
     * Wordt gezet na terugkomst uit de bijsnij activity, zodat onResume de activity herlaadt.
     */
    private boolean restartActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fotoformatenkiezen);

        // The intent must carry extras, and getExtras() is dereferenced directly here; if the key
        // is absent, getInt falls back to 0.
        int appFotoID = getIntent().getExtras().getInt("GekozenFotoID");

        // bestelling is used without a null check on the next line, so this screen expects an open
        // photo order to exist.
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
        gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
        gekozenFoto = (GekozenFoto) gekozenFotoHandler.getObjectByID(appFotoID);
        sluiten = findViewById(R.id.sluitenFotoFormatenKiezen);
        preview = findViewById(R.id.previewFotoFormatenKiezen);
        formaten = findViewById(R.id.formaten);
        mainView = findViewById(R.id.mainView);

        SnappicModel.setFont(sluiten);
        // The preview is sized to its layout drawable's minimum size, so preview.getWidth() and
        // getHeight() in onWindowFocusChanged give the bounds the photo is scaled to. The preview
        // must therefore have a drawable set in the layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        lp.width = preview.getDrawable().getMinimumWidth();
        lp.height = preview.getDrawable().getMinimumHeight();
        preview.setLayoutParams(lp);

        setListeners();
        setAdapter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // View sizes are only known after layout, so the bitmap is fetched here rather than in
        // onCreate, and only when the window gains focus with isFromOnCreate set.
        if (hasFocus && isFromOnCreate) {
            if ((preview != null) && (gekozenFoto != null)) {
                ImageManager.fetchBitmapScaledThreaded(gekozenFoto.getData(), preview.getWidth(), preview.getHeight(), preview);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void backAction() {
        // Back first closes an open overlay; only a second back leaves the screen.
        if (isOverlayOpen) {
            sluitOverlay();
        } else {
            if (gekozenFoto != null) {
                // With no chosen formats, the photo would carry nothing to print, so a dialog
                // built from text 34 is shown. Its positive button has no listener and only
                // dismisses the dialog, which keeps the user here to pick a format. Its negative
                // button removes the photo and goes to the new-order screen.
                if (SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid()).getNumberOfObject() == 0) {
                    Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(34);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    if (tekst != null) {
                        builder.setTitle(tekst.getTitel());
                        builder.setMessage(tekst.getTekst());
                    }

                    builder.setPositiveButton(SnappicModel.translate("Formaat kiezen"), null);
                    builder.setNegativeButton(SnappicModel.translate("Foto verwijderen"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if ((bestelling != null) && (gekozenFotoHandler != null)) {
                                gekozenFotoHandler.removeObject(gekozenFoto);
                                Intent intent = new Intent(SnappicModel.getContext(), NieuweBestellingActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

                    builder.create().show();
                } else {
                    Intent intent = new Intent(this, NieuweBestellingActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, NieuweBestellingActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // adapter is created in onCreate, so it is non-null here; it is told to release its views
        // before every reference is cleared.
        adapter.viewHasBeenDestroyed();
        gekozenFoto = null;
        sluiten = null;
        preview = null;
        formaten = null;
        adapter = null;
        mainView = null;
        overlayView = null;
        bestelling = null;
        gekozenFotoHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a return from the crop screen, whether
        // confirmed or cancelled, reloads the screen with the current crop state.
        if (restartActivity) {
            reloadActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In the result, DATA_1 is a numeric string used as the photo's appfotoid to find its
        // format handler, and DATA_2 is the ID of the chosen format. The float offsets and sizes
        // are truncated toward zero, so 12.9 becomes 12, while the scale stays a float.
        if ((requestCode == 15) && (resultCode == RESULT_OK)) {
            Bundle extras = data.getExtras();
            GekozenFormaatHandler handler = SnappicFactory.getGekozenFormaatHandler(Integer.valueOf(extras.getString("BIJSNIJDEN_KEY_EXTRA_DATA_1")));

            if (handler != null) {
                GekozenFormaat gekozenFormaat = (GekozenFormaat) handler.getObjectByID(Integer.valueOf(extras.getString("BIJSNIJDEN_KEY_EXTRA_DATA_2")));

                if (gekozenFormaat != null) {
                    gekozenFormaat.setOffsetx((int) extras.getFloat("BIJSNIJDEN_KEY_X"));
                    gekozenFormaat.setOffsety((int) extras.getFloat("BIJSNIJDEN_KEY_Y"));
                    gekozenFormaat.setBreedteUitsnede((int) extras.getFloat("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN"));
                    gekozenFormaat.setHoogteUitsnede((int) extras.getFloat("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN"));
                    gekozenFormaat.setScale(extras.getFloat("BIJSNIJDEN_KEY_SCALE"));
                    gekozenFormaat.setUitsnede(true);
                    gekozenFormaat.saveDataToDatabase();
                }
            }

            restartActivity = true;
        } else if (requestCode == 15) {
            restartActivity = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds up the quantities per format veldid over every other photo in the order, skipping the
     * current one. Example: photo A has 2 of veldid 7, and photo B has 3 of veldid 7 and 1 of
     * veldid 9. Viewing photo C gives {7:5, 9:1}; viewing A gives {7:3, 9:1}. Chosen formats whose
     * Formaat is not found are skipped, and the map stays empty if the handler or the photo is
     * null.
     */
    private SparseIntArray getAantalPerFormaat() {
        FormaatHandler formaatHandler = SnappicFactory.getFormaatHandler();
        SparseIntArray retval = new SparseIntArray(formaatHandler.getNumberOfObject());

        if ((gekozenFotoHandler != null) && (gekozenFoto != null)) {
            ArrayList<BaseObject> gekozenFotos = gekozenFotoHandler.getAllObjects();
            for (BaseObject object : gekozenFotos) {
                /*
                 * De huidige gekozen foto wordt overgeslagen.
                 * */
                if (object.getID() != gekozenFoto.getID()) {
                    GekozenFormaatHandler handler = SnappicFactory.getGekozenFormaatHandler(((GekozenFoto) object).getAppfotoid());
                    ArrayList<BaseObject> gekozenFormaten = handler.getAllObjects();
                    for (BaseObject object1 : gekozenFormaten) {
                        GekozenFormaat gekozenFormaat = (GekozenFormaat) object1;
                        Formaat formaat = (Formaat) formaatHandler.getObjectByID(gekozenFormaat.getFormaatID());
                        if (formaat != null) {
                            int currentValue = retval.get(formaat.getVeldid(), 0);
                            retval.put(formaat.getVeldid(), currentValue + gekozenFormaat.getAantal());
                        }
                    }
                }
            }
        }

        return retval;
    }

    @SuppressLint("InflateParams")
    private void openOverlay() {
        if (mainView != null) {
            // Inflating against mainView with attachToRoot false gives the overlay mainView's
            // layout params; addView at the end of this method attaches it.
            overlayView = getLayoutInflater().inflate(R.layout.overlay_vergrooting_foto, mainView, false);
            View sluitenKnop = overlayView.findViewById(R.id.OverlayVergrootFotoSluiten);
            ImageView afbeelding = overlayView.findViewById(R.id.OverlayVergrootFotoAfbeelding);

            if (sluitenKnop != null) {
                sluitenKnop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sluitOverlay();
                    }
                });
            }

            if (afbeelding != null) {
                if (gekozenFoto != null) {
                    // The enlarged image is scaled to the screen size rather than to the small
                    // preview.
                    ImageManager.fetchBitmapScaledThreaded(gekozenFoto.getData(), SnappicModel.getWidthOfTheScreen(), SnappicModel.getHeightOfTheScreen(), afbeelding);
                }
            }

            mainView.addView(overlayView);
        }
    }

    private void setAdapter() {
        // The adapter gets the current photo together with the counts from the other photos, and
        // lists every format in sorted order.
        adapter = new FotoFormaatKeuzeAdapter(gekozenFoto, getAantalPerFormaat());
        ArrayList<BaseObject> objects = SnappicFactory.getFormaatHandler().getAllObjectsSorted();
        adapter.setObjects(objects);
        formaten.setAdapter(adapter);
    }

    private void setListeners() {
        sluiten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction();
            }
        });
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag guard stops repeated taps from stacking more than one overlay.
                if (!isOverlayOpen) {
                    isOverlayOpen = true;
                    openOverlay();
                }
            }
        });
    }

    private void sluitOverlay() {
        // The flag is reset only when an overlay was actually removed.
        if ((overlayView != null) && (mainView != null)) {
            mainView.removeView(overlayView);
            overlayView = null;
            isOverlayOpen = false;
        }
    }
}
