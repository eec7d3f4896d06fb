/*
 * Shows a postcard layout, chosen by the "layoutID" argument, whose ImageViews carry numeric
 * position tags, and fills each tagged view with the AnsichtKaartFoto stored for that position, or
 * with a plus drawable when the slot is empty. Tapping a view with a positive tag opens a
 * KnoppenOverlay whose buttons start the camera (request 5), the gallery picker (10) or
 * FotoBijsnijdenActivity for cropping (15), or delete the photo. onActivityResult writes the
 * outcome into the handler's record for the static gekozenPositie and then redraws every slot
 * through zetPlaatjesOpnieuw. Permission requests use codes 20 and 30, and their results re-enter
 * maakFoto or maakFotoKeuzeUitBibliotheek.
 */
package com.elrerel.fotojans.fragment.ansichtkaarten;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.elrerel.defaultClasses.BaseFragment;
import com.elrerel.fotojans.FotoBijsnijdenActivity;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.handlers.AnsichtKaartFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.fotojans.overlay.KnoppenOverlay;
import com.elrerel.image.ImageManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnsichtKaartFragment extends BaseFragment {

    /**
     * Values are set as tags on the overlay buttons and read back in the overlay's click listener;
     * ANNULEREN has no branch there.
     */
    private enum AnsichtkaartActies {
        FOTO_BIJSNIJDEN,
        FOTO_MAKEN,
        KIEZEN_UIT_BIBLIOTHEEK,
        FOTO_VERWIJDEREN,
        ANNULEREN
    }



    private RelativeLayout layout;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Position of the last tapped slot. It is static, so every instance shares it and it keeps its
     * value while the camera, picker or crop activity is in front; the result handlers, the delete
     * action and setResolutieVoorIntent all read it.
     */
    private static int gekozenPositie;

    private AnsichtKaartFotoHandler ansichtKaartFotoHandler;

    /**
     * Absolute path of the file the camera writes to, set by createImageFile and read back for
     * request 5. It is static and also saved in onSaveInstanceState.
     */
    private static String mCurrentPhotoPath;

    private KnoppenOverlay knoppenOverlay;

    /**
     * Both counters are reset and filled during one zetPlaatjesOpnieuw pass and compared at its
     * end to decide whether fragmentDone is sent.
     */
    private int aantalViewsGevonden;
    private int aantalViewsGevuld;

    /**
     * Colour that the next background transition starts from; each call to zetAchtergrondkleur
     * replaces it with the colour it just set.
     */
    private ColorDrawable vorigeDrawable;

    /**
     * Card type from the arguments (0 when absent); only setResolutieVoorIntent uses it to pick
     * the crop size.
     */
    private int soortKaart;

    private View.OnClickListener imageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clickable ImageView needs a String tag holding an integer; any other tag throws
            // when parsed. Tags of 0 or less make the tap do nothing.
            int positie = Integer.valueOf((String)v.getTag());
            if (positie > 0) {
                gekozenPositie = positie;

                // Crop and delete are offered only when the slot already has a photo, so the
                // overlay lists crop, camera, library, delete and cancel with separators between
                // them, or just camera, library and cancel for an empty slot.
                AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);

                if (ansichtKaartFoto != null) {
                    knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_bijsnijden)), AnsichtkaartActies.FOTO_BIJSNIJDEN);
                    knoppenOverlay.addStreepje();
                }

                knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.camera)), AnsichtkaartActies.FOTO_MAKEN);
                knoppenOverlay.addStreepje();
                knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bibliotheek)), AnsichtkaartActies.KIEZEN_UIT_BIBLIOTHEEK);
                knoppenOverlay.addStreepje();
                if (ansichtKaartFoto != null) {
                    knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_verwijderen)), AnsichtkaartActies.FOTO_VERWIJDEREN);
                    knoppenOverlay.addStreepje();
                }
                knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), AnsichtkaartActies.ANNULEREN);
                knoppenOverlay.onOpenSluitActie();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The static path is restored from the Bundle only when it is null. That happens when the
        // process was recreated; otherwise the static value still holds and is kept.
        if (savedInstanceState != null && mCurrentPhotoPath == null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        // The handler is chosen by "appansichtkaartID" (0 when absent). getArguments() is
        // dereferenced here without a check, so arguments must always be set.
        ansichtKaartFotoHandler = SnappicFactory.getAnsichtKaartFotoHandler(getArguments().getInt("appansichtkaartID", 0));
        Bundle extras = getArguments();
        if (extras != null) {
            soortKaart = extras.getInt("soortKaart", 0);
        }

        if (activity != null) {
            layout = (RelativeLayout) activity.findViewById(R.id.root);
            // With "metClick" false the views get no click listener and the card can only be
            // viewed.
            if (getArguments().getBoolean("metClick", true)) {
                setListeners(layout);
            }

            // Images are loaded on the second global layout callback, not the first.
            // setAfbeeldingInImageView reads each view's width and height, so loading after layout
            // lets it use measured sizes. zetPlaatjesOpnieuw removes this listener, so later
            // layouts do not reload.
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private int aantal;

                @Override
                public void onGlobalLayout() {
                    aantal++;
                    if (aantal == 2) {
                        zetPlaatjesOpnieuw(layout);
                    }
                }
            };
            layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

            knoppenOverlay = new KnoppenOverlay(getLayoutInflater(), 41);
            knoppenOverlay.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        // Only buttons tagged with an AnsichtkaartActies value dispatch an action;
                        // the separators and the cancel button fall through without work here.
                        if (v.getTag() != null && v.getTag().getClass().equals(AnsichtkaartActies.class)) {
                            AnsichtkaartActies actieGekozen = (AnsichtkaartActies)v.getTag();

                            if (actieGekozen == AnsichtkaartActies.FOTO_BIJSNIJDEN) {
                                snijFotoBij();
                            } else if (actieGekozen == AnsichtkaartActies.FOTO_MAKEN) {
                                maakFoto();
                            } else if (actieGekozen == AnsichtkaartActies.KIEZEN_UIT_BIBLIOTHEEK) {
                                maakFotoKeuzeUitBibliotheek();
                            } else if (actieGekozen == AnsichtkaartActies.FOTO_VERWIJDEREN) {
                                fotoVerwijderen();
                            }
                        }
                    }
                }
            });
            knoppenOverlay.setAutoReset(true);
        }
    }

    /**
     * Walks the whole view tree depth first and attaches the tap listener to every ImageView at
     * any depth, so the layout can nest its slots freely.
     */
    private void setListeners(ViewGroup vg) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                setListeners((ViewGroup) v);
            } else if (v instanceof ImageView) {
                v.setOnClickListener(imageViewClickListener);
            }
        }
    }

    /**
     * Full redraw: detaches the first-layout listener if it is still attached, resets both
     * counters, and then visits every slot. Counting happens synchronously while each load only
     * starts, so the comparison below is valid as soon as the walk returns.
     */
    private void zetPlaatjesOpnieuw(ViewGroup vg) {
        if (listener != null) {
            vg.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            listener = null;
        }
        aantalViewsGevonden = 0;
        aantalViewsGevuld = 0;
        zetPlaatjesOpnieuw(vg, 0);
        // The fragment reports done only when every ImageView found also had a load started. Views
        // with a position of 0 or less are not counted; a slot with no photo counts as found but
        // not filled, so any empty slot suppresses fragmentDone.
        if (aantalViewsGevonden == aantalViewsGevuld) {
            // fragmentListener is checked when the delayed task runs, 200 ms later, not when it is
            // posted.
            SnappicModel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragmentListener != null) {
                        fragmentListener.fragmentDone();
                    }
                }
            }, 200);
        }
    }

    /**
     * Recursive part of the redraw. Each ImageView with a positive tag is counted as found before
     * it is filled, and views tagged 0 or less are neither counted nor changed.
     */
    private void zetPlaatjesOpnieuw(ViewGroup vg, int diepte) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                diepte++;
                zetPlaatjesOpnieuw((ViewGroup) v, diepte);
            } else if (v instanceof ImageView) {
                int positie = Integer.valueOf((String)v.getTag());
                if (positie > 0) {
                    aantalViewsGevonden++;
                    setAfbeeldingInImageView(positie, (ImageView) v);
                }
            }
        }
    }

    /**
     * Fades each nested ViewGroup whose id is R.id.background from its old background to the
     * colour resource kleur. delay is passed to startTransition and so is the fade duration in
     * milliseconds. Plain views with that id are not touched because only ViewGroups are examined.
     */
    private void zetAchtergrondkleur(ViewGroup vg, int kleur, int diepte, int delay) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                diepte++;
                if (v.getId() == R.id.background) {
                    ColorDrawable nieuweDrawable = new ColorDrawable(SnappicModel.getColorFromResources(kleur));
                    Drawable drawables[] = new Drawable[2];
                    // When the parent's background is already a TransitionDrawable the fade starts
                    // from the colour stored by the previous call; otherwise it starts from the
                    // child's current background.
                    if (vg.getBackground() instanceof TransitionDrawable) {
                        drawables[0] = vorigeDrawable;
                    } else {
                        drawables[0] = v.getBackground();
                    }
                    drawables[1] = nieuweDrawable;

                    TransitionDrawable td = new TransitionDrawable(drawables);
                    v.setBackgroundDrawable(td);
                    td.startTransition(delay);

                    // A fresh ColorDrawable is stored instead of nieuweDrawable, which is already
                    // owned by the TransitionDrawable just set.
                    vorigeDrawable = new ColorDrawable(SnappicModel.getColorFromResources(kleur));
                }
                zetAchtergrondkleur((ViewGroup) v, kleur, diepte, delay);
            }
        }
    }

    /**
     * Fills one slot and increments aantalViewsGevuld only when a load is started. There are three
     * cases: no record gives the plus drawable and is not counted; a record whose data is null or
     * empty leaves the view as it is and is not counted; otherwise a bitmap is loaded.
     */
    private void setAfbeeldingInImageView(int positie, final ImageView view) {
        final AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(positie);
        if (ansichtKaartFoto == null || view == null) {
            if (view != null) {
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.setImageDrawable(ImageManager.fetchDrawableResource(R.drawable.ansichtkaart_plus));
            }
        } else if (ansichtKaartFoto.getData() == null || ansichtKaartFoto.getData().equals("")) {

        } else {
            int breedte = view.getWidth();
            int hoogte = view.getHeight();
            // Cropped photos, and any photo whose view has no size yet, are loaded through the
            // cropped path and scaled so the crop fits inside the view.
            if (ansichtKaartFoto.isUitsnede() || breedte <= 0 || hoogte <= 0) {
                aantalViewsGevuld++;
                // The larger ratio wins so both sides fit. For example, a 1600x1000 crop in a
                // 400x300 view gives resizeX 4 and resizeY 3.33, so resize is 4 and the request is
                // 400x250.
                float resizeX = (float)ansichtKaartFoto.getBreedteUitsnede() / breedte;
                float resizeY = (float)ansichtKaartFoto.getHoogteUitsnede() / hoogte;
                float resize = resizeX;
                if (resizeY > resizeX) {
                    resize = resizeY;
                }
                ImageManager.fetchBitmapAnsichtkaartBijgesneden(ansichtKaartFoto, (int) (ansichtKaartFoto.getBreedteUitsnede() / resize), (int) (ansichtKaartFoto.getHoogteUitsnede() / resize), view);
            } else {
                aantalViewsGevuld++;
                // Only the larger view dimension is passed on and the other is set to 0, so a
                // 400x300 view asks for 400x0 and a 300x400 view for 0x400. A square view passes
                // both sides.
                if (breedte > hoogte) {
                    hoogte = 0;
                } else if (hoogte > breedte) {
                    breedte = 0;
                }

                final int newHeight = hoogte;
                final int newWidth = breedte;

                // Decoding and the EXIF read run off the UI thread, and the result is posted back
                // through SnappicModel's activity. If that activity is null, the bitmap is dropped
                // and the view keeps its old content.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = ImageManager.fetchBitmapScaled(ansichtKaartFoto.getData(), newWidth, newHeight, true, true, getRotation(ansichtKaartFoto.getData()));
                        Activity act = SnappicModel.getActivity();
                        if (act != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                    // CENTER_CROP replaces the CENTER_INSIDE that an empty slot
                                    // gets, so the photo fills the whole slot.
                                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });
                        }
                    }
                });
                th.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A "layoutID" argument is required; with no arguments at all this dereference throws.
        return inflater.inflate(args.getInt("layoutID", 0), container, false);
    }

    /**
     * Without write permission it asks for write and camera permission under code 20 and returns
     * null, and onRequestPermissionsResult then calls maakFoto again. With permission it creates a
     * uniquely named .jpg in Pictures/Snappic and records its path in mCurrentPhotoPath. It
     * returns null if that directory can neither be created nor already exists.
     */
    private File createImageFile() throws IOException {
        if (!activity.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String [] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            activity.startRequestPermission(permissions, 20);
        } else {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snappic");

            File image = null;
            if (storageDir.mkdirs() || storageDir.isDirectory()) {
                // createTempFile adds its own random part between prefix and suffix, so two photos
                // taken in the same second still get different names.
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir      /* directory */
                );
            }

            if (image != null) {
                mCurrentPhotoPath = image.getAbsolutePath();
            }
            return image;
        }
        return null;
    }

    /**
     * Turns the EXIF orientation tag into a clockwise rotation in degrees. Flipped or transposed
     * orientations, a missing tag and any read error all give 0.
     */
    private int getRotation(String url) {
        int rotation = 0;
        try {
            File imageFile = new File(url);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Each request code pairs with one launcher: 5 with maakFoto, 10 with
     * maakFotoKeuzeUitBibliotheek and 15 with snijFotoBij. Results other than RESULT_OK are
     * ignored, and super is always called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {

            if (activity != null ) {
                // Media Scanner
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, mCurrentPhotoPath);
                // The camera wrote to a plain file, so a MediaStore row is inserted for
                // mCurrentPhotoPath. Its returned content URI is what processImageUpdate queries
                // for the id, path and orientation.
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(mCurrentPhotoPath);
                scanIntent.setData(Uri.fromFile(f));
                activity.sendBroadcast(scanIntent);

                processImageUpdate(uri);
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (activity != null) {
                // The picker returns a content URI, which is read through the same query as a
                // camera photo.
                processImageUpdate(data.getData());
            }
        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            processImageUpdateVoorBijsnijden(data.getExtras());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the first row for the URI into the record at gekozenPositie, updating the existing
     * record or creating a new one with the handler's next id, the position and the card id. Both
     * paths set the upload flag to false. A null URI does nothing and skips the redraw; otherwise
     * the slots are redrawn even when the query returns no row.
     */
    private void processImageUpdate(Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        if (uri != null) {
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // We nemen aan dat als de naam met een punt begint is het geen bestand dat we willen overnemen
                if (!cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)).substring(0,1).equals(".")){
                    AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
                    if (ansichtKaartFoto != null) {
                        ansichtKaartFoto.setGalaryID(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
                        ansichtKaartFoto.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                        ansichtKaartFoto.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
                        // Only the existing record is saved here; a new record is handed to
                        // addObject instead.
                        ansichtKaartFoto.setGeupload(false);
                        ansichtKaartFoto.saveDataToDatabase();
                    } else {
                        ansichtKaartFoto = new AnsichtKaartFoto();
                        ansichtKaartFoto.setGalaryID(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
                        ansichtKaartFoto.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                        ansichtKaartFoto.setAppansichtkaartfotoid(ansichtKaartFotoHandler.getVolgendID());
                        ansichtKaartFoto.setPositie(gekozenPositie);
                        ansichtKaartFoto.setAppansichtkaartid(ansichtKaartFotoHandler.getAppansichtkaartID());
                        ansichtKaartFoto.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
                        ansichtKaartFoto.setGeupload(false);
                        ansichtKaartFotoHandler.addObject(ansichtKaartFoto);
                    }
                }
            }
            if (layout != null) {
                zetPlaatjesOpnieuw(layout);
            }
            if (cursor != null) {
                // The cursor is closed only after the redraw, so it is open during
                // zetPlaatjesOpnieuw.
                cursor.close();
            }
        }
    }

    /**
     * Stores the crop returned by FotoBijsnijdenActivity. Offsets and crop sizes arrive as floats
     * and are truncated to int, while the scale stays a float. When the slot has no record, only
     * the redraw happens.
     */
    private void processImageUpdateVoorBijsnijden(Bundle extras) {
        AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);
        if (ansichtKaartFoto != null) {
            ansichtKaartFoto.setGeupload(false);
            ansichtKaartFoto.setOffsetx((int)extras.getFloat("BIJSNIJDEN_KEY_X"));
            ansichtKaartFoto.setOffsety((int)extras.getFloat("BIJSNIJDEN_KEY_Y"));
            ansichtKaartFoto.setBreedteUitsnede((int)extras.getFloat("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN"));
            ansichtKaartFoto.setHoogteUitsnede((int)extras.getFloat("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN"));
            ansichtKaartFoto.setScale(extras.getFloat("BIJSNIJDEN_KEY_SCALE"));
            ansichtKaartFoto.setUitsnede(true);
            ansichtKaartFoto.saveDataToDatabase();
            // The memory cache is cleared before the redraw so the slot does not show a bitmap
            // that was cached before the new crop.
            ImageManager.clearMemoryCache();
        }

        if (layout != null) {
            zetPlaatjesOpnieuw(layout);
        }
    }

    @Override
    public void onDestroy() {
        vorigeDrawable = null;
        if (knoppenOverlay != null) {
            // The overlay is told first and then released, so nothing keeps it after the fragment
            // is gone.
            knoppenOverlay.instanceWillBeDestroyed();
            knoppenOverlay = null;
        }
        super.onDestroy();
    }

    /**
     * Public entry for changing the frame colour. It does nothing until onActivityCreated has
     * found the layout.
     */
    public void setKaderKleur(int kleur, int delay) {
        if (layout != null) {
            zetAchtergrondkleur(layout, kleur, 0, delay);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. For code 20 raised by createImageFile that is
        // the write permission, and when it was granted maakFoto runs again and asks for the
        // camera separately.
        if (requestCode == 20 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            maakFoto();
        } else if (requestCode == 30 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            maakFotoKeuzeUitBibliotheek();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Needs a camera app, then a file from createImageFile, then camera permission. Whenever a
     * permission is missing nothing is launched, and the request result calls this method again.
     */
    private void maakFoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (!activity.isPermissionGranted(Manifest.permission.CAMERA)) {
                    activity.startRequestPermission(Manifest.permission.CAMERA, 20);
                } else {
                    activity.setStopTheFinishOfAnActiviy(true);
                    // The authority must be the package name plus ".provider" so it matches the
                    // FileProvider declared for this app; the camera app writes through this URI.
                    Uri photoURI = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, 5);
                }
            }
        }
    }

    /**
     * Asks for read permission under code 30, which re-enters here when granted; otherwise it
     * opens an image picker whose result arrives as request 15's sibling code 10.
     */
    private void maakFotoKeuzeUitBibliotheek() {
        if (!activity.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            activity.startRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 30);
        } else {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
            if (pickPhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.setStopTheFinishOfAnActiviy(true);
                pickPhotoIntent.setType("image/*");
                startActivityForResult(pickPhotoIntent, 10);
            }
        }
    }

    /**
     * Opens the crop screen for the slot's photo file, passing the previous crop when one exists
     * so the screen starts from it. An empty slot does nothing, which matches the overlay offering
     * crop only for filled slots.
     */
    private void snijFotoBij() {
        AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);

        if (ansichtKaartFoto != null) {
            activity.setStopTheFinishOfAnActiviy(true);
            Intent intent = new Intent(activity, FotoBijsnijdenActivity.class);

            intent.putExtra("BIJSNIJDEN_KEY_AFBEELDING_URL", ansichtKaartFoto.getData());
            intent.putExtra("BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN", false);

            setResolutieVoorIntent(intent);

            if (ansichtKaartFoto.isUitsnede()) {
                intent.putExtra("BIJSNIJDEN_KEY_X", ansichtKaartFoto.getOffsetx());
                intent.putExtra("BIJSNIJDEN_KEY_Y", ansichtKaartFoto.getOffsety());
                intent.putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", ansichtKaartFoto.getBreedteUitsnede());
                intent.putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", ansichtKaartFoto.getHoogteUitsnede());
                intent.putExtra("BIJSNIJDEN_KEY_SCALE", ansichtKaartFoto.getScale());
            }
            startActivityForResult(intent, 15);
        }
    }

    /**
     * Sets the target size the crop screen works to, chosen from the card type and, for types 3,
     * 4, 7 and 8, the position. For example, type 3 at position 3 gives 613x800 and any other
     * position gives 800x510. Card types not listed leave both values at 0.
     */
    private void setResolutieVoorIntent(Intent intent) {
        int resolutieBreedte = 0;
        int resolutieHoogte = 0;
        switch (soortKaart) {
            case 1:
                resolutieBreedte = 800;
                resolutieHoogte = 514;
                break;
            case 2:
                resolutieBreedte = 613;
                resolutieHoogte = 800;
                break;
            case 3:
                if (gekozenPositie == 3) {
                    resolutieBreedte = 613;
                    resolutieHoogte = 800;
                } else {
                    resolutieBreedte = 800;
                    resolutieHoogte = 510;
                }
                break;
            case 4:
                if (gekozenPositie == 1) {
                    resolutieBreedte = 613;
                    resolutieHoogte = 800;
                } else {
                    resolutieBreedte = 800;
                    resolutieHoogte = 510;
                }
                break;
            case 5:
            case 6:
                resolutieBreedte = 800;
                resolutieHoogte = 510;
                break;
            case 7:
                if (gekozenPositie == 1) {
                    resolutieBreedte = 800;
                    resolutieHoogte = 514;
                } else {
                    resolutieBreedte = 800;
                    resolutieHoogte = 510;
                }
                break;
            case 8:
                if (gekozenPositie == 1) {
                    resolutieBreedte = 800;
                    resolutieHoogte = 514;
                } else {
                    resolutieBreedte = 800;
                    resolutieHoogte = 510;
                }
                break;
        }

        intent.putExtra("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE", resolutieBreedte);
        intent.putExtra("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE", resolutieHoogte);
    }

    /**
     * Removes the slot's record by its id, if one exists, and redraws so the slot shows the plus
     * drawable again.
     */
    private void fotoVerwijderen() {
        AnsichtKaartFoto ansichtKaartFoto = ansichtKaartFotoHandler.getAnsichtKaartFotoVoorPositie(gekozenPositie);

        if (ansichtKaartFoto != null) {
            ansichtKaartFotoHandler.removeObjectByID(ansichtKaartFoto.getID());
        }

        if (layout != null) {
            zetPlaatjesOpnieuw(layout);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onActivityCreated can restore the camera file path when the static value was
        // lost while the camera was in front.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
