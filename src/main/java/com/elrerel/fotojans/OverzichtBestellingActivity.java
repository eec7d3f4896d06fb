/*
 * Shows the order summary screen for a photo, postcard or wall-decoration order. It builds priced
 * rows from the stored selections, applies tiered, code and social media discounts, adds startup,
 * shipping or handling costs, and sends the order on when the user continues. genereerRegels
 * rebuilds everything: it resets totaalBedrag, korting, envelop and the regels map, fills regels
 * for the order kind, renders the rows, then appends the discount and total rows, so each
 * recalculation starts from stored data. A discount code, stored on the order or scanned with the
 * QR scanner, is checked through a queued CallCollector action, and its response updates the order
 * and triggers a rebuild on the UI thread. The Verder button copies the computed totals into the
 * order and hands it to the order handler, whose callback opens the upload screen or reports a
 * failure or an invalid voucher.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Envelop;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Land;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.handlers.BestellingHandler;
import com.elrerel.fotojans.handlers.FormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.handlers.WanddecoratieOphangsysteemHandler;
import com.elrerel.fotojans.handlers.WanddecoratieOptieHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelFotoPositieHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.mainClasses.QRScanner;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.sound.SoundManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OverzichtBestellingActivity extends BaseActivity {
	private Button terug, verder;
	private LinearLayout tableLayout, tableLayoutVerzenden;
	private TextView titel, tekst, totaalTextView, totaalTextViewVerzenden, totaalTekstOverzichtBestelling, totaalTekstOverzichtBestellingVerzenden;
	private BestellingHandler bestellingHandler;
	private RelativeLayout bestellingRegelsTotaal, verzendkostenRegelsTotaal;
	private LayoutInflater inflater;
	/**
	 * totaalBedrag is the running payable amount and is changed by every row method. rekenBedrag
	 * is a snapshot of the item total taken before tiered discounts, startup costs and codes, and
	 * the minimum-amount checks compare against it.
	 */
	private float totaalBedrag, rekenBedrag;
	private int totaalGewicht;
	protected float verzendkosten, korting, handlingkosten;
	private Bestelling bestelling;
	private Envelop envelop;
	private float verzendkostenAnsichtkaart;
	private ImageView actieCode;
	private Teksten actieCodeGelukt, actieCodeOngeldig, actieCodeOnderMinimunBedrag;
	private QRScanner qrScanner;
	/**
	 * checkMetMeldingen is true only for a check started by a scan, so the response shows alerts;
	 * the silent startup check leaves it false. isPakket is set once any chosen format needs
	 * parcel post.
	 */
	private boolean checkMetMeldingen, isPakket;
	/**
	 * Counts code-check responses received; the Verder button needs it above zero before an order
	 * with a code may be sent.
	 */
	private int aantalKeerGecontroleerd;
	/**
	 * verzendingIsBezig blocks a second send until baseListener reports back.
	 * wanddecoratieZelfUitvoeren stays true unless a complete wall-decoration line is not
	 * self-executed, and only then are handling costs charged.
	 */
	private boolean verzendingIsBezig, wanddecoratieZelfUitvoeren;
	private int wanddecoratieVerzendTarief;
	private String bestellingSoort;
	/**
	 * Rows keyed by format ID for photos, card ID for postcards, or a running index for wall
	 * decoration; rendering walks the keys in ascending order.
	 */
	private SparseArray<Regel> regels;
	private FormaatHandler formaatHandler;
	private SharedPreferences preferences;
	
	private CallCollectorListener callCollectorListener = new CallCollectorListener() {

		@Override
		public void onActionResponse(String action, String response, Object object) {
			// Only code-check responses are handled here; other actions pass through untouched.
			if (action.equals("ACTIE_CONTROLEER_ACTIECODE")) {
				final Runnable genereerRegels = new Runnable() {
					
					@Override
					public void run() {
						genereerRegels();
					}
				};
				
				// On "ok" the response object is read as a JSONObject holding the discount fields,
				// which are copied onto the order and persisted before the rows are rebuilt.
				if (response.equals("ok")) {
					// The merchant agreement ID is stored only while the preference is still 0, so
					// a value kept from an earlier check is never overwritten.
					if (preferences.getInt("merchantafsprakenid", 0) == 0) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("merchantafsprakenid", JSON.getIntFromJSONObject((JSONObject)object, "merchantafsprakenid"));
						editor.apply();
					}
					bestelling.setKortingspercentage(JSON.getFloatFromJSONObject((JSONObject)object, "kortingspercentage"));
					bestelling.setActiecode(JSON.getStringFromJSONObject((JSONObject)object, "actiecode"));
					bestelling.setSoortcode(JSON.getStringFromJSONObject((JSONObject)object, "soortcode"));
					bestelling.setOmschrijving(JSON.getStringFromJSONObject((JSONObject)object, "omschrijving"));
					bestelling.setMinimaalbestelbedrag(JSON.getFloatFromJSONObject((JSONObject)object, "minimaalbestelbedrag"));
					bestelling.setKortingsbedrag(JSON.getFloatFromJSONObject((JSONObject)object, "kortingsbedrag"));
					bestelling.saveDataToDatabaseForced();
					if (checkMetMeldingen) {
						final Runnable sluitCameraRunnable = new Runnable() {
							
							@Override
							public void run() {
								qrScanner.closeView();
							}
						};
						// voldoetAanMinimumPrijs compares against rekenBedrag from the last
						// rebuild. The code is saved either way, but the user is told whether it
						// applies now.
						if (voldoetAanMinimumPrijs()) {
							if (actieCodeGelukt != null) {
								SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeGelukt.getTitel(), actieCodeGelukt.getTekst());
							}
							runOnUiThread(sluitCameraRunnable);
						}
						else {
							if (actieCodeOnderMinimunBedrag != null) {
								// "#bedrag#" in the stored text is replaced by the minimum amount
								// rounded to two decimals.
								String tekst = actieCodeOnderMinimunBedrag.getTekst().replace("#bedrag#", SnappicModel.roundTwoDecimals(bestelling.getMinimaalbestelbedrag()));
								SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeOnderMinimunBedrag.getTitel(), tekst);
							}
							runOnUiThread(sluitCameraRunnable);
						}
					}
					// View changes go through runOnUiThread, so the rows are rebuilt on the main
					// thread whichever thread delivers the response.
					runOnUiThread(genereerRegels);
				}
				else {
					// A scanned code that is rejected only triggers an alert, and any code already
					// on the order stays. A stored code that fails the startup check is cleared
					// silently instead.
					if (checkMetMeldingen) {
						if (actieCodeOngeldig != null) {
							SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeOngeldig.getTitel(), actieCodeOngeldig.getTekst());
						}
					}
					else {
						bestelling.setKortingspercentage(0);
						bestelling.setActiecode("");
						bestelling.setSoortcode("");
						bestelling.setOmschrijving("");
						bestelling.setMinimaalbestelbedrag(0);
						bestelling.setKortingsbedrag(0);
						bestelling.saveDataToDatabaseForced();
						runOnUiThread(genereerRegels);
					}
				}
				// Both branches end here, so the next check is silent unless a new scan sets the
				// flag again. The counter lets the Verder button proceed.
				checkMetMeldingen = false;
				aantalKeerGecontroleerd++;
			}
		}
		
		@Override
		public void noInternetConnection() {
			SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.no_connection)), true);
		}
	};
	
	private BaseListener baseListener = new BaseListener() {

		@Override
		public void onActionCompleted(Object object) {
			// A Boolean result comes from sending the order: true opens the upload screen for the
			// same order kind, and false shows a retry toast.
			if (object instanceof Boolean){
				if (((Boolean)object).booleanValue()){
					Intent intent = new Intent(SnappicModel.getContext(), FotosUploadenActivity.class);
					intent.putExtra("BESTELLING_SOORT", bestellingSoort);
					startActivity(intent);
				}
				else {
					SnappicModel.makeToast(SnappicModel.translate("Er is iets fout gegaan, probeer het later nogmaals"), false);
				}
			}
			else if ((object instanceof String) && (object.equals("WAARDEBON_ONGELDIG"))) {
				if (actieCodeOngeldig != null) {
					SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeOngeldig.getTitel(), actieCodeOngeldig.getTekst());
				}
				bestelling.setKortingspercentage(0);
				bestelling.setActiecode("");
				bestelling.setSoortcode("");
				bestelling.setOmschrijving("");
				bestelling.setMinimaalbestelbedrag(0);
				bestelling.setKortingsbedrag(0);
				bestelling.saveDataToDatabaseForced();
				
				final Runnable genereerRegels = new Runnable() {
					
					@Override
					public void run() {
						genereerRegels();
					}
				};
				runOnUiThread(genereerRegels);
			}
			// Reset for every callback outcome, so the Verder button works again after a failure.
			verzendingIsBezig = false;
		}
	};
	
	private BaseListener actieCodeListener = new BaseListener() {

		@Override
		public void onActionCompleted(Object object) {
			// The scanner delivers the scanned text as a String; the check is marked as
			// user-started so its response shows alerts.
			if (object instanceof String) {
				checkMetMeldingen = true;
				startControleCode(object.toString());
			}
		}
	};
	
	@Override
	protected void backAction() {
		// While the scanner overlay is open, back only closes the overlay and stays on this
		// screen.
		if (qrScanner != null && qrScanner.isViewOpen()) {
			qrScanner.closeView();
		}
		else {
			Intent intent = null;
			// Returns to the screen matching the delivery method. Any other method value leaves
			// intent null, and no navigation happens.
			if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_BEZORGEN")){
				intent = new Intent(this, AflevermethodeKiezenActivity.class);
			}
			else if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL")){
				intent = new Intent(this, OphalenInDeWinkelActivity.class);
			}
			if (intent != null){
				intent.putExtra("BESTELLING_SOORT", bestellingSoort);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overzicht_bestelling);
		terug = (Button)findViewById(R.id.sluitenOverzichtBestelling);
		titel = (TextView)findViewById(R.id.titelOverzichtBestelling);
		tekst = (TextView)findViewById(R.id.tekstOverzichtBestelling);
		verder = (Button)findViewById(R.id.bestellingOverzichtVerder);
		tableLayout = (LinearLayout)findViewById(R.id.bestellingRegels);
		tableLayoutVerzenden = (LinearLayout)findViewById(R.id.verzendkostenRegels);
		actieCode = (ImageView)findViewById(R.id.actieCode);
		totaalTextView = (TextView)findViewById(R.id.totaalOverzichtBestelling);
		totaalTextViewVerzenden = (TextView)findViewById(R.id.totaalOverzichtBestellingVerzenden);
		totaalTekstOverzichtBestelling = (TextView)findViewById(R.id.totaalTekstOverzichtBestelling);
		totaalTekstOverzichtBestellingVerzenden = (TextView)findViewById(R.id.totaalTekstOverzichtBestellingVerzenden);
		bestellingRegelsTotaal = (RelativeLayout)findViewById(R.id.bestellingRegelsTotaal);
		verzendkostenRegelsTotaal = (RelativeLayout)findViewById(R.id.verzendkostenRegelsTotaal);
		// setData must run first: it loads the order, preferences, the regels map and the inflater
		// that genereerRegels and the row methods rely on.
		setData();
		setFonts();
		setListeners();
		genereerRegels();
		// The first rebuild runs with the stored code as it stands; the check may later clear or
		// confirm it and trigger another rebuild.
		controleerActieCode();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The response listener is registered only between onResume and onPause, so code-check
		// responses are handled here only while the screen is in the foreground.
		CallCollector.removeCallCollectorListener(callCollectorListener);
		if (qrScanner != null){
			qrScanner.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CallCollector.addCallCollectorListener(callCollectorListener);
		if (qrScanner != null){
			qrScanner.onResume();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (qrScanner != null){
			qrScanner.onDestroy();
			qrScanner = null;
		}
		if (regels != null){
			regels.clear();
			regels = null;
		}
		if (bestellingHandler != null) { 
			// The handler is shared from SnappicFactory, so this activity's listener is detached
			// before the reference is dropped.
			bestellingHandler.removeBaseListener(baseListener);
			bestellingHandler = null;
		}
		terug = null;
		titel = null;
		tekst = null;
		verder = null;
		tableLayout = null;
		tableLayoutVerzenden = null;
		inflater = null;
		bestelling = null;
		actieCode = null;
		actieCodeGelukt = null;
		actieCodeOngeldig = null;
		actieCodeOnderMinimunBedrag = null;
		callCollectorListener = null;
		actieCodeListener = null;
		totaalTextView = null;
		totaalTextViewVerzenden = null;
		bestellingRegelsTotaal = null;
		verzendkostenRegelsTotaal = null;
		totaalTekstOverzichtBestelling = null;
		totaalTekstOverzichtBestellingVerzenden = null;
		bestellingSoort = null;
		formaatHandler = null;
		super.onDestroy();
	}

	/**
	 * Re-validates a code already stored on the order when the screen opens. checkMetMeldingen is
	 * false here, so a failure clears the code without an alert.
	 */
	private void controleerActieCode() {
		if (bestelling != null) {
			if (bestelling.getActiecode() != null) {
				if (!bestelling.getActiecode().equals("")) {
					startControleCode(bestelling.getActiecode());
				}
			}
		}
	}
	
	/**
	 * The order of steps matters. Item rows and tiered discounts come first, and rekenBedrag is
	 * captured before them. Then startup costs, the code discount, the social media discount, and
	 * finally shipping or handling. A percentage discount therefore applies to the amount left
	 * after the earlier steps.
	 */
	private void genereerRegels(){
		totaalBedrag = 0;
		totaalGewicht = 0;
		envelop = null;
		regels.clear();
		tableLayout.removeAllViews();
		tableLayoutVerzenden.removeAllViews();
		
		// An unrecognised order kind fills no rows, and the screen shows only startup, discount
		// and total rows.
		if (bestellingSoort.equals("SOORT_BESTELLING_FOTOS")){
			vulRegelArrayVoorBestellingSoortFotos();
		}
		else if (bestellingSoort.equals("SOORT_BESTELLING_ANSICHTKAART")){
			vulRegelArrayVoorBestellingSoortAnsichtkaart();
		}
		else if (bestellingSoort.equals("SOORT_BESTELLING_WANDDECORATIE")){
			vulRegelArrayVoorBestellingSoortWanddecoratie();
		}

		rekenBedrag = totaalBedrag;
		
		int regelCount = regels.size();
		// SparseArray iterates in ascending key order, so photo rows appear sorted by format ID
		// rather than in selection order.
		for (int i = 0; i < regelCount; i++){
			if (regels.valueAt(i) != null){
				voeg3WaardeRegelToe(regels.valueAt(i), tableLayout, regels.keyAt(i));
			}
		}
		
		// korting is reset after the item rows because the tiered discount is taken off
		// totaalBedrag directly and is not counted in korting.
		korting = 0;
		
		voegOpstartRegelToe();
		voegCodeRegelToe();
		voegSocialMediaRegelToe();
		voegTotaalRegelsToe();
	}
	
	/**
	 * Voegt een 2 waarde regel toe in het overzicht
	 * 
	 * @param waarde1 de tekst die in de linker kolom staat
	 * @param waarde2 de tekst die in de rechter kolom staat
	 * @param layout het scherm waar de regel aan toe gevoegd moet worden
	 * @param groen of de regel in de oranje kleur getoond wordt
	 */
	private void voeg2WaardeRegelToe(String waarde1, String waarde2, LinearLayout layout, boolean groen){
		// Delegates with R.color.oranje as the highlight colour; groen only decides whether that
		// colour is applied.
		voeg2WaardeRegelToe(waarde1, waarde2, layout,groen, R.color.oranje);
	}
	
	/**
	 * Voegt een 2 waarde regel toe in het overzicht
	 * 
	 * @param waarde1 de tekst die in de linker kolom staat
	 * @param waarde2 de tekst die in de rechter kolom staat
	 * @param layout het scherm waar de regel aan toe gevoegd moet worden
	 * @param groen of de regel in de opgegeven kleur getoond wordt
	 * @param rgb de kleur resource voor de tekst
	 */
	private void voeg2WaardeRegelToe(String waarde1, String waarde2, LinearLayout layout, boolean groen, int rgb){
		// The row is inflated without a parent and gets its layout params when added to the given
		// layout.
		LinearLayout waardeRegel = (LinearLayout)inflater.inflate(R.layout.table_row_2_waardes, null);
		SnappicModel.setFont((TextView)waardeRegel.findViewById(R.id.bestellingRegelVeld1));
		SnappicModel.setFont((TextView)waardeRegel.findViewById(R.id.bestellingRegelVeld2));
		((TextView)waardeRegel.findViewById(R.id.bestellingRegelVeld1)).setText(waarde1);
		((TextView)waardeRegel.findViewById(R.id.bestellingRegelVeld2)).setText(waarde2);
		if (groen){
			((TextView)waardeRegel.findViewById(R.id.bestellingRegelVeld1)).setTextColor(SnappicModel.getColorFromResources(rgb));
			((TextView)waardeRegel.findViewById(R.id.bestellingRegelVeld2)).setTextColor(SnappicModel.getColorFromResources(rgb));
		}
		layout.addView(waardeRegel);
	}
	
	/**
	 * Voegt een 3 waarde regel toe in het overzicht
	 * 
	 * @param regel met daarin 3 velden die gevuld moeten worden
	 * @param layout het scherm waar de regel aan toe gevoegd moet worden
	 * @param formaatID de sleutel van de regel
	 */
	private void voeg3WaardeRegelToe(Regel regel, LinearLayout layout, int formaatID){
		// Wall-decoration rows use this flag to put a blank row between a product and its
		// sub-rows; photo and postcard rows leave it false.
		if (regel.legeRegelErvoor){
			voegLegeRegelToe(layout);
		}
		
		LinearLayout waardeRegel = (LinearLayout)inflater.inflate(R.layout.table_row_3_waardes, null);
		
		SnappicModel.setFont((TextView)waardeRegel.findViewById(R.id.bestellingRegelAantal));
		SnappicModel.setFont((TextView)waardeRegel.findViewById(R.id.bestellingRegelFormaat));
		SnappicModel.setFont((TextView)waardeRegel.findViewById(R.id.bestellingRegelBedrag));
		
		TextView aantal = (TextView)waardeRegel.findViewById(R.id.bestellingRegelAantal);
		aantal.setText(regel.aantalVisueel);
		aantal.setTextSize(TypedValue.COMPLEX_UNIT_SP, regel.fontSize);
		
		TextView formaat = (TextView)waardeRegel.findViewById(R.id.bestellingRegelFormaat);
		formaat.setText(regel.omschrijving);
		formaat.setTextSize(TypedValue.COMPLEX_UNIT_SP, regel.fontSize);
		
		TextView bedrag = (TextView)waardeRegel.findViewById(R.id.bestellingRegelBedrag);
		// The amount is formatted from the euroteken_met_bedrag resource with the translated
		// currency text and regel.bedrag.
		bedrag.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), regel.bedrag));
		bedrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, regel.fontSize);
		layout.addView(waardeRegel);
		
		//Bij fotobestellingen wordt de staffelkorting per formaat als aparte regel getoond en van het totaal afgetrokken.
		if (bestelling != null && bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")) {
			if (formaatHandler != null) {
				// formaatID is the regels key, so for photos it is the format ID; keys of 0 or
				// less skip the tiered lookup.
				if (formaatID > 0) {
					Formaat formaatObject = (Formaat) formaatHandler.getObjectByID(formaatID);
					if (formaatObject != null) {
						float aanpasBedrag = (formaatObject.getRekenPrijsInclusiefStaffel(regel.aantal) * regel.aantal);
						totaalBedrag = totaalBedrag - (regel.bedrag - aanpasBedrag);
						voeg2WaardeRegelToe("Staffel korting", 
								SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, 
										SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), regel.bedrag - aanpasBedrag), 
								layout, true);
					}
				}
			}
		}
		
		
		// Set on the last row of a wall-decoration line when another line follows, which adds a
		// blank row and a separator before the next product.
		if (regel.legeRegelErna){
			voegLegeRegelToe(layout);
			voegStreepregeltoe(layout);
		}
	}
	
	/**
	 * Applies only when a code is present and rekenBedrag exceeds the code's minimum. "Bedrag"
	 * subtracts a fixed amount and "Percentage" a share of the current total. Any other type still
	 * shows the description row, with an empty amount and no deduction.
	 */
	private void voegCodeRegelToe(){
		if (bestelling.getActiecode() != null) {
			if (!bestelling.getActiecode().equals("")){
				if (voldoetAanMinimumPrijs()){
					String bedrag = "";
					if (bestelling.getSoortcode().equals("Bedrag")){
						totaalBedrag -= bestelling.getKortingsbedrag();
						bedrag = SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, 
								SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bestelling.getKortingsbedrag());
						korting += bestelling.getKortingsbedrag();
					}
					else if (bestelling.getSoortcode().equals("Percentage")){
						// The percentage is taken from the running total, which already includes
						// startup costs. Example: total 40.00 at 10 percent gives 4.00, leaving
						// 36.00.
						float totaalBedragPercentage = totaalBedrag * (bestelling.getKortingspercentage() / 100);
						totaalBedrag -= totaalBedragPercentage;
						bedrag = SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, 
								SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedragPercentage);
						korting += totaalBedragPercentage;
					}
					voeg2WaardeRegelToe(bestelling.getOmschrijving(), bedrag, tableLayout, true);
					
					// A fixed amount can exceed the total. Example: 10.00 off 6.00 gives -4.00,
					// which is clamped to 0, while korting still records 10.00.
					if (totaalBedrag < 0){
						totaalBedrag = 0;
					}
				}
			}
		}
	}
	
	private void voegLegeRegelToe(LinearLayout layout){
		layout.addView(inflater.inflate(R.layout.table_row_wit_regel, null));
	}
	
	/**
	 * A social media discount applies when the order was shared and rekenBedrag exceeds the stored
	 * minimum. All its settings come from preferences, and the default minimum is 0.
	 */
	private void voegSocialMediaRegelToe(){
		if (bestelling != null){
			if (bestelling.isFacebookGedeelt() || bestelling.isTwitterGedeelt()){
				if (preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_MINIMAALBESTELBEDRAG", 0) < rekenBedrag){
					String bedrag = "";
					if (preferences.getString("PREFERENCES_KEY_SOCIALMEDIA_SOORTCODE","").equals("Bedrag")){
						totaalBedrag -= preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", 0);
						bedrag = SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, 
								SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), 
								preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", 0));
						korting += preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", 0);
					}
					else if (preferences.getString("PREFERENCES_KEY_SOCIALMEDIA_SOORTCODE","").equals("Percentage")){
						// Applied after the code discount, so the percentage works on the already
						// reduced amount. Example: 36.00 at 5 percent gives 1.80.
						float totaalBedragPercentage = totaalBedrag * (preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSPERCENTAGE", 0) / 100);
						totaalBedrag -= totaalBedragPercentage;
						bedrag = SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, 
								SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedragPercentage);
						korting += totaalBedragPercentage;
					}
					voeg2WaardeRegelToe(
							preferences.getString("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSOMSCRIJVING", SnappicModel.translate("social media korting")), 
							bedrag, tableLayout, true);
					
					if (totaalBedrag < 0){
						totaalBedrag = 0;
					}
				}
			}
		}
	}
	
	private void voegStreepregeltoe(LinearLayout layout){
		layout.addView(inflater.inflate(R.layout.table_row_streep_regel, null));
	}
	
	/**
	 * Startup costs apply only to photo orders: the preference amount plus the start amount of the
	 * chosen envelope. Example: 1.50 plus an envelope start amount of 0.50 gives a 2.00 row.
	 */
	private void voegOpstartRegelToe(){
		if (bestelling != null){
			if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")){
				String tekst = preferences.getString("PREFERENCES_KEY_opstartkostennaam", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.opstartkosten)));
				// A stored but empty name falls back to the translated resource text, just like a
				// missing preference.
				if (tekst.equals("")){
					tekst = SnappicModel.translate(SnappicModel.getStringFromResources(R.string.opstartkosten));
				}
				float bedrag = preferences.getFloat("PREFERENCES_KEY_opstartkostenbedrag", 0);
				if (envelop != null){
					bedrag += envelop.getStartbedrag();
				}
				totaalBedrag += bedrag;
				voeg2WaardeRegelToe(tekst, 
						SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, 
								SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bedrag), tableLayout, false);
			}
		}
	}
	
	/**
	 * Used for pickup in the shop. Only wall-decoration orders that are not self-executed get a
	 * handling row. Tariffs 1 to 3 pick a preference, and any other tariff gives 0; other order
	 * kinds add 0 and show no row.
	 */
	private void voegHandlingKostenRegelToe(){
		float bedrag = 0;
		if (bestellingSoort.equals("SOORT_BESTELLING_WANDDECORATIE")){
			if (!wanddecoratieZelfUitvoeren){
				voegStreepregeltoe(tableLayout);
				switch (wanddecoratieVerzendTarief){
				case 1:
					bedrag = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF1", 0);
					break;
				case 2:
					bedrag = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF2", 0);
					break;
				case 3:
					bedrag = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_TARIEF3", 0);
					break;
				}
				String omschrijving = preferences.getString("PREFERENCES_KEY_WANDDECORATIE_HANDLINGKOSTEN_OMSCHRIJVING", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.handlingkosten)));
				if (omschrijving.equals("")){
					omschrijving = SnappicModel.translate(SnappicModel.getStringFromResources(R.string.handlingkosten));
				}
				voeg2WaardeRegelToe(omschrijving, 
						SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, 
								SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bedrag), tableLayoutVerzenden, false);
			}
		}
		
		totaalBedrag += bedrag;
		
		// Pickup carries no shipping, so verzendkosten is zeroed and the handling amount is kept
		// for sending with the order.
		verzendkosten = 0;
		handlingkosten = bedrag;
	}
	
	/**
	 * Used for delivery. Photos pay the country's parcel price if any format needs a parcel,
	 * otherwise a weight-based price for totaalGewicht. Postcards use the per-card sum from the
	 * line build. Wall decoration uses the tariff preferences. The shipping row is added even when
	 * the amount is 0.
	 */
	private void voegVerzendKostenRegelToe(){
		float bedrag = 0;
		
		if (bestellingSoort.equals("SOORT_BESTELLING_FOTOS")){
			if (isPakket){
				Land land = (Land)SnappicFactory.getLandHandler().getObjectByID(bestelling.getLandKeuze());
				bedrag  = land.getPakketprijs();
			}
			else{
				bedrag = SnappicFactory.getVerzendkostenHandler(bestelling.getLandKeuze()).getVerzendkostenAanDeHandVanGram(totaalGewicht).getKosten();
			}
		}
		else if (bestellingSoort.equals("SOORT_BESTELLING_ANSICHTKAART")){
			bedrag = verzendkostenAnsichtkaart;
		}
		else if (bestellingSoort.equals("SOORT_BESTELLING_WANDDECORATIE")) {
			// The threshold is compared with the total after discounts. Without a stored value the
			// fallback is 500000, so any smaller total pays the tariff; a total equal to or above
			// the threshold ships for 0.
			float verzendkostenGrens = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_GRATIS_GRENS", 5 * 100000);
			if (verzendkostenGrens > totaalBedrag) {
				switch (wanddecoratieVerzendTarief){
				case 1:
					bedrag = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF1", 0);
					break;
				case 2:
					bedrag = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF2", 0);
					break;
				case 3:
					bedrag = preferences.getFloat("PREFERENCES_KEY_WANDDECORATIE_VERZENDKOSTEN_TARIEF3", 0);
					break;
				}
			}
		}
		
		voeg2WaardeRegelToe(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.verzendkosten)), 
				SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, 
						SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bedrag), tableLayoutVerzenden, false);
		totaalBedrag += bedrag;
		verzendkosten = bedrag;
		handlingkosten = 0;
	}
	
	/**
	 * Each card counts once per delivery address, so a card with 3 addresses gives a row with
	 * quantity 3 and adds 3 times the card price. With the default shipping of 0.10 per address it
	 * also adds 0.30 to verzendkostenAnsichtkaart.
	 */
	private void vulRegelArrayVoorBestellingSoortAnsichtkaart(){
		ArrayList<BaseObject> ansichtKaarten = SnappicFactory.getAnsichtKaartHandler(bestelling.getBestellingID()).getAllObjects();
		int aantalAfstuurbareKaarten;
		verzendkostenAnsichtkaart = 0;
		
		for (BaseObject baseObject : ansichtKaarten) {
			aantalAfstuurbareKaarten = SnappicFactory.getAnsichtKaartAfleveradresHandler(baseObject.getID()).getNumberOfObject();
			AnsichtKaart ansichtKaart = (AnsichtKaart)baseObject;
			
			updateRegelArray(ansichtKaart, aantalAfstuurbareKaarten);
			
			totaalBedrag += aantalAfstuurbareKaarten * preferences.getFloat("PREFERENCES_KEY_ANSICHTKAART_PRIJS", 0);
			verzendkostenAnsichtkaart += aantalAfstuurbareKaarten * preferences.getFloat("PREFERENCES_KEY_ANSICHTKAART_VERZENDKOSTEN", 0.10f);
		}
	}
	
	/**
	 * Only the second totals block is kept visible: the first gets height 0 and the second wraps
	 * its content. totaalTextView receives the total before shipping or handling, and
	 * totaalTextViewVerzenden the final amount after them.
	 */
	private void voegTotaalRegelsToe(){
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)bestellingRegelsTotaal.getLayoutParams();
		rl.height = 0;
		bestellingRegelsTotaal.setLayoutParams(rl);
		totaalTekstOverzichtBestellingVerzenden.setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.totaal)));
		rl = (RelativeLayout.LayoutParams)verzendkostenRegelsTotaal.getLayoutParams();
		rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		verzendkostenRegelsTotaal.setLayoutParams(rl);
		totaalTextView.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, 
				SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedrag));
		
		// The delivery method picks shipping or handling; any other method adds neither, and the
		// final total equals the discounted subtotal.
		if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_BEZORGEN")){
			voegStreepregeltoe(tableLayout);
			voegVerzendKostenRegelToe();
		}
		else if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL")){
			voegHandlingKostenRegelToe();
		}
		
		if (totaalBedrag < 0){
			totaalBedrag = 0;
		}
		totaalTextViewVerzenden.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, 
				SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedrag));
	}
	
	/**
	 * Walks every chosen photo and its chosen formats and adds price and weight for each format
	 * with a positive quantity. Photos whose file no longer exists and formats with a quantity of
	 * 0 or less are collected and removed from their handlers afterwards.
	 */
	private void vulRegelArrayVoorBestellingSoortFotos(){
		int aantal;
		GekozenFotoHandler gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
		GekozenFormaatHandler gekozenFormaatHandler;
		ArrayList<BaseObject> gekozenFotoList = gekozenFotoHandler.getAllObjects();
		ArrayList<BaseObject> gekozenFormaatList;
		Formaat formaat;
		ArrayList<Integer> teVerwijderenGekozenFoto = new ArrayList<Integer>(gekozenFotoHandler.getNumberOfObject());
		ArrayList<Integer> teVerwijderenGekozenFormaat;
		formaatHandler = SnappicFactory.getFormaatHandler();
		
		for (BaseObject baseObject : gekozenFotoList) {
			GekozenFoto gekozenFoto = (GekozenFoto)baseObject;
			
			File file = new File(gekozenFoto.getData());
			
			if (file.isFile()){
				gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());
				gekozenFormaatList = gekozenFormaatHandler.getAllObjects();
				teVerwijderenGekozenFormaat = new ArrayList<Integer>(gekozenFormaatList.size());
				for (BaseObject baseObject2 : gekozenFormaatList){
					GekozenFormaat gekozenFormaat = (GekozenFormaat)baseObject2;
					if (gekozenFormaat.getAantal() > 0){
						formaat = (Formaat)formaatHandler.getObjectByID(gekozenFormaat.getFormaatID());
						if (formaat != null){
							// One parcel-post format makes the whole order a parcel. Once isPakket
							// is set, later formats no longer take part in envelope selection.
							if (formaat.getPakketpost().equals("Ja")){
								isPakket = true;
							}
							if (!isPakket){
								Envelop nieuweEnvelop = (Envelop)SnappicFactory.getEnvelopHandler().getObjectByID(formaat.getEnvelop());
								if (this.envelop == null && nieuweEnvelop != null){
									this.envelop = nieuweEnvelop;
								}
								else if (envelop != null && nieuweEnvelop != null){
									// The envelope with the highest prioriteit among the
									// formats is kept; its start amount and weight count once
									// for the whole order.
									if (this.envelop.getPrioriteit() < nieuweEnvelop.getPrioriteit()){
										this.envelop = nieuweEnvelop;
									}
								}
							}

							aantal = gekozenFormaat.getAantal();
							// The item total uses the untiered price; the tiered difference is
							// taken off later, when the row is rendered.
							totaalBedrag += formaat.getRekenPrijs() * aantal;
							// Weight in grams scales with quantity. Example: 10 prints at 5 g add
							// 50 g, and the envelope's start weight is added once after the loop.
							totaalGewicht += formaat.getGram() * aantal;
							updateRegelArray(gekozenFormaat, formaat);
						}
					}
					else{
						teVerwijderenGekozenFormaat.add(baseObject2.getID());
					}
				}
				//Het mag niet binnen de for loop, omdat de lijst dan wordt aangepast terwijl deze gebruikt wordt.
				if (teVerwijderenGekozenFormaat.size() > 0){
					for (Integer integer : teVerwijderenGekozenFormaat) {
						aantal = integer;
						gekozenFormaatHandler.removeObjectByID(aantal);
					}
				}
			}
			else{
				teVerwijderenGekozenFoto.add(baseObject.getID());
			}
		}
		
		//Het mag niet binnen de for loop, omdat de lijst dan wordt aangepast terwijl deze gebruikt wordt.
		if (teVerwijderenGekozenFoto.size() > 0){
			for (Integer integer : teVerwijderenGekozenFoto) {
				aantal = integer;
				gekozenFotoHandler.removeObjectByID(aantal);
			}
		}
		
		// A parcel goes without an envelope, also when an envelope format came before the parcel
		// format.
		if (isPakket){
			envelop = null;
		}
		if (envelop != null){
			totaalGewicht += envelop.getStartgram();
		}
	}
	
	/**
	 * Each wall-decoration line is kept only if its design has at least one photo area, it has at
	 * least as many photo positions as areas, and every position file exists and is readable.
	 * Other lines are collected and removed after the loop. Each kept line adds a product row, an
	 * optional hanging-system row and one row per option.
	 */
	private void vulRegelArrayVoorBestellingSoortWanddecoratie() {		
		wanddecoratieZelfUitvoeren = true;
		
		if (bestelling != null) {
			WanddecoratieOphangsysteemHandler wanddecoratieOphangsysteemHandler = SnappicFactory.getWanddecoratieOphangsysteemHandler();
			WanddecoratieOptieHandler wanddecoratieOptieHandler = SnappicFactory.getWanddecoratieOptieHandler();
			WanddecoratieRegelHandler wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
			
			ArrayList<BaseObject> wanddecoratieRegels = wanddecoratieRegelHandler.getAllObjectsSorted();
			ArrayList<Integer> teVerwijderenRegels = new ArrayList<Integer>(wanddecoratieRegels.size());
			int index = 0;
			int hashIndex = 0;
			Regel regel = null;
			
			for (BaseObject baseObject : wanddecoratieRegels) {
				// When a later line starts, the last row built so far, which may be an option row,
				// gets legeRegelErna so the previous line is closed with a blank row and a
				// separator.
				if (index > 0) {
					if (regel != null) {
						regel.legeRegelErna = true;
					}
				}
				
				WanddecoratieRegel wanddecoratieRegel = (WanddecoratieRegel)baseObject;
				WanddecoratieRegelFotoPositieHandler wanddecoratieRegelFotoPositieHandler = 
						SnappicFactory.getWanddecoratieRegelFotoPositieHandler(wanddecoratieRegel.getID());
				
				int aantalFotoVlakken = SnappicFactory.getOntwerpFotoVlakHandler(wanddecoratieRegel.getOntwerpid()).getNumberOfObject();
				if (aantalFotoVlakken > 0) {
					//Wanneer de bestelde fotos niet genoeg zijn voor de hoeveelheid foto vlakken in een ontwerp, wordt 
					//deze regel uit de bestelling verwijderd.
					if (aantalFotoVlakken <= wanddecoratieRegelFotoPositieHandler.getNumberOfObject()) {
						ArrayList<BaseObject> wanddecoratieRegelFotoPosities = wanddecoratieRegelFotoPositieHandler.getAllObjectsSorted();
						boolean fotosCompleet = true;
						for (BaseObject object : wanddecoratieRegelFotoPosities) {
							WanddecoratieRegelFotoPositie wanddecoratieRegelFotoPositie = (WanddecoratieRegelFotoPositie)object;
							File file = new File(wanddecoratieRegelFotoPositie.getAfbeeldingLocatie());
							
							if (!file.isFile() || !file.canRead()) {
								fotosCompleet = false;
								break;
							}
						}
						
						if (fotosCompleet) {
							if (!wanddecoratieRegel.isGekozenFormaatZelfUitvoeren()) {
								wanddecoratieZelfUitvoeren = false;
							}
							// The current tariff is passed in and the line returns the tariff to
							// keep, so the value is accumulated over all kept lines.
							wanddecoratieVerzendTarief = wanddecoratieRegel.getVerzendTarief(wanddecoratieVerzendTarief);
							// The total uses the line's full amount, while the rows below show
							// product, hanging system and options separately.
							totaalBedrag += wanddecoratieRegel.getTotaalBedragRegel();
							
							
							regel = new Regel();
							regel.aantalVisueel = String.valueOf(wanddecoratieRegel.getAantal());
							regel.omschrijving = wanddecoratieRegelHandler.getRegelOmschrijving(wanddecoratieRegel);
							regel.bedrag = wanddecoratieRegel.getTotaalBedragProduct();
							regel.fontSize = 18;
							// Keys come from hashIndex starting at 0 and rising, so ascending
							// rendering keeps the insertion order; the very first product gets no
							// blank row before it.
							regel.legeRegelErvoor = hashIndex == 0 ? false : true;
							
							regels.put(hashIndex, regel);
							hashIndex++;
							
							// The first sub-row of a line gets a blank row before it. If a
							// hanging-system row takes that place, the options follow it directly.
							boolean legeRegelErvoor = true;
							if (wanddecoratieRegel.getOphangsysteemid() > 0) {
								WanddecoratieOphangsysteem wanddecoratieOphangsysteem = (WanddecoratieOphangsysteem) 
										wanddecoratieOphangsysteemHandler.getObjectByID(wanddecoratieRegel.getOphangsysteemid());
								
								if (wanddecoratieOphangsysteem != null) {
									regel = new Regel();
									regel.aantalVisueel = "";
									regel.omschrijving = wanddecoratieOphangsysteem.getNaam();
									regel.bedrag = wanddecoratieRegel.getTotaalBedragOphangsysteem();
									regel.fontSize = 16;
									regel.legeRegelErvoor = true;
									legeRegelErvoor = false;
									
									regels.put(hashIndex, regel);
									hashIndex++;
								}
							}
							if (wanddecoratieRegel.getOpties() != null) {
								if (wanddecoratieRegel.getOpties().length() > 0) {
									// Options are stored as comma-separated IDs. Non-numeric
									// entries and IDs that the option handler does not return are
									// skipped.
									String[] opties = wanddecoratieRegel.getOpties().split(",");
									
									for (String optieString : opties) {
										int optieID = 0;
										try {
											optieID = Integer.valueOf(optieString);
										}
										catch (NumberFormatException e) {
											continue;
										}
										WanddecoratieOptie wanddecoratieOptie;
										try {
											wanddecoratieOptie = (WanddecoratieOptie)wanddecoratieOptieHandler.getObjectByID(optieID);
											
											if (wanddecoratieOptie == null) {
												continue;
											}
										}
										catch (NumberFormatException e) {
											continue;
										}
										try {
											regel = new Regel();
										}
										catch (NumberFormatException e) {
											continue;
										}
										try {
											regel.aantalVisueel = "";
											regel.omschrijving = wanddecoratieOptie.getNaam();
											// The option price comes from the option handler for
											// the line's quantity.
											regel.bedrag = wanddecoratieOptieHandler.getPrijsOptie(optieID, wanddecoratieRegel.getAantal());
											regel.fontSize = 16;
											regel.legeRegelErvoor = legeRegelErvoor;
											legeRegelErvoor = false;
											
											regels.put(hashIndex, regel);
											hashIndex++;
										}
										catch (NumberFormatException e){
											continue;
										}
									}
								}
							}
						}
						else {
							teVerwijderenRegels.add(wanddecoratieRegel.getID());
						}
					}
					else {
						teVerwijderenRegels.add(wanddecoratieRegel.getID());
					}
				}
				else {
				teVerwijderenRegels.add(wanddecoratieRegel.getID());
				}
				index++;
			}
			
			if (teVerwijderenRegels.size() > 0) {
				for (Integer i : teVerwijderenRegels) {
					wanddecoratieRegelHandler.removeObjectByID(i);
				}
			}
		}
	}
	
	/**
	 * Quantities of the same format across photos share one row, and the amount is recomputed from
	 * the combined quantity. Example: 3 and 2 prints at 0.30 become quantity 5 and 1.50.
	 */
	private void updateRegelArray(GekozenFormaat gekozenFormaat, Formaat formaat){
		Regel regel;
		if (regels.get(formaat.getID()) == null){
			regel = new Regel();
			regel.aantal = gekozenFormaat.getAantal();
			regel.bedrag = regel.aantal * formaat.getRekenPrijs();
			regel.omschrijving = formaat.getOmschrijving();
			regel.fontSize = 18;
			regel.aantalVisueel = String.valueOf(regel.aantal);
			regels.put(formaat.getID(), regel);
		}
		else{
			regel = regels.get(formaat.getID());
			if (regel != null){
				regel.aantal += gekozenFormaat.getAantal();
				regel.bedrag = regel.aantal * formaat.getRekenPrijs();
				regel.aantalVisueel = String.valueOf(regel.aantal);
			}
		}
	}
	
	/**
	 * One row per card keyed by its card ID, with the amount computed from the preference price
	 * and no merging between cards.
	 */
	private void updateRegelArray(AnsichtKaart ansichtKaart, int gekozenAantal){
		Regel regel = new Regel();
		regel.aantal = gekozenAantal;
		regel.bedrag = regel.aantal * preferences.getFloat("PREFERENCES_KEY_ANSICHTKAART_PRIJS", 0);
		regel.omschrijving = preferences.getString(
				"PREFERENCES_KEY_ANSICHTKAART_TEKST_IN_OVERZICHT_BESTELLING", SnappicModel.translate("Ansichtkaart"));
		regel.aantalVisueel = String.valueOf(regel.aantal);
		regel.fontSize = 18;
		regels.put(ansichtKaart.getAppansichtkaartid(), regel);
	}
	
	private void setData(){
		// The order kind passed in the intent selects the order, the row logic and the screen to
		// return to; it is read before any of them.
		bestellingSoort = getIntent().getStringExtra("BESTELLING_SOORT");
		bestellingHandler = SnappicFactory.getBestellingHandler();
		bestellingHandler.setBaseListener(baseListener);
		SoundManager.loadSound(R.raw.scan);
		preferences = getSharedPreferences("FOTOJANS", Activity.MODE_PRIVATE);
		aantalKeerGecontroleerd = 0;
		
		// The order is reset to a new, non-uploading, non-payment state and persisted before any
		// totals are computed.
		bestelling = bestellingHandler.getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(bestellingSoort);
		if (bestelling != null) { 
			bestelling.setIsAanHetUploaden(false);
			bestelling.setIsIdealBetaling(false);
			bestelling.setStatus("STATUS_NIEUW");
			bestelling.saveDataToDatabaseForced();
			
			// When the order already has a server ID, a status-update action is queued so the
			// server sees the reset status.
			if (!bestelling.getSnappic_bestellingenid().equals("")) {
				//Er wordt hier een action toegevoegd die de status van de bestelling bij de server update.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
				params.put("status", bestelling.getStatus());
				
				CallCollector.addAction("ACTIE_UPDATE_STATUS_BESTELLING", params, 0.0f, true);
			}
		}
		
		// Alert texts are looked up by fixed IDs; each may be null, and the callers check for that
		// before showing an alert.
		actieCodeGelukt = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(13);
		actieCodeOngeldig = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(10);
		actieCodeOnderMinimunBedrag = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(11);
		// The initial capacity of 120 only presizes the map, and more rows still fit.
		regels = new SparseArray<Regel>(120);
		inflater = LayoutInflater.from(this);
		Teksten tekstenObject = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(7);
		if (tekstenObject != null && titel != null && tekst != null){
			titel.setText(tekstenObject.getTitel());
			tekst.setText(tekstenObject.getTekst());
		}
		// The scanner attaches its overlay to the root view and reports scanned codes to
		// actieCodeListener.
		qrScanner = new QRScanner((RelativeLayout)findViewById(R.id.rootView));
		qrScanner.setListener(actieCodeListener);
	}
	
	private void setFonts(){
		SnappicModel.setFont((TextView)findViewById(R.id.kopRegelAantal));
		SnappicModel.setFont((TextView)findViewById(R.id.kopRegelFormaat));
		SnappicModel.setFont((TextView)findViewById(R.id.kopRegelBedrag));
		SnappicModel.setFont((TextView)findViewById(R.id.totaalTekstOverzichtBestelling));
		SnappicModel.setFont((TextView)findViewById(R.id.totaalTekstOverzichtBestellingVerzenden));
		SnappicModel.setFont(titel);
		SnappicModel.setFont(totaalTextView);
		SnappicModel.setFont(totaalTextViewVerzenden);
		SnappicModel.setFont(verder);
		SnappicModel.setFont(terug);
	}
		
	private void setListeners(){
		terug.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				backAction();
			}
		});
		
		verder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//Wanneer wel een code ingevuld is, mag de bestelling pas worden verstuurd naar de server als aantalKeerGecontroleerd > 0.
				boolean tweede = bestelling.getActiecode() == null || bestelling.getActiecode().equals("") || aantalKeerGecontroleerd > 0;
				if (tweede) {
					if(!verzendingIsBezig) {
						verzendingIsBezig = true;
						// The totals from the last rebuild are written to the order. The envelope
						// start amount is stored separately even though it is also in the startup
						// row and the total.
						bestelling.setTotaalbedrag(totaalBedrag);
						bestelling.setGegevenKorting(korting);
						bestelling.setVerzendkosten(verzendkosten);
						bestelling.setHandlingkosten(handlingkosten);
						if (envelop != null) { 
							bestelling.setEnvelopkosten(envelop.getStartbedrag());
						}
						else {
							bestelling.setEnvelopkosten(0);
						}
						if (bestellingSoort.equals("SOORT_BESTELLING_FOTOS")){
							// Only the preference part of the startup costs is stored as
							// opstartkosten, since the envelope part goes to envelopkosten.
							bestelling.setOpstartkosten(preferences.getFloat("PREFERENCES_KEY_opstartkostenbedrag", 0));
						}
						else{
							bestelling.setOpstartkosten(0);
						}
						bestelling.saveDataToDatabase();
						// The result comes back through baseListener, which clears
						// verzendingIsBezig.
						bestellingHandler.verstuurBestellingNaarServer(bestelling);
					}
				}
			}
		});
		
		actieCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				qrScanner.showView();
			}
		});
	}

	/**
	 * Queues the check together with the order's server ID; the result arrives in
	 * callCollectorListener under ACTIE_CONTROLEER_ACTIECODE.
	 */
	private void startControleCode(String actieCode) {
		HashMap<String, Object> paramaters = new HashMap<String, Object>();
		paramaters.put("actiecode", actieCode);
		paramaters.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
		CallCollector.addAction("ACTIE_CONTROLEER_ACTIECODE", paramaters, 0, true);
	}

	/**
	 * Strict comparison with the pre-discount item total: with a minimum of 25.00 and rekenBedrag
	 * of exactly 25.00, the code does not apply.
	 */
	private boolean voldoetAanMinimumPrijs() {
		if (bestelling.getMinimaalbestelbedrag() < rekenBedrag){
			return true;
		}
		return false;
	}
	
	/**
	 * One summary row: bedrag is shown in the amount column, aantal drives price and tiered
	 * calculations, aantalVisueel is the quantity text, and the flags add blank rows and
	 * separators around wall-decoration lines.
	 */
	private static final class Regel{
		public float bedrag;
		public String omschrijving;
		public int aantal;
		public String aantalVisueel;
		public boolean legeRegelErvoor;
		public boolean legeRegelErna;
		public int fontSize;
	}
}
