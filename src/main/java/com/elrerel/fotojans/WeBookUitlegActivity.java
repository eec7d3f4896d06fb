/*
 * Shows an explanation screen whose title and text come from text record 83, plus one button that
 * opens a companion app when its package is installed and otherwise opens that app's store page.
 * The button label and a reseller id are read from the shared preferences in onCreate, and the
 * reseller id travels with both kinds of launch. Every external launch first calls
 * setStopTheFinishOfAnActiviy(true). Back navigation starts StartActivity.
 */
package com.elrerel.fotojans;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.List;

public class WeBookUitlegActivity extends BaseActivity {
	 
	 
	/**
	 * Set in onCreate and used by openWeBook and openPlayStoreForWeBook; when it is null the first
	 * does nothing and the second returns at once.
	 */
	private SharedPreferences sharedPreferences;
	private Button openWeBook, terug;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webook_uitleg); 
	    terug = (Button)  findViewById(R.id.activityWeBookUitlegActieKnopBoven);
	    openWeBook = (Button)  findViewById(R.id.activityWeBookButtonOpen);
	    setOnClickListener(terug, backActionOnClickListener);
	    setOnClickListener(openWeBook, openWeBookClickListener);
	   
	    SnappicModel.setFont(terug);
	    SnappicModel.setFont(openWeBook);
		sharedPreferences = SnappicModel.getSharedPreferences();
		if(sharedPreferences != null &&  openWeBook != null)   {
			// When the preference key is absent, the label falls back to the translated webook
			// resource string.
			openWeBook.setText(sharedPreferences.getString("PREFERENCES_KEY_WEBOOK_KNOP_TEKST", SnappicModel.translate( SnappicModel.getStringFromResources( R.string.webook))));
		}

	    // getObjectByID can return null; the two text views are then left as the layout defines
	    // them.
	    Teksten tekst =   (Teksten) SnappicFactory.getTekstenHandler().getObjectByID( 83);
	    if(tekst != null)   {
	    	((TextView) findViewById(R.id.activityWeBookUitlegTitel)).setText(tekst.getTitel());
	    	((TextView) findViewById(R.id.activityWeBookUitlegTekst)).setText(tekst.getTekst());
	    }
	    
	}  
	
	@Override
    protected void backAction()     {
	  	// Back leaves by starting StartActivity with a fresh Intent.
	  	startActivity(new Intent(this, StartActivity.class));
    }
	
	@Override
	protected void onDestroy()	{
		sharedPreferences = null;
		openWeBook = null;
		terug = null;
		 openWeBookClickListener = null;
		
		super.onDestroy();
	}	
	
	/**
	 * WeBook is geinstalleerd op het apparaat
	 * @return  'true' = Ja, WeBook is geinstalleerd   'false' = Nee, WeBook is niet geinstalleerd.
	 */
	private boolean isWeBookInstalled()  {
		PackageManager pm = getPackageManager();
		if (pm != null) {
			try {
				// getPackageInfo throws NameNotFoundException when the package is not installed,
				// so reaching the return means it is present.
				pm.getPackageInfo("com.elrerel.webook", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	private void openWeBook( )	{ 
		if(getPackageManager() != null && sharedPreferences != null)	{ 
			 // getLaunchIntentForPackage returns null when the package has no launchable activity;
			 // in that case nothing is started.
			 Intent intent = getPackageManager().getLaunchIntentForPackage("com.elrerel.webook"); 
			 if (intent != null) {
				 // The flags start the app in its own task, reset that task when needed and clear
				 // activities above the target.
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				 intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  

				 // The reseller id is passed as the WhiteLabelID extra and is 0 when the
				 // preference is missing.
				 intent.putExtra("WhiteLabelID", sharedPreferences.getInt( "PREFERENCES_KEY_WEBOOK_RESELLER_ID", 0));
				 setStopTheFinishOfAnActiviy( true); // De huidige activiteit niet laten sluiten
				 startActivity(intent); 
			 }
		 }
	}
	
	/**
	 * WeBook openen in Google Play, of in de browser als Google Play niet aanwezig is
	 */
	private void openPlayStoreForWeBook() {
		if(sharedPreferences == null)   { return; }  // Er is iets misgegaan, stop deze actie
		boolean marketFound = false;
		// find all applications able to handle our rateIntent
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elrerel.webook&referrer=" + sharedPreferences.getInt( "PREFERENCES_KEY_WEBOOK_RESELLER_ID", 0)));
		PackageManager pm = getPackageManager(); 
		if(pm != null)   {
			// Lists every activity able to handle the market URI; the loop looks for the one whose
			// package is com.android.vending.
			final List<ResolveInfo>  otherApps =  pm.queryIntentActivities(rateIntent, 0);
			if(otherApps != null)	{ 
			    for (ResolveInfo otherApp: otherApps) {
			        // look for Google Play application
			        if (otherApp.activityInfo.applicationInfo.packageName .equals("com.android.vending"))  {
	
			            ActivityInfo otherAppActivity = otherApp.activityInfo;
			            ComponentName componentName = new ComponentName(
			                    otherAppActivity.applicationInfo.packageName,
			                    otherAppActivity.name
			                    );
			            // make sure it does NOT open in the stack of your activity
			            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			            rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			            // Binding the intent to that exact component makes the Play Store handle
			            // it, with no chooser.
			            rateIntent.setComponent(componentName);
					    setStopTheFinishOfAnActiviy( true); // De huidige activiteit niet laten sluiten
			            startActivity(rateIntent); 
			            marketFound = true;
			            // Stops at the first match, and marketFound tells the fallback below to
			            // skip.
			            break;
			
			        }
			    }
			}
		}

	    // if GP not present on device, open web browser
	    if (!marketFound) {  
	        // The fallback uses the web store URL with the same referrer and is handled by
	        // whatever app views https links.
	        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.elrerel.webook&referrer=" + sharedPreferences.getInt( "PREFERENCES_KEY_WEBOOK_RESELLER_ID", 0)));
			setStopTheFinishOfAnActiviy( true); // De huidige activiteit niet laten sluiten
	        startActivity( webIntent);     	
	    }
     }

	/**********************************************************************
	 * LISTENERS
	 ***********************************************************************/
	private View.OnClickListener openWeBookClickListener = v -> {
        // Chooses between the two paths each time the button is tapped, so the app is opened
        // directly as soon as it has been installed.
        if( isWeBookInstalled( ) )    {
            openWeBook( );
        }
        else    {
            openPlayStoreForWeBook();
        }
    };
	 
}
