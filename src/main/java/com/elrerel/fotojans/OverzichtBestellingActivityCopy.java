/*
 * Builds the order summary screen for the current photo or postcard order: it reads the chosen
 * photos, formats and postcards, groups them into priced rows, adds startup costs, discount-code
 * and social-media discounts and shipping, and writes the totals into the order when the user
 * continues. genereerRegels recomputes everything from the handlers and is rerun after each
 * discount-code response, so the shared fields totaalBedrag, rekenBedrag, korting, verzendkosten,
 * envelop and totaalGewicht hold usable values only after it has run. Discount codes come from the
 * stored order or from the QR scanner and are checked through CallCollector. The response listener
 * updates the order and shows alerts only for scanner input. Submitting hands the order to the
 * bestelling handler, whose result arrives in baseListener and either opens the upload screen or
 * clears an invalid voucher.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.elrerel.fotojans.handlers.AnsichtKaartHandler;
import com.elrerel.fotojans.handlers.FormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.mainClasses.QRScanner;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.sound.SoundManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Activity with the order overview; onCreate sets everything up only when an order with the
 * requested BESTELLING_SOORT exists, otherwise only the layout is shown.
 */
public class OverzichtBestellingActivityCopy extends BaseActivity
{
	// CONTROLS
	private ImageView actieCode;
	private TextView tekst;
	private TextView titel;
	private Button verder;
	private Button terug;
	private TableLayout tableLayout;
	private TableLayout tableLayoutVerzenden;
	private TextView totaalTextViewVerzenden;
	private TextView totaalTextView;
	private RelativeLayout bestellingRegelsTotaal;
	private RelativeLayout verzendkostenRegelsTotaal;
	private TextView totaalTekstOverzichtBestelling;
	private TextView totaalTekstOverzichtBestellingVerzenden;
	
	// FIELDS
	private SparseArray<Regel> regels;
	/**
	 * Handlers scoped to the current order's ID; they supply the chosen photos and postcards that
	 * genereerRegels reads and prunes.
	 */
	private GekozenFotoHandler fotoHandler;
	private FormaatHandler formaatHandler;
	private AnsichtKaartHandler ansichtkaartHandler;
	private LayoutInflater inflater;
	private Bestelling bestelling;
	private QRScanner qrScanner;
	/**
	 * Envelope with the highest prioriteit among the formats in the order, or null for parcel
	 * orders or when no format has an envelope; its startbedrag and startgram feed the startup
	 * costs and the shipping weight.
	 */
	private Envelop envelop;
	/**
	 * Only ever set to true; once a parcel format has been seen it stays true for later calls of
	 * genereerRegels too, and then shipping uses the country's parcel price instead of the weight
	 * table.
	 */
	private boolean isPakket;
	private SharedPreferences preferences;
	/**
	 * Alert texts shown after a discount-code check; each may be null, in which case no alert is
	 * shown.
	 */
	private Teksten actieCodeGelukt;
	private Teksten actieCodeOngeldig;
	private Teksten actieCodeOnderMinimunBedrag;
	/**
	 * Running total built up step by step in genereerRegels: products and postcards, then startup
	 * costs, minus discounts, plus shipping.
	 */
	private float totaalBedrag;
	/**
	 * Only assigned in voegVerzendKostenRegelToe; if that method is not reached, the value from an
	 * earlier run (or 0) remains and is what the verder button stores in the order.
	 */
	protected float verzendkosten;
	/**
	 * Sum of code and social-media discounts, reset to 0 in each genereerRegels run before the
	 * discount rows are added.
	 */
	protected float korting;
	/**
	 * Weight in grams of all prints plus the envelope's start weight, used to look up the
	 * weight-based shipping price.
	 */
	private int totaalGewicht;
	/**
	 * Shipping for postcards, summed per delivery address; it is added on top of the photo
	 * shipping in voegVerzendKostenRegelToe.
	 */
	private float verzendkostenAnsichtkaart;
	/**
	 * Counts every discount-code response, valid or not; the verder button stays blocked while an
	 * order has a code and this is still 0.
	 */
	private int aantalKeerGecontroleerd;
	/**
	 * Product and postcard total before startup costs and discounts; minimum-amount checks for the
	 * code and for the social-media discount compare against this value, not against totaalBedrag.
	 */
	private float rekenBedrag;
	
	/**
	 * Set when the order is sent and cleared in baseListener, so a second tap on verder cannot
	 * send the order twice while a send is running.
	 */
	private boolean verzendingIsBezig;
	/**
	 * True only for codes entered through the QR scanner; then the response shows alerts and
	 * closes the scanner. A check started from onCreate leaves it false, so it runs silently.
	 */
	private boolean checkMetMeldingen;
	
	/**
	 * Handles the server's answer to a discount-code check. It is added in onResume and removed in
	 * onPause, so it is registered only while the screen is in the foreground.
	 */
	private CallCollectorListener callCollectorListener = new CallCollectorListener()
	{
		@Override
		public void onActionResponse(String aActionName, String result, Object data)
		{
			// Only the code-check action is handled; other action names are ignored here.
			if (aActionName.equals("ACTIE_CONTROLEER_ACTIECODE"))
			{
				// genereerRegels changes views, so the rebuild is posted to the UI thread.
				Runnable vernieuwRegels = new Runnable()
				{
					
					@Override
					public void run()
					{
						genereerRegels();
					}
				};
				
				if (result.equals("ok"))
				{
					// The merchant agreement ID is stored only the first time; a stored non-zero
					// value is never overwritten by later codes.
					if (preferences.getInt("merchantafsprakenid", 0) == 0)
					{
						SharedPreferences.Editor preferenceEditor = preferences.edit();
						preferenceEditor.putInt("merchantafsprakenid", JSON.getIntFromJSONObject((JSONObject) data, "merchantafsprakenid"));
						preferenceEditor.apply();
					}
					bestelling.setKortingspercentage(JSON.getFloatFromJSONObject((JSONObject) data, "kortingspercentage"));
					bestelling.setActiecode(JSON.getStringFromJSONObject((JSONObject) data, "actiecode"));
					bestelling.setSoortcode(JSON.getStringFromJSONObject((JSONObject) data, "soortcode"));
					bestelling.setOmschrijving(JSON.getStringFromJSONObject((JSONObject) data, "omschrijving"));
					bestelling.setMinimaalbestelbedrag(JSON.getFloatFromJSONObject((JSONObject) data, "minimaalbestelbedrag"));
					bestelling.setKortingsbedrag(JSON.getFloatFromJSONObject((JSONObject) data, "kortingsbedrag"));
					// The order must hold the new discount fields before genereerRegels runs,
					// because voegCodeRegelToe reads them from the order.
					bestelling.saveDataToDatabaseForced();
					if (checkMetMeldingen)
					{
						Runnable sluitScanner = new Runnable()
						{
							@Override
							public void run()
							{
								qrScanner.closeView();
							}
						};
						
						// This still uses rekenBedrag from the previous genereerRegels run; the
						// rows are rebuilt only afterwards. Example: minimum 15 with rekenBedrag
						// 15 fails, because the check is strictly greater than.
						if (voldoetAanMinimumPrijs())
						{
							if (actieCodeGelukt != null)
							{
								SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeGelukt.getTitel(), actieCodeGelukt.getTekst());
							}
							runOnUiThread(sluitScanner);
						}
						else
						{
							if (actieCodeOnderMinimunBedrag != null)
							{
								// Fills the #bedrag# placeholder in the text with the minimum
								// amount rounded to two decimals.
								String bedrag = actieCodeOnderMinimunBedrag.getTekst().replace("#bedrag#", SnappicModel.roundTwoDecimals(bestelling.getMinimaalbestelbedrag()));
								SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeOnderMinimunBedrag.getTitel(), bedrag);
							}
							runOnUiThread(sluitScanner);
						}
					}
					// Rows are rebuilt even when the minimum is not met; voegCodeRegelToe then
					// leaves out the discount row but the code stays stored.
					runOnUiThread(vernieuwRegels);
				}
				else
				{
					// A rejected code that was checked automatically (the stored one) is cleared
					// from the order. A rejected scanned code only shows an alert and leaves any
					// earlier code in place.
					if (!checkMetMeldingen)
					{
						bestelling.setKortingspercentage(0);
						bestelling.setActiecode("");
						bestelling.setSoortcode("");
						bestelling.setOmschrijving("");
						bestelling.setMinimaalbestelbedrag(0);
						bestelling.setKortingsbedrag(0);
						bestelling.saveDataToDatabaseForced();
						runOnUiThread(vernieuwRegels);
					}
					else
					{
						if (actieCodeOngeldig != null)
						{
							SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeOngeldig.getTitel(), actieCodeOngeldig.getTekst());
						}
					}
				}
				// Reset after every response, so the next check is silent unless the scanner
				// starts it again; the counter increase unlocks the verder button.
				checkMetMeldingen = false;
				aantalKeerGecontroleerd++;
			}
		}
		
		@Override
		public void noInternetConnection()
		{
			SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.no_connection)), true);
			
		}
	};
	
	/**
	 * Registered on the bestelling handler in onCreate and removed in onDestroy; it receives a
	 * Boolean or a String result and always ends by clearing verzendingIsBezig.
	 */
	private BaseListener baseListener = new BaseListener()
	{
		@Override
		public void onActionCompleted(Object aParam)
		{
			if (aParam instanceof Boolean)
			{
				// Success opens the photo upload screen, passing the same BESTELLING_SOORT extra
				// that this activity was started with.
				if ((boolean) aParam == true)
				{
					Activity a = SnappicModel.getActivity();
					if (a != null)
					{
						if (a.getIntent() != null)
						{
							Intent myIntent = new Intent(SnappicModel.getContext(), FotosUploadenActivity.class);
							myIntent.putExtra("BESTELLING_SOORT", a.getIntent().getStringExtra("BESTELLING_SOORT"));
							OverzichtBestellingActivityCopy.this.startActivity(myIntent);
						}
					}
				}
				else
				{
					SnappicModel.makeToast(SnappicModel.translate("Er is iets fout gegaan, probeer het later nogmaals"), false);
				}
			}
			else if (aParam instanceof String)
			{
				// A rejected voucher is cleared from the order in the same way as a silent failed
				// code check, and the rows are rebuilt without the discount.
				if (aParam.equals("WAARDEBON_ONGELDIG"))
				{
					if (actieCodeOngeldig != null)
					{
						SnappicModel.makeAlertViewWithOnlyAnOKButton(actieCodeOngeldig.getTitel(), actieCodeOngeldig.getTekst());
					}
					bestelling.setKortingspercentage(0);
					bestelling.setActiecode("");
					bestelling.setSoortcode("");
					bestelling.setOmschrijving("");
					bestelling.setMinimaalbestelbedrag(0);
					bestelling.setKortingsbedrag(0);
					bestelling.saveDataToDatabaseForced();
					Runnable vernieuwRegels = new Runnable()
					{
						
						@Override
						public void run()
						{
							genereerRegels();
						}
					};
					runOnUiThread(vernieuwRegels);
				}
			}
			verzendingIsBezig = false;
		}
	};
	
	/**
	 * Receives the string read by the QR scanner and starts a code check with alerts enabled.
	 */
	private BaseListener actieCodeListener = new BaseListener()
	{
		@Override
		public void onActionCompleted(Object aParam)
		{
			if (aParam instanceof String)
			{
				checkMetMeldingen = true;
				startControleCode(aParam.toString());
			}
		}
	};
	
	/**
	 * Loads the native library named iconv once, when the class is first loaded and before any
	 * instance exists.
	 */
	static
	{
		System.loadLibrary("iconv");
	}
	
	/**
	 * Back first closes an open QR scanner view; only when no scanner view is open does it
	 * navigate to DelenActivity with the same order type.
	 */
	@Override
	protected void backAction()
	{
		if (qrScanner != null && qrScanner.isViewOpen())
		{
			qrScanner.closeView();
		}
		else
		{
			Intent myIntent = new Intent(OverzichtBestellingActivityCopy.this, DelenActivity.class);
			myIntent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
			startActivity(myIntent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overzicht_bestelling);
		
		SnappicFactory.getBestellingHandler().setBaseListener(baseListener);
		
		SoundManager.loadSound(R.raw.scan);
		
		// Preferences file read throughout for prices, payment methods, discount settings and
		// labels; mode 0 is private to the app.
		preferences = getSharedPreferences("FOTOJANS", 0);
		
		aantalKeerGecontroleerd = 0;
		
		// Gets the order of this type that is new, has an open payment or has been uploaded; when
		// none exists, none of the setup below runs.
		bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
		if (bestelling != null)
		{
			// Reopening the overview resets the order to a new, non-uploading, non-iDEAL state and
			// saves it straight away.
			bestelling.setIsAanHetUploaden(false);
			bestelling.setIsIdealBetaling(false);
			bestelling.setStatus("STATUS_NIEUW");
			bestelling.saveDataToDatabaseForced();
			
			// The status change is sent to the server only for orders that already have a server
			// ID; an empty ID means the server does not know the order yet.
			if (!bestelling.getSnappic_bestellingenid().equals(""))
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
				data.put("status", bestelling.getStatus());
				
				CallCollector.addAction("ACTIE_UPDATE_STATUS_BESTELLING", data, 0, true);
			}
			
			fotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
			formaatHandler = SnappicFactory.getFormaatHandler();
			ansichtkaartHandler = SnappicFactory.getAnsichtKaartHandler(bestelling.getBestellingID());
			// Texts are looked up by their fixed IDs in the texts handler; any of them may be
			// missing and is then null.
			actieCodeGelukt = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(13);
			actieCodeOngeldig = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(10);
			actieCodeOnderMinimunBedrag = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(11);
			
			// Capacity is only a hint based on the number of formats; rows are keyed by format ID
			// or postcard ID.
			regels = new SparseArray<Regel>(formaatHandler.getNumberOfObject());
			inflater = LayoutInflater.from(this);
			
			terug = (Button) findViewById(R.id.sluitenOverzichtBestelling);
			titel = (TextView) findViewById(R.id.titelOverzichtBestelling);
			tekst = (TextView) findViewById(R.id.tekstOverzichtBestelling);
			verder = (Button) findViewById(R.id.bestellingOverzichtVerder);
			tableLayout = (TableLayout) findViewById(R.id.bestellingRegels);
			tableLayoutVerzenden = (TableLayout) findViewById(R.id.verzendkostenRegels);
			actieCode = (ImageView) findViewById(R.id.actieCode);
			totaalTextView = (TextView) findViewById(R.id.totaalOverzichtBestelling);
			totaalTextViewVerzenden = (TextView) findViewById(R.id.totaalOverzichtBestellingVerzenden);
			totaalTekstOverzichtBestelling = (TextView) findViewById(R.id.totaalTekstOverzichtBestelling);
			totaalTekstOverzichtBestellingVerzenden = (TextView) findViewById(R.id.totaalTekstOverzichtBestellingVerzenden);
			bestellingRegelsTotaal = (RelativeLayout) findViewById(R.id.bestellingRegelsTotaal);
			verzendkostenRegelsTotaal = (RelativeLayout) findViewById(R.id.verzendkostenRegelsTotaal);
			
			SnappicModel.setFont((TextView) findViewById(R.id.kopRegelAantal));
			SnappicModel.setFont((TextView) findViewById(R.id.kopRegelFormaat));
			SnappicModel.setFont((TextView) findViewById(R.id.kopRegelBedrag));
			
			SnappicModel.setFont(totaalTekstOverzichtBestelling);
			SnappicModel.setFont(totaalTekstOverzichtBestellingVerzenden);
			SnappicModel.setFont(titel);
			SnappicModel.setFont(totaalTextView);
			SnappicModel.setFont(totaalTextViewVerzenden);
			Teksten tekstObject = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(7);
			if (tekstObject != null)
			{
				titel.setText(tekstObject.getTitel());
				tekst.setText(tekstObject.getTekst());
			}
			
			SnappicModel.setFont(verder);
			SnappicModel.setFont(terug);
			
			setListeners();
			
			// Rows are built before the stored code is rechecked, so rekenBedrag is set before the
			// response compares it with the code's minimum amount.
			genereerRegels();
			
			// A code saved in the order is checked again silently; checkMetMeldingen is still
			// false here, so the response shows no alerts.
			if (bestelling.getActiecode() != null && !bestelling.getActiecode().equals(""))
			{
				startControleCode(bestelling.getActiecode());
			}
			// The scanner is created last and attaches to the root view; its result goes to
			// actieCodeListener.
			qrScanner = new QRScanner((RelativeLayout) findViewById(R.id.rootView));
			qrScanner.setListener(actieCodeListener);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		CallCollector.removeCallCollectorListener(callCollectorListener);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		CallCollector.addCallCollectorListener(callCollectorListener);
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the scanner and drops references to views, handlers and listeners; the
		// CallCollector listener has already been removed in onPause.
		if (qrScanner != null)
		{
			qrScanner.onDestroy();
		}
		if (regels != null)
		{
			regels.clear();
		}
		SnappicFactory.getBestellingHandler().removeBaseListener(baseListener);
		
		terug = null;
		titel = null;
		tekst = null;
		verder = null;
		tableLayout = null;
		tableLayoutVerzenden = null;
		inflater = null;
		bestelling = null;
		fotoHandler = null;
		formaatHandler = null;
		regels = null;
		actieCode = null;
		actieCodeGelukt = null;
		actieCodeOngeldig = null;
		actieCodeOnderMinimunBedrag = null;
		
		callCollectorListener = null;
		qrScanner = null;
		actieCodeListener = null;
		totaalTextView = null;
		totaalTextViewVerzenden = null;
		bestellingRegelsTotaal = null;
		verzendkostenRegelsTotaal = null;
		totaalTekstOverzichtBestelling = null;
		totaalTekstOverzichtBestellingVerzenden = null;
		super.onDestroy();
	}
	
	/**
	 * Rebuilds all rows and totals from scratch. Order matters: product and postcard sums give
	 * rekenBedrag, then startup costs, the code discount and the social-media discount are
	 * applied, then the type-specific totals add shipping. Example: prints 20.00, startup 2.50
	 * gives 22.50; a 10% code takes 2.25 to 20.25; shipping 3.00 makes 23.25.
	 */
	private void genereerRegels()
	{
		totaalBedrag = 0;
		totaalGewicht = 0;
		envelop = null;
		
		regels.clear();
		tableLayout.removeAllViews();
		tableLayoutVerzenden.removeAllViews();
		
		ArrayList<BaseObject> foto = fotoHandler.getAllObjects();
		ArrayList<Integer> teVerwijderenFoto = new ArrayList<Integer>(fotoHandler.getNumberOfObject());
		
		for (BaseObject baseObjectFoto : foto)
		{
			GekozenFoto gekozenFoto = (GekozenFoto) baseObjectFoto;
			
			// A chosen photo whose file no longer exists on disk is queued for removal instead of
			// being counted.
			if (new File(gekozenFoto.getData()).isFile())
			{
				GekozenFormaatHandler gekozenFormaatHandler = SnappicFactory.getGekozenFormaatHandler(gekozenFoto.getAppfotoid());
				
				ArrayList<BaseObject> formaat = gekozenFormaatHandler.getAllObjects();
				ArrayList<Integer> teVerwijderenFormaat = new ArrayList<Integer>(formaat.size());
				
				for (BaseObject baseObjectFormaat : formaat)
				{
					GekozenFormaat gekozenfoto = (GekozenFormaat) baseObjectFormaat;
					
					// Formats with a count of 0 or less are removed; formats whose Formaat record
					// is missing are skipped without cost or removal.
					if (gekozenfoto.getAantal() > 0)
					{
						Formaat formaatLocal = (Formaat) formaatHandler.getObjectByID(gekozenfoto.getFormaatID());
						if (formaatLocal != null)
						{
							// A parcel-post format drops any envelope chosen so far, and isPakket
							// stops later formats from choosing one.
							if (formaatLocal.getPakketpost().equals("Ja"))
							{
								isPakket = true;
								envelop = null;
							}
							
							if (!isPakket)
							{
								Envelop envelopCanditate = (Envelop) SnappicFactory.getEnvelopHandler().getObjectByID(formaatLocal.getEnvelop());
								// Keeps the envelope with the highest prioriteit; on equal
								// priority the first one found stays.
								if (envelop == null && envelopCanditate != null)
								{
									envelop = envelopCanditate;
								}
								else if (envelop != null && envelopCanditate != null && (envelop.getPrioriteit() < envelopCanditate.getPrioriteit()))
								{
									envelop = envelopCanditate;
								}
							}
							
							// Example: 3 prints at 0.25 and 40 grams each add 0.75 to the total
							// and 120 grams to the weight.
							totaalBedrag = totaalBedrag + (formaatLocal.getRekenPrijs() * gekozenfoto.getAantal());
							totaalGewicht = totaalGewicht + (formaatLocal.getGram() * gekozenfoto.getAantal());
							
							updateRegelArray(gekozenfoto, formaatLocal);
						}
					}
					else
					{
						teVerwijderenFormaat.add(baseObjectFormaat.getID()); // wanneer het gekozen formaat geen aantal meer heeft moet het worden verwijderd
					}
				}
				// Removal is deferred until after the loop, so the handler's objects are not
				// removed while they are being iterated.
				if (teVerwijderenFormaat.size() > 0)
				{
					for (int i : teVerwijderenFormaat)
					{
						gekozenFormaatHandler.removeObjectByID(i);
					}
				}
			}
			else
			{
				teVerwijderenFoto.add(baseObjectFoto.getID()); // wanneer het gekozen foto file niet bestaat moet het worden verwijderd
			}
		}
		if (teVerwijderenFoto.size() > 0)
		{
			for (int i : teVerwijderenFoto)
			{
				fotoHandler.removeObjectByID(i);
			}
		}
		// The envelope's own weight is added once, after all prints have been counted.
		if (envelop != null)
		{
			totaalGewicht = totaalGewicht + envelop.getStartgram();
		}
		
		ArrayList<BaseObject> ansichtkaarten = ansichtkaartHandler.getAllObjects();
		verzendkostenAnsichtkaart = 0;
		for (BaseObject baseObject : ansichtkaarten)
		{
			// Each postcard is charged once per delivery address, both for its price and for its
			// shipping; the shipping default is 0.1 per address when no value is stored.
			int aantalAdressen = SnappicFactory.getAnsichtKaartAfleveradresHandler(baseObject.getID()).getNumberOfObject();
			
			updateRegelArray((AnsichtKaart) baseObject, aantalAdressen);
			
			totaalBedrag = totaalBedrag + (aantalAdressen * preferences.getFloat("PREFERENCES_KEY_ANSICHTKAART_PRIJS", 0));
			verzendkostenAnsichtkaart += (aantalAdressen * preferences.getFloat("PREFERENCES_KEY_ANSICHTKAART_VERZENDKOSTEN", 0.1f));
		}
		
		// Taken before any startup costs or discounts are added, so minimum-amount checks see only
		// products and postcards.
		rekenBedrag = totaalBedrag;
		
		// SparseArray is ordered by key, so rows appear sorted by format or postcard ID, not in
		// the order they were added.
		for (int n = 0; n < regels.size(); n++)
		{
			Regel regel = regels.valueAt(n);
			if (regel != null)
			{
				voeg3WaardeRegelToe(regel, tableLayout);
			}
		}
		
		korting = 0;
		
		// Startup costs come before the discounts, so a percentage discount also applies to the
		// startup costs.
		voegOpstartRegelToe();
		voegCodeRegelToe();
		voegSocialMediaRegelToe();
		if (bestelling != null)
		{
			if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS"))
			{
				voegTotaalRegelsVoorFotoToe();
			}
			else if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART"))
			{
				voegTotaalRegelsVoorAnsichtkaartToe();
			}
		}
		
	}
	
	/**
	 * Adds one row with count, description and amount; the amount is formatted through a resource
	 * string together with the translated currency sign.
	 */
	private void voeg3WaardeRegelToe(Regel regel, TableLayout table)
	{
		TableRow tableRow = ((TableRow) inflater.inflate(R.layout.table_row_3_waardes, null));
		SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelAantal));
		SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelFormaat));
		SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelBedrag));
		
		((TextView) tableRow.findViewById(R.id.bestellingRegelAantal)).setText("" + regel.aantal);
		((TextView) tableRow.findViewById(R.id.bestellingRegelFormaat)).setText(regel.omschrijving);
		((TextView) tableRow.findViewById(R.id.bestellingRegelBedrag)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), regel.bedrag));
		
		table.addView(tableRow);
	}
	
	/**
	 * Shows the code discount only when a code is stored and the minimum amount is met. Bedrag
	 * subtracts a fixed amount and Percentage a share of the current total; any other soortcode
	 * shows the description without an amount or discount.
	 */
	private void voegCodeRegelToe()
	{
		if (bestelling.getActiecode() != null && !bestelling.getActiecode().equals("") && voldoetAanMinimumPrijs())
		{
			TableRow tableRow = ((TableRow) inflater.inflate(R.layout.table_row_2_waardes, null));
			SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1));
			SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2));
			
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setText(bestelling.getOmschrijving());
			
			if (bestelling.getSoortcode().equals("Bedrag"))
			{
				totaalBedrag = totaalBedrag - bestelling.getKortingsbedrag();
				((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), (bestelling.getKortingsbedrag())));
				korting = korting + bestelling.getKortingsbedrag();
			}
			else if (bestelling.getSoortcode().equals("Percentage"))
			{
				// Example: total 22.50 with kortingspercentage 10 gives 2.25.
				float bedrag = totaalBedrag * (bestelling.getKortingspercentage() / 100);
				totaalBedrag = totaalBedrag - bedrag;
				((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bedrag));
				korting = korting + bedrag;
			}
			
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
			
			tableLayout.addView(tableRow);
			
			// The total is clamped at 0, but korting keeps the full discount. Example: total 5.00
			// with a fixed 7.50 gives a total of 0 and korting 7.50.
			if (totaalBedrag < 0)
			{
				totaalBedrag = 0;
			}
		}
	}
	
	/**
	 * Applies the social-media discount when the order was shared on Facebook or Twitter and
	 * rekenBedrag is above the stored minimum. Percentages are taken from the total already
	 * reduced by any code discount.
	 */
	private void voegSocialMediaRegelToe()
	{
		if (bestelling != null && (bestelling.isFacebookGedeelt() || bestelling.isTwitterGedeelt()))
		{
			if (preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_MINIMAALBESTELBEDRAG", 0) < rekenBedrag)
			{
				TableRow tableRow = ((TableRow) inflater.inflate(R.layout.table_row_2_waardes, null));
				SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1));
				SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2));
				
				((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setText(preferences.getString("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSOMSCRIJVING", SnappicModel.translate("social media korting")));
				
				if (preferences.getString("PREFERENCES_KEY_SOCIALMEDIA_SOORTCODE", "").equals("Bedrag"))
				{
					totaalBedrag = totaalBedrag - preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", 0f);
					((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", 0f)));
					korting = korting + preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSBEDRAG", 0f);
				}
				else if (preferences.getString("PREFERENCES_KEY_SOCIALMEDIA_SOORTCODE", "").equals("Percentage"))
				{
					// Example: 20.25 after a 10% code discount with 10% social discount gives
					// 2.025, leaving 18.225.
					float bedrag = totaalBedrag * (preferences.getFloat("PREFERENCES_KEY_SOCIALMEDIA_KORTINGSPERCENTAGE", 0) / 100);
					totaalBedrag = totaalBedrag - bedrag;
					((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_negatief_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bedrag));
					korting = korting + bedrag;
				}
				
				((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
				((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setTextColor(SnappicModel.getColorFromResources(R.color.oranje));
				
				tableLayout.addView(tableRow);
				
				if (totaalBedrag < 0)
				{
					totaalBedrag = 0;
				}
			}
		}
	}
	
	/**
	 * Startup costs exist only for photo orders; the envelope's start amount is added to the
	 * stored startup amount and shown as a single row.
	 */
	private void voegOpstartRegelToe()
	{
		if (bestelling != null && bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS"))
		{
			TableRow tableRow = ((TableRow) inflater.inflate(R.layout.table_row_2_waardes, null));
			SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1));
			SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2));
			
			String naamOpstartKosten = preferences.getString("PREFERENCES_KEY_opstartkostennaam", SnappicModel.translate(SnappicModel.getStringFromResources(R.string.opstartkosten)));
			// A stored but empty name falls back to the translated default as well, not only a
			// missing one.
			if (naamOpstartKosten.equals(""))
			{
				naamOpstartKosten = SnappicModel.translate(SnappicModel.getStringFromResources(R.string.opstartkosten));
			}
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setText(naamOpstartKosten);
			
			float bedrag = preferences.getFloat("PREFERENCES_KEY_opstartkostenbedrag", 0);
			if (envelop != null)
			{
				bedrag = bedrag + envelop.getStartbedrag();
			}
			totaalBedrag = totaalBedrag + bedrag;
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), bedrag));
			
			tableLayout.addView(tableRow);
		}
	}
	
	/**
	 * Shipping is the country's parcel price for parcel orders, or the weight-based price for the
	 * chosen country, plus the postcard shipping. It is added to totaalBedrag and kept in
	 * verzendkosten.
	 */
	private void voegVerzendKostenRegelToe()
	{
		float kosten;
		if (isPakket)
		{
			kosten = ((Land) SnappicFactory.getLandHandler().getObjectByID(bestelling.getLandKeuze())).getPakketprijs();
		}
		else
		{
			kosten = SnappicFactory.getVerzendkostenHandler(bestelling.getLandKeuze()).getVerzendkostenAanDeHandVanGram(totaalGewicht).getKosten();
		}
		
		kosten = kosten + verzendkostenAnsichtkaart;
		
		String betaalopties = preferences.getString("PREFERENCES_KEY_betaalmethoden", "");
		
		// When pickup is a payment option, a grey note row is placed above the shipping row in the
		// shipping table.
		if (betaalopties.contains("ophalen"))
		{
			TableRow tableRow = ((TableRow) inflater.inflate(R.layout.table_row_2_waardes, null));
			SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1));
			SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2));
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.indienOpsturenBestelling)));
			((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setTextColor(SnappicModel.getColorFromResources(R.color.grijsVoorExtraRegel));
			tableLayoutVerzenden.addView(tableRow);
		}
		
		TableRow tableRow = ((TableRow) inflater.inflate(R.layout.table_row_2_waardes, null));
		SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1));
		SnappicModel.setFont((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2));
		((TextView) tableRow.findViewById(R.id.bestellingRegelVeld1)).setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.verzendkosten)));
		((TextView) tableRow.findViewById(R.id.bestellingRegelVeld2)).setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), kosten));
		totaalBedrag = totaalBedrag + kosten;
		verzendkosten = kosten;
		tableLayoutVerzenden.addView(tableRow);
	}
	
	/**
	 * Postcard orders have no pickup total: that block is collapsed, the shipping block is always
	 * shown, and shipping is always added before the total is displayed.
	 */
	private void voegTotaalRegelsVoorAnsichtkaartToe()
	{
		// bestellingRegelsTotaal heeft de hoogte 0dp als dat voor ansichtkaart is bestelt
		RelativeLayout.LayoutParams exampleLayoutParams1 = (RelativeLayout.LayoutParams) bestellingRegelsTotaal.getLayoutParams();
		exampleLayoutParams1.height = 0;
		bestellingRegelsTotaal.setLayoutParams(exampleLayoutParams1);
		
		// wrap content
		RelativeLayout.LayoutParams exampleLayoutParams2 = (RelativeLayout.LayoutParams) verzendkostenRegelsTotaal.getLayoutParams();
		exampleLayoutParams2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		verzendkostenRegelsTotaal.setLayoutParams(exampleLayoutParams2);
		
		voegVerzendKostenRegelToe();
		
		totaalTextViewVerzenden.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedrag));
		
	}
	
	/**
	 * Shows a pickup total without shipping when betaalmethoden contains ophalen, and a shipping
	 * total when it contains ideal or mollie; these are substring checks on one stored string.
	 * When only one option is present, its label becomes the plain total text.
	 */
	private void voegTotaalRegelsVoorFotoToe()
	{
		String betaalopties = preferences.getString("PREFERENCES_KEY_betaalmethoden", "");
		
		if (betaalopties.contains("ophalen"))
		{
			if (!betaalopties.contains("ideal") && !betaalopties.contains("mollie"))
			{
				totaalTekstOverzichtBestelling.setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.totaal)));
			}
			// wrap content
			RelativeLayout.LayoutParams exampleLayoutParams1 = (RelativeLayout.LayoutParams) bestellingRegelsTotaal.getLayoutParams();
			exampleLayoutParams1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			bestellingRegelsTotaal.setLayoutParams(exampleLayoutParams1);
			
		}
		else
		{
			// hoogte 0dp als ophalen niet is toegestaan
			RelativeLayout.LayoutParams exampleLayoutParams1 = (RelativeLayout.LayoutParams) bestellingRegelsTotaal.getLayoutParams();
			exampleLayoutParams1.height = 0;
			bestellingRegelsTotaal.setLayoutParams(exampleLayoutParams1);
		}
		
		if (!betaalopties.contains("ideal") && !betaalopties.contains("mollie"))
		{
			// hoogte 0dp als ideal of mollie niet is toegestaan
			RelativeLayout.LayoutParams exampleLayoutParams2 = (RelativeLayout.LayoutParams) verzendkostenRegelsTotaal.getLayoutParams();
			exampleLayoutParams2.height = 0;
			verzendkostenRegelsTotaal.setLayoutParams(exampleLayoutParams2);
		}
		else
		{
			if (!betaalopties.contains("ophalen"))
			{
				totaalTekstOverzichtBestellingVerzenden.setText(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.totaal)));
			}
			
			// wrap content
			RelativeLayout.LayoutParams exampleLayoutParams2 = (RelativeLayout.LayoutParams) verzendkostenRegelsTotaal.getLayoutParams();
			exampleLayoutParams2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			verzendkostenRegelsTotaal.setLayoutParams(exampleLayoutParams2);
			
		}
		
		// Set before shipping is added, so this is the pickup total. Example: ophalen and ideal
		// both present gives 20.25 here and 23.25 in the shipping total.
		totaalTextView.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedrag));
		// Without ideal or mollie no shipping row is added, and both total texts show the same
		// amount.
		if (betaalopties.contains("ideal") || betaalopties.contains("mollie"))
		{
			voegVerzendKostenRegelToe();
		}
		totaalTextViewVerzenden.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), totaalBedrag));
	}
	
	/**
	 * Groups prints per format ID; the amount is recomputed from the new total count. Example: 3
	 * then 2 prints at 0.25 give one row with count 5 and amount 1.25.
	 */
	private void updateRegelArray(GekozenFormaat gekozenfoto, Formaat formaatLocal)
	{
		if (regels.get(formaatLocal.getID()) != null)
		{
			Regel regel = regels.get(formaatLocal.getID());
			if (regel != null)
			{
				regel.aantal = regel.aantal + gekozenfoto.getAantal();
				regel.bedrag = regel.aantal * formaatLocal.getRekenPrijs();
			}
		}
		else
		{
			Regel regel = new Regel();
			regel.aantal = gekozenfoto.getAantal();
			regel.bedrag = regel.aantal * formaatLocal.getRekenPrijs();
			regel.omschrijving = formaatLocal.getOmschrijving();
			regels.put(formaatLocal.getID(), regel);
		}
	}
	
	/**
	 * Each postcard gets its own row keyed by its app postcard ID, with the count equal to its
	 * number of delivery addresses; a row already stored under that key is replaced.
	 */
	private void updateRegelArray(AnsichtKaart ansichtkaart, int aantalAdressen)
	{
		Regel regel = new Regel();
		regel.aantal = aantalAdressen;
		regel.bedrag = regel.aantal * preferences.getFloat("PREFERENCES_KEY_ANSICHTKAART_PRIJS", 0);
		regel.omschrijving = preferences.getString("PREFERENCES_KEY_ANSICHTKAART_TEKST_IN_OVERZICHT_BESTELLING", SnappicModel.translate("Ansichtkaart"));
		regels.put(ansichtkaart.getAppansichtkaartid(), regel);
	}
	
	private void setListeners()
	{
		terug.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backAction();
			}
		});
		
		verder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// wanneer er een actiecode is, moet die eerst minstens een keer gecontroleerd zijn
				// zonder actiecode mag er meteen verder worden gegaan
				boolean magVerder = !(bestelling.getActiecode() != null && !bestelling.getActiecode().equals("") && aantalKeerGecontroleerd <= 0);
				
				
				if (magVerder)
				{
					// zolang de verzending bezig is, mag de bestelling niet nogmaals worden verstuurd
					if (!verzendingIsBezig)
					{
						verzendingIsBezig = true;
						// The totals from the last genereerRegels run are copied into the order;
						// startup costs are stored without the envelope amount, which goes into
						// envelopkosten separately.
						bestelling.setTotaalbedrag(totaalBedrag);
						bestelling.setGegevenKorting(korting);
						bestelling.setVerzendkosten(verzendkosten);
						if (envelop != null)
						{
							bestelling.setEnvelopkosten(envelop.getStartbedrag());
						}
						else
						{
							bestelling.setEnvelopkosten(0f);
						}
						bestelling.setOpstartkosten(preferences.getFloat("PREFERENCES_KEY_opstartkostenbedrag", 0f));
						bestelling.saveDataToDatabase();
						// The result of this send comes back through baseListener, which clears
						// verzendingIsBezig.
						SnappicFactory.getBestellingHandler().verstuurBestellingNaarServer(bestelling);
					}
				}
			}
		});
		
		// Opens the scanner view; a scanned code goes through actieCodeListener to
		// startControleCode.
		actieCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				qrScanner.showView();
			}
		});
		
	}
	
	/**
	 * Queues the code check with the order's server ID; the answer comes back through
	 * callCollectorListener under the same action name.
	 */
	private void startControleCode(String result)
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("actiecode", result);
		data.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
		CallCollector.addAction("ACTIE_CONTROLEER_ACTIECODE", data, 0, true);
	}
	
	/**
	 * True only when rekenBedrag is strictly above the code's minimum amount; a minimum of 0
	 * passes for any positive product total.
	 */
	private boolean voldoetAanMinimumPrijs()
	{
		return bestelling.getMinimaalbestelbedrag() < rekenBedrag;
	}

	/**
	 * One table row: how many items, the description and the total amount for that row.
	 */
	private static final class Regel
	{
		public int aantal;
		public String omschrijving;
		public float bedrag;
	}
}
