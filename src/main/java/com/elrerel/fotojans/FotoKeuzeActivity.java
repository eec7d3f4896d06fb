/*
 * Shows the photos of one device gallery album, chosen by bucket_id in the intent, so the user can
 * tick photos into the open photo order or take a new one with the camera. The grid width is known
 * only after layout, so the column width, the photo list and the adapter are built in
 * onWindowFocusChanged. Ticking a photo stores it together with one chosen format (the standard
 * format, quantity 1); unticking removes the stored photo. A camera shot goes to a file whose path
 * is kept in a static field and in the saved instance state, so onActivityResult can register it
 * with MediaStore and add it to the order. Permission request code 30 (read storage) and code 20
 * (camera and write) are resumed in onRequestPermissionsResult.
 */
package com.elrerel.fotojans;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.FotoAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.Foto;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.sound.SoundManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FotoKeuzeActivity extends BaseActivity {
    private Button sluiten;
    private ImageView maakFoto;
    private TextView terug;
    private TextView fotoAlbumNaam;
    private GridView fotoGridView;

    private ArrayList<BaseObject> fotos;
    private FotoAdapter adapter;
    private Bestelling bestelling;
    private GekozenFotoHandler fotoHandler;
    private Formaat standaardFormaat;

    /**
     * Column width in pixels, computed in onWindowFocusChanged and passed to every new
     * FotoAdapter.
     */
    private int breedte;
    /**
     * Gallery bucket whose images are listed; it stays 0 when the intent has no extras.
     */
    private long bucketID;

    /**
     * Request code for the camera intent, checked in onActivityResult.
     */
    private static final int MAAK_FOTO = 5;

    /**
     * Static, so the path survives a recreation of this activity while the camera app is in front;
     * it is also written to the saved state for the case where the static has been cleared.
     */
    private static String mCurrentPhotoPath;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backAction();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved value is used only when the static field is empty, so a path still held in
        // memory is never overwritten.
        if ((savedInstanceState != null) && (mCurrentPhotoPath == null)) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        setContentView(R.layout.activity_fotokeuze);

        SoundManager.loadSound(R.raw.shutter);

        // Without an open photo order, nothing is set up and the user is sent straight back to the
        // album list.
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");

        if (bestelling != null) {
            fotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
            standaardFormaat = SnappicFactory.getFormaatHandler().getStandaardFormaat();

            Intent intent = getIntent();
            if ((intent != null) && (intent.getExtras() != null)) {
                bucketID = intent.getExtras().getLong("bucket_id");
            }

            sluiten = findViewById(R.id.sluitenFotoAlbumKeuze);
            maakFoto = findViewById(R.id.maakFotoFotoAlbumKeuze);
            terug = findViewById(R.id.terugFotoKeuze);
            fotoAlbumNaam = findViewById(R.id.fotoalbumFotoKeuze);
            fotoGridView = findViewById(R.id.fotoGridView);

            // The album's display name comes from the same intent extras as bucket_id.
            fotoAlbumNaam.setText(getIntent().getExtras().getString("bucket_display_name"));

            SnappicModel.setFont(sluiten);
            SnappicModel.setFont(terug);
            SnappicModel.setFont(fotoAlbumNaam);

            setListeners();
        } else {
            backAction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        // The flag is set just before the camera is launched; while it is set, views and the photo
        // list are kept rather than released.
        if (!isStopTheFinishOfAnActiviy()) {
            if (adapter != null) {
                adapter.viewHasBeenDestroyed();
            }
            if (fotos != null) {
                fotos.clear();
            }
            adapter = null;
            fotos = null;
            sluiten = null;
            maakFoto = null;
            terug = null;
            fotoAlbumNaam = null;
            fotoGridView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void backAction() {
        Intent intent = new Intent(this, FotoAlbumKeuzeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isFromOnCreate && hasFocus) {
            // Fits as many roughly 60dp columns as will round into the width, then splits the
            // width evenly among them. Example: width 1000 px and 60dp = 180 px gives 5.56, which
            // rounds to 6 columns, and 1000 / 6 = 166 px each (integer division).
            breedte = fotoGridView.getWidth() / Math.round(fotoGridView.getWidth() / (float) SnappicModel.dpToPx(60));
            fotoGridView.setColumnWidth(breedte);
            setFotos();
            setAdapter();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 30 follows a storage read request from setFotos: the list is reloaded, and if the
        // adapter does not exist yet it will pick up fotos when it is created. Code 20 follows the
        // camera and write request: the camera button tap is replayed.
        if ((requestCode == 30) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setFotos();
            if (adapter == null) {
                return;
            }
            adapter.setObjects(fotos);
            adapter.notifyDataSetChanged();
        } else if ((requestCode == 20) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (maakFoto != null) {
                maakFoto.performClick();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful shot is registered by inserting a MediaStore row with the file path and
        // broadcasting a media scan. The new row is then queried to build a Foto, which is added
        // to the order unless its name starts with "." (hidden). Finally the grid is rebuilt.
        if ((requestCode == MAAK_FOTO) && (resultCode == RESULT_OK)) {
            ContentValues contentValues = new ContentValues(2);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.ImageColumns.DATA, mCurrentPhotoPath);
            Uri newUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            String[] projection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATA};

            if (newUri != null) {
                Cursor cursor = getContentResolver().query(newUri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (!cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)).substring(0, 1).equals(".")) {
                            Foto foto = new Foto(cursor);
                            voegFotoToe(foto);
                            SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_genomen)), false);
                            setFotos();
                            setAdapter();
                        }
                    }

                    cursor.close();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setAdapter() {
        // A new adapter is built each time with the current column width, rather than the old one
        // being refreshed.
        adapter = new FotoAdapter(breedte);
        adapter.setObjects(fotos);
        fotoGridView.setAdapter(adapter);
    }

    private void setFotos() {
        if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            fotos = new ArrayList<BaseObject>();
            String[] projection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATA};

            // bucketID is a long, concatenated directly into the SQL selection to keep only rows
            // from that album.
            String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketID;
            String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC";
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

                        // Rows without a display name, and hidden files whose name starts with
                        // ".", are left out of the grid.
                        if (displayName != null) {
                            if (!displayName.substring(0, 1).equals(".")) {
                                Foto foto = new Foto(cursor);

                                // Each gallery photo is compared with every photo already in the
                                // order, and is pre-ticked only when both the file path and the
                                // gallery ID match.
                                ArrayList<BaseObject> gekozenFotos = fotoHandler.getAllObjects();
                                for (BaseObject object : gekozenFotos) {
                                    GekozenFoto gekozenFoto = (GekozenFoto) object;
                                    if (gekozenFoto.getData().equals(foto.getData()) && (gekozenFoto.getGalaryID() == foto.getLongID())) {
                                        foto.setAangevinkt(true);
                                        break;
                                    }
                                }
                                fotos.add(foto);
                            }
                        }
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } else {
            // Without read permission the list is left as it was; a grant comes back through code
            // 30.
            startRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 30);
        }
    }

    private void setListeners() {
        sluiten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SnappicModel.getContext() != null) {
                    Intent intent = new Intent(SnappicModel.getContext(), NieuweBestellingActivity.class);
                    startActivity(intent);
                }
            }
        });
        terug.setOnClickListener(listener);
        fotoAlbumNaam.setOnClickListener(listener);
        fotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Whether the check mark is visible, not foto's own flag, decides between adding
                // and removing the photo.
                FotoAdapter.FotoView tag = (FotoAdapter.FotoView) view.getTag();
                Foto foto = (Foto) adapter.getItem(position);

                File file = new File(foto.getData());
                // Only a path that exists as a regular file can be added; anything else gets an
                // alert and changes nothing.
                if (file.isFile()) {
                    if (tag.check.getVisibility() == View.GONE) {
                        voegFotoToe(foto);

                        tag.check.setVisibility(View.VISIBLE);
                        foto.setAangevinkt(true);
                        SoundManager.playSound(R.raw.shutter);
                    } else {
                        tag.check.setVisibility(View.GONE);
                        foto.setAangevinkt(false);
                        GekozenFoto gekozenFoto = fotoHandler.getGekozenFotoMetDataEnID(foto);
                        if (gekozenFoto != null) {
                            fotoHandler.removeObject(gekozenFoto);
                        }
                    }
                } else {
                    SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Gekozen afbeelding"), SnappicModel.translate("Van de gekozen afbeelding kan geen bestand gemaakt worden"));
                }
            }
        });

        maakFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    if (photoFile != null) {
                        if (isPermissionGranted(Manifest.permission.CAMERA)) {
                            // Marks the coming pause for the camera so that onDestroy keeps the
                            // views and list.
                            setStopTheFinishOfAnActiviy(true);
                            // The authority, package name plus ".provider", must match the
                            // FileProvider declared in the manifest, or getUriForFile throws.
                            Uri photoURI = FileProvider.getUriForFile(FotoKeuzeActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            /*
                             * Geef de camera app toegang tot de uri van het bestand.
                             */
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivityForResult(takePictureIntent, MAAK_FOTO);
                        } else {
                            // Without camera permission, the tap is replayed from
                            // onRequestPermissionsResult with code 20 once permission is granted.
                            startRequestPermission(Manifest.permission.CAMERA, 20);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when write permission is missing, in which case write and camera permission are
     * requested under code 20, or when the Snappic folder under public Pictures can neither be
     * created nor found. mkdirs returns false for an existing folder, hence the isDirectory check.
     * createTempFile makes a new file named "JPEG_", the timestamp, "_", a unique number and
     * ".jpg".
     */
    private File createImageFile() throws IOException {
        File retval = null;

        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snappic");

            if (storageDir.mkdirs() || storageDir.isDirectory()) {
                File image = File.createTempFile(imageFileName, ".jpg", storageDir);
                retval = image;
            }

            /*
             * Sla het pad op voor gebruik in onActivityResult.
             */
            if (retval != null) {
                mCurrentPhotoPath = retval.getAbsolutePath();
            }

        } else {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.CAMERA;
            startRequestPermission(permissions, 20);
        }

        return retval;
    }

    /**
     * The new GekozenFoto takes the handler's next appfotoid and the next position in the order. A
     * GekozenFormaat with the standard format and quantity 1 is linked to it through that
     * appfotoid, and FotoFormatenKiezen later counts formats per photo by the same ID. Both
     * objects are added to their handlers and then written to the database with the forced save.
     */
    private void voegFotoToe(Foto foto) {
        GekozenFoto gekozenFoto = new GekozenFoto();
        gekozenFoto.setBenodigdeData(foto);
        gekozenFoto.setAppfotoid(fotoHandler.getVolgendID());
        gekozenFoto.setVolgorde(fotoHandler.getVolgendVolgorde());
        gekozenFoto.setBestellingID(bestelling.getBestellingID());
        GekozenFormaatHandler gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(0);
        GekozenFormaat gekozenFormaat = new GekozenFormaat();
        gekozenFormaat.setAppformaatid(gekozenFormaatHandler.getVolgendID());
        gekozenFormaat.setFormaatID(standaardFormaat.getID());
        gekozenFormaat.setAantal(1);
        gekozenFormaat.setGekozenFotoID(gekozenFoto.getAppfotoid());
        fotoHandler.addObject(gekozenFoto, false);
        gekozenFormaatHandler.addObject(gekozenFormaat, false);
        gekozenFoto.saveDataToDatabaseForced();
        gekozenFormaat.saveDataToDatabaseForced();
    }
}
