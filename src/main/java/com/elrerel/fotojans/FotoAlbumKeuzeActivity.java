/*
 * Shows the device's images grouped into albums by MediaStore bucket, opens a chosen album in
 * FotoKeuzeActivity, and lets the user take a new photo with the camera app. A camera photo goes
 * to Pictures/Snappic, is registered with MediaStore, added to the current photo order, and the
 * album list is then rebuilt. Permission requests run asynchronously: code 30 (read storage)
 * rebuilds the albums when granted, and code 20 (camera, or write storage plus camera) replays the
 * camera button click. The static mCurrentPhotoPath links createImageFile to onActivityResult and
 * is also kept in the saved instance state.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.adapter.AlbumAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.Foto;
import com.elrerel.fotojans.dataClasses.FotoAlbum;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FotoAlbumKeuzeActivity extends BaseActivity
{
    private Button sluiten;
    private ImageView maakFoto;
    private ListView albums;
    /**
     * Keyed by MediaStore BUCKET_ID, so each bucket has exactly one FotoAlbum entry however many
     * images it holds.
     */
    private HashMap<Long, FotoAlbum> fotoAlbums;
    private AlbumAdapter adapter;
    /**
     * Static so the path outlives the activity instance while the camera app is in front;
     * createImageFile sets it and onActivityResult reads it.
     */
    private static String mCurrentPhotoPath;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        // 30: read external storage, 20: camera
        if(requestCode == 30 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            setAlbums();
            // Without an adapter, the rebuilt map is left for setAlbumAdapter to pick up.
            if(adapter == null)
            {
                return;
            }
            adapter.setObjects(new ArrayList(fotoAlbums.values()));
            adapter.notifyDataSetChanged();
        }
        else if(requestCode == 20 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            if(maakFoto != null)
            {
                // Replaying the click restarts the capture flow from the top, now that the
                // permission request has returned granted.
                maakFoto.performClick();
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 5 matches the startActivityForResult call in the camera button listener.
        if(requestCode == 5 && resultCode == RESULT_OK)
        {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The DATA column carries the absolute file path that createImageFile stored before
            // the camera was launched.
            values.put(MediaStore.Images.ImageColumns.DATA, mCurrentPhotoPath);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A media scan broadcast is also sent for the same file, in addition to the direct
            // insert.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            String[] projection = new String[]
                    { MediaStore.Images.ImageColumns._ID
                    , MediaStore.Images.ImageColumns.DISPLAY_NAME
                    , MediaStore.Images.ImageColumns.BUCKET_ID
                    , MediaStore.Images.ImageColumns.DATA
                    };
            Cursor myCursor;
            if(uri != null)
            {
                myCursor = this.getContentResolver().query(uri, projection, null, null, null);

                if(myCursor != null)
                {
                    // Only the first row of the inserted entry is read, and a display name
                    // starting with "." is treated as hidden and not added.
                    if (myCursor.moveToFirst() && !myCursor.getString(myCursor.getColumnIndex(projection[1])).substring(0, 1).equals("."))
                    {
                        voegFotoToe(new Foto(myCursor));
                        SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_genomen)), false);
                        // The map is rebuilt and a new adapter created, so the new photo's album
                        // count shows at once.
                        setAlbums();
                        setAlbumAdapter();
                    }
                    myCursor.close();
                }
            }
        }
        // Every result, including this one, is passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bundle value is used only when the static is null, i.e. when static state was lost
        // while the instance state was kept.
        if(savedInstanceState != null && mCurrentPhotoPath == null)
        {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.activity_fotoalbumkeuze);
        fotoAlbums = new HashMap();
        sluiten = findViewById(R.id.sluitenFotoAlbumKeuze);
        maakFoto = findViewById(R.id.maakFotoFotoAlbumKeuze);
        albums = findViewById(R.id.albums);
        SnappicModel.setFont(sluiten);
        // setAlbums must run before setAlbumAdapter, because the adapter copies the map's values
        // when it is created.
        setListeners();
        setAlbums();
        setAlbumAdapter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void backAction()
    {
        this.startActivity(new Intent(this, NieuweBestellingActivity.class));
    }

    @Override
    protected void onDestroy()
    {
        // The flag is set just before the camera is launched, so a destroy in that state keeps the
        // fields that onActivityResult still needs.
        if(!isStopTheFinishOfAnActiviy())
        {
            adapter.viewHasBeenDestroyed();
            fotoAlbums.clear();
            sluiten = null;
            maakFoto = null;
            adapter = null;
            fotoAlbums = null;
            albums = null;
        }
        super.onDestroy();
    }

    private void setAlbumAdapter()
    {
        // A fresh adapter is built on each call, holding a snapshot list of the map's values;
        // later map changes are not seen until setObjects is called again.
        adapter = new AlbumAdapter();
        adapter.setObjects(new ArrayList(fotoAlbums.values()));
        albums.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setAlbums()
    {
        if(!this.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            // Nothing is loaded now; a grant arrives in onRequestPermissionsResult with code 30,
            // which calls this method again.
            startRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 30);
            return;
        }

        // rebuild from scratch so album counts are not added up again
        fotoAlbums.clear();

        final String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATA};
        final String sortOrder = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " DESC";

        Cursor myCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
        if(myCursor != null)
        {
            if(myCursor.moveToFirst())
            {
                while(!myCursor.isAfterLast())
                {
                    String fileName = myCursor.getString(myCursor.getColumnIndex(projection[1]));
                    // skip unnamed and hidden files
                    if(fileName == null || (fileName.length() >= 1 && fileName.substring(0, 1).equals(".")))
                    {
                        // The cursor must advance before continue, otherwise the loop would keep
                        // reading the same row.
                        myCursor.moveToNext();
                        continue;
                    }
                    long bucketId = myCursor.getLong(myCursor.getColumnIndex(projection[3]));

                    // The first visible row of a bucket builds its FotoAlbum from that row and
                    // each later row only increments it; for example, three visible images in one
                    // bucket give one creation and two increments.
                    if(fotoAlbums.containsKey(bucketId)){
                        fotoAlbums.get(bucketId).verhoogAantalMet1();
                    }else{
                        fotoAlbums.put(bucketId, new FotoAlbum(myCursor));
                    }

                    myCursor.moveToNext();
                }
            }
            myCursor.close();
        }
    }

    private void setListeners()
    {
        sluiten.setOnClickListener((v) ->
            this.backAction());
        maakFoto.setOnClickListener((v) ->
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Nothing happens when no installed app can handle the capture intent.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                File photoFile = null;
                try
                {
                    photoFile = createImageFile();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                // photoFile is null when createImageFile had to request write permission or could
                // not create the file.
                if (photoFile != null)
                {
                    if(!this.isPermissionGranted(Manifest.permission.CAMERA))
                    {
                        this.startRequestPermission(Manifest.permission.CAMERA, 20);
                    }
                    else
                    {
                        this.setStopTheFinishOfAnActiviy(true);
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared for the app, or getUriForFile throws.
                        Uri photoURI = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        this.startActivityForResult(intent, 5);
                    }
                }
            }

        });
        albums.setOnItemClickListener((parent, view, position, id) ->
        {
            // The tapped album's bucket ID and display name are passed as extras under the
            // MediaStore column names.
            FotoAlbum album = (FotoAlbum)adapter.getItem(position);
            if(SnappicModel.getContext() != null)
            {
                Intent intent = new Intent(SnappicModel.getContext(), FotoKeuzeActivity.class);
                intent.putExtra(MediaStore.Images.ImageColumns.BUCKET_ID, album.getBucketID());
                intent.putExtra(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, album.getDisplayName());
                startActivity(intent);
            }
        });
    }

    private File createImageFile() throws IOException
    {
        if(!this.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Write and camera are requested together under code 20, so a grant replays the camera
            // click through onRequestPermissionsResult.
            this.startRequestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 20);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds random characters between this prefix and ".jpg", so two photos
        // taken in the same second still get different names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snappic");
        File image = null;
        // mkdirs returns false when the directory already exists, so isDirectory covers that case.
        if (storageDir.mkdirs() || storageDir.isDirectory()) {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }
        if(image != null)
        {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    private void voegFotoToe(Foto foto)
    {
        // When no order is found, the photo is not added, though the caller still shows the toast
        // and refreshes the albums.
        Bestelling bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_FOTOS");
        if(bestelling != null)
        {
            GekozenFotoHandler gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
            Formaat formaat = SnappicFactory.getFormaatHandler().getStandaardFormaat();
            GekozenFoto gekozenFoto = new GekozenFoto();
            gekozenFoto.setBenodigdeData(foto);
            // Both the app photo ID and the sort position come from the photo handler of this
            // order, so a new photo is numbered after the existing ones.
            gekozenFoto.setAppfotoid(gekozenFotoHandler.getVolgendID());
            gekozenFoto.setVolgorde(gekozenFotoHandler.getVolgendVolgorde());
            gekozenFoto.setBestellingID(bestelling.getBestellingID());
            GekozenFormaatHandler gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(0);
            GekozenFormaat gekozenFormaat = new GekozenFormaat();
            gekozenFormaat.setAppformaatid(gekozenFormaatHandler.getVolgendID());
            gekozenFormaat.setFormaatID(formaat.getID());
            // The photo starts with one copy in the standard format, linked through the photo's
            // app ID set just above.
            gekozenFormaat.setAantal(1);
            gekozenFormaat.setGekozenFotoID(gekozenFoto.getAppfotoid());
            // Both objects are added only after all their fields are filled in.
            gekozenFotoHandler.addObject(gekozenFoto);
            gekozenFormaatHandler.addObject(gekozenFormaat);
        }
    }
}
