/*
 * Base screen for the app's activities, tracking each one's lifecycle phase in activityStatus and
 * sharing navigation, download and cleanup behaviour. onCreate registers a download listener, and
 * onDestroy removes it; completed downloads from three known origins have their file path stored
 * in the "FOTOJANS" preferences. The overridden startActivity clears the image and sound state and
 * then finishes the current screen, so moving forward normally leaves one activity alive; two
 * flags can suppress either step. Back presses close an open ad view first, otherwise go to
 * backAction, which by default closes the app. Closing posts a delayed cleanup through a static
 * runnable, which the next onCreate hands to BaseModel.removeCallbacks.
 */
package com.elrerel.defaultClasses;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.download.DownloadListener;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.StartActivity;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.fragment.ansichtkaarten.AnsichtKaartFragment;
import com.elrerel.fotojans.mainClasses.ReclameTonen;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;
import com.elrerel.sound.SoundManager;

public class BaseActivity extends FragmentActivity {

	/**
	 * Lifecycle codes stored in activityStatus, numbered in callback order; ACTIVITY_ISRUNNING is
	 * set when the window gains focus rather than by a lifecycle callback.
	 */
	public static final int ACTIVITY_ONCREATE = 1;
	public static final int ACTIVITY_ONSTART = 2;
	public static final int ACTIVITY_ONRESUME = 3;
	public static final int ACTIVITY_ISRUNNING = 4;
	public static final int ACTIVITY_ONPAUSE = 5;
	public static final int ACTIVITY_ONSTOP = 6;
	public static final int ACTIVITY_ONDESTROY = 7;
	
	/** Laatst opgeslagen drawable **/
	private GradientDrawable vorigeDrawable;
	
	/**
	 * When true, the overridden startActivity ignores the call entirely.
	 */
	private boolean stopTheStartOfAnActivity;
	/**
	 * When true, startActivity keeps the current screen open; onCreate and onResume reset it to
	 * false, so it only holds until the next resume.
	 */
	private boolean stopTheFinishOfAnActiviy;
	
	/**
	 * Static so that a later activity's onCreate can reach the cleanup posted by an earlier
	 * instance's closeTheApp.
	 */
	private static Runnable runnable;
	
	/** Reclame tonen **/
	private ReclameTonen reclameTonen;
	
	/**
	 * One of the ACTIVITY_* codes, readable through getActivityStatus.
	 */
	private int activityStatus;
	
	/**
	 * True from onCreate until the first window focus, so the ad check runs once per creation
	 * rather than on every focus regain.
	 */
	protected boolean isFromOnCreate;
	
	protected OnClickListener backActionOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			backAction();
		}
	};
	
	private DownloadListener downloadListener = new DownloadListener(){
		@Override
		public void downloadProgress(Download dow, int percent) {
		}
		@Override
		public boolean fileDownloaded(Download dow) {
			// Both the fresh and the already-handled callbacks store the path, so a file finished
			// before this screen existed is still recorded.
			processDownload(dow);
			return false;
		}
		@Override
		public void fileRegisterdToBeDownloaded(Download dow) {	
		}
		@Override
		public void fileDownloadedButAlreadyHandled(Download dow) {
			processDownload(dow);
		}
	};
	
	/** Wanneer we finish() hebben geroepen **/
	@Override
	public void finish(){
		// Unbinds drawables from the content view before finishing, so the view tree does not keep
		// them referenced.
		BaseModel.unbindDrawables(findViewById(android.R.id.content));
		super.finish();
	}
	
	/**
	 * Wanneer de gebruiker op de terug button drukt
	 */
	@Override
	public void onBackPressed(){
		// While the ad view is open, back only closes it and does not navigate.
		if((reclameTonen != null) && (reclameTonen.isViewOpen())){
			reclameTonen.closeView();
		}else {
			backAction();
		}
	}
	
	/**
	 * Wanneer er geklikt wordt op de menu button 
	 */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
	    // The -1337 id is what onMenuItemSelected checks to recognise the close item.
	    menu.add(0, -1337, 0, getResources().getString(R.string.CloseTheApp)); 
	    return (super.onCreateOptionsMenu(menu)); 
	} 
	
	/**
	 * Wanneer er op een menu item gedrukt wordt
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		if(item.getItemId() == -1337){
			closeTheApp();
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Wanneer alles wordt geïnitialiseerd
	 **/
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus){
			activityStatus = ACTIVITY_ISRUNNING;
			
			// StartActivity is excluded from ads; any other screen checks once after creation.
			if(isFromOnCreate && !getClass().equals(StartActivity.class)){
				/** Kijken of we reclame moeten tonen **/
				SharedPreferences sp = this.getSharedPreferences("FOTOJANS", 0);
				if(sp != null){
					String reclame = sp.getString("PREFERENCES_KEY_reclame", "");
					if(reclame.equals("Ja")){
						int tijdTussenReclame = sp.getInt("PREFERENCES_KEY_tijdtussenreclame", 60);
						long laatstgetoond = sp.getLong("PREFERENCES_KEY_TIMESTAMP_LAATSTE_TONING_RECLAME", 0);
						// Example: with tijdTussenReclame 60, the window is 60 * 60000 = 3,600,000
						// ms, so an ad is created if the last one was shown over an hour ago; the
						// default timestamp 0 always qualifies.
						if(laatstgetoond < ((System.currentTimeMillis() - ((60 * 1000) * tijdTussenReclame)))){ // Moeten we reclame tonen
							reclameTonen = new ReclameTonen();
						}
					}
				}
			}
			isFromOnCreate = false;
			
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void startActivity(Intent i){
		// Unless suppressed, caches are cleared before the new screen starts, and this screen then
		// finishes, so the back stack normally holds a single activity.
		if(!stopTheStartOfAnActivity){
			ImageManager.clearMemoryCache();
			SoundManager.reset();
			super.startActivity(i);
			if(!stopTheFinishOfAnActiviy){
				finish();
			}
		}
	}
	
	public void startRequestPermission(String permission, int requestCode){
        // Wraps the single permission in an array; the requestCode comes back in the activity's
        // permission result callback.
        String [] permissions = new String []{permission};
        startRequestPermission(permissions, requestCode);
    }

    public void startRequestPermission(String[] permission, int requestCode){
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }
	
	/**
	 * Standaard als je naar de vorige pagina gaat
	 */
	protected void backAction(){
		// Subclasses override this to navigate back; by default back closes the app.
		closeTheApp();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {	        
		super.onCreate(savedInstanceState);

        DownloadHandler.addDownloadListener(downloadListener);
        
        stopTheFinishOfAnActiviy = false;
        
        BaseModel.setActivity(this);
        activityStatus = ACTIVITY_ONCREATE;
        
        /** Als er nog een runnable bestaat we deze verwijderen **/
        if(runnable != null){
        	// A screen created within two seconds of closeTheApp passes the pending cleanup to
        	// BaseModel.removeCallbacks so it does not run against the new screen.
        	BaseModel.removeCallbacks(runnable);
        }
        
        // Must run before any content is set, so subclasses should call this onCreate before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isFromOnCreate = true;
    }
	
	@Override
	protected void onDestroy(){
		DownloadHandler.removeDownloadListener(downloadListener);
		activityStatus = ACTIVITY_ONDESTROY;
		vorigeDrawable = null;
		backActionOnClickListener = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		activityStatus = ACTIVITY_ONPAUSE;
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Resetting here makes a suppressed finish a one-off that lasts only until the screen
		// resumes again.
		stopTheFinishOfAnActiviy = false;
		activityStatus = ACTIVITY_ONRESUME;
	}
	
	@Override
	protected void onStart(){
		activityStatus = ACTIVITY_ONSTART;
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		activityStatus = ACTIVITY_ONSTOP;
		super.onStop();
	}
	
	protected void reloadActivity(){
		Intent i = new Intent(BaseActivity.this,getClass());
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			i.putExtras(extras);
		}
		// Goes through the overridden startActivity, so the current instance finishes unless the
		// flags say otherwise, and the new one receives the same extras.
		startActivity(i);    
	}

	/**
	 * Zetten de kleuren voor wanneer er een preview wordt getoond
	 * @param framePreview
	 * @param ak
	 * @param picture
	 * @param tvPreview 
	 */
	protected void setKleurenAnsichtkaartPreview(View framePreview, AnsichtKaart ak, AnsichtKaartFragment picture, TextView tvPreview, int duration){
		// Does nothing unless card, frame and fragment are all present; tvPreview is optional.
		if((ak != null) && (framePreview != null) && (picture != null)){
			try{
				 /** Wanneer we een transitionDrawable gebruiken **/
				GradientDrawable gd = (GradientDrawable)ImageManager.fetchDrawableResource(R.drawable.achtergrondcontentframe);
				gd.setColor(SnappicModel.getColorFromResources(ak.getKleurKader()));
				Drawable[] layers = new Drawable[2];
				// If a previous call already installed a crossfade, it starts from the stored
				// solid drawable instead of nesting one transition inside another.
				if(framePreview.getBackground() instanceof TransitionDrawable){
					layers[0] = vorigeDrawable;
				}else {
					layers[0] = (Drawable)framePreview.getBackground();
				}
				layers[1] = gd; 
				TransitionDrawable backgroundCrossfade = new TransitionDrawable(layers);
				framePreview.setBackgroundDrawable(backgroundCrossfade); 
				backgroundCrossfade.startTransition(duration);
				
				int padding = (int)SnappicModel.getDimensionFromResource(R.dimen.buitenrandPlaatjesAnsichtkaartPadding);
				
				framePreview.setPadding(padding, padding, padding, padding);
				
				// A separate drawable with the same colour is stored so the next call has a plain
				// starting layer.
				vorigeDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.achtergrondcontentframe);
				vorigeDrawable.setColor(SnappicModel.getColorFromResources(ak.getKleurKader())); 
				
				picture.setKaderKleur(ak.getKleurKader(), duration);
				
				if(tvPreview != null){
					tvPreview.setBackgroundResource(ak.getKleurKader());		
					tvPreview.setTextColor(SnappicModel.getColorFromResources(ak.getKleurTekst()));
				}
			}catch(ClassCastException e){
			}
		}
	}
	
	/**
	 * Adds the postcard fragment to the frame, unless the saved state has already restored one
	 * there; returns the fragment that is shown.
	 */
	protected AnsichtKaartFragment voegAnsichtKaartFragmentToe(int frameId, AnsichtKaartFragment fragment){
		if(getSupportFragmentManager().findFragmentById(frameId) instanceof AnsichtKaartFragment){
			return (AnsichtKaartFragment)getSupportFragmentManager().findFragmentById(frameId);
		}
		// The commit is asynchronous, so the returned fragment may not be attached yet when the
		// caller gets it.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(frameId, fragment);
		transaction.commit();
		return fragment;
	}
	
	protected void setOnClickListener(View v, OnClickListener ocl){
		if(v != null){
			v.setOnClickListener(ocl);
		}
	}
	
	protected void setOnClickListener(int view, OnClickListener ocl){
		setOnClickListener(findViewById(view), ocl);
	}
	
	protected void setTitelEnTekst(int tekstenId, int titelId, int tekstId){
		TextView viewTitel = (TextView)findViewById(titelId);
		TextView viewTekst = (TextView)findViewById(tekstId);
		// Missing views or a missing text record are skipped, but the font is still applied to the
		// title view.
		Teksten teksten = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(tekstenId);
		if(teksten != null){
			if(viewTitel != null){
				viewTitel.setText(teksten.getTitel());
			}
			if(viewTekst != null){
				viewTekst.setText(teksten.getTekst());
			}
		}
		SnappicModel.setFont(viewTitel);
	}
	
	private void closeTheApp(){
		/** De rest gaan we delayed opruimen **/
		runnable = new Runnable () {
			@Override
			public void run(){
				runnable = null;
				BaseModel.onAppClose();
				System.gc();
			}
		};
		// The heavier BaseModel cleanup waits two seconds; image and call state are released
		// immediately below.
		BaseModel.postDelayed(runnable, 2000);
		
		ImageManager.clearMemoryCache();
		ImageManager.onAppClose();
		CallCollector.onAppClose();
		finish();
		System.gc();
	}

    public boolean isPermissionGranted(String permission){
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

	public boolean isStopTheStartOfAnActivity() {
		return stopTheStartOfAnActivity;
	}

	public void setStopTheStartOfAnActivity(boolean stopTheStartOfAnActivity) {
		this.stopTheStartOfAnActivity = stopTheStartOfAnActivity;
	}

	public boolean isStopTheFinishOfAnActiviy() {
		return stopTheFinishOfAnActiviy;
	}

	public void setStopTheFinishOfAnActiviy(boolean stopTheFinishOfAnActiviy) {
		this.stopTheFinishOfAnActiviy = stopTheFinishOfAnActiviy;
	}
	
	/** Om te bepalen in welke status de activity zich bevindt **/
	public int getActivityStatus(){
		return activityStatus;
	}

	private void processDownload(Download dow){
		// Only these three origins are recorded; each stores the downloaded file's path under its
		// own preference key, and downloads from any other origin are ignored.
		if(dow.getVerstuurdVanuit().equals("socialmedia_afbeelding_ansichtkaart")){
			SharedPreferences sp = this.getSharedPreferences("FOTOJANS", 0);
			SharedPreferences.Editor editor = sp.edit();
						
			editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_ansichtkaart_app", dow.getFileNameAndDirectory());
			// commit() writes synchronously, so the path is available as soon as this returns.
			editor.commit();
		}else if(dow.getVerstuurdVanuit().equals("socialmedia_afbeelding_bestellingen")){
			SharedPreferences sp = this.getSharedPreferences("FOTOJANS", 0);
			SharedPreferences.Editor editor = sp.edit();
						
			editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_bestellingen_app", dow.getFileNameAndDirectory());
			editor.commit();
		}else if(dow.getVerstuurdVanuit().equals("socialmedia_afbeelding_wanddecoratie")){
			SharedPreferences sp = this.getSharedPreferences("FOTOJANS", 0);
			SharedPreferences.Editor editor = sp.edit();
						
			editor.putString("PREFERENCES_KEY_socialmedia_afbeelding_wanddecoratie_app", dow.getFileNameAndDirectory());
			editor.commit();
		}
	}
}
