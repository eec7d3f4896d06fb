/*
 * Holds the app's shared state in static fields (the current BaseActivity, a main-looper Handler,
 * the Database and the screen size) and offers static helpers for queries, resources, date and
 * number formatting, logging, toasts, dialogs, and view sizing and visibility. setActivity has to
 * run first. The first activity it receives creates the database and handler and records the
 * screen size, and many helpers read the activity and return a fallback or do nothing while it is
 * null. Teardown is reference-counted: onAppClose marks the app closed, and releaseAll clears the
 * shared state only once both the activity and database counters are back at zero.
 */
package com.elrerel.defaultClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	
	/**
	 * Set by onAppClose and cleared by setActivity. While true, executeQuery will not recreate a
	 * missing database, and releaseAll drops every static reference instead of only closing the
	 * database.
	 */
	private static boolean appIsClosed;
	/**
	 * Reference counts changed by setActivityStillNeeded and setDatabaseStillNeeded. Release after
	 * close waits until both are zero, so each true call needs a matching false call.
	 */
	private static int activityStillNeeded;
	private static int databaseStillNeeded;
	private static int widthOfTheScreen;
	private static int heightOfTheScreen;
	private static BaseActivity activity;
	private static Handler handler;
	private static Bundle savedInstanceState;
	private static Database database;
	private static Thread mainUIThread;

	
	/**
	 * Any database object already held is replaced, not closed. Runs from setActivity on the first
	 * activity and lazily from executeQuery.
	 */
	public static void createDatabase(){
		database = new Database(activity);
	}

	/**
	 * Bound to the main looper, so runnables posted from any thread through postDelayed or
	 * makeToast run on the UI thread.
	 */
	public static void createHandler(){
		handler = new Handler(Looper.getMainLooper());
	}
	
	/*
	 * from density-independent pixels to pixels
	 */
	public static int dpToPx(int dp){
		// Example: 10 dp at density 2.0 gives 20 px. Without an activity the value comes back
		// unconverted.
		if(activity != null){
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			return Math.round((float)dp * displayMetrics.density);
		}else{
			return dp;
		}
	}
	
	/*
	 * from density-independent pixels to pixels
	 */
	public static int dpToPx(float dp){
		if(activity != null){
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			return Math.round((float)dp * displayMetrics.density);
		}else{
			// Without an activity the cast truncates, so 2.7 becomes 2 rather than being rounded.
			return (int)dp;
		}
	}
	
	public static String escapeStringSQL(String s){
		// Wraps the value in single quotes and doubles any quote inside it, so it's becomes
		// 'it''s', ready to be concatenated into a query.
		return DatabaseUtils.sqlEscapeString(s);
	}
		
	public static Cursor executeQuery(String query){
		// Recreates a database that releaseAll dropped, but only while the app is open and an
		// activity exists. Otherwise callers get null and must check for it.
		if (database == null && !appIsClosed && activity != null){
			createDatabase();
		}
		if (database != null){
			return database.query(query, null);
		}else{
			return null;
		}
	}
	
	public static Cursor executeQuery(String query, String[] values){
		if (database == null && !appIsClosed && activity != null){
			createDatabase();
		}
		if (database != null){
			return database.query(query, values);
		}else{
			return null;
		}
	}
	 
	public static int floatStringToInt(String stringToFloat){
		// The input must contain a dot; everything before the first one is parsed, so "12.7" gives
		// 12. A string without a dot makes substring throw StringIndexOutOfBoundsException.
		return Integer.parseInt(stringToFloat.substring(0, stringToFloat.indexOf(".")));
	}
	
	public static String getAbsolutePath(){
		return activity.getFilesDir().getAbsolutePath();
	}
	
	public static BaseActivity getActivity() {
		if (activity == null){
			return null;
		}else{
			return activity;
		}
		
	}
	
	
	public static int getColorFromResources(int ID){
		if(activity != null){
			// An ID that is no colour resource, e.g. one stored before a rebuild changed the IDs,
			// gives -1. Callers see -1 both for "not found" and for "no activity".
			if(!isKleurResource(ID)){
				return -1;
			}else{
				return activity.getResources().getColor(ID);
			}
		}else{
			return -1;
		}
	}
	
	public static boolean isKleurResource(int ID){
		try{
			// getResourceTypeName throws NotFoundException for an ID that is not in the resource
			// table, which is turned into false here.
			return "color".equals(activity.getResources().getResourceTypeName(ID));
		}catch(Resources.NotFoundException e){
			return false;
		}
	}
        
        public static Context getContext(){
                return activity;
        }
	
	public static String getDagEnDatumVanDatumString(String datum, String datumScheidingsTekken) {
        // The date is parsed as yyyy-MM-dd and formatted with the day name, then
        // datumScheidingsTekken, then day, month name and year, all in the default locale. The
        // first letter is then upper-cased.
        SimpleDateFormat formatter = new SimpleDateFormat ("EEEE"+datumScheidingsTekken+" dd MMMM yyyy");
        // Geeft een datum terug als dagNaam dag maand jaar
        SimpleDateFormat datumFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datumTerugTeGeven = "";
        try {
			datumTerugTeGeven = formatter.format(datumFormat.parse(datum));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return getStringWithFirstLetterUpperCase(datumTerugTeGeven);
	}

	
	public static long getEpochDatumString(String datum) {
		SimpleDateFormat datumFormat = new SimpleDateFormat("yyyy-MM-dd");
		long epochTime = 0;
		try {
			// Gives milliseconds since the epoch for midnight of that date in the default time
			// zone. A string that cannot be parsed leaves 0.
			epochTime = datumFormat.parse(datum).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return epochTime;
		
	}

	public static float getDimensionFromResource(int dimensionID){
			if (BaseModel.getActivity() != null && BaseModel.getActivity() != null && BaseModel.getActivity().getResources() != null){
				return BaseModel.getActivity().getResources().getDimension(dimensionID);
			}else{
				return 0;
			}
	}
	
	public static String getDistanceInString(float distanceInMeters){
		
		String distance = "";
		
		// The decimal string of the float is rounded half-even to one decimal. 1500 gives "1.5 km"
		// and 12.345 gives "12.3 m"; exactly 1000 stays in metres as "1000.0 m".
		if (distanceInMeters > 1000){
			distance = Float.toString(distanceInMeters / 1000);
			distance = String.valueOf(new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue());	
			distance = distance + " km";
		}else{
			distance = Float.toString(distanceInMeters);
			distance = String.valueOf(new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue());	
			distance = distance + " m";
		}
		
		return distance;
	}
	
	public static int getEpoch(String epochSoort, String tabelNaam, int veldID) {
		// Reads the first column of the first row. Without a database, or when no row matches
		// veldid, the result is 0.
		Cursor cursor = executeQuery("SELECT "+epochSoort+" FROM "+tabelNaam+" WHERE veldid = " + veldID);
		int epochInt = 0;
		if(cursor != null){
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				epochInt=cursor.getInt(0);
			}
			cursor.close();
		}
		return epochInt;
	}
	
	public static int getEpochFromEpochTable(String epochSoort){
		// The epochs table is read as a single row, and the named column of its first row is
		// returned, or 0 when the table is empty.
		Cursor epochCursor = executeQuery("SELECT "+epochSoort+" FROM epochs");
		int epoch = 0;
		if(epochCursor != null){
			if(epochCursor.getCount()>0){
				epochCursor.moveToFirst();
				epoch = epochCursor.getInt(0);
			}
			epochCursor.close();
		}
		return epoch;
	}
	
	public static String getFileExtension(String file) {
		// The result keeps the dot and looks only at the last one, so "a.b.jpg" gives ".jpg". A
		// name without a dot gives "".
		return file.lastIndexOf(".") >= 0 ? file.substring(file.lastIndexOf(".")): "";
	}

	public static int getHeightOfTheScreen() {
		return heightOfTheScreen;
	}

	public static Thread getMainUIThread() {
		return mainUIThread;
	}

	public static int getMaxIDFromTable(Class<?> klasse, String veldNaar) {
		// The table name is the class's simple name. On an empty table MAX yields one row holding
		// NULL, which getInt reads as 0.
		Cursor cursor = executeQuery("SELECT MAX(" + veldNaar+ ") FROM "+ klasse.getSimpleName());
		int iD = 0;
		if(cursor != null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				iD = cursor.getInt(0);
			}
			cursor.close();
		}
		return iD;
	}

	public static Bundle getSavedInstanceState() {
		return savedInstanceState;
	}
	
	public static String getStringFromResources(int stringID){
		if(activity != null){
			return activity.getResources().getString(stringID);
		}else{
			return "";
		}
	}

	
	public static String getStringFromResources(int stringID, Object... objects){
		if(activity != null){
			return activity.getResources().getString(stringID, objects);
		}else{
			return "";
		}
	}
	
	
	public static String getQuantityString(int stringId, int quantity, Object... formatArgs){
		if(activity != null){
			return activity.getResources().getQuantityString(stringId, quantity, formatArgs);
		}else{
			return "";
		}
	}
	
	public static String getStringWithFirstLetterUpperCase(String input) {
        // The input needs at least one character, because substring(0, 1) throws on an empty
        // string.
        return input.substring(0, 1).toUpperCase() + input.substring(1);
	}
	
	public static int getWidthOfTheScreen() {
		return widthOfTheScreen;
	}
	
	public static String intToTime(int minuten) {
		// The integer division happens before the widening to double. Trace for 125: uren is 2,
		// restMinuten is 120 - 125 = -5, its sign is dropped and it is padded to "05", giving
		// "2:05".
		double uren = minuten / 60;
		String tijd = ((int) Math.floor(uren)) + ":";
		int restMinuten = (int) ((Math.floor(uren) * 60) - (minuten));
		String minuutString = String.valueOf(restMinuten < 0 ? restMinuten * -1 : restMinuten);
		if (minuutString.equals("0")) {
			tijd += "00";
		} else {
			tijd += Integer.parseInt(minuutString) < 10 ? "0" + minuutString : minuutString;
		}
		return tijd;
	}
	
	public static void log(Object logItem){
		if (activity != null){
			// Logging happens only in debuggable builds and only while an activity exists to read
			// the flags from.
			if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
				Log.i("FOTOJANS", String.valueOf(logItem));
			}
		}
	}
	
	public static void logCallCollector(String logItem) {
		if (activity != null) {
			if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				Log.i("CALLCOLLECTOR", logItem);
			}
		}
	}
	
	public static void logJSONObject(Object logObject){
		// Both JSON types are printed with an indent of 4. The two fallback messages separate a
		// null argument from an object of another type.
		if (logObject != null && logObject instanceof JSONObject){
			try {
				BaseModel.log(((JSONObject)logObject).toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (logObject != null && logObject instanceof JSONArray){
			try {
				BaseModel.log(((JSONArray)logObject).toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (logObject == null){
			BaseModel.log("jsonObject IS LEEG");
		}else{
			BaseModel.log("jsonObject IS GEEN JSONObject OF JSONArray");
		}
	}
	
	public static void logQuery(String logItem){
		if (activity != null){
			if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
				Log.i("DATABASEQUERY", logItem);
			}
		}
	}
	
	public static void makeAlertViewWithOnlyAnOKButton(int title, int message){
		makeAlertViewWithOnlyAnOKButton(getStringFromResources(title), getStringFromResources(message));
	}
	
	public static void makeAlertViewWithOnlyAnOKButton(final String titel, final String message){
		Runnable showAlert = new Runnable(){
			@Override
			public void run() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseModel.getActivity());
				builder.setTitle(titel);
				builder.setMessage(message);
				// The dialog and button text are built when the runnable runs on the UI thread,
				// not when it is queued.
				builder.setPositiveButton(SnappicModel.getStringFromResources(R.string.ok), null);
				// The dialog is shown only while the activity's status value is at most 4.
				// Otherwise the built dialog is discarded.
				if (BaseModel.getActivity() != null && BaseModel.getActivity().getActivityStatus() <= 4 ){
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		};
		// Unlike BaseModel.runOnUiThread this does not check the activity, so it must not be null
		// when this is called.
		getActivity().runOnUiThread(showAlert);
	}
	
	public static void makeToast(final int text, boolean shortToast){
		makeToast(getStringFromResources(text), shortToast);
	}
	
	public static void makeToast(final String text, final boolean shortToast){
		// On the main thread the toast is shown at once. From any other thread it is posted to the
		// handler, and it is dropped when no handler exists.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			privateMakeToast(text, shortToast);	
		}else{
			if(handler != null){
				Runnable showToast = new Runnable(){
					@Override
					public void run() {
						privateMakeToast(text, shortToast);	
					}
				};
				handler.post (showToast);
			}
		}
	}

	public static void onAppClose(){
		appIsClosed = true;
		// When either counter is still above zero, release is left to the later
		// setActivityStillNeeded or setDatabaseStillNeeded call that brings both to zero.
		if (activityStillNeeded == 0 && databaseStillNeeded == 0 && true){
			releaseAll();
		}
	}
	
	public static void postDelayed(final Runnable runnable, int delay){
		if (handler != null){
			handler.postDelayed(runnable, delay);
		}
	}
	
	public static int PxtoDp(int px){
		// There is no null check here, so an activity must be set. Example: 20 px at density 2.0
		// gives 10.
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
	    int dp = Math.round((float)px / displayMetrics.density);
	    return dp;
	}
	
	/*
	 * Geeft een random getal tussen van en tot (inclusief)
	 */
	public static int randomFromInterval(int from, int to){
		int result;
		// Both ends are included. For from 3 and to 5, Math.random() * 3 truncates to 0, 1 or 2,
		// which gives 3 to 5.
		result = from + (int)(Math.random() * (to - from + 1));
		return result;
	}
	
	public static String readRawResourceIn(int ID) {
	    BufferedReader inn;
		inn = new BufferedReader(new InputStreamReader(BaseModel.getActivity().getResources().openRawResource(ID)));
	    
	    String inString;
	    StringBuilder outLines = new StringBuilder();
	    try {
			// readLine strips the line breaks and nothing re-adds them, so the lines of the
			// resource come back joined into one string.
			while ((inString = inn.readLine()) != null) {
				outLines.append(inString);
			}
			inn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    return outLines.toString();
	}

	public static void releaseAll() {
		if (database != null){
			try{
				// The database is closed on every call. The static references, including the
				// activity, are cleared only when the app has been marked closed, so after that
				// the next setActivity counts as the first one again.
				database.close();
			}catch (ConcurrentModificationException e){
				
			}
		}
		if (appIsClosed){
			SnappicFactory.AppIsClosed();
                        CallCollector.onAppClosedReleaseAll();
			database = null;
			activity = null;
			savedInstanceState = null;
			handler = null;
			mainUIThread = null;
			System.gc();
		}
		
	}
	
	public static void removeCallbackFromImageView(ImageView imageView)
	{
	  if (imageView.getDrawable()  != null)
	  {
	
	    imageView.getDrawable().setCallback(null);
	  }
	}
	
	public static void removeCallbacks(Runnable runnable){
		if (handler != null){
			handler.removeCallbacks(runnable);
		}
	}
	
	public static void removeFile(String file){
		File fileFile = new File(file);
			if(fileFile.isFile())
		fileFile.delete();
	}
	
	public static void removeFileUseingACursor(Cursor cursor, int amountOfFiles){
		// Each row's first amountOfFiles columns are taken as file paths and deleted when they
		// name a regular file. The cursor is closed even when it has no rows.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				for (int i = 0; i < amountOfFiles; i++){
					removeFile(cursor.getString(i));
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	public static String roundTwoDecimals(int getal){
		return roundTwoDecimals( (double)getal, false);
	}
	
	public static String roundTwoDecimals(float getal) {
	    return roundTwoDecimals( (double)getal, false);
	}
	
	public static String roundTwoDecimals(final int getal, final boolean puntOmSchijdingSplitsen){
		return roundTwoDecimals( (double)getal, puntOmSchijdingSplitsen);
	}
	
	public static String roundTwoDecimals(final float getal, final boolean puntOmSchijdingSplitsen){
		return roundTwoDecimals((double)getal, puntOmSchijdingSplitsen);
	}
	
	public static String roundTwoDecimals(final double getal, final boolean puntOmSchijdingSplitsen) {
		// The decimal separator is always a comma and exactly two decimals are printed. With
		// puntOmSchijdingSplitsen and grouping by thousands, 1234.5 becomes 1.234,50 and then,
		// after the replace, 1.234.50.
		DecimalFormat twoDForm = (DecimalFormat) DecimalFormat.getInstance();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		if (puntOmSchijdingSplitsen){
			symbols.setGroupingSeparator('.');
		}
		twoDForm.setDecimalFormatSymbols(symbols);
		twoDForm.setMaximumFractionDigits(2);
		twoDForm.setMinimumFractionDigits(2);
		twoDForm.setMinimumIntegerDigits(1);
		if (!puntOmSchijdingSplitsen){
			return twoDForm.format(getal);
		}else{
			return twoDForm.format(getal).replace(",", ".");
		}
		
	}

	
	public static void runOnUiThread(Runnable runnable) {
		Activity activity = BaseModel.getActivity();
		if(activity != null){
			activity.runOnUiThread(runnable);
		}
	}

	public static void setActivity(BaseActivity newActivity) {
		CallCollector.onAppActive();
		// Database, handler and screen size are only set up on the first activity. Later
		// activities replace the reference and the UI thread and mark the app open again.
		boolean eersteSet = (activity == null ? true : false);
		activity = newActivity;
		appIsClosed = false;
		mainUIThread = Thread.currentThread();
		if (eersteSet){
			createDatabase();
			createHandler();
			setup();
		}
	}

	public static synchronized void setActivityStillNeeded(boolean statementIsStillNeeded) {
		if (statementIsStillNeeded){
			activityStillNeeded++;
		}else{
			activityStillNeeded--;
		}
		// Both counters have to be zero and the app closed; the count that is not changed here is
		// read as it stands.
		if (activityStillNeeded == 0 && databaseStillNeeded == 0 && appIsClosed){
			releaseAll();
		}
	}
	
	public static synchronized void setDatabaseStillNeeded(boolean statementIsStillNeeded){
		if (statementIsStillNeeded){
			databaseStillNeeded++;
		}else{
			databaseStillNeeded--;
		}
		// This checks only the database counter. The delayed runnable checks both counters and the
		// closed flag again after 500 ms, so a new need or a new setActivity in that window stops
		// the release.
		if (databaseStillNeeded == 0 && appIsClosed){
			Runnable r = new Runnable(){

				@Override
				public void run() {
					if (activityStillNeeded == 0 && databaseStillNeeded == 0 && appIsClosed){
						releaseAll();
					}
				}
				
			};
			// If releaseAll already cleared the handler, postDelayed does nothing and this delayed
			// release is skipped.
			postDelayed(r, 500);
		}
	}
	
	public static void setEpochInEpochTable(int epoch, String epochSoort, int veldID){
		Cursor epochCursor = executeQuery("SELECT * FROM epochs");
		if(epochCursor != null){
			// epochs is kept as a single row. An empty table gets an insert and otherwise every
			// row's named column is updated, and the cursors of both statements are closed
			// straight away.
			if (epochCursor.getCount() == 0){
				executeQuery("INSERT INTO epochs ("+epochSoort+") VALUES("+epoch+")").close();
			}else{
				executeQuery("UPDATE epochs SET "+epochSoort+" = " + epoch).close();
			}
			epochCursor.close();
		}
	}

	public static void setFocusable(View view, boolean focusable){
		view.setFocusable(focusable);
		view.setFocusableInTouchMode(focusable);
	}
	
	public static void setFontHeaderTitle(TextView tv){
		SnappicModel.setFont(tv);
	}

	private static void setHeightOfTheScreen() {
		heightOfTheScreen = activity.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static void setSavedInstanceState(Bundle paramBundle) {
		savedInstanceState = paramBundle;
	}
	
	private static void setup(){
		// Screen width and height are read only here, on the first activity. Until then the width
		// helpers below use 0.
		appIsClosed = false;
		setWidthOfTheScreen();
		setHeightOfTheScreen();
	}

	public static void setViewAsWideAsHalfTheScreen(View view){
		ViewGroup.LayoutParams ll = view.getLayoutParams();
		// All width setters change the view's existing layout params in place, so the view must
		// already have params, for example because it has been inflated into a parent.
		ll.width = widthOfTheScreen/2;
		view.setLayoutParams(ll);
	}
	
	public static void setViewAsWideAsTheScreen(View view){
		ViewGroup.LayoutParams ll = view.getLayoutParams();
		ll.width = widthOfTheScreen;
		view.setLayoutParams(ll);
	}
	
	public static void setViewAsWideAsTheTargetView(View viewInvloed, View viewMeeten){
		ViewGroup.LayoutParams llInvloed = viewInvloed.getLayoutParams();
		// A view without params gets a copy of the target's params, both width and height.
		// Otherwise only the width is copied.
		if(llInvloed == null){
			llInvloed = new ViewGroup.LayoutParams(viewMeeten.getLayoutParams());
		}else{
			llInvloed.width = viewMeeten.getLayoutParams().width;
		}
		viewInvloed.setLayoutParams(llInvloed);
	}
	
	public static void setViewAsWideAsTheWidthOfTheScreenDevidedByDevide(View view ,int devide){
		ViewGroup.LayoutParams ll = view.getLayoutParams();
		// Integer division, so a width of 1080 with devide 4 gives 270. A devide of 0 throws
		// ArithmeticException.
		ll.width = widthOfTheScreen/devide;
		view.setLayoutParams(ll);
	}

	public static void setViewAsWideAsWidth(View view, int width){
		ViewGroup.LayoutParams ll = view.getLayoutParams();
		ll.width = width;
		view.setLayoutParams(ll);
	}
	
	public static void setViewInvisible(View viewToInvisble){
		if(viewToInvisble != null){
			viewToInvisble.setVisibility(View.INVISIBLE);
			viewToInvisble.invalidate();
		}
	}

	public static void setViewInvisible(int viewToInvisbleID){
		View viewToInvisible = activity.findViewById(viewToInvisbleID);
		if(viewToInvisible != null){
			setViewInvisible(viewToInvisible);
		}
	}
	
	public static void setViewInvisibleWithAlpha(View viewToInvisble){
		// A zero-length animation with fillAfter keeps the view at alpha 0. It still takes space
		// and its visibility stays unchanged.
		AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
		animation1.setDuration(0);
		animation1.setFillAfter(true);
		viewToInvisble.startAnimation(animation1);
	}

	public static void setViewInvisibleWithAlpha(int viewToInvisbleID){
		View viewToInvisble = activity.findViewById(viewToInvisbleID);
		if (viewToInvisble != null){
			setViewInvisibleWithAlpha(viewToInvisble);
		}
	}
	
	/*
	 * Zorgt ervoor dat de view geen breedte en hoogte meer heeft en dus ook
	 * niet meer wordt getekend
	 */
	public static void setViewInvisibleWithGone(View viewToInvisble){
		if(viewToInvisble != null){
			viewToInvisble.setVisibility(View.GONE);
			viewToInvisble.invalidate();
		}
	}

	public static void setViewInvisibleWithGone(int viewToInvisbleID){
		View viewToInvisble = activity.findViewById(viewToInvisbleID);
		if (viewToInvisble != null){
			setViewInvisibleWithGone(viewToInvisble);
		}
	}

	
	public static void setViewVisible(View viewToVisble){
		if(viewToVisble != null){
			viewToVisble.setVisibility(View.VISIBLE);
		}
	}

	public static void setViewVisible(int viewToVisbleID){
		View viewToVisble = activity.findViewById(viewToVisbleID);
		if(viewToVisble != null){
			setViewVisible(viewToVisble);
		}
	}
	
	public static void setViewVisibleWithAlpha(View viewToVisble) {
		AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(0);
		animation1.setFillAfter(true);
		viewToVisble.startAnimation(animation1);
	}

	public static void setViewVisibleWithAlpha(int viewToVisbleID){
		View viewToVisble = activity.findViewById(viewToVisbleID);
		if (viewToVisble != null){
			setViewVisibleWithAlpha(viewToVisble);
		}
	}

	public static void setViewWithSameLayoutParamsAsTheTargetView(View viewInvloed, View viewMeeten){
		// The same params object is shared, so a later change to one view's params affects both.
		viewInvloed.setLayoutParams(viewMeeten.getLayoutParams());
	}
	
	private static void setWidthOfTheScreen() {
		widthOfTheScreen = activity.getResources().getDisplayMetrics().widthPixels;
	}
	
	
	/**
	 * Deze methodee haalt de views uit de views/layout die
	 * hij meegeeft vb fragmentactivity
	 * @param view
	 */
	public static void unbindDrawables(View view) {
		if(view != null){
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view.getAnimation() != null) {
				view.getAnimation().cancel();
				view.setAnimation(null);
			}
			if(view instanceof ImageView){
				if (((ImageView) view).getDrawable() != null) {
					((ImageView) view).getDrawable().setCallback(null);
					
				}
			}
			if(view instanceof WebView){
		        ((WebView)view).clearView();
			}
			// GridView is an AdapterView, whose removeAllViews throws
			// UnsupportedOperationException. Its children are therefore unbound and removed here,
			// and it is excluded from the generic branch below.
			if(view instanceof GridView){
				for (int i = 0; i < ((GridView)view).getChildCount(); i++) {
					unbindDrawables(((GridView)view).getChildAt(i));
				}
				((GridView)view).removeViews(0, ((GridView)view).getChildCount());
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				// Children are unbound recursively before the group is emptied, so the whole tree
				// loses its drawable callbacks and animations.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				ViewGroup viewGroup = (ViewGroup) view;
				viewGroup.removeAllViews();
			}
		}
	}
	
	public static boolean YesNoToBoolean(String yesNo) {
		if (yesNo == null)
			return false;
		// Only "ja" or "j", in any case, give true; null and any other text give false. This is
		// the inverse of YesNo, so YesNo(true) gives "Ja", which reads back as true.
		if (yesNo.equalsIgnoreCase("ja")){
			return true;
		}else if (yesNo.equalsIgnoreCase("j")){
			return true;
		}
		return false;
	}

	public static String YesNo(boolean b) {
		if (b) {
			return "Ja";
		} else {
			return "Nee";
		}
	}

	private static void privateMakeToast(final String message, final boolean shortToast){
		int shortOrLong;
		if (shortToast){
			shortOrLong = Toast.LENGTH_SHORT;
		}else{
			shortOrLong = Toast.LENGTH_LONG;
		}
		// Runs on the main thread, either called directly or posted from makeToast. Without an
		// activity nothing is shown.
		if(activity != null){
			final Toast toast = Toast.makeText(activity, message, shortOrLong);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
