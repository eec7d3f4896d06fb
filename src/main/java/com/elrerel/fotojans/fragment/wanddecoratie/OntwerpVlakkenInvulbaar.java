/*
 * Lets the user fill each photo area of a wall decoration design. Once the root view has a
 * measured size, it lays out one tappable area per design area, placed by percentages of that
 * size, and shows the stored photo or a plus placeholder in each, over a frame colour. Tapping an
 * area records its position and opens a button overlay for camera, library, crop or delete. The
 * activity and permission results come back here; a new photo is checked against a minimum dpi
 * tier derived from the format's surface before a position record is saved. The chosen position
 * and the camera file path are static fields, so they outlive the fragment instance between
 * launching an activity and handling its result.
 */
package com.elrerel.fotojans.fragment.wanddecoratie;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.content.FileProvider;

import com.elrerel.defaultClasses.BaseFragment;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.FotoBijsnijdenActivity;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.OntwerpFotoVlak;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.handlers.OntwerpFotoVlakHandler;
import com.elrerel.fotojans.handlers.TekstenHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelFotoPositieHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.fotojans.overlay.KnoppenOverlay;
import com.elrerel.image.ImageManager;
import com.google.android.gms.common.images.Size;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OntwerpVlakkenInvulbaar
extends BaseFragment
{
	/**
	 * Tags for the overlay buttons, dispatched by afbeeldingActieClickListener; ANNULEREN has no
	 * branch there, so it starts no action.
	 */
	private enum WanddecoratieActies
	{
		FOTO_BIJSNIJDEN,
		FOTO_MAKEN,
		KIEZEN_UIT_BIBLIOTHEEK,
		FOTO_VERWIJDEREN,
		ANNULEREN
	}

	/**
	 * One-shot layout callback: area positions are percentages of the root view's size, so nothing
	 * can be placed until that size is known.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() 
	{
	    @Override
	    public void onGlobalLayout() 
	    {
	    	// Layout passes can report zero size before measuring; those are ignored and the
	    	// listener stays registered.
	    	if (rootView!=null && rootView.getWidth()>0 && rootView.getHeight()>0)
	    	{
	    		if (formaat!=null && wanddecoratieRegel!=null)
	    		{
	    			rootViewHeight = rootView.getHeight();
	    			rootViewWidth = rootView.getWidth();
	    			if (formaatSize!=null)
	    			{
	    				// The format width cancels out, so this is rootViewWidth * 0.094488196 /
	    				// 3.7795277 = rootViewWidth * 0.025; a 1000 px wide view gives a 25 px
	    				// line.
	    				standaardLijnbreedte = (int) ((formaatSize.getWidth()*0.094488196f)*(rootViewWidth / (formaatSize.getWidth()*3.7795277f)));
	    			}

	    	        // Removed before building, because setInvoerVlakkenNeer removes and re-adds
	    	        // every area view, which triggers a new layout pass and would rebuild
	    	        // everything again.
	    	        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    			setInvoerVlakkenNeer();
	    		}
	    	}
	    }
	};

	private OnClickListener afbeeldingActieClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// Only enum tags are handled here; the area image views carry Integer tags, so the two
			// listeners cannot act on each other's views.
			if (view!=null && view.getTag()!=null && view.getTag().getClass().equals(WanddecoratieActies.class))
			{
				WanddecoratieActies actie = (WanddecoratieActies) view.getTag();

				if (actie==WanddecoratieActies.FOTO_BIJSNIJDEN)
				{
					snijFotoBij();
				}
				else if (actie==WanddecoratieActies.FOTO_MAKEN)
				{
					maakFoto();
				}
				else if (actie==WanddecoratieActies.KIEZEN_UIT_BIBLIOTHEEK)
				{
					maakFotoKeuzeUitBibliotheek();
				}
				else if (actie==WanddecoratieActies.FOTO_VERWIJDEREN)
				{
					fotoVerwijderen();
				}
			}
		}

	};

	private OnClickListener imageViewClickListener = new OnClickListener() 
	{

		@Override
		public void onClick(View view) 
		{
			// Area tags are 1-based positions set in addVlak, so a tag of 0 or less is ignored.
			if (view!=null && view.getTag()!=null && view.getTag().getClass().equals(Integer.class))
			{
				int positie = (int) view.getTag();

				if (positie>0 && wanddecoratieRegelFotoPositieHandler!=null)
				{
					// Stored in the static field so the later activity or permission result still
					// knows which area it belongs to.
					gekozenPositie = positie;
					WanddecoratieRegelFotoPositie fotoPositie = wanddecoratieRegelFotoPositieHandler.getFotoPositieViaPositie(gekozenPositie);

					if (fotoPositie!=null)
					{
						// Cropping is only offered when the area already has a photo record,
						// because snijFotoBij needs its image path.
						knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_bijsnijden)), WanddecoratieActies.FOTO_BIJSNIJDEN);
						knoppenOverlay.addStreepje();
					}

					knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.camera)), WanddecoratieActies.FOTO_MAKEN);
					knoppenOverlay.addStreepje();
					knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bibliotheek)), WanddecoratieActies.KIEZEN_UIT_BIBLIOTHEEK);
					knoppenOverlay.addStreepje();

					// Delete is offered under the same condition as crop, so an empty area only
					// shows camera, library and cancel.
					if (fotoPositie!=null)
					{
						knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_verwijderen)), WanddecoratieActies.FOTO_VERWIJDEREN);
						knoppenOverlay.addStreepje();
					}

					knoppenOverlay.addButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.annuleren)), WanddecoratieActies.ANNULEREN);				
					// Called only after all buttons are added, so the overlay opens with the full
					// set.
					knoppenOverlay.onOpenSluitActie();
				}
			}
		}
	};
	
	/**
	 * Reads teTonenTekstId when it runs, not when it is posted, so callers set the id first and
	 * then post this with a delay.
	 */
	private Runnable showAlert = new Runnable()
	{

		@Override
		public void run()
		{
			if (tekstenHandler!=null)
			{
				Teksten tekst = (Teksten) tekstenHandler.getObjectByID(teTonenTekstId);

				if (tekst!=null)
				{
					// A missing text object shows no alert at all.
					SnappicModel.makeAlertViewWithOnlyAnOKButton(tekst.getTitel(), tekst.getTekst());
				}
			}
		}
		
	};
	
	private RelativeLayout container;
	private View rootView;
	private OntwerpFotoVlakHandler ontwerpFotoVlakHandler;
	private WanddecoratieRegel wanddecoratieRegel;
	private WanddecoratieRegelFotoPositieHandler wanddecoratieRegelFotoPositieHandler;
	private TekstenHandler tekstenHandler;
	/**
	 * Image views keyed by 1-based area position, from 1 to maxPositie; the numbering comes from
	 * setInvoerVlakkenNeer.
	 */
	private SparseArray<ImageView> imageViewVlakken;
	/**
	 * Outer layouts for the same positions; their background carries the frame colour that shows
	 * around the inset image view.
	 */
	private SparseArray<RelativeLayout> layoutVlakken;
	private KnoppenOverlay knoppenOverlay;
	/**
	 * Number of areas laid out; loops run from 1 to this value inclusive.
	 */
	private int maxPositie;
	private int rootViewHeight;
	private int rootViewWidth;
	/**
	 * Static, so the selection survives a re-created fragment while the camera, library or crop
	 * activity is open.
	 */
	private static int gekozenPositie;
	/**
	 * Absolute path of the file the camera writes to; onActivityResult registers it with the media
	 * store.
	 */
	private static String mCurrentPhotoPath;
	private Size formaatSize;
	/**
	 * Design surface used to pick the dpi tier in setMinDpi.
	 */
	private float opperVlakte;
	/**
	 * Lowest dpi a photo must reach for the chosen area; also divides the crop screen's minimum
	 * zoom scale.
	 */
	private float minDpi;
	/**
	 * True only when every area has a photo with layout params, as counted in
	 * setAfbeeldingenInVlakken.
	 */
	private boolean compleet;
	private int standaardLijnbreedte;
	/**
	 * Set true as soon as any area has a "Breed" or "Smal" border; nothing in this class sets it
	 * back to false.
	 */
	private boolean kleurKeuzeTonen;
	/**
	 * Last frame colour applied; it is the start colour when a background is already a
	 * TransitionDrawable.
	 */
	private ColorDrawable vorigeDrawable;
	/**
	 * Id of the Teksten object that showAlert displays.
	 */
	private int teTonenTekstId;
	private WanddecoratieFormaat formaat;
	
	public boolean isCompleet()
	{
		return compleet;
	}

	public boolean isKleurKeuzeTonen() 
	{
		return kleurKeuzeTonen;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The static path wins when it is still set; the saved copy is only used after the static
		// was lost.
		if (savedInstanceState!=null && mCurrentPhotoPath==null)
		{
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
		
		if (rootView!=null)
		{
			Bundle arguments = getArguments();
			
			if (arguments!=null)
			{
				// Both ids default to 0 when an argument is missing; a null row skips all loading
				// below, and the layout listener then never builds any areas.
				wanddecoratieRegel = (WanddecoratieRegel) SnappicFactory.getWanddecoratieRegelHandler(arguments.getInt("BESTELLING_ID", 0)).getObjectByID(arguments.getInt("BESTELLING_WANDDECORATIE_REGEL_ID", 0));
				
				if (wanddecoratieRegel!=null)
				{
					wanddecoratieRegelFotoPositieHandler = SnappicFactory.getWanddecoratieRegelFotoPositieHandler(wanddecoratieRegel.getID());
					ontwerpFotoVlakHandler = SnappicFactory.getOntwerpFotoVlakHandler(wanddecoratieRegel.getOntwerpid());
					formaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(wanddecoratieRegel.getUitvoeringid()).getObjectByID(wanddecoratieRegel.getFormaatid());
					tekstenHandler = SnappicFactory.getTekstenHandler();
					formaatSize = formaat.getOntwerpSize(wanddecoratieRegel.getOrientatie());
					// Surface in mm2 divided by 100 gives cm2, which setMinDpi compares against the
					// cm2 tiers.
					opperVlakte = (float) formaatSize.getWidth()*formaatSize.getHeight();
					// With a 300 x 400 size, 120000 / 100 gives 1200.
					opperVlakte = opperVlakte / 100f;
					// Must run after opperVlakte is set, because the dpi tier is chosen from it.
					setMinDpi();
				}
			}
			
			// Registered after the handlers and format are loaded, because the callback only
			// builds areas when formaat and wanddecoratieRegel are non-null.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
			container = (RelativeLayout) rootView.findViewById(R.id.fragmentWanddecoratieOntwerpVlakkenInvulbaarContainer);
			// The overlay routes its button clicks to afbeeldingActieClickListener, which reads
			// the enum tag passed to addButton.
			knoppenOverlay = new KnoppenOverlay(getLayoutInflater(), (int) (100*0.41f));
			knoppenOverlay.setButtonClickListener(afbeeldingActieClickListener);
			knoppenOverlay.setAutoReset(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Camera result from maakFoto: the file is inserted into the media store to get a content
		// Uri that processImageUpdate can query for its DATA path, and a scan broadcast is sent
		// for the same file.
		if (requestCode==5 && resultCode==Activity.RESULT_OK)
		{
			if (activity!=null)
			{
				ContentValues values = new ContentValues(2);
				values.put(Media.MIME_TYPE, "image/jpeg");
				values.put(Media.DATA, mCurrentPhotoPath);

				Uri url = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
				
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    File f = new File(mCurrentPhotoPath);
			    Uri contentUri = Uri.fromFile(f);
			    mediaScanIntent.setData(contentUri);
			    activity.sendBroadcast(mediaScanIntent);
				
				processImageUpdate(url);
			}
		}
		else if (requestCode==10 && resultCode==Activity.RESULT_OK)
		{
			if (activity!=null)
			{
				processImageUpdate(data.getData());
			}
		}
		else if (requestCode==15 && resultCode==Activity.RESULT_OK)
		{
			processImageUpdateVoorBijsnijden(data.getExtras());
		}
		
		// Reached for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Lets onActivityCreated restore the camera path when the static field was cleared.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	public void onDestroyView() 
	{
		if (knoppenOverlay!=null)
		{
			// The overlay is released before the view references are dropped.
			knoppenOverlay.instanceWillBeDestroyed();
			knoppenOverlay = null;
		}
		
		rootView = null;
		container = null;
		// View references are dropped; the listener and runnable fields stay for a recreated
		// view.
		wanddecoratieRegel = null;
		wanddecoratieRegelFotoPositieHandler = null;
		ontwerpFotoVlakHandler = null;
		tekstenHandler = null;
		imageViewVlakken = null;
		layoutVlakken = null;
		vorigeDrawable = null;
		formaat = null;
		formaatSize = null;
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_wanddecoratie_ontwerp_vlakken_invulbaar, container, false);
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// Code 20 comes from createImageFile and maakFoto; only the first grant result is checked
		// before trying the camera again.
		if (requestCode==20 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
		{
			maakFoto();
		}
		else if (requestCode==30 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
		{
			maakFotoKeuzeUitBibliotheek();
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Re-reads the frame colour from the row and fades every area to it over 500 ms.
	 */
	public void setKleurenOpnieuw() 
	{
		setKaderKleurVoorVlakken(500);
	}

	/**
	 * Builds the outer layout and the inner image view for one area; the outer layout's background
	 * is the frame colour, so any margin around the image view shows as a border.
	 */
	private void addVlak(OntwerpFotoVlak ontwerpFotoVlak, int positie)
	{
		if (container!=null && ontwerpFotoVlak!=null)
		{
			RelativeLayout layout = new RelativeLayout(getActivity());
			ImageView imageView = new ImageView(getActivity());
			imageView.setBackgroundColor(SnappicModel.getColorFromResources(R.color.grijsVoorExtraRegel));
			imageView.setOnClickListener(imageViewClickListener);
			// The 1-based position tag is what imageViewClickListener reads back.
			imageView.setTag(positie);
			LayoutParams layoutParams1 = new LayoutParams(0, 0);
			setLayoutParams(layoutParams1, ontwerpFotoVlak);
			RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(layoutParams1.width, layoutParams1.height);

			// With standaardLijnbreedte 25, an area of 200 x 100 at margins (50, 40) gets an outer
			// layout of 250 x 150 at (25, 15); the image view, inset 25 on each side, stays 200 x
			// 100 at the original spot.
			if (ontwerpFotoVlak.getEigenborder().equals("Breed"))
			{
				kleurKeuzeTonen = true;

				layoutParams2.setMargins(standaardLijnbreedte, standaardLijnbreedte, standaardLijnbreedte, standaardLijnbreedte);
				layoutParams1.setMargins(layoutParams1.leftMargin-standaardLijnbreedte, layoutParams1.topMargin-standaardLijnbreedte, layoutParams1.rightMargin, layoutParams1.bottomMargin);
				layoutParams1.width = layoutParams1.width+(2*standaardLijnbreedte);
				layoutParams1.height = layoutParams1.height+(2*standaardLijnbreedte);
			}
			else if (ontwerpFotoVlak.getEigenborder().equals("Smal"))
			{
				kleurKeuzeTonen = true;
				// Integer division, so a 25 px line gives 12 px here.
				int lijnBreedte = standaardLijnbreedte/2;

				layoutParams2.setMargins(lijnBreedte, lijnBreedte, lijnBreedte, lijnBreedte);
				layoutParams1.setMargins(layoutParams1.leftMargin-lijnBreedte, layoutParams1.topMargin-lijnBreedte, layoutParams1.rightMargin, layoutParams1.bottomMargin);
				layoutParams1.width = layoutParams1.width+(2*lijnBreedte);
				layoutParams1.height = layoutParams1.height+(2*lijnBreedte);
			}

			imageView.setLayoutParams(layoutParams2);
			layout.setLayoutParams(layoutParams1);
			layout.addView(imageView);

			// The maps are created in setInvoerVlakkenNeer; a view added without them cannot be
			// reached by position later.
			if (layoutVlakken!=null)
			{
				layoutVlakken.put(positie, layout);
			}

			if (imageViewVlakken!=null)
			{
				imageViewVlakken.put(positie, imageView);
			}

			container.addView(layout);
		}
	}

	/**
	 * Returns null without creating a file when write permission is missing; maakFoto then stops,
	 * and the permission result (code 20) calls maakFoto again.
	 */
	private File createImageFile() throws IOException 
	{
		if (!activity.isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// Camera permission is asked for together with storage, so a single grant dialog
			// covers both.
			String [] requestPermissions = new String [] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
			activity.startRequestPermission(requestPermissions, 20);
			return null;
		}

		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile appends its own random part to this prefix, so two calls in the same
		// second still give different files.
		String imageFileName = "JPEG_" + timeStamp + "_";

		File f = null;
		File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snappic");

		// mkdirs returns false when the folder already exists, so isDirectory covers that case.
		if (root.mkdirs() || root.isDirectory())
		{
			f = File.createTempFile(imageFileName, ".jpg", root);
		}

		if (f!=null)
		{
			// Stored before the camera is launched, because onActivityResult reads it to register
			// the picture.
			mCurrentPhotoPath = f.getAbsolutePath();
		}

		return f;
	}

	/**
	 * Removes the record for the chosen position, if any, then redraws, so the area falls back to
	 * the plus placeholder.
	 */
	private void fotoVerwijderen()
	{
		if (wanddecoratieRegelFotoPositieHandler!=null)
		{
			WanddecoratieRegelFotoPositie regel = wanddecoratieRegelFotoPositieHandler.getFotoPositieViaPositie(gekozenPositie);

			if (regel!=null)
			{
				wanddecoratieRegelFotoPositieHandler.removeObjectByID(regel.getID());
			}
		}

		setAfbeeldingenInVlakken();
	}

	/**
	 * Reads only the image bounds into outWidth and outHeight; with inJustDecodeBounds set no
	 * pixels are loaded.
	 */
	private BitmapFactory.Options getAfbeeldingOptions(String urlAfbeelding)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Config.RGB_565;
		BitmapFactory.decodeFile(urlAfbeelding, options);
		
		return options;
	}

	/**
	 * Maps the row's frame colour code to a colour resource; a null row or an unknown code falls
	 * back to black.
	 */
	private int getColorVoorVlakken()
	{
		if (wanddecoratieRegel!=null)
		{
			String kleurKader = wanddecoratieRegel.getKleurKader();

			if (kleurKader.equals("bgzwart"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurZwart);
			}
			else if (kleurKader.equals("bggrijs"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurGrijs);
			}
			else if (kleurKader.equals("bgwit"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurWit);
			}
			else if (kleurKader.equals("bgzalm"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurLichtRoze);
			}
			else if (kleurKader.equals("bgroze"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurDonkerRoze);
			}
			else if (kleurKader.equals("bgrood"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurRood);
			}
			else if (kleurKader.equals("bgblauw"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurDonkerBlauw);
			}
			else if (kleurKader.equals("bglichtblauw"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurLichtBlauw);
			}
			else if (kleurKader.equals("bggeel"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurGeel);
			}
			else if (kleurKader.equals("bggroen"))
			{
				return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurGroen);
			}
		}

		return SnappicModel.getColorFromResources(R.color.wanddecoratieKaderKleurZwart);
	}

	/**
	 * Area size from the format size and the area's percentages, scaled by 3.7795277 and
	 * truncated. Breedte is a percentage of the format height when its flag is "j", else of the
	 * width: a 300 x 400 format with breedte 50 and no flag gives 150, then 566.
	 */
	private Size getVlakSize(OntwerpFotoVlak ontwerpFotoVlak)
	{
		if (ontwerpFotoVlak!=null)
		{
			//rekenhoogte
			int rekenHoogte = 0;

			if (ontwerpFotoVlak.getBreedteberekendviahoogte().equals("j"))
			{
				rekenHoogte = formaatSize.getHeight();
			}
			else
			{
				rekenHoogte = formaatSize.getWidth();
			}

			float breedteZonderEenheid = (ontwerpFotoVlak.getBreedte()/100f)*rekenHoogte;

			//rekenbreedte
			int rekenBreedte = 0;

			if (ontwerpFotoVlak.getHoogteberekendviabreedte().equals("j"))
			{
				rekenBreedte = formaatSize.getWidth();
			}
			else
			{
				rekenBreedte = formaatSize.getHeight();
			}

			// Hoogte uses the opposite pairing: a percentage of the format width when its flag is
			// "j", else of the height.
			float hoogteZonderEenheid = (ontwerpFotoVlak.getHoogte()/100f)*rekenBreedte;
			return new Size((int) (breedteZonderEenheid*3.7795277f), (int) (hoogteZonderEenheid*3.7795277f));
		}

		return null;
	}

	/**
	 * True only when all inputs are present and the image's dpi over the area reaches minDpi; any
	 * missing value counts as too low.
	 */
	private boolean isResolutieHoogGenoeg(String urlAfbeelding)
	{
		if (formaat!=null && wanddecoratieRegel!=null && ontwerpFotoVlakHandler!=null && formaatSize!=null)
		{
			// Index gekozenPositie-1 maps the 1-based position onto the handler's area objects, so
			// that order must match the order setInvoerVlakkenNeer used to number the areas.
			Size vlakSize = getVlakSize((OntwerpFotoVlak) ontwerpFotoVlakHandler.getObjectByIndex(gekozenPositie-1));
			BitmapFactory.Options options = getAfbeeldingOptions(urlAfbeelding);

			if (vlakSize!=null)
			{
				// The smaller ratio decides, so the tighter side limits quality: a 3000 x 2000
				// image on a 566 x 755 area gives min(5.30, 2.65) = 2.65, so 254 dpi.
				float dpi = Math.min(((float) options.outWidth/vlakSize.getWidth()), ((float) options.outHeight/vlakSize.getHeight()));
				dpi = 96*dpi;

				if (dpi>=minDpi)
				{
					return true;
				}
			}
		}

		return false;
	}

	private void maakFoto()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) 
		{
			// Create the File where the photo should go
			File photoFile = null;
			try 
			{
				photoFile = createImageFile();
			} 
			catch (IOException ex) 
			{
				// Error occurred while creating the File
				ex.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) 
			{
				// Checked after the file is created, so storage permission is already granted
				// here; code 20 brings the user back to this method.
				if (!activity.isPermissionGranted(android.Manifest.permission.CAMERA))
				{
					activity.startRequestPermission(android.Manifest.permission.CAMERA, 20);
					return;
				}
				
		    	activity.setStopTheFinishOfAnActiviy(true);
				// The file is shared with the camera app through the app's FileProvider authority,
				// with read access granted on the intent.
				Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// Code 5 is handled in onActivityResult.
				startActivityForResult(takePictureIntent, 5);
			}
		}
	}

	private void maakFotoKeuzeUitBibliotheek()
	{
		// Code 30 brings the user back to this method once the permission is granted.
		if (!activity.isPermissionGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE))
		{
			activity.startRequestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, 30);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		if (intent.resolveActivity(activity.getPackageManager())!=null)
		{
			activity.setStopTheFinishOfAnActiviy(true);
			intent.setType("image/*");
			// Code 10 is handled in onActivityResult.
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * Reads the file path and name for the Uri, skips names starting with ".", and saves the path
	 * for the chosen position only when its resolution passes. It always redraws the areas
	 * afterwards, even when no row was found.
	 */
	private void processImageUpdate(Uri imageUri)
	{
		if (imageUri!=null && wanddecoratieRegelFotoPositieHandler!=null && wanddecoratieRegel!=null)
		{
			String[] projection = { Media._ID, Media.DISPLAY_NAME, Media.BUCKET_ID, Media.DATA, Media.ORIENTATION };
			Cursor imageCursor = activity.getContentResolver().query(imageUri, projection, null, null, null);

			if (imageCursor!=null)
			{
				if (imageCursor.moveToFirst())
				{
					String naam = imageCursor.getString(imageCursor.getColumnIndex(Media.DISPLAY_NAME));
					String urlAfbeelding;
					String beginLetter = naam.substring(0, 1);

					if (!beginLetter.equals("."))
					{
						urlAfbeelding = imageCursor.getString(imageCursor.getColumnIndex(Media.DATA));

						if (isResolutieHoogGenoeg(urlAfbeelding))
						{
							WanddecoratieRegelFotoPositie fotoPositie = wanddecoratieRegelFotoPositieHandler.getFotoPositieViaPositie(gekozenPositie);

							if (fotoPositie!=null)
							{
								// An existing record gets the new path and its uploaded flag
								// cleared; its crop fields are left as they were.
								fotoPositie.setAfbeeldingLocatie(urlAfbeelding);
								fotoPositie.setGeupload(false);
								fotoPositie.saveDataToDatabase();
							}
							else
							{
								fotoPositie = new WanddecoratieRegelFotoPositie();
								fotoPositie.setAfbeeldingLocatie(urlAfbeelding);
								// A new record takes the handler's next id, the chosen position
								// and the row id as kindid.
								fotoPositie.setAppid(wanddecoratieRegelFotoPositieHandler.getVolgendID());
								fotoPositie.setPositie(gekozenPositie);
								fotoPositie.setKindid(wanddecoratieRegel.getID());
								fotoPositie.setGeupload(false);
								wanddecoratieRegelFotoPositieHandler.addObject(fotoPositie);
							}

							// Both outcomes show a text, 71 on success and 69 when the resolution
							// is too low, after a 250 ms delay.
							teTonenTekstId = 71;
							SnappicModel.postDelayed(showAlert, 250);
						}
						else
						{
							teTonenTekstId = 69;
							SnappicModel.postDelayed(showAlert, 250);
						}
					}
				}
			}

			setAfbeeldingenInVlakken();

			if (imageCursor!=null)
			{
				// Closed only after the redraw, because the cursor stays open while the areas are
				// redrawn.
				imageCursor.close();
			}
		}
	}

	/**
	 * Applies the crop values returned by the crop screen; the offsets and crop size arrive as
	 * floats and are truncated to int, while the scale stays a float.
	 */
	private void processImageUpdateVoorBijsnijden(Bundle extras)
	{
		if (wanddecoratieRegelFotoPositieHandler!=null)
		{
			WanddecoratieRegelFotoPositie fotoPositie = wanddecoratieRegelFotoPositieHandler.getFotoPositieViaPositie(gekozenPositie);

			if (fotoPositie!=null)
			{
				fotoPositie.setGeupload(false);
				fotoPositie.setOffsetx((int) extras.getFloat("BIJSNIJDEN_KEY_X"));
				fotoPositie.setOffsety((int) extras.getFloat("BIJSNIJDEN_KEY_Y"));
				fotoPositie.setBreedteUitsnede((int) extras.getFloat("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN"));
				fotoPositie.setHoogteUitsnede((int) extras.getFloat("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN"));
				fotoPositie.setScale(extras.getFloat("BIJSNIJDEN_KEY_SCALE"));
				// Marking the record as cropped makes setAfbeeldingenInVlakken take the crop
				// branch for this area.
				fotoPositie.setUitsnede(true);
				fotoPositie.saveDataToDatabase();
				// The image cache is cleared before the redraw loads the area with its new crop.
				ImageManager.clearMemoryCache();
			}

			setAfbeeldingenInVlakken();
		}
	}

	/**
	 * Redraws every area and recomputes compleet: it starts true and becomes false unless every
	 * area counted a photo.
	 */
	private void setAfbeeldingenInVlakken()
	{
		if (imageViewVlakken!=null)
		{
			compleet = true;

			int aantalFotos = 0;

			// Positions run from 1 to maxPositie, matching the numbering from
			// setInvoerVlakkenNeer.
			for (int v=1; v<=maxPositie; v++)
			{
				final ImageView imageView = imageViewVlakken.get(v);

				if (imageView!=null)
				{
					final WanddecoratieRegelFotoPositie fotoPositie = wanddecoratieRegelFotoPositieHandler.getFotoPositieViaPositie(v);

					if (fotoPositie!=null)
					{
						ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

						if (layoutParams!=null)
						{
							int reqWidth = layoutParams.width;
							int reqHeight = layoutParams.height;
							aantalFotos++;					

							if (!fotoPositie.isUitsnede())
							{
								//bepaal land of portret, te tonen resolutie, gebaseerd op deze resolutie wordt een thumb gemaakt.
								if (reqWidth>reqHeight)
								{
									reqHeight = 0;
								}
								else if (reqHeight>reqWidth)
								{
									reqWidth = 0;
								}

								final int finalWidth = reqWidth;
								final int finalHeight = reqHeight;

								// Decoding runs off the UI thread; the bitmap is set back on the
								// UI thread through the current activity, and nothing is set if
								// there is no activity.
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										final Bitmap bitmap = ImageManager.fetchBitmapScaled(fotoPositie.getAfbeeldingLocatie(), finalWidth, finalHeight, true, true, 0);
										
										Activity activity = SnappicModel.getActivity();
										
										if (activity!=null)
										{
											activity.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													imageView.setImageBitmap(bitmap);
													imageView.setScaleType(ScaleType.CENTER_CROP);
												}
											});
										}
									}
								}).start();
							}
							else
							{
								//De uitsnede wordt passend in het invulvlak geschaald.
								float multiplier = fotoPositie.getBreedteUitsnede()/(float) reqWidth;
								float multiplier2 = fotoPositie.getHoogteUitsnede()/(float) reqHeight;

								if (multiplier2>multiplier)
								{
									multiplier = multiplier2;
								}

								reqWidth = (int) (fotoPositie.getBreedteUitsnede()/multiplier);
								reqHeight = (int) (fotoPositie.getHoogteUitsnede()/multiplier);
								ImageManager.fetchBitmapWanddecoratieBijgesneden(fotoPositie, reqWidth, reqHeight, imageView);
							}
						}
					}
					else
					{
						// An area with no record shows the plus placeholder, centred without
						// cropping.
						imageView.setScaleType(ScaleType.CENTER_INSIDE);
						imageView.setImageDrawable(ImageManager.fetchDrawableResource(R.drawable.ansichtkaart_plus));
					}
				}
			}

			if (aantalFotos!=maxPositie)
			{
				compleet = false;
			}
		}

		// The listener is told the fragment is done on every call, even when no areas exist yet.
		if (fragmentListener!=null)
		{
			fragmentListener.fragmentDone();
		}
	}

	/**
	 * Rebuilds all areas from scratch; areas are numbered from 1 in sorted order, and those
	 * numbers become the tags and the map keys.
	 */
	private void setInvoerVlakkenNeer()
	{
		if (wanddecoratieRegelFotoPositieHandler!=null && ontwerpFotoVlakHandler!=null && container!=null)
		{
			container.removeAllViews();
			ArrayList<BaseObject> vlakken = ontwerpFotoVlakHandler.getAllObjectsSorted();
			imageViewVlakken = new SparseArray<ImageView>(vlakken.size());
			layoutVlakken = new SparseArray<RelativeLayout>(vlakken.size());
			int aantalVlakken = 0;

			for (BaseObject baseObject : vlakken)
			{
				aantalVlakken++;
				OntwerpFotoVlak ontwerpFotoVlak = (OntwerpFotoVlak) baseObject;
				addVlak(ontwerpFotoVlak, aantalVlakken);
			}

			maxPositie = aantalVlakken;
			// Speed 0 makes the first colour appear without a visible fade.
			setKaderKleurVoorVlakken(0);
			setAfbeeldingenInVlakken();
		}
	}

	/**
	 * Each layout's first background is set directly. Later calls crossfade from the current
	 * colour to the new one over speed milliseconds.
	 */
	private void setKaderKleurVoorVlakken(int speed)
	{
		if (layoutVlakken!=null)
		{
			int color = getColorVoorVlakken();
			ColorDrawable colorDrawable = new ColorDrawable(color);

			for (int v=1; v<=maxPositie; v++)
			{
				RelativeLayout layout = layoutVlakken.get(v);

				if (layout!=null)
				{
					if (layout.getBackground()!=null)
					{
						Drawable drawableArray [] = new Drawable[2];

						// A layout that already holds a transition starts from vorigeDrawable's
						// colour, the end colour of the last call, rather than nesting the
						// transition.
						if (layout.getBackground() instanceof TransitionDrawable)
						{
							drawableArray[0] = new ColorDrawable(vorigeDrawable.getColor());
						}
						else
						{
							drawableArray[0] = layout.getBackground();
						}

						drawableArray[1] = new ColorDrawable(color);

						TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArray);
						layout.setBackgroundDrawable(transitionDrawable);
						transitionDrawable.startTransition(speed);
					}
					else
					{
						layout.setBackgroundDrawable(new ColorDrawable(color));
					}
				}
			}

			// Saved after the loop, so every layout in this call fades from the same previous
			// colour.
			vorigeDrawable = colorDrawable;
		}
	}

	/**
	 * Converts the area's percentages into pixel size and top-left margins within the root view.
	 * Each value uses the root width or height depending on its flag: with a 1000 x 800 view,
	 * offsetx 10 without its flag gives 100 px, and breedte 50 with its flag gives 400 px.
	 */
	private void setLayoutParams(RelativeLayout.LayoutParams layoutParams, OntwerpFotoVlak ontwerpFotoVlak)
	{
		if (layoutParams!=null && ontwerpFotoVlak!=null)
		{
			float offsetXZonderEenheid = 0;

			if (ontwerpFotoVlak.getOffsetxberekendviay().equals("j"))
			{
				offsetXZonderEenheid = (ontwerpFotoVlak.getOffsetx()/100f)*rootViewHeight;
			}
			else
			{
				offsetXZonderEenheid = (ontwerpFotoVlak.getOffsetx()/100f)*rootViewWidth;
			}

			float offsetYZonderEenheid = 0;

			if (ontwerpFotoVlak.getOffsetyberekendviax().equals("j"))
			{
				offsetYZonderEenheid = (ontwerpFotoVlak.getOffsety()/100f)*rootViewWidth;
			}
			else
			{
				offsetYZonderEenheid = (ontwerpFotoVlak.getOffsety()/100f)*rootViewHeight;
			}

			float breedteZonderEenheid = 0;

			if (ontwerpFotoVlak.getBreedteberekendviahoogte().equals("j"))
			{
				breedteZonderEenheid = (ontwerpFotoVlak.getBreedte()/100f)*rootViewHeight;
			}
			else
			{
				breedteZonderEenheid = (ontwerpFotoVlak.getBreedte()/100f)*rootViewWidth;
			}

			float hoogteZonderEenheid = 0;

			if (ontwerpFotoVlak.getHoogteberekendviabreedte().equals("j"))
			{
				hoogteZonderEenheid = (ontwerpFotoVlak.getHoogte()/100f)*rootViewWidth;
			}
			else
			{
				hoogteZonderEenheid = (ontwerpFotoVlak.getHoogte()/100f)*rootViewHeight;
			}

			layoutParams.width = (int) breedteZonderEenheid;
			layoutParams.height = (int) hoogteZonderEenheid;
			layoutParams.setMargins((int) offsetXZonderEenheid, (int) offsetYZonderEenheid, 0, 0);
		}
	}

	//Minimale dpi, gebaseerd op de oppervlakte via de staffels uit de preferences.
	private void setMinDpi()
	{
		minDpi = 100;//Standaardwaarde zonder preferences.
		SharedPreferences prefs = SnappicModel.getSharedPreferences();

		if (prefs!=null)
		{
			// Tiers are checked from the highest threshold down. With thresholds of 500, 1000 and
			// 2000 cm2, a surface of 1200 meets tier 2, so minDpi takes the STAFFEL_3 value. When
			// no keys are stored, the first threshold is 0, so minDpi becomes the STAFFEL_4 value,
			// or 0 if that is missing too.
			if (opperVlakte>=prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_3_CM2", 0))
			{
				minDpi = prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_4", 0);
			}
			else if (opperVlakte>=prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_2_CM2", 0))
			{
				minDpi = prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_3", 0);
			}
			else if (opperVlakte>=prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_1_CM2", 0))
			{
				minDpi = prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_2", 0);
			}
			else
			{
				minDpi = prefs.getInt("PREFERENCES_KEY_DPI_STAFFEL_1", 0);
			}
		}
	}

	/**
	 * Opens the crop screen for the chosen area's photo and sends a minimum zoom, a display
	 * resolution and any earlier crop, so editing resumes where it stopped.
	 */
	private void snijFotoBij() 
	{
		if (wanddecoratieRegelFotoPositieHandler!=null && formaatSize!=null && imageViewVlakken!=null && ontwerpFotoVlakHandler!=null)
		{
			WanddecoratieRegelFotoPositie fotoPositie = wanddecoratieRegelFotoPositieHandler.getFotoPositieViaPositie(gekozenPositie);

			if (fotoPositie!=null)
			{
				ImageView zichtbareImageView = imageViewVlakken.get(gekozenPositie);
				// The same index-1 lookup as in isResolutieHoogGenoeg.
				OntwerpFotoVlak ontwerpFotoVlak = (OntwerpFotoVlak) ontwerpFotoVlakHandler.getObjectByIndex(gekozenPositie-1);
		    	activity.setStopTheFinishOfAnActiviy(true);
				Intent intent = new Intent(activity, FotoBijsnijdenActivity.class);
				intent.putExtra("BIJSNIJDEN_KEY_AFBEELDING_URL", fotoPositie.getAfbeeldingLocatie());
				intent.putExtra("BIJSNIJDEN_KEY_HOOGTE_EN_BREEDTE_MOGEN_GEDRAAIT_WORDEN", false);
				intent.putExtra("BIJSNIJDEN_KEY_SCALE_2_FIT_MAG_GEBRUIKT_WORDEN", false);

				if (zichtbareImageView!=null)
				{
					// The larger of the two area percentages; 50 gives 0.5, so a 200 x 100 view is
					// sent as a 400 x 200 display resolution.
					float sizeMultiplier = Math.max(ontwerpFotoVlak.getBreedte(), ontwerpFotoVlak.getHoogte())/100f;
					BitmapFactory.Options options = getAfbeeldingOptions(fotoPositie.getAfbeeldingLocatie());
					Size vlakSize = getVlakSize(ontwerpFotoVlak);

					if (vlakSize!=null)
					{
						float dpi = Math.min(((float) options.outWidth/vlakSize.getWidth()), ((float) options.outHeight/vlakSize.getHeight()));
						dpi = 96*dpi;
						// The dpi ratio over minDpi becomes the minimum zoom: 254 dpi against a
						// 127 minimum gives 2.
						dpi = dpi/minDpi;
						intent.putExtra("BIJSNIJDEN_KEY_EXTRA_VERREKING_MIN_ZOOM_SCALE", dpi);
					}
					else
					{
						// Without an area size, the minimum zoom is 1.
						intent.putExtra("BIJSNIJDEN_KEY_EXTRA_VERREKING_MIN_ZOOM_SCALE", 1f);
					}

					intent.putExtra("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_BREEDTE", (int) (zichtbareImageView.getWidth()/sizeMultiplier));
					intent.putExtra("BIJSNIJDEN_KEY_TE_TONEN_RESOLUTIE_HOOGTE", (int) (zichtbareImageView.getHeight()/sizeMultiplier));
				}

				// Earlier crop values are only sent when the record is marked as cropped, so the
				// crop screen starts from the previous crop.
				if (fotoPositie.isUitsnede())
				{
					intent.putExtra("BIJSNIJDEN_KEY_X", fotoPositie.getOffsetx()); 
					intent.putExtra("BIJSNIJDEN_KEY_Y", fotoPositie.getOffsety());
					intent.putExtra("BIJSNIJDEN_KEY_BREEDTE_UITSNEDEN", fotoPositie.getBreedteUitsnede());
					intent.putExtra("BIJSNIJDEN_KEY_HOOGTE_UITSNEDEN", fotoPositie.getHoogteUitsnede());
					intent.putExtra("BIJSNIJDEN_KEY_SCALE", fotoPositie.getScale());
				}

				// Code 15 is handled in onActivityResult through processImageUpdateVoorBijsnijden.
				startActivityForResult(intent, 15);
			}
		}
	}
}
