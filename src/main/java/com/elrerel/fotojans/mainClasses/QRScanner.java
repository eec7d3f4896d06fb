/*
 * Lays a camera-based QR scanner over an existing RelativeLayout and reports decoded codes through
 * a BaseListener. The owning screen must forward onPause, onResume and onDestroy. showView builds
 * the overlay, and the SurfaceView callbacks start and stop the camera. A single reusable preview
 * buffer paired with a single-thread executor means at most one frame is decoded at a time. The
 * decode thread only receives the frame bytes and sizes, and its result comes back through the
 * main-thread handler, where codeGevonden filters repeats.
 */
package com.elrerel.fotojans.mainClasses;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Full-screen QR code scanner laid over the given root layout. It shows the camera preview with a
 * close button, decodes the preview frames on a background thread and hands each code found to
 * the listener, as a String, on the UI thread. The same code is passed on only once while it
 * stays in view. The camera is released on pause, close and destroy, and opened again on resume
 * while the view is open. Without the CAMERA permission it asks for it; the camera then starts
 * on the resume that follows the answer, and a refusal closes the view.
 */
public class QRScanner {

    /**
     * Passed with the permission request; the answer is not read through it, because onResume
     * checks the permission again.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 5152;
    /** The same code seen again within this time counts as the same sighting. */
    private static final long DEBOUNCE_MS = 3000;

    /**
     * Shared read-only decode hints: only QR codes, with the slower and more thorough search;
     * filled once in the static block below.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private RelativeLayout rootView;
    private RelativeLayout scannerView;
    private SurfaceView surfaceView;
    private BaseListener listener;
    private Camera camera;
    /**
     * Bound to the main looper, so decode results are delivered on the UI thread whichever thread
     * finished decoding.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in showView on first use and kept across close and reopen; only onDestroy shuts it
     * down.
     */
    private ExecutorService decodeerThread;

    /**
     * startCamera needs isViewOpen and isSurfaceKlaar true and isGepauzeerd false.
     * isPermissieGevraagd marks that this view asked for the camera and is waiting for the answer.
     */
    private boolean isViewOpen;
    private boolean isSurfaceKlaar;
    private boolean isGepauzeerd;
    private boolean isPermissieGevraagd;

    /**
     * The last code seen and the time of that sighting, used by the repeat filter in codeGevonden.
     */
    private String laatsteCode;
    private long laatsteCodeTijd;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The preview needs an existing surface, so the camera start waits for this callback.
            isSurfaceKlaar = true;
            startCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is stopped as the surface goes away, so it never previews onto a
            // destroyed surface.
            isSurfaceKlaar = false;
            stopCamera();
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
            // Frames from a camera that has since been stopped or replaced are ignored; their
            // buffer is not returned, since that camera has been released.
            if (data == null || frameCamera == null || frameCamera != camera || decodeerThread == null) {
                return;
            }
            Camera.Size size;
            try {
                // getParameters can throw once the camera is being released; such a frame is
                // dropped.
                size = frameCamera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                return;
            }
            final int breedte = size.width;
            final int hoogte = size.height;
            // One buffer is in use, so no new frame arrives until this one is done.
            decodeerThread.execute(new Runnable() {
                @Override
                public void run() {
                    final String code = decodeer(data, breedte, hoogte);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The buffer goes back only to the camera that is still current;
                            // returning it lets that camera deliver its next frame.
                            if (frameCamera == camera) {
                                frameCamera.addCallbackBuffer(data);
                            }
                            if (code != null) {
                                codeGevonden(code);
                            }
                        }
                    });
                }
            });
        }
    };

    public QRScanner(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    public void setListener(BaseListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the scanner over the root layout; asks for the camera permission first if needed.
     */
    public void showView() {
        // A second call would stack a second overlay, and without a root there is nowhere to
        // attach one.
        if (isViewOpen || rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        scannerView = new RelativeLayout(context);
        scannerView.setBackgroundColor(Color.BLACK);
        scannerView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Touches must not reach the screen below the scanner.
        scannerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        surfaceView = new SurfaceView(context);
        scannerView.addView(surfaceView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The camera starts from surfaceCreated, not here, because the surface does not exist yet.
        surfaceView.getHolder().addCallback(surfaceCallback);

        int marge = SnappicModel.dpToPx(16);

        TextView uitleg = new TextView(context);
        uitleg.setText(SnappicModel.translate("Richt de camera op de QR-code"));
        uitleg.setTextColor(Color.WHITE);
        uitleg.setGravity(Gravity.CENTER);
        uitleg.setPadding(marge, marge, marge, marge);
        SnappicModel.setFont(uitleg);
        RelativeLayout.LayoutParams uitlegParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uitlegParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scannerView.addView(uitleg, uitlegParams);

        Button sluiten = new Button(context);
        sluiten.setText(SnappicModel.translate("Sluiten"));
        SnappicModel.setFont(sluiten);
        sluiten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
        RelativeLayout.LayoutParams sluitenParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sluitenParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sluitenParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sluitenParams.bottomMargin = marge;
        scannerView.addView(sluiten, sluitenParams);

        // One daemon thread, so frames are never decoded in parallel and decoding never keeps the
        // process alive.
        if (decodeerThread == null) {
            decodeerThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "QRScanner");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        isViewOpen = true;
        // Forgets the previous code, so the first scan after reopening is always passed on.
        laatsteCode = null;
        rootView.addView(scannerView);
        // Draws the overlay above the other children of the root layout.
        scannerView.bringToFront();

        BaseActivity activity = getActivity();
        // When no BaseActivity is found, the permission is not checked or asked for here.
        if (activity != null && !activity.isPermissionGranted(Manifest.permission.CAMERA)) {
            // Remembered so the next onResume, which follows the permission answer, can close the
            // view after a refusal.
            isPermissieGevraagd = true;
            activity.startRequestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Releases the camera and removes the scanner; safe to call more than once.
     */
    public void closeView() {
        // The flags are cleared first, so a later surfaceCreated or onResume finds the view closed
        // and does not reopen the camera.
        isViewOpen = false;
        isPermissieGevraagd = false;
        stopCamera();
        if (surfaceView != null) {
            // The callback is removed before the view is dropped, so surfaceDestroyed for the old
            // surface is not delivered here; stopCamera above has already released the camera.
            surfaceView.getHolder().removeCallback(surfaceCallback);
            surfaceView = null;
        }
        isSurfaceKlaar = false;
        if (scannerView != null) {
            if (rootView != null) {
                rootView.removeView(scannerView);
            }
            scannerView = null;
        }
    }

    public boolean isViewOpen() {
        return isViewOpen;
    }

    public void onPause() {
        // Released on every pause, even with the view closed; the flag blocks startCamera until
        // onResume.
        isGepauzeerd = true;
        stopCamera();
    }

    public void onResume() {
        isGepauzeerd = false;
        // Nothing needs restarting while the scanner is closed.
        if (!isViewOpen) {
            return;
        }
        BaseActivity activity = getActivity();
        if (activity != null && !activity.isPermissionGranted(Manifest.permission.CAMERA)) {
            // The answer to the permission request comes before this resume: refused.
            if (isPermissieGevraagd) {
                // Example: showView asks for the permission and the user refuses, so the activity
                // resumes with the permission still missing and isPermissieGevraagd true, and the
                // view closes. Without a pending request, the overlay simply stays up without a
                // camera.
                closeView();
            }
            return;
        }
        // Also covers the first resume after a granted request; startCamera does nothing while the
        // surface is not ready.
        startCamera();
    }

    public void onDestroy() {
        closeView();
        if (decodeerThread != null) {
            // shutdownNow interrupts a running decode and drops frames still queued for it.
            decodeerThread.shutdownNow();
            decodeerThread = null;
        }
        // Removes pending result posts, so no code reaches a listener after destroy.
        handler.removeCallbacksAndMessages(null);
        // With rootView null, showView returns at once, so the scanner cannot be shown again after
        // this.
        listener = null;
        rootView = null;
    }

    /**
     * Decodes a QR code in one camera frame in NV21 (or any format whose first width * height
     * bytes are the luminance). Returns the text, or null when no code was found.
     */
    static String decodeer(byte[] data, int width, int height) {
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes; only the
        // luminance part is read, so a shorter array is rejected. Example: 640x480 needs at least
        // 307200 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // A new reader for each frame means the static method keeps no state between calls.
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // The whole frame is used, without cropping, and not mirrored (the last argument false
            // means no horizontal flip).
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            return result != null ? result.getText() : null;
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            // Other decoder errors are treated as no code, so the decode task ends normally.
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Passes a code on to the listener, unless it is the same code seen just before.
     */
    void codeGevonden(String code) {
        if (!isViewOpen || code == null || code.length() == 0) {
            return;
        }
        long nu = System.currentTimeMillis();
        // Example: "abc" at t=0 is passed on; "abc" at t=2000 is a repeat and moves the time to
        // 2000; "abc" at t=4500 is again a repeat. A code is passed on again only after a gap of
        // at least 3000 ms since it was last seen.
        boolean isHerhaling = code.equals(laatsteCode) && nu - laatsteCodeTijd < DEBOUNCE_MS;
        laatsteCode = code;
        laatsteCodeTijd = nu;
        if (!isHerhaling && listener != null) {
            listener.onActionCompleted(code);
        }
    }

    private void startCamera() {
        // Several callers reach this guard; only the call that finds every precondition met opens
        // the camera, and a camera already open is never opened twice.
        if (camera != null || !isViewOpen || isGepauzeerd || !isSurfaceKlaar || surfaceView == null) {
            return;
        }
        BaseActivity activity = getActivity();
        // Never opens the camera without the permission; showView and onResume handle asking and
        // refusal.
        if (activity != null && !activity.isPermissionGranted(Manifest.permission.CAMERA)) {
            return;
        }
        int cameraId = kiesCamera();
        // On a device without any camera, the overlay stays open without a preview.
        if (cameraId < 0) {
            return;
        }
        Camera nieuweCamera = null;
        try {
            nieuweCamera = Camera.open(cameraId);
            Camera.Parameters parameters = nieuweCamera.getParameters();
            // NV21 is set explicitly because decodeer reads the first width*height bytes as
            // luminance.
            parameters.setPreviewFormat(ImageFormat.NV21);
            nieuweCamera.setParameters(parameters);
            // Every screen of the app is portrait.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // With the screen in its natural portrait rotation of 0 degrees, the sensor
            // orientation is the rotation the preview needs.
            nieuweCamera.setDisplayOrientation(info.orientation);
            nieuweCamera.setPreviewDisplay(surfaceView.getHolder());

            Camera.Size size = nieuweCamera.getParameters().getPreviewSize();
            // NV21 has 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes. The size
            // is read after setParameters, so it is the one in use.
            int bufferGrootte = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // Only one buffer is ever added, which is what limits decoding to one frame at a time.
            nieuweCamera.addCallbackBuffer(new byte[bufferGrootte]);
            nieuweCamera.setPreviewCallbackWithBuffer(previewCallback);
            // Assigned before startPreview, so the first frame already matches camera in the
            // preview callback.
            camera = nieuweCamera;
            nieuweCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly set-up camera is released and the field cleared, so a
            // later startCamera can try again.
            camera = null;
            if (nieuweCamera != null) {
                nieuweCamera.release();
            }
            SnappicModel.makeToast(SnappicModel.translate("De camera kan niet worden geopend"), false);
        }
    }

    private void stopCamera() {
        // The field is cleared first, so frame callbacks and decode results still in flight see a
        // different camera and keep their buffer.
        Camera oudeCamera = camera;
        camera = null;
        if (oudeCamera != null) {
            try {
                // The callback is removed before stopping, so no frame arrives for a camera about
                // to be released.
                oudeCamera.setPreviewCallbackWithBuffer(null);
                oudeCamera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Released even when stopping the preview threw, so the device camera is not left
            // held.
            oudeCamera.release();
        }
    }

    /**
     * The first back camera, else the first camera, or -1 when there is none.
     */
    private static int kiesCamera() {
        int aantal = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < aantal; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Falls back to camera 0 when none faces back, for example on a device with only a front
        // camera.
        return aantal > 0 ? 0 : -1;
    }

    /**
     * The activity that holds the root layout, or else the current activity.
     */
    private BaseActivity getActivity() {
        if (rootView != null) {
            Context context = rootView.getContext();
            // Unwraps context wrappers, because a view's context can be a wrapper around the
            // activity rather than the activity itself.
            while (context instanceof ContextWrapper) {
                if (context instanceof BaseActivity) {
                    return (BaseActivity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        // Falls back to the app's current activity when the root is gone or is not inside a
        // BaseActivity.
        return SnappicModel.getActivity();
    }
}
