/*
 * Lets the user crop a photo by zooming and panning it inside a frame that has a requested aspect
 * ratio, then returns the crop to the caller. onCreate first runs setData, which reads the intent
 * extras and derives the image's sampled and rotated size, its EXIF rotation, and any earlier crop
 * converted into sampled-bitmap pixels. It then runs setListeners, which waits for the first
 * layout pass and calls viewWidthAndHeightAreNowAvailable. That method sizes the frame, sets the
 * minimum zoom, loads the bitmap and positions it. The "verder" button converts the current
 * translation, view size and scale back to original-image pixels and finishes with RESULT_OK,
 * while "sluiten" finishes with RESULT_CANCELED.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.handlers.TekstenHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.fotojans.viewClasses.ScaleImageView;
import com.elrerel.image.ImageManager;

import java.io.File;

public class FotoBijsnijdenActivity extends BaseActivity

{
    private Button sluiten;
    private Button verder;
    private ImageView info;
    private ScaleImageView scaleImageView;
    private ImageView pinchZoom;
    private View mainView;
    private LinearLayout scaleLayout;
    private String afbeeldingURL;
    /**
     * Earlier crop offset, stored in sampled-bitmap pixels at the stored zoom: setData multiplies
     * the passed value by storedScale and divides it by sampleSize.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Zoom from an earlier crop; the layout callback raises it to at least the minimum fit scale
     * before it is reused.
     */
    private float storedScale;
    /**
     * Earlier crop width and height in the same units as the offsets; if either is 0, no earlier
     * crop exists and the image is centred instead.
     */
    private int breedteUitsnede;
    private int hoogteUitsnede;
    /**
     * Rotation in degrees from EXIF; it stays 0 unless the orientation tag is 90, 180 or 270, and
     * it is passed to ImageManager.fetchBitmap.
     */
    private int rotation;
    /**
     * Size of the sampled bitmap as displayed, with width and height swapped for 90 and 270 degree
     * rotations.
     */
    private float breedteAfbeelding;
    private float hoogteAfbeelding;
    /**
     * Requested output ratio; the layout callback may swap it so that its orientation matches
     * switchBreedteHoogte.
     */
    private float resolutieBreedte;
    private float resolutieHoogte;
    /**
     * True when the frame should be portrait: either the rotated image is taller than wide and
     * rotation is allowed, or rotation is not allowed and the requested height exceeds the
     * requested width.
     */
    private boolean switchBreedteHoogte;
    private boolean magHoogteEnBreedteGedraaitWorden;
    private boolean scaleToFitMagGebruikerWorden;
    private float extraVerrekeningMinZoomScale;
    private static final String PREFERENCES_KEY_verschaalmethode = "PREFERENCES_KEY_verschaalmethode";
    private SharedPreferences preferences;
    /**
     * Downsampling factor used to convert between original-file pixels and bitmap pixels in both
     * directions.
     */
    private int sampleSize;
    private String extraData1;
    private String extraData2;
    private String extraData3;

    /**
     * Also reached from the close button; it clears ImageManager's memory cache before cancelling.
     */
    @Override
    protected void backAction()
    {
        // Bitmaps opruimen
        ImageManager.clearMemoryCache();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_bijsnijden);
        mainView = getWindow().getDecorView();
        sluiten = (Button) findViewById(R.id.sluitenFotoBijsnijden);
        verder = (Button) findViewById(R.id.verderFotoBijsnijden);
        info = (ImageView) findViewById(R.id.FotoBijsnijdenInfo);
        pinchZoom = (ImageView) findViewById(R.id.pinchZoom);
        scaleLayout = (LinearLayout) findViewById(R.id.scaleImageViewContainer);
        scaleImageView = (ScaleImageView) findViewById(R.id.scaleImageView);
        preferences = getSharedPreferences("FOTOJANS", Context.MODE_PRIVATE);
        SnappicModel.setFont(sluiten);
        SnappicModel.setFont(verder);
        // setData must run before setListeners, because the layout callback and the "verder"
        // handler read the fields it fills.
        setData();
        setListeners();
        // The help popup appears by default until the user picks "niet meer tonen", which stores
        // false under this key.
        boolean popupTonen = preferences.getBoolean("popupTonen", true);
        if (popupTonen)
        {
            setPopup();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Detaches the pinch-zoom image from the view before the references are dropped. Clearing
        // mainView also makes a pending layout callback do nothing.
        if (scaleImageView != null)
        {
            scaleImageView.setPinchZoom(null);
        }
        sluiten = null;
        verder = null;
        info = null;
        pinchZoom = null;
        scaleLayout = null;
        scaleImageView = null;
        mainView = null;
        preferences = null;
        extraData1 = null;
        extraData2 = null;
        extraData3 = null;
        super.onDestroy();
    }

    // HIER KOMEN WE BINNEN WANNEER HET LAYOUTGEDEELTE GEHEEL OPGEBOUWD IS
    private void viewWidthAndHeightAreNowAvailable()
    {
        // Makes the ratio's orientation follow switchBreedteHoogte. For example, 1500x1000 with
        // the switch on becomes 1000x1500, and 1000x1500 with the switch off becomes 1500x1000.
        if ((switchBreedteHoogte && resolutieBreedte > resolutieHoogte) || (!switchBreedteHoogte && resolutieBreedte < resolutieHoogte))
        {
            // De resolutie wordt verwisseld
            float oudeVarResolutieBreedte = resolutieBreedte;
            float oudeVarResoutieHoogte = resolutieHoogte;
            resolutieBreedte = oudeVarResoutieHoogte;
            resolutieHoogte = oudeVarResolutieBreedte;

        }

        float gewensteHoogte = scaleLayout.getHeight();  // De hoogte van de scaleLayout
        float gewensteBreedte = scaleLayout.getWidth();  // De breedte van de scaleLayout
        float scaleFactor = 1.0f;
        float breedteScaleFactor = 1.0f;
        float hoogteScaleFactor = 1.0f;

        // The frame is fitted inside scaleLayout at the target ratio. For a layout of 1000x1200
        // and ratio 1500x1000, passendeHoogte is 666.67, which is not above 1200, so the height
        // becomes 666.67. For a layout of 1000x500, 666.67 exceeds 500, so the width becomes
        // 500*1.5=750 instead.
        float passendeHoogte = gewensteBreedte * resolutieHoogte / resolutieBreedte;
        float passendeBreedte = gewensteHoogte * resolutieBreedte / resolutieHoogte;

        if (passendeHoogte > gewensteHoogte)
        {
            gewensteBreedte = passendeBreedte;
        }
        else
        {
            gewensteHoogte = passendeHoogte;
        }

        // The scale2fit branch needs three conditions: rotation is allowed, the caller permits it,
        // and the stored preference equals "scale2fit". An absent preference reads as "" and falls
        // through to the cover branch.
        if(magHoogteEnBreedteGedraaitWorden
                && scaleToFitMagGebruikerWorden
                && preferences.getString(PREFERENCES_KEY_verschaalmethode, "").equals("scale2fit"))
        {
            float resolutieHoogte2Compare = gewensteBreedte / (hoogteAfbeelding * resolutieBreedte / resolutieHoogte);
            float resolutieBreedte2Compare = gewensteHoogte / (breedteAfbeelding * resolutieHoogte / resolutieBreedte);

            // Keeps the smaller of the two ratios, so the lower zoom wins.
            if (resolutieBreedte2Compare < resolutieHoogte2Compare)
            {
                scaleFactor = resolutieBreedte2Compare;
            }
            else
            {
                scaleFactor = resolutieHoogte2Compare;
            }
        }
        else
        {
            // Cover scaling takes the larger factor so the image fills the whole frame. For a
            // 1000x666 frame and a 2000x1000 bitmap, the factors are 0.5 and 0.666, so 0.666 is
            // used. The image then becomes 1333 wide, overlapping the frame horizontally, and
            // exactly fills it vertically.
            breedteScaleFactor = gewensteBreedte / breedteAfbeelding;
            hoogteScaleFactor = gewensteHoogte / hoogteAfbeelding;

            if (hoogteScaleFactor > breedteScaleFactor)
            {
                scaleFactor = hoogteScaleFactor;
            }
            else
            {
                scaleFactor = breedteScaleFactor;
            }
        }

        // The frame is resized to the computed box; the int casts truncate, so 666.67 becomes 666.
        ViewGroup.LayoutParams params = scaleLayout.getLayoutParams();
        params.width = (int) gewensteBreedte;
        params.height = (int) gewensteHoogte;
        scaleLayout.setLayoutParams(params);

        // Raising the restored zoom to the fit scale keeps a restored crop from starting below the
        // minimum zoom.
        if (storedScale < scaleFactor)
        {
            storedScale = scaleFactor;
        }

        // De pinch-zoom afbeelding wordt aan de view gekoppeld
        scaleImageView.setPinchZoom(pinchZoom);

        // De minimum schaal wordt gezet, daardoor wordt later niet naar minder gezoomd
        scaleImageView.setMinScale(scaleFactor);

        // The bitmap is only loaded here, after the frame size is known, with the EXIF rotation
        // passed along.
        scaleImageView.setImageBitmap(ImageManager.fetchBitmap(afbeeldingURL,rotation));

        int startX = 0;
        int startY = 0;

        // Centring uses negative half of the overflow. The cast applies before the integer
        // division by 2: with 1333.3 - 1000 = 333.3, the cast gives 333, then 333/2 gives 166, and
        // the result is -166.
        if ((breedteUitsnede == 0) || (hoogteUitsnede == 0))
        {
            //Er zijn geen eerdere uitsnedes gemaakt
            startX = (int) ((breedteAfbeelding * scaleFactor) - gewensteBreedte) / 2 * -1;
            startY = (int) ((hoogteAfbeelding * scaleFactor) - gewensteHoogte) / 2 * -1;
        }
        else
        {
            // Restored offsets are already in sampled, zoomed pixels from setData, so they are
            // used unchanged.
            startX = offsetX;
            startY = offsetY;
        }

        // A first crop starts at the fit scale, while a restored crop starts at the (possibly
        // raised) stored scale.
        if (breedteUitsnede == 0 || hoogteUitsnede == 0)
        {
            scaleImageView.zoomToAbsolute(scaleFactor, startX, startY);
        }
        else
        {
            scaleImageView.zoomToAbsolute(storedScale, startX, startY);
        }
    }

    /**
     * Only the three rotation orientations change the field; normal, mirrored or missing tags
     * leave it as it was. A read failure is printed and also leaves it unchanged.
     */
    private void setRotation(String pathName)
    {
        try
        {
            File file = new File(pathName);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setData()
    {
        Bundle extras = getIntent().getExtras();

        // Without extras every field keeps its Java default. The scale2fit permission defaults to
        // true and the extra zoom value to 1 only when extras exist.
        if (extras != null)
        {
            scaleToFitMagGebruikerWorden = true;
            extraVerrekeningMinZoomScale = 1f;
            if (extras.containsKey("BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN"))
            {
                magHoogteEnBreedteGedraaitWorden = extras.getBoolean("BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN", false);
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_AFBEELDING_URL"))
            {
                afbeeldingURL = extras.getString("BIJSNIJDEN_KEY_AFBEELDING_URL");

                if ((afbeeldingURL != null) && (!afbeeldingURL.equals("")))
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the header, filling outWidth and outHeight without allocating
                    // pixels, so sampleSize can be computed from the full size.
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    BitmapFactory.decodeFile(afbeeldingURL, options);
                    sampleSize = ImageManager.calculateInSampleSize(options); // Wordt gebruikt voor het herstellen van de juiste waarden

                    setRotation(afbeeldingURL);

                    // The bitmap size is derived from the file size. For a 4000x3000 file rotated
                    // 90 degrees with sampleSize 2, width becomes 1500 and height 2000. The
                    // division is integer division, done before the float assignment.
                    if ((rotation == 0) || (rotation == 180))
                    {
                        breedteAfbeelding = options.outWidth / sampleSize;
                        hoogteAfbeelding = options.outHeight / sampleSize;
                    }
                    else
                    {
                        breedteAfbeelding = options.outHeight / sampleSize;
                        hoogteAfbeelding = options.outWidth / sampleSize;
                    }

                    if ((hoogteAfbeelding > breedteAfbeelding) && magHoogteEnBreedteGedraaitWorden)
                    {
                        switchBreedteHoogte = true;
                    }
                }
            }
            // The scale has to be read before the offsets and crop size, because each of them is
            // multiplied by it.
            if (extras.containsKey("BIJSNIJDEN_KEY_SCALE"))
            {
                storedScale = extras.getFloat("BIJSNIJDEN_KEY_SCALE");
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_X"))
            {
                // Converts original pixels to sampled, zoomed pixels, the inverse of the "verder"
                // handler. For example, X=400 with scale 0.5 and sampleSize 2 gives 400*0.5=200,
                // then 200/2=100.
                offsetX = extras.getInt("BIJSNIJDEN_KEY_X", 0);

                if (storedScale > 0)
                {
                    offsetX = (int) (offsetX * storedScale);
                }
                offsetX = offsetX / sampleSize;
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_Y"))
            {
                offsetY = extras.getInt("BIJSNIJDEN_KEY_Y", 0);

                if (storedScale > 0)
                {
                    offsetY = (int) (offsetY * storedScale);
                }
                offsetY = offsetY/sampleSize;
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN"))
            {
                breedteUitsnede = extras.getInt("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", 0);

                if (storedScale > 0)
                {
                    breedteUitsnede = (int) (breedteUitsnede * storedScale);
                }
                breedteUitsnede = breedteUitsnede/sampleSize;
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN"))
            {
                hoogteUitsnede = extras.getInt("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", 0);

                if (storedScale > 0)
                {
                    hoogteUitsnede = (int) (hoogteUitsnede * storedScale);
                }
                hoogteUitsnede = hoogteUitsnede/sampleSize;
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE"))
            {
                // Requested output size, read as ints into floats and used only as a ratio for the
                // frame.
                resolutieBreedte = extras.getInt("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE", 0);
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE"))
            {
                resolutieHoogte = extras.getInt("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE", 0);
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_SCALE_2_FIT_MAG_GEBRUIKT_WORDEN")) // geeft aan of scale2fit gebruikt mag worden
            {
                scaleToFitMagGebruikerWorden = extras.getBoolean("BIJSNIJDEN_KEY_SCALE_2_FIT_MAG_GEBRUIKT_WORDEN", true);
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_EXTRA_VERREKING_MIN_ZOOM_SCALE"))
            {
                extraVerrekeningMinZoomScale = extras.getFloat("BIJSNIJDEN_KEY_EXTRA_VERREKING_MIN_ZOOM_SCALE", 1f);
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_EXTRA_DATA_1"))
            {
                // Opaque caller data is kept as a string and handed back unchanged on RESULT_OK.
                extraData1 = extras.get("BIJSNIJDEN_KEY_EXTRA_DATA_1").toString();
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_EXTRA_DATA_2"))
            {
                extraData2 = extras.get("BIJSNIJDEN_KEY_EXTRA_DATA_2").toString();
            }
            if (extras.containsKey("BIJSNIJDEN_KEY_EXTRA_DATA_3"))
            {
                extraData3 = extras.get("BIJSNIJDEN_KEY_EXTRA_DATA_3").toString();
            }
            // Without rotation permission, a portrait output ratio alone decides that the frame is
            // portrait.
            if (!magHoogteEnBreedteGedraaitWorden && resolutieHoogte > resolutieBreedte)
            {
                switchBreedteHoogte = true;
            }
        }
    }

    private void setPopup()
    {
        // The dialog uses text object 57 and is shown only when both the handler and that text
        // exist. OK just closes it, while the neutral button stores popupTonen=false so onCreate
        // skips the popup next time. The info icon can still reopen it afterwards.
        AlertDialog.Builder popup = new AlertDialog.Builder(this);
        TekstenHandler tekstenHandler = SnappicFactory.getTekstenHandler();
        if (tekstenHandler != null)
        {
            Teksten teksten = (Teksten) tekstenHandler.getObjectByID(57);
            if (teksten != null)
            {
                popup.setTitle(teksten.getTitel());
                popup.setMessage(teksten.getTekst());
                popup.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ok)),
                        null);
                popup.setNeutralButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.nietMeerTonen)),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if (preferences != null)
                                {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("popupTonen", false);
                                    editor.apply();
                                }
                            }
                        });
                popup.create().show();
            }
        }
    }

    private void setListeners()
    {
        sluiten.setOnClickListener(new View.OnClickListener()
        {
            // Closing does nothing while SnappicModel has no context.
            public void onClick(View v) {
                //Terug naar vorige activity
                if (SnappicModel.getContext() != null) {
                    backAction();
                }
            }
        });
        verder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();

                // schaal
                float scale = scaleImageView.getScale();
                if(!magHoogteEnBreedteGedraaitWorden)
                {
                    intent.putExtra("BIJSNIJDEN_KEY_X", scaleImageView.getTranslateX() * sampleSize / scale);
                    intent.putExtra("BIJSNIJDEN_KEY_Y", scaleImageView.getTranslateY() * sampleSize / scale);
                    intent.putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", scaleImageView.getWidth() * sampleSize / scale);
                    intent.putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", scaleImageView.getHeight() * sampleSize / scale);
                }
                else
                {
                    intent.putExtra("BIJSNIJDEN_KEY_X", scaleImageView.getTranslateX() * sampleSize / scale);
                    intent.putExtra("BIJSNIJDEN_KEY_Y", scaleImageView.getTranslateY() * sampleSize / scale);
                    intent.putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", scaleImageView.getWidth() * sampleSize / scale);
                    intent.putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", scaleImageView.getHeight() * sampleSize / scale);
                }
                // The raw zoom is returned so that the caller can pass it back later under the
                // same key to restore the crop.
                intent.putExtra("BIJSNIJDEN_KEY_SCALE", scale);

                if (extraData1 != null)
                {
                    intent.putExtra("BIJSNIJDEN_KEY_EXTRA_DATA_1",extraData1);
                }
                if (extraData2 != null)
                {
                    intent.putExtra("BIJSNIJDEN_KEY_EXTRA_DATA_2",extraData2);
                }
                if (extraData3 != null)
                {
                    intent.putExtra("BIJSNIJDEN_KEY_EXTRA_DATA_3",extraData3);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup();
            }
        });
        // Sizing needs the measured size of scaleLayout, which is only known after layout.
        if (mainView != null)
        {
            //Eerst moet de layout gereed zijn voordat de openingsScaleFactor bepaald kan worden
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                public void onGlobalLayout()
                {
                    // The listener fires on every layout pass. It removes itself on the first pass
                    // where the decor view has a nonzero width, so the setup runs once.
                    if ((mainView != null) && (mainView.getWidth() > 0))
                    {
                        // Nu is de layout gereed
                        mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Hier wordt van alles met de breedte en de hoogte gedaan.
                        viewWidthAndHeightAreNowAvailable();
                    }
                }
            });
        }
    }
}
