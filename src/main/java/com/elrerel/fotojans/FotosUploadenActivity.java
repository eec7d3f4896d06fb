/*
 * Uploads the full-resolution photos of one order and shows progress, retry and completion. A run
 * builds one work item per photo for the order's kind: photos, postcard or wall decoration.
 * Postcard and wall-decoration orders first post their order data through CallCollector, and
 * callCollectorListener starts the background UploadFoto task when that call answers ok. Photo
 * orders start the task at once. The task posts each photo as a base64 multipart request and hands
 * the reply to CallCollectorActionRunnable. The listener then counts successes and failures in
 * shared fields: when every photo succeeds the order status is sent, and when some fail checkFotos
 * offers a retry. onWindowFocusChanged starts the first run, onResume starts later ones, and
 * onPause stops the task through the static shouldBreak flag.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorActionRunnable;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.WanddecoratieAfwerking;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieMateriaal;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.handlers.AnsichtKaartFotoHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelFotoPositieHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FotosUploadenActivity extends BaseActivity {

	/**
	 * Task that is running the current upload pass; a new one replaces it on each start, and
	 * onPause cancels and clears it.
	 */
	private AsyncTask<ArrayList<ArrayList<Object>>, Integer, String> uploadFoto;
	/**
	 * Work items for the current run. Each inner list holds, by index, the File, the Bestelling, a
	 * formats JSON string or "", and the record (GekozenFoto, AnsichtKaartFoto or
	 * WanddecoratieRegelFotoPositie); verstuurFoto reads them by these indexes.
	 */
	private ArrayList<ArrayList<Object>> dataArray;

	/**
	 * max is the sum of the queued file sizes and is the progress denominator; progressTotaal is
	 * what has been added so far. orgineleBreedte is the measured bar width. totaalAantalFotos
	 * counts eligible records, aantalFotosGehad counts confirmed uploads and aantalMislukt counts
	 * failures.
	 */
	private int max,orgineleBreedte,totaalAantalFotos,aantalFotosGehad,aantalMislukt,progressTotaal;
	private Button terug;
	private ImageView progressBar;
	private TextView progressPercentage;
	/**
	 * Maps a postcard soort to the highest photo position that is uploaded for it.
	 */
	private SparseIntArray toegestaandeAantalFotosPerSoort;
	private GekozenFotoHandler gekozenFotoHandler;
	private GekozenFormaatHandler gekozenFormaatHandler;
	private CallCollectorActionRunnable callCollectorActionRunnable;
	private Bestelling bestelling;
	private AnsichtKaart ansichtKaart;
	private AnsichtKaartFotoHandler ansichtKaartFotoHandler;
	/**
	 * fotosGevonden is set once any file is queued. eerstCallNodig means order data must be posted
	 * before the photos. alertGetoond keeps the retry dialog from being posted twice in one run.
	 */
	private boolean fotosGevonden,eerstCallNodig,alertGetoond;
	/**
	 * Keeps the screen on, dimmed, while the activity is in the foreground; it is acquired in
	 * onResume and released in onPause.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Read by the background task between files and between retries, so setting it true ends the
	 * pass after the current attempt.
	 */
	public static boolean shouldBreak;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The view width is only known after layout, so the first run starts here rather than in
		// onCreate. It runs only while isFromOnCreate is set; onResume handles the other starts.
		if(hasFocus && isFromOnCreate){
			AnimationDrawable frameAnimation = (AnimationDrawable) progressBar.getDrawable();
			frameAnimation.setCallback(progressBar);
			frameAnimation.setVisible(true, true);
			frameAnimation.start();

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
			// The margin starts at the full measured width, and addProgress lowers it in
			// proportion to progress.
			params.rightMargin = orgineleBreedte = progressBar.getWidth();
			progressBar.setLayoutParams(params);

			addProgress(0);
			startUploaden();
			// The intent flag is checked 200 ms later, so its alert is raised after the upload has
			// been started.
			SnappicModel.postDelayed(new Runnable() {

				@Override
				public void run() {
					Bundle extra = getIntent().getExtras();

					if(extra != null){
						if(extra.getBoolean("iDealMelding", false)){
							Teksten tekst = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(16);

							if(tekst != null){
								SnappicModel.makeAlertViewWithOnlyAnOKButton(tekst.getTitel(), tekst.getTekst());
							}
						}
					}
				}
			}, 200);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void backAction() {
		// Clears the uploading flag and saves it with a forced save before the overview screen is
		// opened.
		if(bestelling != null){
			bestelling.setIsAanHetUploaden(false);
			bestelling.saveDataToDatabaseForced();
		}

		Intent intent = new Intent(FotosUploadenActivity.this, OverzichtBestellingActivity.class);
		intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fotos_uploaden);
		// Built with null; here it is used only to parse the upload replies in verstuurFoto.
		callCollectorActionRunnable = new CallCollectorActionRunnable(null);
		// Positions above the value for the card's soort are skipped; for example, soort 5 uploads
		// the photos at positions 1 to 4. For a soort not in the table SparseIntArray.get returns
		// 0, so no photo qualifies.
		toegestaandeAantalFotosPerSoort = new SparseIntArray(8);
		toegestaandeAantalFotosPerSoort.put(1, 1);
		toegestaandeAantalFotosPerSoort.put(2, 2);
		toegestaandeAantalFotosPerSoort.put(3, 3);
		toegestaandeAantalFotosPerSoort.put(4, 3);
		toegestaandeAantalFotosPerSoort.put(5, 4);
		toegestaandeAantalFotosPerSoort.put(6, 5);
		toegestaandeAantalFotosPerSoort.put(7, 2);
		toegestaandeAantalFotosPerSoort.put(8, 2);

		Teksten tekst = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(5);
		// Looks up the order of the kind passed in BESTELLING_SOORT; when none is found, onCreate
		// ends by calling backAction.
		bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));

		if(bestelling != null){
			// The handlers are created only when an order exists. ansichtKaartFotoHandler stays
			// null unless the order has a postcard, and setUploadsVoorBestellingSoortAnsichtkaart
			// relies on that.
			gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
			ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();

			if(ansichtKaart != null){
				ansichtKaartFotoHandler = SnappicFactory.getAnsichtKaartFotoHandler(ansichtKaart.getID());
			}
		}

		if(tekst != null){
			TextView titel = (TextView)findViewById(R.id.titelFotosUploaden);
			TextView tekst1 = (TextView)findViewById(R.id.tekstFotosUploaden);

			titel.setText(tekst.getTitel());
			tekst1.setText(tekst.getTekst());
		}

		progressBar = (ImageView) findViewById(R.id.progressBar);
		progressPercentage = (TextView) findViewById(R.id.progressPercentage);
		terug = (Button) findViewById(R.id.sluitenFotosUploaden);

		SnappicModel.setFont((TextView)findViewById(R.id.titelFotosUploaden));
		SnappicModel.setFont(progressPercentage);
		SnappicModel.setFont(terug);

		terug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	backAction();	}
		});

		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK , "PHOTOAPP:Uploader");

		if(bestelling == null){
			backAction();
		}
	}

	@Override
	protected void onPause() {
		// Releasing here pairs with the acquire in onResume.
		wakeLock.release();
		CallCollector.removeCallCollectorListener(callCollectorListener);
		// The flag is set before the task is cancelled so the loop in doInBackground exits.
		// cancel(true) can also interrupt a Thread.sleep between retries; that
		// InterruptedException is caught and printed.
		shouldBreak = true;

		if(uploadFoto != null){
			uploadFoto.cancel(true);
			uploadFoto = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		wakeLock.acquire();
		CallCollector.addCallCollectorListener(callCollectorListener);
		shouldBreak = false;

		// The first start is left to onWindowFocusChanged, where the bar width is known; any later
		// resume restarts the whole run.
		if(!isFromOnCreate){
			startUploaden();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		terug = null;
		progressBar = null;
		progressPercentage = null;
		bestelling = null;
		gekozenFormaatHandler = null;
		wakeLock = null;
		gekozenFotoHandler = null;
		callCollectorActionRunnable = null;
		super.onDestroy();
	}

	/**
	 * Adds to progressTotaal and maps the fraction onto the bar's right margin. For example, with
	 * max 4,000,000 and progressTotaal 1,000,000 the fraction is 0.25, so a 400-pixel bar gets a
	 * margin of 300 and the text reads "25 %". The margin is clamped at 0 when the total runs past
	 * max.
	 */
	private void addProgress(int progress){
		if(progressBar != null){
			progressTotaal += progress;
			final float increase = (float)progressTotaal / (float)max;
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
			params.rightMargin = (int)(orgineleBreedte - (orgineleBreedte * increase));

			if(params.rightMargin < 0){
				params.rightMargin = 0;
			}

			// addProgress is also called from the background task, so the view changes are posted
			// to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(progressBar != null){
						progressBar.setLayoutParams(params);
					}

					if(progressPercentage != null){
						progressPercentage.setText(String.format("%.0f %s", (100f * ((float)progressTotaal / (float)max)), "%"));
					}
				}
			});
		}
	}

	/**
	 * Registered in onResume and removed in onPause. Each upload reply adds to either
	 * aantalFotosGehad or aantalMislukt. When successes reach totaalAantalFotos the run completes;
	 * when successes plus failures reach it, checkFotos offers a retry.
	 */
	private CallCollectorListener callCollectorListener = new CallCollectorListener() {

		@Override
		public void onActionResponse(String action, String status, Object result) {

			if(action.equals("ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE")){

				if(status.equals("ok")){
					int gekozenFotoID = JSON.getIntFromJSONObject((JSONObject)result, "fotoid");
					// A reply with status ok but a fotoid of 0 or less is still counted as a
					// failure.
					if(gekozenFotoID > 0){
						GekozenFoto foto = (GekozenFoto) gekozenFotoHandler.getObjectByID(gekozenFotoID);
						foto.setGeupload(true);
						foto.saveDataToDatabase();
						aantalFotosGehad++;

						if(aantalFotosGehad == totaalAantalFotos){
							uploadenVoltooid();
						}
					}
					else{
						aantalMislukt++;

						if(aantalMislukt + aantalFotosGehad == totaalAantalFotos){
							checkFotos();
						}
					}
				}
				else{
					aantalMislukt++;

					if(aantalMislukt + aantalFotosGehad == totaalAantalFotos){
						checkFotos();
					}
				}

				System.gc();
			}
			else if(action.equals("ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE")){

				if(status.equals("ok")){
					int kaartFotoID = JSON.getIntFromJSONObject((JSONObject)result, "fotoid");

					if(kaartFotoID > 0){
						AnsichtKaartFoto kaartFoto = (AnsichtKaartFoto) ansichtKaartFotoHandler.getObjectByID(kaartFotoID);
						kaartFoto.setGeupload(true);
						kaartFoto.saveDataToDatabase();
						aantalFotosGehad++;

						if(aantalFotosGehad == totaalAantalFotos){
							uploadenVoltooid();
						}
					}
					else{
						aantalMislukt++;

						if(aantalMislukt + aantalFotosGehad == totaalAantalFotos){
							checkFotos();
						}
					}
				}
				else{
					aantalMislukt++;

					if(aantalMislukt + aantalFotosGehad == totaalAantalFotos){
						checkFotos();
					}
				}

				System.gc();
			}
			else if(action.equals("ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE")){

				if(status.equals("ok")){

					// A reply for another order changes neither counter.
					if(bestelling != null && bestelling.getSnappic_bestellingenid().equals(JSON.getStringFromJSONObject((JSONObject)result, "snappic_bestellingid"))){
						if(JSON.getIntFromJSONObject((JSONObject)result, "fotoid") > 0){
							WanddecoratieRegelHandler regelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
							// The server's veldid identifies the wall-decoration line. The fotoid
							// is the position's own ID, as sent by verstuurFoto.
							WanddecoratieRegel regel = (WanddecoratieRegel) regelHandler.getWanddecoratieRegelViaVeldId(JSON.getIntFromJSONObject((JSONObject)result, "wanddecoratieregelveldid"));
							WanddecoratieRegelFotoPositieHandler positieHandler = SnappicFactory.getWanddecoratieRegelFotoPositieHandler(regel.getID());
							WanddecoratieRegelFotoPositie positie = (WanddecoratieRegelFotoPositie) positieHandler.getObjectByID(JSON.getIntFromJSONObject((JSONObject)result, "fotoid"));
							positie.setGeupload(true);
							positie.saveDataToDatabase();
							aantalFotosGehad++;

							if(aantalFotosGehad == totaalAantalFotos){
								uploadenVoltooid();
							}
						}
						else{
							aantalMislukt++;

							if(aantalMislukt + aantalFotosGehad == totaalAantalFotos){
								checkFotos();
							}
						}
					}
				}
				else{
					aantalMislukt++;

					if(aantalMislukt + aantalFotosGehad == totaalAantalFotos){
						checkFotos();
					}
				}

				System.gc();
			}
			else if(action.equals("ACTIE_UPDATE_STATUS_BESTELLING")){

				// Only an ok reply moves on to the payment choice screen; otherwise the screen
				// stays as it is.
				if(status.equals("ok")){
					bestellingKlaar();
				}
			}
			else if(action.equals("ACTIE_PLAATS_ANSICHTKAARTDATA")){

				// Once the postcard data is accepted, the order is flagged as uploading and the
				// task runs on the dataArray built for this run.
				if(status.equals("ok") && bestelling != null){
					bestelling.setIsAanHetUploaden(true);
					bestelling.saveDataToDatabaseForced();
					uploadFoto = new UploadFoto();
					uploadFoto.execute(dataArray);
				}
			}
			else if(action.equals("ACTIE_PLAATS_WANDDECORATIEDATA")){

				if(status.equals("ok") && bestelling != null && bestelling.getSnappic_bestellingenid().equals(JSON.getStringFromJSONObject((JSONObject)result, "snappic_bestellingid"))){
					WanddecoratieRegelHandler handler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
					// Each entry pairs a local appid with the server veldid. The line is looked up
					// with appid as its ID, and the stored veldid is later sent by verstuurFoto as
					// wanddecoratieregelveldid.
					JSONArray results = JSON.getJSONArrayFromData((JSONObject)result, "appidveldid");

					for (int i = 0, j = results.length(); i < j; i++) {
						JSONObject object = JSON.getJSONObjectFromJSONArray(results, i);

						if(JSON.hasKey(object, "appid") && JSON.hasKey(object, "veldid")){
							WanddecoratieRegel regel = (WanddecoratieRegel) handler.getObjectByID(JSON.getIntFromJSONObject(object, "appid"));

							if(regel != null){
								regel.setVeldid(JSON.getIntFromJSONObject(object, "veldid"));
								regel.saveDataToDatabase();
							}
						}
					}

					bestelling.setIsAanHetUploaden(true);
					bestelling.saveDataToDatabaseForced();
					uploadFoto = new UploadFoto();
					uploadFoto.execute(dataArray);
				}
			}
		}

		@Override
		public void noInternetConnection() {}
	};

	/**
	 * Runs the work items off the UI thread, calling verstuurFoto for each one.
	 */
	private class UploadFoto extends AsyncTask<ArrayList<ArrayList<Object>>, Integer, String>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(ArrayList<ArrayList<Object>>... params) {

			// params[0] is the dataArray passed to execute.
			for (ArrayList<Object> arrayList : params[0]) {
				if(shouldBreak){
					break;
				}
				boolean uploaded = false;

				// Up to five attempts per item, 200 ms apart, stopping early once shouldBreak is
				// set.
				for(int i = 0; i < 5 && !shouldBreak; i++){
					uploaded = verstuurFoto(arrayList);

					if(uploaded){
						break;
					}
					else{
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// A failure counted here comes from the background thread; failure replies from
				// the listener also raise aantalMislukt.
				if(!uploaded){
					aantalMislukt++;
				}
			}

			// After a full pass checkFotos offers a retry if anything failed; a pass stopped by
			// onPause skips it.
			if(!shouldBreak){
				checkFotos();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Acts only when there are failures and SnappicModel has a context. The dialog uses text 31:
	 * "Ja" restarts the whole run on the UI thread, and "Nee" just closes it. alertGetoond is set
	 * on the UI thread when the dialog is shown, so a second caller in the same run does not post
	 * another.
	 */
	private void checkFotos(){
		if(aantalMislukt > 0 && SnappicModel.getContext() != null){
			final AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getContext());
			Teksten tekst = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(31);

			if(tekst != null){
				builder.setTitle(tekst.getTitel());
				builder.setMessage(tekst.getTekst());
			}

			builder.setNegativeButton(SnappicModel.translate("Nee"), null);
			builder.setPositiveButton(SnappicModel.translate("Ja"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							startUploaden();
						}
					};

					runOnUiThread(runnable);
				}
			});

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					alertGetoond = true;
					builder.create().show();
				}
			};

			if(!alertGetoond){
				runOnUiThread(runnable);
			}
		}
	}

	/**
	 * Clearing the flag lets the dialog show again in the new run, which recounts and requeues
	 * everything.
	 */
	private void startUploaden(){
		alertGetoond = false;
		verschaalEnUploadFotos();
	}

	/**
	 * The order is marked uploaded and saved locally before the server confirms. The server's ok
	 * for ACTIE_UPDATE_STATUS_BESTELLING then leads to bestellingKlaar.
	 */
	private void uploadenVoltooid(){
		if(bestelling != null){
			bestelling.setStatus("STATUS_GEUPLOAD");
			bestelling.saveDataToDatabaseForced();

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
			parameters.put("status", bestelling.getStatus());

			CallCollector.addAction("ACTIE_UPDATE_STATUS_BESTELLING", parameters, 0.0f, true);
		}
	}

	/**
	 * Opens BetaalKeuzeActivity with the soort taken from the activity that SnappicModel holds; if
	 * there is none, nothing is started.
	 */
	private void bestellingKlaar(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(SnappicModel.getContext(), BetaalKeuzeActivity.class);
				Activity activity = SnappicModel.getActivity();

				if(activity != null && activity.getIntent() != null){
					intent.putExtra("BESTELLING_SOORT", activity.getIntent().getStringExtra("BESTELLING_SOORT"));
					startActivity(intent);
				}
			}
		});
	}

	private void setUploadsVoorBestellingSoortAnsichtkaart(){

		if(ansichtKaartFotoHandler != null){
			// ansichtKaart is not null here, because onCreate sets the photo handler only when a
			// card exists.
			int toegestaandAantal = toegestaandeAantalFotosPerSoort.get(ansichtKaart.getSoort());
			dataArray = new ArrayList<ArrayList<Object>>(toegestaandAantal);

			for (BaseObject object : ansichtKaartFotoHandler.getAllObjects()) {
				AnsichtKaartFoto foto = (AnsichtKaartFoto)object;

				// A photo whose file is missing is still counted in totaalAantalFotos. The count
				// then differs from dataArray's size, and verschaalEnUploadFotos shows the
				// mismatch alert. Card photos are queued whether or not they are already marked
				// uploaded.
				if(foto.getPositie() <= toegestaandAantal){

					File photo = new File(foto.getData());

					if(photo.isFile()){
						// Postcard photos need the card data posted first, so the task is started
						// from the listener.
						eerstCallNodig = true;
						max += photo.length();
						ArrayList<Object> arrayList = new ArrayList<Object>(4);
						arrayList.add(photo);
						arrayList.add(bestelling);
						arrayList.add("");
						arrayList.add(foto);
						dataArray.add(arrayList);
						fotosGevonden = true;
					}

					totaalAantalFotos++;
				}
			}
		}
	}

	private void setUploadsVoorBestellingSoortFoto(){
		// Only photos not yet marked uploaded are counted or queued.
		ArrayList<BaseObject> list = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID()).getAllObjects();
		dataArray = new ArrayList<ArrayList<Object>>(list.size());

		for (BaseObject object : list) {
			GekozenFoto gekozenFoto = (GekozenFoto) object;

			if(!gekozenFoto.isGeupload()){
				// The original size is read once from the image header and stored, so later runs
				// skip the read.
				if(gekozenFoto.getOrgineleBreedte() == 0){
					BitmapFactory.Options bitmapOptions = ImageManager.getBitmapImageOptions(gekozenFoto.getData());
					gekozenFoto.setOrgineleBreedte(bitmapOptions.outWidth);
					gekozenFoto.setOrgineleHoogte(bitmapOptions.outHeight);
					gekozenFoto.saveDataToDatabase();
				}

				// The field is overwritten for each photo; only the last one is kept.
				gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());
				ArrayList<BaseObject> lijstGekozenFormaten = gekozenFormaatHandler.getAllObjects();
				String formaatData = "";

				for (BaseObject baseObject : lijstGekozenFormaten) {
					GekozenFormaat gekozenFormaat = (GekozenFormaat)baseObject;
					// Puts a comma before every entry except the first. A format missing from the
					// format table is skipped without a comma.
					Formaat formaat = (Formaat) SnappicFactory.getFormaatHandler().getObjectByID(gekozenFormaat.getFormaatID());
					formaatData = (formaatData.equals("") || formaat == null) ? formaatData : formaatData + ",";

					if(formaat != null){
						// The JSON is built by concatenation with every value quoted, for example
						// {"appformaatid":"7","formaat":"…","formaatid":"3","aantal":"2"}.
						formaatData += "{\"appformaatid\":\"" + gekozenFormaat.getAppformaatid() + "\"," ;
						formaatData += "\"formaat\":\"" + formaat.getOmschrijving() + "\"," ;
						formaatData += "\"formaatid\":\"" + gekozenFormaat.getFormaatID() + "\"," ;
						formaatData += "\"aantal\":\"" + gekozenFormaat.getAantal() + "\"" ;

						if(gekozenFormaat.isUitsnede()){
							formaatData += ",\"uitsnede\":\"" + gekozenFormaat.isUitsnede() + "\"";
							// Crop offsets are sent negated for photo formats.
							formaatData += ",\"offsetx\":\"" + (-1 * gekozenFormaat.getOffsetx()) + "\"";
							formaatData += ",\"offsety\":\"" + (-1 * gekozenFormaat.getOffsety()) + "\"";
							formaatData += ",\"breedteuitsnede\":\"" + gekozenFormaat.getBreedteUitsnede() + "\"";
							formaatData += ",\"hoogteuitsnede\":\"" + gekozenFormaat.getHoogteUitsnede() + "\"";
						}

						formaatData += "}";
					}
				}

				// The entries are wrapped as {"data": [ … ]}. If formats exist but none is found
				// in the format table, the array is empty yet the photo is still queued.
				formaatData = "{\"data\": [" + formaatData + "]}";
				File photo = new File(gekozenFoto.getData());

				// A photo with no chosen formats, or with no file, is counted but not queued,
				// which triggers the mismatch alert.
				if(photo.isFile() && lijstGekozenFormaten.size() > 0){
					max += photo.length();
					ArrayList<Object> arrayList = new ArrayList<Object>(4);
					arrayList.add(photo);
					arrayList.add(bestelling);
					arrayList.add(formaatData);
					arrayList.add(gekozenFoto);
					dataArray.add(arrayList);
					fotosGevonden = true;
				}

				totaalAantalFotos++;
			}
		}
	}

	/**
	 * Queues every photo position of every line, with no check on the uploaded flag. Only files
	 * that exist and can be read are queued, but all positions are counted.
	 */
	private void setUploadsVoorBestellingSoortWanddecoratie(){
		WanddecoratieRegelHandler regelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
		ArrayList<BaseObject> regels = regelHandler.getAllObjects();
		dataArray = new ArrayList<ArrayList<Object>>(regels.size());

		for (BaseObject baseObject : regels) {
			WanddecoratieRegel regel = (WanddecoratieRegel) baseObject;
			WanddecoratieRegelFotoPositieHandler fotoPositieHandler = SnappicFactory.getWanddecoratieRegelFotoPositieHandler(regel.getID());

			for (BaseObject object : fotoPositieHandler.getAllObjects()) {
				WanddecoratieRegelFotoPositie positie = (WanddecoratieRegelFotoPositie)object;

				File photo = new File(positie.getAfbeeldingLocatie());

				if(photo.isFile() && photo.canRead()){
					eerstCallNodig = true;
					max += photo.length();
					ArrayList<Object> arrayList = new ArrayList<Object>(4);
					arrayList.add(photo);
					arrayList.add(bestelling);
					arrayList.add("");
					arrayList.add(object);
					dataArray.add(arrayList);
					fotosGevonden = true;
				}

				totaalAantalFotos++;
			}
		}
	}

	private void verschaalEnUploadFotos(){

		if(bestelling != null){
			// Counters are reset so replies from the earlier run cannot complete this one.
			totaalAantalFotos = aantalFotosGehad = aantalMislukt = 0;
			// max is briefly 100 so addProgress(0) can show 0 % without dividing by zero; it is
			// then reset to 0 before the file sizes are added.
			max = 100;
			progressTotaal = 0;
			addProgress(0);
			max = 0;
			fotosGevonden = false;
			eerstCallNodig = false;

			if(bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")){
				setUploadsVoorBestellingSoortFoto();
			}
			else if(bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")){
				setUploadsVoorBestellingSoortAnsichtkaart();
			}
			else if(bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")){
				setUploadsVoorBestellingSoortWanddecoratie();
			}

			// dataArray is still null on a first run whose kind matches none of the three. Any
			// unqueued record makes the counts differ; either case only shows the alert, and
			// nothing is uploaded.
			if(dataArray == null || totaalAantalFotos != dataArray.size()){
				SnappicModel.makeAlertViewWithOnlyAnOKButton(SnappicModel.translate("Ongelijke aantallen"), 
						SnappicModel.translate("Het aantal foto's dat geupload moet worden komt niet overeen met het aantal gekozen foto's. Waarschijnlijk zitter er foto's tussen die niet goed werken."));
			}
			else if(fotosGevonden && !eerstCallNodig){
				bestelling.setIsAanHetUploaden(true);
				bestelling.saveDataToDatabaseForced();
				uploadFoto = new UploadFoto();
				uploadFoto.execute(dataArray);
			}
			else if(fotosGevonden && eerstCallNodig){
				if(bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")){
					verstuurKaartenData();
				}
				else if(bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")){
					verstuurWanddecoratieData();
				}
			}
			else{
				max = 1;
				addProgress(1);
				uploadenVoltooid();
			}
		}
	}

	private void verstuurKaartenData(){
		JSONArray array = new JSONArray();
		JSONArray adresarray = new JSONArray();
		JSONObject kaartObject = new JSONObject();

		for (BaseObject object : SnappicFactory.getAnsichtKaartAfleveradresHandler(ansichtKaart.getAppansichtkaartid()).getAllObjects()) {
			AnsichtKaartAfleveradres adres = (AnsichtKaartAfleveradres)object;
			JSONObject adrsObject = new JSONObject();

			// Street and house number are joined with a space.
			JSON.addKeyValueToJSONObject(adrsObject, "adres", adres.getAdres() + " " + adres.getHuisnummer());
			JSON.addKeyValueToJSONObject(adrsObject, "land", adres.getLand());
			JSON.addKeyValueToJSONObject(adrsObject, "naam", adres.getNaam());
			JSON.addKeyValueToJSONObject(adrsObject, "persoonlijketekst", adres.getPersoonlijkeTekst());
			JSON.addKeyValueToJSONObject(adrsObject, "postcode", adres.getPostcode());
			JSON.addKeyValueToJSONObject(adrsObject, "woonplaats", adres.getPlaats());

			adresarray.put(adrsObject);
		}

		JSON.addKeyValueToJSONObject(kaartObject, "ontwerp", ansichtKaart.getTekst());
		JSON.addKeyValueToJSONObject(kaartObject, "soort", ansichtKaart.getSoort());
		JSON.addKeyValueToJSONObject(kaartObject, "appansichtkaartenid", ansichtKaart.getAppansichtkaartid());

		// Colours are sent as decimal "r,g,b" strings.
		JSON.addKeyValueToJSONObject(kaartObject, "kleurkader", getColorInRGB(ansichtKaart.getKleurKader()));
		JSON.addKeyValueToJSONObject(kaartObject, "kleurtekst", getColorInRGB(ansichtKaart.getKleurTekst()));

		JSON.addKeyValueToJSONObject(kaartObject, "afleveradressen", adresarray);

		JSON.addKeyValueToJSONObject(kaartObject, "tekst", ansichtKaart.getTekst());
		array.put(kaartObject);

		HashMap<String, Object> parameters = new HashMap<String, Object>(2);
		parameters.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
		parameters.put("ansichtkaarten", array.toString());

		// The card object is sent as a one-element JSON array string.
		CallCollector.addAction("ACTIE_PLAATS_ANSICHTKAARTDATA", parameters, 0.0f, true);
	}

	private void verstuurWanddecoratieData(){
		WanddecoratieRegelHandler regelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
		JSONArray regels = new JSONArray();

		int index = 0;

		for (BaseObject object : regelHandler.getAllObjects()) {
			WanddecoratieRegel regel = (WanddecoratieRegel)object;

			WanddecoratieMateriaal materiaal = (WanddecoratieMateriaal) SnappicFactory.getWanddecoratieMateriaalHandler().getObjectByID(regel.getMateriaalid());
			WanddecoratieProduct product = (WanddecoratieProduct) SnappicFactory.getWanddecoratieProductHandler().getObjectByID(regel.getProductid());
			WanddecoratieUitvoering uitvoering = (WanddecoratieUitvoering) SnappicFactory.getWanddecoratieUitvoeringHandler(regel.getProductid()).getObjectByID(regel.getUitvoeringid());
			// The uitvoering and formaat lookups are scoped by product and uitvoering; a missing
			// record gives null, which is sent below as an empty string.
			WanddecoratieFormaat formaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(regel.getUitvoeringid()).getObjectByID(regel.getFormaatid());
			Ontwerp ontwerp = (Ontwerp) SnappicFactory.getOntwerpHandler().getObjectByID(regel.getOntwerpid());
			WanddecoratieOphangsysteem ophangsysteem = (WanddecoratieOphangsysteem) SnappicFactory.getWanddecoratieOphangsysteemHandler().getObjectByID(regel.getOphangsysteemid());
			WanddecoratieAfwerking afwerking = (WanddecoratieAfwerking) SnappicFactory.getWanddecoratieAfwerkingHandler().getObjectByID(regel.getAfwerkingid());
			StringBuilder opties = new StringBuilder();

			if(regel.getOpties() != null){
				// Options are stored as comma-separated local IDs. Non-numeric entries are
				// skipped, and unknown IDs are dropped without a comma. For "4,x,9" with both
				// options known, the result is the server IDs of 4 and 9 joined by a comma.
				for (String string : regel.getOpties().split(",")) {
					try {
						Integer id = Integer.valueOf(string);
						WanddecoratieOptie optie = (WanddecoratieOptie) SnappicFactory.getWanddecoratieOptieHandler().getObjectByID(id);

						if(optie != null){
							if(!(opties.length() <= 0)){
								opties.append(",");
							}

							opties.append(optie.getSnappic_wd_optiesid());
						}
					} catch (NumberFormatException e) {}
				}
			}

			JSONObject onderdeel = new JSONObject();
			JSON.addKeyValueToJSONObject(onderdeel, "appid", regel.getAppid());
			JSON.addKeyValueToJSONObject(onderdeel, "orientatie", regel.getOrientatie());
			JSON.addKeyValueToJSONObject(onderdeel, "aantal", regel.getAantal());
			JSON.addKeyValueToJSONObject(onderdeel, "lijnen", regel.getLijnen());
			JSON.addKeyValueToJSONObject(onderdeel, "kleur", regel.getKleurKader());

			JSON.addKeyValueToJSONObject(onderdeel, "opties", opties.toString());
			if(materiaal != null){	JSON.addKeyValueToJSONObject(onderdeel, "materiaalid", materiaal.getSnappic_wd_materialenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "materiaalid", "");	}
			if(product != null){	JSON.addKeyValueToJSONObject(onderdeel, "productid", product.getSnappic_wd_productenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "productid", "");	}
			if(uitvoering != null){	JSON.addKeyValueToJSONObject(onderdeel, "uitvoeringid", uitvoering.getSnappic_wd_producten_uitvoeringenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "uitvoeringid", "");	}
			if(formaat != null){	JSON.addKeyValueToJSONObject(onderdeel, "formaatid", formaat.getSnappic_wd_producten_formatenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "formaatid", "");	}
			if(ontwerp != null){	JSON.addKeyValueToJSONObject(onderdeel, "ontwerpid", ontwerp.getSnappic_ontwerpenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "ontwerpid", "");	}
			if(ophangsysteem != null){	JSON.addKeyValueToJSONObject(onderdeel, "ophangsystemen", ophangsysteem.getSnappic_wd_ophangsystemenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "ophangsystemen", "");	}
			if(afwerking != null){	JSON.addKeyValueToJSONObject(onderdeel, "afwerking", afwerking.getSnappic_wd_afwerkingenid());	}
			else{	JSON.addKeyValueToJSONObject(onderdeel, "afwerking", "");	}

			// The running index keeps the lines in the handler's order.
			JSON.addObjectToJSONArray(regels, index++, onderdeel);
		}

		HashMap<String, Object> parameters = new HashMap<String, Object>(2);
		parameters.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
		parameters.put("wanddecoratieregels", regels.toString());

		CallCollector.addAction("ACTIE_PLAATS_WANDDECORATIEDATA", parameters, 0.0f, true);
	}

	/**
	 * For example, a resource colour 0xFF336699 gives "51,102,153"; alpha is dropped.
	 */
	private String getColorInRGB(int id){
		int kleur = SnappicModel.getColorFromResources(id);
		return Color.red(kleur) + "," + Color.green(kleur) + "," + Color.blue(kleur);
	}

	private final String lineEnd = "\r\n";
	private final String twoHyphens = "--";
	/**
	 * The boundary includes the current time and stays fixed for this activity instance.
	 */
	private final String boundary = "-----------------------------" + System.currentTimeMillis();

	/**
	 * Expects the builder to already end with a boundary line. It appends the part header, a blank
	 * line, the value, and "--boundary" with CRLF, so the next part can follow directly. A null
	 * builder, key or value skips the field silently.
	 */
	private void addPostField(StringBuilder builder, String key, String value){

		if(builder != null && key != null && value != null){
			builder.append("Content-Disposition: form-data; name=\"");
			builder.append(key);
			builder.append("\"");
			builder.append(lineEnd);
			builder.append(lineEnd);
			builder.append(value);
			builder.append(lineEnd);
			builder.append(twoHyphens);
			builder.append(boundary);
			builder.append(lineEnd);
		}
	}

	/**
	 * Sends one work item as a multipart POST and returns true only after the server's reply has
	 * been read and handed to the parser. Whether the photo counts as uploaded is decided later by
	 * the listener from that reply. Any exception or broken stream returns false, and
	 * doInBackground retries.
	 */
	private boolean verstuurFoto(ArrayList<Object> data){
		final File photo = (File)data.get(0);
		final Bestelling bestelling = (Bestelling)data.get(1);
		final String gekozenFormaten = (String)data.get(2);
		GekozenFoto gekozenFoto = null;
		AnsichtKaartFoto kaartFoto = null;
		WanddecoratieRegelFotoPositie positieFoto = null;
		boolean retVal = false;
		// true once the whole file body has been written to the connection
		boolean bestandVerzonden = false;

		// The record's type decides which fields are sent and which action name the server echoes
		// back.
		if(data.get(3) instanceof GekozenFoto){
			gekozenFoto = (GekozenFoto)data.get(3);
		}
		else if(data.get(3) instanceof AnsichtKaartFoto){
			kaartFoto = (AnsichtKaartFoto)data.get(3);
		}
		else if(data.get(3) instanceof WanddecoratieRegelFotoPositie){
			positieFoto = (WanddecoratieRegelFotoPositie)data.get(3);
		}

		InputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(photo);
			// Posts to the same server URL that CallCollector uses.
			URL url = new URL(CallCollector.getServerUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");

			StringBuilder stringBuilder = new StringBuilder(2000);

			stringBuilder.append(twoHyphens);
			stringBuilder.append(boundary);
			stringBuilder.append(lineEnd);

			//Snappic bestellingId invullen!
			addPostField(stringBuilder, "snappic_bestellingid", bestelling.getSnappic_bestellingenid());
			// Tells the server that the file part carries base64 text rather than raw bytes.
			addPostField(stringBuilder, "metbase64encoding", String.valueOf(true));

			// Only photo orders pass a formats string; the other kinds pass "".
			if (gekozenFormaten != null && !gekozenFormaten.equals("")) {
				addPostField(stringBuilder, "jsondata", gekozenFormaten);
			}

			if(gekozenFoto != null){
				addPostField(stringBuilder, "fotoid", String.valueOf(gekozenFoto.getAppfotoid()));
				addPostField(stringBuilder, "actions", "ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE");
			}

			if(kaartFoto != null){
				addPostField(stringBuilder, "fotoid", String.valueOf(kaartFoto.getAppansichtkaartfotoid()));
				addPostField(stringBuilder, "positie", String.valueOf(kaartFoto.getPositie()));
				addPostField(stringBuilder, "appansichtkaartenid", String.valueOf(kaartFoto.getAppansichtkaartid()));
				addPostField(stringBuilder, "actions", "ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE");

				if(kaartFoto.isUitsnede()){	addPostField(stringBuilder, "uitsnede", "j");	}
				else{	addPostField(stringBuilder, "uitsnede", "");	}

				if(kaartFoto.isUitsnede()){
					addPostField(stringBuilder, "offsetx", String.valueOf(kaartFoto.getOffsetx()));
					addPostField(stringBuilder, "offsety", String.valueOf(kaartFoto.getOffsety()));
					addPostField(stringBuilder, "breedteuitsnede", String.valueOf(kaartFoto.getBreedteUitsnede()));
					addPostField(stringBuilder, "hoogteuitsnede", String.valueOf(kaartFoto.getHoogteUitsnede()));
				}
			}

			if(positieFoto != null){
				WanddecoratieRegelHandler regelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
				// The line is found through the position's kindid. Its veldid is known only after
				// ACTIE_PLAATS_WANDDECORATIEDATA has answered; without the line the field is left
				// out.
				WanddecoratieRegel regel = (WanddecoratieRegel) regelHandler.getObjectByID(positieFoto.getKindid());

				if(regel != null){
					addPostField(stringBuilder, "wanddecoratieregelveldid", String.valueOf(regel.getVeldid()));
				}

				addPostField(stringBuilder, "positie", String.valueOf(positieFoto.getPositie()));
				addPostField(stringBuilder, "fotoid", String.valueOf(positieFoto.getID()));
				addPostField(stringBuilder, "actions", "ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE");

				// "j" marks a crop and "" means none. Crop values are sent only for a crop and,
				// unlike photo formats, are not negated.
				if(positieFoto.isUitsnede()){	addPostField(stringBuilder, "uitsnede", "j");	}
				else{	addPostField(stringBuilder, "uitsnede", "");	}

				if(positieFoto.isUitsnede()){
					addPostField(stringBuilder, "offsetx", String.valueOf(positieFoto.getOffsetx()));
					addPostField(stringBuilder, "offsety", String.valueOf(positieFoto.getOffsety()));
					addPostField(stringBuilder, "breedteuitsnede", String.valueOf(positieFoto.getBreedteUitsnede()));
					addPostField(stringBuilder, "hoogteuitsnede", String.valueOf(positieFoto.getHoogteUitsnede()));
				}
			}

			//Device gegevens toevoegen!
			addPostField(stringBuilder, "huidigeversie", BaseModel.getStringFromResources(R.string.app_version));
			// Device and app identity fields close the form fields, before the file part.
			addPostField(stringBuilder, "os", "android");
			addPostField(stringBuilder, "appnaam", BaseModel.getStringFromResources(R.string.app_name_call_collector));

			final String filename = "Content-Disposition: form-data; name=\"afbeelding\";filename=\"" +
					photo.getName() + "\"" + lineEnd;
			// available() is taken as the file size. The file is read in 8,192-byte chunks into
			// one array, so the whole file, and then its base64 copy, is held in memory.
			byte[] fileBytes = new byte[fileInputStream.available()];
			byte[] chunk = new byte[8192];
			int displacement = 0;

			int fileLoad = fileInputStream.read(chunk);

			while(fileLoad != -1){
				System.arraycopy(chunk, 0, fileBytes, displacement, fileLoad);
				displacement += fileLoad;
				fileLoad = fileInputStream.read(chunk);
			}

			fileInputStream.close();

			// From here on the stream reads the encoded bytes, so available() returns the encoded
			// length.
			fileInputStream = new ByteArrayInputStream(Base64.encode(fileBytes, Base64.DEFAULT));
			int bufferSize = Math.min(fileInputStream.available(), 1024);

			connection.setRequestProperty("Connection", "Keep-Alive");
			// file header and data are followed by line ends and the closing boundary
			int size = filename.length() + (3 * lineEnd.length()) + (2 * twoHyphens.length()) + boundary.length();
			connection.setRequestProperty("Content-Length", String.valueOf(fileInputStream.available() +
					stringBuilder.length() + size));
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed-length streaming sends the body without buffering it, so the bytes written
			// must match this length exactly.
			connection.setFixedLengthStreamingMode(fileInputStream.available() +
					stringBuilder.length() + size);

			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(stringBuilder.toString());

			//Foto naam toevoegen!
			outputStream.writeBytes(filename);
			// The blank line separates the file part's header from its data.
			outputStream.writeBytes(lineEnd);

			byte[] buffer = new byte[bufferSize];
			// Scales encoded bytes back to file bytes for progress. If a 3,000-byte file encodes
			// to 4,000 bytes, the factor is 0.75 and each 1,024-byte write adds 768, so a full
			// send adds about the file size.
			float percentage = (float)photo.length() / (float)fileInputStream.available();

			boolean fileBroken = false;
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			// Reads at most 1,024 bytes at a time; once nothing is left, read returns 0 or -1 and
			// the loop ends.
			while(bytesRead > 0) {

				try {
					outputStream.write(buffer, 0, bytesRead);
					addProgress(Math.round(percentage * bytesRead));
				} catch (OutOfMemoryError e) {
					// the remaining chunks are still sent, but the upload counts as failed
					fileBroken = true;
					e.printStackTrace();
				} catch (ConnectException e) {
					fileBroken = true;
					e.printStackTrace();
					// Raises max by the file length minus the encoded bytes still unread before
					// the attempt is abandoned.
					max += photo.length() - fileInputStream.available();
					break;
				} catch (SocketException e) {
					// Rethrown to the outer handler, which adds the file length to max only if
					// bestandVerzonden is set.
					throw e;
				} catch (Exception e) {
					fileBroken = true;
					max += photo.length() - fileInputStream.available();
					e.printStackTrace();
					break;
				}

				bytesRead = fileInputStream.read(buffer, 0, Math.min(fileInputStream.available(), 1024));
			}

			fileInputStream.close();

			// The closing boundary is written and the reply read only when every chunk went out
			// without error.
			if(fileBroken == false){
				bestandVerzonden = true;

				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				outputStream.flush();

				boolean doorgaan = false;
				// getInputStream completes the request. An EOFException counts as a failed attempt
				// and adds the file size to max.
				try {
					connection.getInputStream();
				} catch (EOFException eofEx) {
					eofEx.printStackTrace();
					max += photo.length();
					doorgaan = true;
				}

				if(doorgaan == false){
					// The reply is read byte by byte, with each byte taken as one char.
					InputStream is = connection.getInputStream();

					int ch;
					StringBuffer b =new StringBuffer();

					while((ch = is.read()) != -1) {
						b.append((char)ch);
					}

					String s = b.toString();
					outputStream.close();
					retVal = true;

					// The runnable is cleared in onDestroy, so a reply arriving later is not
					// parsed.
					if(callCollectorActionRunnable != null){
						callCollectorActionRunnable.parseReceivedData(s);
					}
				}
			}
			else{
				outputStream.close();
			}

		} catch (ConnectException e) {
			e.printStackTrace();
			retVal = false;
		} catch (SocketException e){
			e.printStackTrace();
			retVal = false;
			
			if(bestandVerzonden){
				max += photo.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
			retVal = false;
		}

		return retVal;
	}
}
