package com.elrerel.image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Static bitmap and drawable caches and background decoding for image files. Memory use is bounded
 * by evicting entries once the heap exceeds half of its maximum.
 */
public class ImageManager {

	/** The hash map containing the bitmaps. */
	private static HashMap<String, Bitmap> bitmaps;
	/** The hash map containing the drawables. */
	private static HashMap<String, Drawable> drawables;
	/** The object for synchronizing the bitmap removal and adding. */
	private static final Object bitmapsSyncObject = new Object();
	/** The object for synchronizing the drawable removal and adding. */
	private static final Object drawablesSyncObject = new Object();
	/** The max bitmap size for textures. */
	private static int maxBitmapSize = 0;
	/** The max percentage of the heap to use (0-1). */
	private static final float MAX_PERCENTAGE_MEMORY_TO_USE = 0.5f;
	/** The runtime object. */
	private static Runtime runtime;
	/** Background threads. */
	private static ExecutorService threadPool;
	/** Lock object. */
	private static final Object lockObject = new Object();
	/** The files already in the queue */
	private static List<String> filesAlreadyInQueue;
	/** The views linked to their files */
	private static Map<String, ArrayList<ImageView>> imageViewsInQeueuForFile;
	
	private static int widthBeforeScale;
	private static int heightBeforeScale;

	// Static constructor
	static {
		setMaxBitmapSize();
		bitmaps = new HashMap<String, Bitmap>(40);
		drawables = new HashMap<String, Drawable>(40);
		runtime = Runtime.getRuntime();
		filesAlreadyInQueue = Collections.synchronizedList(new ArrayList<String>(40));
		imageViewsInQeueuForFile = Collections.synchronizedMap(new HashMap<String, ArrayList<ImageView>>(40));
	}

	/**
	 * Add the image to the cache.
	 * 
	 * @param pKey
	 *            the key
	 * @param pBitmap
	 *            the bitmap
	 */
	public static void addBitmap(String pKey, Bitmap pBitmap) {
		checkIfMemoryIsBelowLimit();

		synchronized (bitmapsSyncObject) {
			bitmaps.put(pKey, pBitmap);
		}
	}

	/**
	 * Adds the drawable from a resource id.
	 * 
	 * @param pId
	 *            the resource id
	 * @param pDrawable
	 *            the drawable
	 */
	public static void addDrawable(int pId, Drawable pDrawable) {
		addDrawable(String.valueOf(pId), pDrawable);
	}

	/**
	 * Add the drawable to the cache.
	 * 
	 * @param pKey
	 *            the key
	 * @param pDrawable
	 *            the drawable
	 */
	public static void addDrawable(String pKey, Drawable pDrawable) {
		checkIfMemoryIsBelowLimit();

		synchronized (drawablesSyncObject) {
			drawables.put(pKey, pDrawable);
		}
	}

	/**
	 * Clears all bitmaps from the hash map.
	 */
	public static void clearMemoryCache() {
		try {
			// The keys are copied to an array first, so removals do not disturb the iteration; the
			// lock keeps a loader thread's put out while the keys are copied.
			synchronized (bitmapsSyncObject) {
				for (Object key : bitmaps.keySet().toArray()) {
					bitmaps.remove(key);
				}
			}
			for (Object key : drawables.keySet().toArray()) {
				// The callback is cleared before removal so that a drawable still held elsewhere
				// stops referring back to its view.
				drawables.get(key).setCallback(null);
				synchronized (drawablesSyncObject) {
					// Remove + setcallback null for memory leaks in case of
					// reference leaking.
					drawables.remove(key);
				}
			}
		} catch (NoSuchElementException e) {
			// ignore exception
		}
		// The final clear also drops entries added while the loops were running.
		bitmaps.clear();
		drawables.clear();
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @return The output bitmap
	 */
	public static Bitmap fetchBitmap(String pFile) {
		if (bitmaps.containsKey(pFile)) {
			return bitmaps.get(pFile);
		}

		Bitmap bitmap = null;

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFile, ops);
		// Subsampling is applied only when a side exceeds maxBitmapSize, so images that already
		// fit are decoded at full resolution.
		if (ops.outWidth > maxBitmapSize || ops.outHeight > maxBitmapSize) {
			ops.inSampleSize = calculateInSampleSize(ops, maxBitmapSize, maxBitmapSize);
		}
		// The same Options object is reused for the real decode; turning bounds-only off here is
		// what makes the second decodeFile return pixels.
		ops.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(pFile, ops);

		if (bitmap != null) {
			synchronized (bitmapsSyncObject) {
				bitmaps.put(pFile, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it, and scale
	 * it accordingly.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the maximum width
	 * @param pHeight
	 *            the maximum height
	 * @return the output bitmap
	 */
	public static Bitmap fetchBitmapScaled(String pFile, int pWidth, int pHeight) {
		return fetchBitmapScaled(pFile, pWidth, pHeight, true, true, 0);
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it, and scale
	 * it accordingly.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the maximum width
	 * @param pHeight
	 *            the maximum height
	 * @param pUseLowerMaxMemory
	 *            True to only decode with the in sample size, false to also
	 *            crop the image to the requested size
	 * @return the output bitmap
	 */
	public static Bitmap fetchBitmapScaled(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory) {
		return fetchBitmapScaled(pFile, pWidth, pHeight, pUseLowerMaxMemory, true, 0);
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it, and scale
	 * it accordingly.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the maximum width
	 * @param pHeight
	 *            the maximum height
	 * @param pUseLowerMaxMemory
	 *            True to only decode with the in sample size, false to also
	 *            crop the image to the requested size
	 * @param pCache
	 *            True to cache the image
	 * @return the output bitmap
	 */
	public static Bitmap fetchBitmapScaled(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory, boolean pCache, int rotation) {
		// Cache keys are the path with width, height, crop mode and rotation appended as text,
		// e.g. "/a.jpg" with 200, 300, true and 0 gives "/a.jpg200300true0".
		if (bitmaps.containsKey(pFile + pWidth + pHeight + pUseLowerMaxMemory + rotation) && pCache) {
			return bitmaps.get(pFile + pWidth + pHeight + pUseLowerMaxMemory + rotation);
		}

		Bitmap bitmap = null;

		BitmapFactory.Options ops = new BitmapFactory.Options();

		ops.inJustDecodeBounds = true;
		// RGB_565 is set during the bounds pass because the same Options object is used for the
		// real decode.
		ops.inPreferredConfig = Config.RGB_565;
		BitmapFactory.decodeFile(pFile, ops);

		ops.inSampleSize = calculateInSampleSize(ops, pWidth, pHeight);
		ops.inJustDecodeBounds = false;

		if (pUseLowerMaxMemory) {
			bitmap = BitmapFactory.decodeFile(pFile, ops);
			if (bitmap != null){
				// A rotation of 0 means the EXIF orientation of the file is applied; any other
				// value is used as an explicit angle in degrees, and EXIF is ignored.
				if(rotation == 0){
					Matrix mx = new Matrix();
					getRotation(pFile, mx);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
				}
				else{
					Matrix mx = new Matrix();
					mx.postRotate(rotation);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
				}
			}
				
		} else {
			bitmap = BitmapFactory.decodeFile(pFile, ops);
			if (bitmap != null) {
				if(rotation == 0){
					Matrix mx = new Matrix();
					getRotation(pFile, mx);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
				}
				else{
					Matrix mx = new Matrix();
					mx.postRotate(rotation);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
				}
				// The larger of the two ratios is taken so the image covers the target in both
				// directions, and the overflow is cropped. For a 1000x500 bitmap and a 200x200
				// target: 0.2 versus 0.4 gives 0.4, so the image is 400x200 and 100 px is cut from
				// each side.
				float scaleFactor = (float) pWidth / (float) bitmap.getWidth();
				if ((float) pHeight / (float) bitmap.getHeight() > scaleFactor) {
					scaleFactor = (float) pHeight / (float) bitmap.getHeight();
				}

				// Requested width / height.
				int width = pWidth;
				int height = pHeight;

				// Image width / height.
				if (pWidth == 0) {
					// With a requested side of 0, that side follows the scaled image and is capped
					// at the screen size.
					width = (int) (scaleFactor * bitmap.getWidth());
					if (width > BaseModel.getWidthOfTheScreen()) {
						width = BaseModel.getWidthOfTheScreen();
					}
				}
				if (pHeight == 0) {
					height = (int) (scaleFactor * bitmap.getHeight());
					if (height > BaseModel.getHeightOfTheScreen()) {
						height = BaseModel.getHeightOfTheScreen();
					}
				}

				try {
					Bitmap resizedBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

					float imageWidth = scaleFactor * bitmap.getWidth();
					float imageHeight = scaleFactor * bitmap.getHeight();
					float offsetLeft = 0;
					float offsetTop = 0;
					if (imageWidth > width) {
						// Half of the overflow is shifted off each side, so the crop is centred.
						offsetLeft = (imageWidth - width) / 2;
					}
					if (imageHeight > height) {
						offsetTop = (imageHeight - height) / 2;
					}

					Canvas canvas = new Canvas(resizedBitmap);
					Matrix m = new Matrix();
					m.setScale(scaleFactor, scaleFactor);
					m.postTranslate(-1F * offsetLeft, -1F * offsetTop);
					Paint paint = new Paint();
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
					canvas.drawBitmap(bitmap, m, paint);
					bitmap = resizedBitmap;
				} catch (IllegalArgumentException iae) {
					// createBitmap rejects zero or negative sizes; in that case nothing is
					// returned or cached.
					bitmap = null;
				}
			}
		}

		if (bitmap != null && pCache) {
			synchronized (bitmapsSyncObject) {
				bitmaps.put(pFile + pWidth + pHeight + pUseLowerMaxMemory + rotation, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it and set it
	 * on the imageview.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the maximum width
	 * @param pHeight
	 *            the maximum height
	 * @param pImageView
	 *            the image view
	 */
	public static void fetchBitmapScaledThreaded(String pFile, int pWidth, int pHeight, ImageView pImageView) {
		fetchBitmapScaledThreaded(pFile, pWidth, pHeight, true, true, pImageView, null, 0);
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it and set it
	 * on the imageview.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the maximum width
	 * @param pHeight
	 *            the maximum height
	 * @param pImageView
	 *            the image view
	 */
	public static void fetchBitmapScaledThreaded(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory, ImageView pImageView) {
		fetchBitmapScaledThreaded(pFile, pWidth, pHeight, pUseLowerMaxMemory, true, pImageView, null, 0);
	}

	/**
	 * Fetch the bitmap from the cache or if not available cache it and set it
	 * on the imageview.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the maximum width
	 * @param pHeight
	 *            the maximum height
	 * @param pImageView
	 *            the image view
	 * @param pCache
	 *            True to cache the image
	 */
	public static void fetchBitmapScaledThreaded(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory, boolean pCache, ImageView pImageView) {
		fetchBitmapScaledThreaded(pFile, pWidth, pHeight, pUseLowerMaxMemory, pCache, pImageView, null, 0);
	}

	public static void fetchBitmapScaledThreaded(String pFile, int pWidth, int pHeight, ImageView pImageView, ScaleType pScaleType) {
		fetchBitmapScaledThreaded(pFile, pWidth, pHeight, true, true, pImageView, pScaleType, 0);
	}

	public static void fetchBitmapScaledThreaded(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory, ImageView pImageView, ScaleType pScaleType) {
		fetchBitmapScaledThreaded(pFile, pWidth, pHeight, pUseLowerMaxMemory, true, pImageView, pScaleType, 0);
	}

	public static void fetchBitmapScaledThreaded(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory, boolean pCache, ImageView pImageView,
			ScaleType pScaleType, int rotation) {
		// A cache hit is applied immediately on the calling thread, and nothing is queued.
		if (ImageManager.bitmaps.containsKey(pFile + pWidth + pHeight + pUseLowerMaxMemory + rotation) && pCache) {
			pImageView.setTag(pFile);
			pImageView.setImageBitmap(ImageManager.bitmaps.get(pFile + pWidth + pHeight + pUseLowerMaxMemory + rotation));
		} else {
			synchronized (lockObject) {
				// Only the first request for a key starts a decode. Later requests for the same
				// key, including ones made while filesAlreadyInQueue is null, only register their
				// view in imageViewsInQeueuForFile.
				if (filesAlreadyInQueue != null && !filesAlreadyInQueue.contains(pFile + pWidth + pHeight)) {
					if (pImageView != null) {
						// The tag is set to the plain path, without the size suffix, before
						// queuing.
						pImageView.setTag(pFile);
					}
					filesAlreadyInQueue.add(pFile + pWidth + pHeight);
					startTask(new ImageRunnable(pFile, pWidth, pHeight, pUseLowerMaxMemory, pCache, pImageView, pScaleType, rotation));
				} else {
					if (pImageView != null) {
						pImageView.setTag(pFile);
					}
					ArrayList<ImageView> views = imageViewsInQeueuForFile.get(pFile + pWidth + pHeight);
					if (views == null) {
						views = new ArrayList<ImageView>(5);
						imageViewsInQeueuForFile.put(pFile + pWidth + pHeight, views);
					}
					// Each view is registered only once per key; a null view can still be added to
					// the list.
					if (!views.contains(pImageView)) {
						views.add(pImageView);
					}
				}
			}
		}
	}

	/**
	 * Get a bitmap for the specified arguments. The bitmap is not cached.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the required width
	 * @param pHeight
	 *            the required height
	 * @return the output bitmap
	 */
	public static Bitmap fetchBitmapScaledUncached(String pFile, int pWidth, int pHeight) {
		return fetchBitmapScaled(pFile, pWidth, pHeight, true, false, 0);
	}

	/**
	 * Get a bitmap for the specified arguments. The bitmap is not cached.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @param pWidth
	 *            the required width
	 * @param pHeight
	 *            the required height
	 * @param pUseLowerMaxMemory
	 *            True to only decode with the in sample size, false to also
	 *            crop the image to the requested size
	 * @return the output bitmap
	 */
	public static Bitmap fetchBitmapScaledUncached(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory) {
		return fetchBitmapScaled(pFile, pWidth, pHeight, pUseLowerMaxMemory, false, 0);
	}

	/**
	 * Fetch the drawable from the cache.
	 * 
	 * @param pResId
	 *            the key
	 * @return the output drawable
	 */
	public static Drawable fetchDrawable(String pResId) {
		if (drawables.containsKey(pResId)) {
			return drawables.get(pResId);
		}
		return null;
	}

	/**
	 * Fetch the drawable from a resource id.
	 * 
	 * @param pResId
	 *            the resource id
	 * @return the output drawable
	 */
	public static Drawable fetchDrawableResource(int pResId) {
		if (drawables.containsKey(String.valueOf(pResId))) {
			return drawables.get(String.valueOf(pResId));
		}
		if(BaseModel.getActivity() != null){
			// Only the result of a successful lookup is cached; with no activity, null is returned
			// and nothing is cached.
			Drawable result = BaseModel.getActivity().getResources().getDrawable(pResId);
			if (result != null) {
				synchronized (drawablesSyncObject) {
					drawables.put(String.valueOf(pResId), result);
				}
			}
			return result;			
		}
		else{
			return null;
		}
	}

	/**
	 * Get the options for a bitmap image from a file. The dimensions of the
	 * image will be in the object.
	 * 
	 * @param pFile
	 *            the path to the file
	 * @return the output options
	 */
	public static Options getBitmapImageOptions(String pFile) {
		Options ops = new Options();

		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFile, ops);

		return ops;
	}

	/**
	 * Returns the identifiers of the files already in the queue.
	 * 
	 * @return the files already in the queue
	 */
	public static List<String> getFilesAlreadyInQueue() {
		return filesAlreadyInQueue;
	}

	/**
	 * Removes and returns the image views waiting for the given file
	 * identifier.
	 * 
	 * @param pFile
	 *            the file identifier
	 * @return the waiting image views, or null
	 */
	public static ArrayList<ImageView> getImageViewsForFileIdentifier(String pFile) {
		if (imageViewsInQeueuForFile != null) {
			// Removing the list means each list of waiting views is handed out once; a second call
			// for the same key returns null.
			return (ArrayList<ImageView>) imageViewsInQeueuForFile.remove(pFile);
		}
		return null;
	}

	/**
	 * Returns True if the file is already loaded and in the cache.
	 * 
	 * @param pFilePath
	 *            the path to the file
	 * @return True if already loaded
	 */
	public static boolean isBitmapAlreadyLoaded(String pFilePath) {
		return bitmaps.containsKey(pFilePath);
	}

	/**
	 * Calculates the insample size to reduce the size in memory. This will make
	 * sure it fits in memory.
	 * 
	 * @param pOps
	 *            the options object
	 * @param pWidth
	 *            the required width
	 * @param pHeight
	 *            the required height
	 * @return insamplesize
	 */
	public static int calculateInSampleSize(Options pOps, int pWidth, int pHeight) {
		// A requested side of 0 means no limit on that side, so it falls back to the texture
		// limit.
		if (pWidth == 0) {
			pWidth = maxBitmapSize;
		}
		if (pHeight == 0) {
			pHeight = maxBitmapSize;
		}
		if (pWidth > 0 && pHeight > 0) {
			final int height = pOps.outHeight;
			final int width = pOps.outWidth;
			// Both sides are ints, so the division already truncates and Math.floor has no effect.
			// For a 4000x3000 image and an 800x800 request this gives min(5, 3) = 3.
			int inSampleSize = Math.min((int) Math.floor(width / pWidth), (int) Math.floor(height / pHeight));
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}

			// The ratio alone can still leave a side above the texture limit; the loop raises the
			// sample size until both decoded sides fit. With maxBitmapSize 2048, a 5000-wide image
			// at sample size 2 decodes to 2500, so it becomes 3 (1666).
			while (width / inSampleSize > maxBitmapSize || height / inSampleSize > maxBitmapSize) {
				inSampleSize++;
			}

			return inSampleSize;
		} else {
			// A negative request cannot be divided by, so the image is decoded unsampled.
			return 1;
		}
	}

	/**
	 * Checks if the memory used is above the preset percentage. Removes one
	 * object from the hashmaps in case it is.
	 */
	private static void checkIfMemoryIsBelowLimit() {
		// Eviction starts once used heap (total minus free) exceeds half of the maximum heap.
		if (MAX_PERCENTAGE_MEMORY_TO_USE * runtime.maxMemory() < runtime.totalMemory() - runtime.freeMemory()) {
			if (bitmaps.size() > 0) {
				synchronized (bitmapsSyncObject) {
					// The key removed is the first one in HashMap iteration order, which is not
					// insertion or access order. Bitmaps are evicted before any drawable.
					bitmaps.remove(bitmaps.keySet().toArray()[0]);
				}
				System.gc();
				// Recursion continues until usage drops below the limit or both maps are empty;
				// with both empty it stops even if memory is still above the limit.
				checkIfMemoryIsBelowLimit();
			} else if (drawables.size() > 0) {
				synchronized (drawablesSyncObject) {
					drawables.remove(drawables.keySet().toArray()[0]);
				}
				System.gc();
				checkIfMemoryIsBelowLimit();
			}
		}
	}

	/**
	 * Set the maximum size of a bitmap in pixels. The max Bitmap size depends
	 * on the textures the device is able to support, with a minimum of 1024.
	 */
	private static void setMaxBitmapSize() {
		// Runs from the static initializer, so it executes once on first use of this class. The
		// first eglGetConfigs call only counts the configs; the second fills the array.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		int[] numConfig = new int[1];
		egl.eglGetConfigs(display, null, 0, numConfig);
		EGLConfig[] allConfigs = new EGLConfig[numConfig[0]];
		egl.eglGetConfigs(display, allConfigs, numConfig[0], numConfig);
		maxBitmapSize = 0;

		int[] value = new int[1];
		for (int i = 0; i < numConfig[0]; i++) {
			// The limit is the largest pbuffer width reported by any config.
			egl.eglGetConfigAttrib(display, allConfigs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
			if (maxBitmapSize < value[0]) {
				maxBitmapSize = value[0];
			}
		}
		egl.eglTerminate(display);
		// The result is never below 1024, even when EGL reports nothing.
		maxBitmapSize = Math.max(maxBitmapSize, 1024);
	}

	/**
	 * Calculates the insample size using the max bitmap size for both
	 * dimensions.
	 * 
	 * @param pOps
	 *            the options object
	 * @return insamplesize
	 */
	public static int calculateInSampleSize(Options pOps) {
		return calculateInSampleSize(pOps, maxBitmapSize, maxBitmapSize);
	}

	/**
	 * Shuts down the thread pool and clears the queue.
	 */
	public static void onAppClose() {
		// After shutdown the pool is set to null, so the next startTask builds a fresh pool. Tasks
		// already submitted still run.
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		if (filesAlreadyInQueue != null) {
			filesAlreadyInQueue.clear();
		}
	}

	/**
	 * Puts the runnable in the thread pool, creates a new one if the thread pool is null.
	 * 
	 * @param pRunnable
	 *            the runnable to contain the task
	 */
	private static void startTask(Runnable pRunnable) {
		// The pool is created lazily with four threads; the caller's lockObject block keeps two
		// callers from each creating one.
		if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(4, new ImageThreadFactory());
		}
		threadPool.submit(pRunnable);
	}

	public static Bitmap fetchBitmapScaledFoto(GekozenFormaat pFormaat, GekozenFoto pFoto, int pWidth, int pHeight) {
		String pFile = pFoto.getData();

		// This cache key also includes the ID of the chosen format, so the same photo at the same
		// size is cached once per format.
		if (bitmaps.containsKey(pFile + pWidth + pHeight + pFormaat.getID())) {
			return bitmaps.get(pFile + pWidth + pHeight + pFormaat.getID());
		}

		Bitmap result = null;
		if (pFormaat.getScale() > 0) {
			Formaat f = (Formaat) SnappicFactory.getFormaatHandler().getObjectByID(pFormaat.getFormaatID());
			/** Decode op de maximale hoogte en breedte */
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			ops.inPreferredConfig = Config.RGB_565;
			BitmapFactory.decodeFile(pFile, ops);
			ops.inSampleSize = calculateInSampleSize(ops, pWidth, pHeight);
			// Crop coordinates are divided by the sample size, e.g. sample size 3 divides offsets
			// by 3. With sample size 1 they are used as they are.
			int factorInSampleSize = ops.inSampleSize;
			ops.inJustDecodeBounds = false;
			/** Nu ook echt decoden */
			Bitmap original = BitmapFactory.decodeFile(pFile, ops);
			if (original == null) {
				return null;
			}

			/** bijsnijden */
			int x = Math.abs(Math.round(pFormaat.getOffsetx() / (float) factorInSampleSize));
			int y = Math.abs(Math.round(pFormaat.getOffsety() / (float) factorInSampleSize));
			int w = Math.abs(Math.round(pFormaat.getBreedteUitsnede() / (float) factorInSampleSize));
			int h = Math.abs(Math.round(pFormaat.getHoogteUitsnede() / (float) factorInSampleSize));
			// A crop that runs past the right or bottom edge is shifted back so that it ends at
			// the edge.
			if (x + w > original.getWidth()) {
				x = original.getWidth() - w;
			}
			if (y + h > original.getHeight()) {
				y = original.getHeight() - h;
			}
			float marginX = 0, marginY = 0;
			// If the shift makes the crop start before the edge, the full width is used instead,
			// and half of the negative overflow is kept as a margin for the draw.
			if (x < 0) {
				w = original.getWidth();
				marginX = (float) x / 2;
				x = 0;
			}
			if (y < 0) {
				h = original.getHeight();
				marginY = (float) y / 2;
				y = 0;
			}
			Bitmap bijgesneden = Bitmap.createBitmap(original, x, y, w, h);
			/** Nu het resultaat alvast gereserveerd */
			result = Bitmap.createBitmap(pWidth, pHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawColor(SnappicModel.getColorFromResources(R.color.black));

			/** Eerst de matrix met rotation */
			Matrix m = new Matrix();
			// The EXIF orientation is applied to the cropped part, after cropping; offsets are
			// therefore taken in the file's stored orientation.
			getRotation(pFile, m);

			bijgesneden = Bitmap.createBitmap(bijgesneden, 0, 0, bijgesneden.getWidth(), bijgesneden.getHeight(), m, true);
			m.reset();

			/** Daarna de matrix met translate en scale */
			float scaleFactor = (float) pWidth / (float) w;
			float factorY = (float) pHeight / (float) h;
			if (factorY < scaleFactor) {
				scaleFactor = factorY;
			}
			m.preScale(scaleFactor, scaleFactor);
			m.postTranslate(-1F * marginX * scaleFactor, -1F * marginY * scaleFactor);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawBitmap(bijgesneden, m, paint);
			System.gc();
		} else { // schaal bepalen aan de hand van de schaal instelling
			Activity activity = SnappicModel.getActivity();
			String opties= "";
			if(activity != null){
				// Without an activity the option stays empty, which leads to the plain
				// cover-and-crop path.
				SharedPreferences sp = activity.getSharedPreferences("FOTOJANS", activity.MODE_PRIVATE);		
				opties = sp.getString("PREFERENCES_KEY_verschaalmethode", "");
			}
			
			if (opties.equals("scale2fit")) {
				/** Decode op de maximale hoogte en breedte */
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inJustDecodeBounds = true;
				ops.inPreferredConfig = Config.RGB_565;
				BitmapFactory.decodeFile(pFile, ops);
				ops.inSampleSize = calculateInSampleSize(ops, pWidth, pHeight);
				ops.inJustDecodeBounds = false;
				/** Nu ook echt decoden */
				Bitmap original = BitmapFactory.decodeFile(pFile, ops);
				if (original == null) {
					return null;
				}

				/** Nu het resultaat alvast gereserveerd */
				result = Bitmap.createBitmap(pWidth, pHeight, Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				canvas.drawColor(SnappicModel.getColorFromResources(R.color.bijsnijdenImageViewKleur));

				/** Eerst de matrix met rotation */
				Matrix m = new Matrix();
				getRotation(pFile, m);
				original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
				m.reset();

				float minimale_breedte = 1;
				float minimale_hoogte = 1;
				boolean LandscapeFotoGekozen = false;
				Formaat formaat = (Formaat) SnappicFactory.getFormaatHandler().getObjectByID(pFormaat.getFormaatID());
				// Bepalen of de foto landscape is
				if (pFoto.getOrgineleHoogte() <= pFoto.getOrgineleBreedte()) {
					LandscapeFotoGekozen = true;
				}
				// Minimale afmetingen afstemmen op de orientatie van de foto
				if ((LandscapeFotoGekozen && formaat.getResolutie_min_breedte() > formaat.getResolutie_min_hoogte()) || (!LandscapeFotoGekozen && formaat.getResolutie_min_breedte() < formaat.getResolutie_min_hoogte())) {
					minimale_breedte = formaat.getResolutie_min_breedte();
					minimale_hoogte = formaat.getResolutie_min_hoogte();
				} else {
					minimale_breedte = formaat.getResolutie_min_hoogte();
					minimale_hoogte = formaat.getResolutie_min_breedte();
				}
				// Scale factors are based on the dimensions of the rotated
				// bitmap.
				float berekendeScalefactorBreedte = pWidth / (original.getHeight() * minimale_breedte / minimale_hoogte);
				float berekendeScalefactorHoogte = pHeight / (minimale_hoogte * original.getWidth() / minimale_breedte);
				float scaleFactor = berekendeScalefactorBreedte;
				if (berekendeScalefactorHoogte < berekendeScalefactorBreedte) {
					scaleFactor = berekendeScalefactorHoogte;
				}

				// The translation is divided by the scale because postScale then multiplies it,
				// which leaves the image centred in the target.
				float vertaalX = (pWidth - (original.getWidth() * scaleFactor)) / 2 / scaleFactor;
				float vertaalY = (pHeight - (original.getHeight() * scaleFactor)) / 2 / scaleFactor;
				m.setTranslate(vertaalX, vertaalY);
				m.postScale(scaleFactor, scaleFactor);

				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				canvas.drawBitmap(original, m, paint);
				System.gc();
			} else {
				// This falls back to cover-and-crop with EXIF rotation, and that call also caches
				// under its own key, without the format.
				result = fetchBitmapScaled(pFile, pWidth, pHeight, false, true, 0);
			}
		}
		if (result != null) {
			synchronized (bitmapsSyncObject) {
				// Only a non-null result is stored.
				bitmaps.put(pFile + pWidth + pHeight + pFormaat.getID(), result);
			}
		}
		return result;
	}

	public static Bitmap fetchBitmapScaledAnsichtkaart(AnsichtKaartFoto pFoto, int pWidth, int pHeight) {
		String pFile = pFoto.getData();
		if (bitmaps.containsKey(pFile + pWidth + pHeight + "_ansichtkaart")) {
			return bitmaps.get(pFile + pWidth + pHeight + "_ansichtkaart");
		}

		Bitmap result = null;
		// With a scale of 0 or less, null is returned and nothing is cached.
		if (pFoto.getScale() > 0) {
			/** Decode op de maximale hoogte en breedte */
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			ops.inPreferredConfig = Config.RGB_565;
			BitmapFactory.decodeFile(pFile, ops);
			ops.inSampleSize = calculateInSampleSize(ops, maxBitmapSize, maxBitmapSize);
			ops.inJustDecodeBounds = false;
			/** Nu ook echt decoden */
			Bitmap original = BitmapFactory.decodeFile(pFile, ops);
			if (original == null) {
				return null;
			}
			int x = pFoto.getOffsetx() / ops.inSampleSize;
			int y = pFoto.getOffsety() / ops.inSampleSize;
			float scale = pFoto.getScale();
			// The crop size is multiplied by the photo's own scale after dividing by the sample
			// size.
			int w = (int) (pFoto.getBreedteUitsnede() / ops.inSampleSize * scale);
			int h = (int) (pFoto.getHoogteUitsnede() / ops.inSampleSize * scale);

			float factorY = (float) pHeight / (float) h;
			float factorX = (float) pWidth / (float) w;
			float fitScale = factorX;
			if (factorY < factorX) {
				fitScale = factorY;
			}
			fitScale *= scale;

			float translateX = 1F * x;
			float translateY = 1F * y;

			// X and Y are scaled independently, so the draw stretches to the target's aspect
			// ratio; fitScale only matters when a side of 0 is requested.
			float scalePictureX = factorX * scale;
			float scalePictureY = factorY * scale;
			int width = pWidth;
			int height = pHeight;

			// Image width / height.
			if (pWidth == 0) {
				width = (int) (w * fitScale);
				if (width > BaseModel.getWidthOfTheScreen()) {
					width = BaseModel.getWidthOfTheScreen();
				}
			}
			if (pHeight == 0) {
				height = (int) (h * fitScale);
				if (height > BaseModel.getHeightOfTheScreen()) {
					height = BaseModel.getHeightOfTheScreen();
				}
			}

			result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			/** Eerst de matrix met rotation */
			Matrix m = new Matrix();
			getRotation(pFile, m);
			original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
			m.reset();

			/** Daarna de matrix met translate en scale */
			m.setTranslate(translateX, translateY);
			m.postScale(scalePictureX, scalePictureY);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawBitmap(original, m, paint);
			System.gc();
			synchronized (bitmapsSyncObject) {
				bitmaps.put(pFile + pWidth + pHeight + "_ansichtkaart", result);
			}
			return result;
		}
		return null;
	}

	public static Bitmap fetchBitmapScaledWanddecoratie(WanddecoratieRegelFotoPositie positie, int pWidth, int pHeight) {
		String pFile = positie.getAfbeeldingLocatie();
		if (bitmaps.containsKey(pFile + pWidth + pHeight)) {
			return bitmaps.get(pFile + pWidth + pHeight);
		}

		Bitmap result = null;
		// With a scale of 0 or less, null is returned and nothing is cached.
		if (positie.getScale() > 0) {
			/** Decode op de maximale hoogte en breedte */
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			ops.inPreferredConfig = Config.RGB_565;
			BitmapFactory.decodeFile(pFile, ops);
			ops.inSampleSize = calculateInSampleSize(ops, maxBitmapSize, maxBitmapSize);
			ops.inJustDecodeBounds = false;
			/** Nu ook echt decoden */
			Bitmap original = BitmapFactory.decodeFile(pFile, ops);
			int x = positie.getOffsetx() / ops.inSampleSize;
			int y = positie.getOffsety() / ops.inSampleSize;
			float scale = positie.getScale();
			int w = (int) (positie.getBreedteUitsnede() / ops.inSampleSize * scale);
			int h = (int) (positie.getHoogteUitsnede() / ops.inSampleSize * scale);

			float factorY = (float) pHeight / (float) h;
			float factorX = (float) pWidth / (float) w;
			float fitScale = factorX;
			if (factorY < factorX) {
				fitScale = factorY;
			}
			fitScale *= scale;

			float translateX = 1F * x;
			float translateY = 1F * y;

			float scalePictureX = factorX * scale;
			float scalePictureY = factorY * scale;
			int width = pWidth;
			int height = pHeight;

			// Image width / height.
			if (pWidth == 0) {
				width = (int) (w * fitScale);
				if (width > BaseModel.getWidthOfTheScreen()) {
					width = BaseModel.getWidthOfTheScreen();
				}
			}
			if (pHeight == 0) {
				height = (int) (h * fitScale);
				if (height > BaseModel.getHeightOfTheScreen()) {
					height = BaseModel.getHeightOfTheScreen();
				}
			}

			result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			/** Eerst de matrix met rotation */
			Matrix m = new Matrix();
			getRotation(pFile, m);
			original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
			m.reset();

			/** Daarna de matrix met translate en scale */
			m.setTranslate(translateX, translateY);
			// The translation is set before postScale, so the offsets are multiplied by the scale,
			// as in the postcard variant.
			m.postScale(scalePictureX, scalePictureY);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawBitmap(original, m, paint);
			System.gc();
			synchronized (bitmapsSyncObject) {
				bitmaps.put(pFile + pWidth + pHeight, result);
			}
			return result;
		}
		return null;
	}

	public static void fetchBitmapAnsichtkaartBijgesneden(final AnsichtKaartFoto pFoto, final int pWidth, final int pHeight, final ImageView v) {
		if (bitmaps.containsKey(pFoto.getData() + pWidth + pHeight + "_ansichtkaart")) {
			// This cache check uses the same key as fetchBitmapScaledAnsichtkaart, so a hit is
			// shown immediately.
			v.setImageBitmap(bitmaps.get(pFoto.getData() + pWidth + pHeight + "_ansichtkaart"));
		} else {
			synchronized (lockObject) {
				startTask(new Runnable() {
					@Override
					public void run() {
						// Runs on a pool thread; the view is only touched from the UI thread
						// below.
						final Bitmap bitmap = fetchBitmapScaledAnsichtkaart(pFoto, pWidth, pHeight);
						if (v != null) {
							Activity a = BaseModel.getActivity();
							if (a != null) {
								a.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										v.setImageBitmap(bitmap);
										v.setScaleType(ScaleType.CENTER_CROP);
										System.gc();
									}
								});
							}
						}
					}
				});
			}
		}
	}

	public static void fetchBitmapWanddecoratieBijgesneden(final WanddecoratieRegelFotoPositie fotoPositie, final int pWidth, final int pHeight, final ImageView v) {
		if (bitmaps.containsKey(fotoPositie.getAfbeeldingLocatie() + pWidth + pHeight)) {
			v.setImageBitmap(bitmaps.get(fotoPositie.getAfbeeldingLocatie() + pWidth + pHeight));
		} else {
			synchronized (lockObject) {
				startTask(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = fetchBitmapScaledWanddecoratie(fotoPositie, pWidth, pHeight);
						if (v != null) {
							Activity a = BaseModel.getActivity();
							if (a != null) {
								a.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										v.setImageBitmap(bitmap);
										v.setScaleType(ScaleType.CENTER_CROP);
										System.gc();
									}
								});
							}
						}
					}
				});
			}
		}
	}

	public static Bitmap fetchBitmap(String fotoUrl, int rotation) {
		// The cache holds the unrotated bitmap; the rotated copy is created on every call and is
		// not cached.
		Bitmap original = fetchBitmap(fotoUrl);
		if (original != null) {
			Matrix m = new Matrix();
			m.postRotate(rotation);
			original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
		}
		return original;

	}
	
	/**
	 * This writes the EXIF orientation into the given matrix using set*, which replaces any
	 * earlier contents. For NORMAL, UNDEFINED, unknown values, or a read failure, the matrix is
	 * left unchanged.
	 */
	public static void getRotation(String pFile, Matrix m){
		if(m != null){
			try {
				File file = new File(pFile);
				ExifInterface exif;
				exif = new ExifInterface(file.getAbsolutePath());
				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				SnappicModel.log("orientation: " + rotation);
			    switch(rotation){
			    	case ExifInterface.ORIENTATION_NORMAL:
		            	break;
		    		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		    	    	m.setScale(-1, 1);
		    			break;
			    	case ExifInterface.ORIENTATION_ROTATE_180:
		    	    	m.setRotate(180);
		    			break;
			    	case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			    		m.setRotate(180);
		    			m.postScale(-1, 1);
			    		break;
			    	case ExifInterface.ORIENTATION_TRANSPOSE:
			    		m.setRotate(90);
		    			m.postScale(-1, 1);
			    		break;
			    	case ExifInterface.ORIENTATION_ROTATE_90:
			    		m.setRotate(90);
			    		break;
			    	case ExifInterface.ORIENTATION_TRANSVERSE:
						m.setRotate(-90);
						m.postScale(-1, 1);
			    		break;
			    	case ExifInterface.ORIENTATION_ROTATE_270:
			    		m.setRotate(-90);
			    		break;
		            default:
		            	break;
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	
	public static void fetchBitmapScaledFotoThreaded(final GekozenFormaat pFormaat, final GekozenFoto pFoto, final int pWidth, final int pHeight, final ImageView v) {
		if (bitmaps.containsKey(pFoto.getData() + pWidth + pHeight + pFormaat.getID())) {
			v.setImageBitmap(bitmaps.get(pFoto.getData() + pWidth + pHeight + pFormaat.getID()));
		} else {
			synchronized (lockObject) {
				startTask(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = fetchBitmapScaledFoto(pFormaat, pFoto, pWidth, pHeight);
						// The bitmap is applied only if the view's tag is still a GekozenFormaat
						// with the same ID, so a view that was reused for another format keeps its
						// current image.
						if (v != null && v.getTag() != null && v.getTag().getClass().equals(GekozenFormaat.class)) {
							if (((GekozenFormaat)v.getTag()).getID() == pFormaat.getID()){
								if (BaseModel.getActivity() != null) {
									Activity a = BaseModel.getActivity();
									if (a != null) {
										a.runOnUiThread(new Runnable() {
	
											@Override
											public void run() {
												v.setImageBitmap(bitmap);
												v.setScaleType(ScaleType.CENTER);
												System.gc();
											}
										});
									}
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Nothing in this class assigns widthBeforeScale or heightBeforeScale, so these return the int
	 * default of 0.
	 */
	public static int getWidthBeforeScale() {
		return widthBeforeScale;
	}

	public static int getHeightBeforeScale() {
		return heightBeforeScale;
	}



}
