/*
 * Shows photo thumbnails in a grid of square cells. getView puts each photo that is not yet
 * loading into the shared queue thumbnailFotos and stores a null placeholder for it in
 * ImageManager. It then starts a background thread if none is running. That thread empties the
 * queue in 11 passes, 200 ms apart, reads each MediaStore micro thumbnail, rotates it and caches
 * it under the photo id, then posts notifyDataSetChanged so getView shows the cached bitmap. After
 * the last pass, photos without a thumbnail are removed from the adapter's objects on the UI
 * thread.
 */
package com.elrerel.fotojans.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Foto;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FotoAdapter
        extends BaseAdapterEigen {

    /**
     * Side of each square cell in pixels. It is applied as both width and height, but only when a
     * cell view is first inflated.
     */
    private int breedte;

    /**
     * Queue shared by the UI thread (getView adds) and the loader thread (drains). Every access
     * except one size read locks on the list itself.
     */
    private final ArrayList<Foto> thumbnailFotos;
    /**
     * Current loader thread. A new one is created only when this one is null or has finished.
     */
    private Thread thread;

    public FotoAdapter(int breedte) {
        this.breedte = breedte;
        thumbnailFotos = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the photo's long ID, which is also the ImageManager cache key used below.
        return objects.get(position).getLongID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_foto, null);
            // One dp of right and bottom padding leaves a thin gap between neighbouring cells.
            convertView.setPadding(0, 0, SnappicModel.dpToPx(1), SnappicModel.dpToPx(1));

            FotoView fotoView = new FotoView();
            fotoView.thumb = (ImageView) convertView.findViewById(R.id.thumbnail);
            fotoView.check = (ImageView) convertView.findViewById(R.id.check);

            // Aanpassen foto breedte!
            RelativeLayout.LayoutParams fotoParams = (RelativeLayout.LayoutParams) fotoView.thumb.getLayoutParams();
            // The size is set only on inflation, so recycled cells keep the size they were built
            // with.
            fotoParams.width = breedte;
            fotoParams.height = breedte;
            fotoView.thumb.setLayoutParams(fotoParams);
            convertView.setTag(fotoView);
        }

        FotoView fotoViews = (FotoView) convertView.getTag();
        Foto foto = (Foto) getItem(position);

        // The check mark is set on every call because recycled cells may still show the previous
        // photo's state.
        if (foto.isAangevinkt()) {
            fotoViews.check.setVisibility(View.VISIBLE);
        }
        else {
            fotoViews.check.setVisibility(View.GONE);
        }

        // The loading flag makes sure a photo is queued once. The first time, its cache entry is
        // cleared to null before it is queued. The flag is set to true below in every case and is
        // not reset in this class.
        if (!foto.isAanHetLaden()) {
            ImageManager.addBitmap(String.valueOf(foto.getLongID()), null);
            synchronized (thumbnailFotos) {
                thumbnailFotos.add(foto);
            }
        }

        foto.setAanHetLaden(true);

        SnappicModel.unbindDrawables(fotoViews.thumb);

        // Until the loader has cached the bitmap this fetch yields the null placeholder, so the
        // cell stays empty until a later notifyDataSetChanged redraws it.
        fotoViews.thumb.setImageBitmap(ImageManager.fetchBitmap(String.valueOf(foto.getLongID())));

        // The loop runs for i = 0 to 10, which is 11 passes of at least 200 ms each. Photos queued
        // after the thread ends wait for the next getView call to start a new thread.
        final int MAX_AANTAL_RUNS = 10;

        if (thread == null || !thread.isAlive()) {

            if (thread != null) {
                thread = null;
            }

            thread = new Thread(new Runnable() {
                public void run() {

                    ArrayList<BaseObject> teVerwijderenObjecten = new ArrayList<>();

                    Runnable runnable = new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    };

                    final Activity activity = SnappicModel.getActivity();

                    for (int i = 0; i <= MAX_AANTAL_RUNS; i++) {
                        // The size is read outside the lock and only decides whether this pass
                        // triggers the extra refresh below.
                        int gedaanAantal = thumbnailFotos.size();

                        ArrayList<Foto> teLadenFotos;
                        // The queue is copied and cleared under the lock, so getView can keep
                        // adding photos while this pass does its slow thumbnail loading on the
                        // copy.
                        synchronized (thumbnailFotos) {
                            teLadenFotos = new ArrayList<>(thumbnailFotos);
                            thumbnailFotos.clear();
                        }
                        for (Iterator<Foto> iterator = teLadenFotos.iterator(); iterator.hasNext(); ) {
                            Foto foto = iterator.next();

                            if (activity != null && foto != null) {
                                Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), foto.getLongID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);

                                if (bmp != null) {
                                    Matrix matrix = new Matrix();
                                    // ImageManager fills the matrix from the photo's file data,
                                    // and createBitmap applies it to produce the rotated
                                    // thumbnail.
                                    ImageManager.getRotation(foto.getData(), matrix);
                                    bmp = Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                                    ImageManager.addBitmap(String.valueOf(foto.getLongID()), bmp);
                                    // Each loaded thumbnail triggers its own redraw so cells fill
                                    // in one by one.
                                    activity.runOnUiThread(runnable);
                                }
                                else {
                                    // Photos without a thumbnail are collected here and removed
                                    // only after all passes have finished.
                                    teVerwijderenObjecten.add(foto);
                                }
                            }

                            iterator.remove();
                        }

                        try {
                            // A pass that started with queued photos triggers one more refresh on
                            // the UI thread.
                            if (gedaanAantal > 0) {
                                if (activity != null) {
                                    activity.runOnUiThread(runnable);
                                }
                            }
                            // An interrupt during the pause is ignored and the loop goes on to the
                            // next pass.
                            Thread.sleep(200);
                        }
                        catch (InterruptedException e) {
                        }
                    }

                    // Waar heb correcte thumbnails niet verkregen? Haal deze maar uit de lijst
                    for (BaseObject baseObject : teVerwijderenObjecten) {
                        if (objects != null) {
                            final Foto foto = (Foto) baseObject;

                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The removal runs on the UI thread, where getView reads
                                        // objects, so the list never changes during a redraw.
                                        objects.remove(foto);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // The loader runs at maximum thread priority.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }

        return convertView;
    }

    public static class FotoView {

        public ImageView check;
        public ImageView thumb;

    }
}
