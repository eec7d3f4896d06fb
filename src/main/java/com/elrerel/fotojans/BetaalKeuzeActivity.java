/*
 * Shows the payment options for the current order type and starts the one the user picks. onCreate
 * registers a CallCollector listener and asks for the online payment methods. It then builds the
 * local option list, which may hold an in-store option, and hands the adapter a copy of it. When
 * the methods response arrives, each method becomes a BetaalOptie added to the shared opties list,
 * its image is downloaded on a background thread, and the adapter gets a fresh copy through a
 * posted runnable. A tap either opens the option's activity or requests a payment start and opens
 * the returned URL, and aanvraagIsBezig blocks taps while that request is pending.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.BetaalOptiesAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BetaalKeuzeActivity extends BaseActivity
{
	private Button terug;
	private ListView betaalKeuzes;
	private SharedPreferences preferences;
	private BetaalOptiesAdapter adapter;
	private ArrayList<BaseObject> opties;
	private Bestelling bestelling;
	/**
	 * True from sending a payment start request until its response is not ok, the connection is
	 * reported missing, or two seconds after the browser was opened; item taps are ignored while
	 * it is set.
	 */
	private boolean aanvraagIsBezig;

	@Override
	protected void backAction()
	{
		// Passes the same BESTELLING_SOORT extra back so the overview opens for the same order
		// type.
		Intent intent = new Intent(this, OverzichtBestellingActivity.class);
		intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_betaal_keuze);
		// The listener is registered before the request is queued, and it checks opties and
		// adapter for null because both are only created further down in onCreate and are cleared
		// again in onDestroy.
		CallCollector.addCallCollectorListener(callCollectorListener);
		// Vraag betaalmethoden van mollie op
		CallCollector.addAction("MOLLIE_GET_BETAALMETHODEN", null, 0.0F, true);
		// Er wordt gecheckt of er betaal opties moeten komen om in de vestiging af te betalen naar aanleiding van preferences
		preferences = getSharedPreferences("FOTOJANS", Activity.MODE_PRIVATE);
		// The order found here is used again later: it is flagged as an iDEAL payment and supplies
		// the id and amount of a payment request, so a null result means untyped taps do nothing.
		bestelling = (Bestelling) SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
		if (bestelling != null)
		{
			bestelling.setIsAanHetUploaden(false);
			bestelling.saveDataToDatabaseForced();
		}
		// Without the Teksten with ID 3, the layout's own title and text stay in place.
		Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(3);
		opties = new ArrayList<BaseObject>();
		terug = (Button) findViewById(R.id.sluitenBetaalKeuze);
		betaalKeuzes = (ListView) findViewById(R.id.BetaalKeuzes);
		if (teksten != null)
		{
			((TextView) findViewById(R.id.titelBetaalKeuze)).setText(teksten.getTitel());
			((TextView) findViewById(R.id.tekstBetaalKeuze)).setText(teksten.getTekst());
		}
		SnappicModel.setFont((TextView) findViewById(R.id.titelBetaalKeuze));
		SnappicModel.setFont(terug);
		// setBetaalOpties must run before setBetaalOptieAdapter, because the adapter only receives
		// a copy of opties as it is at that moment.
		setListeners();
		setBetaalOpties();
		setBetaalOptieAdapter();
	}

	@Override
	protected void onDestroy()
	{
		terug = null;
		betaalKeuzes = null;
		preferences = null;
		// After the fields are nulled, background downloads and posted runnables see adapter as
		// null and stop. Removing the listener ends further callbacks.
		opties.clear();
		adapter.viewHasBeenDestroyed();
		opties = null;
		adapter = null;
		bestelling = null;
		if (callCollectorListener != null)
		{
			CallCollector.removeCallCollectorListener(callCollectorListener);
			callCollectorListener = null;
		}
		super.onDestroy();
	}

	private CallCollectorListener callCollectorListener = new CallCollectorListener()
	{
		@Override
		public void onActionResponse(String actionName, String response, Object data)
		{
			if (actionName.equals("MOLLIE_GET_BETAALMETHODEN"))
			{
				if (response.equals("ok"))
				{
					// Methods are collected in a temporary list first and appended to opties in
					// one step.
					ArrayList<BaseObject> tempOpties = new ArrayList<BaseObject>();
					JSONArray jsonArray = JSON.getJSONArrayFromData((JSONObject) data, "betaalmethoden");
					int length = jsonArray.length();
					for (int i = 0; i < length; i ++)
					{
						JSONObject jsonObject = JSON.getJSONObjectFromJSONArray(jsonArray, i);
						Class<?> loadClass = null;
						String id = JSON.getStringFromJSONObject(jsonObject, "id");
						if (id != null)
						{
							// Only the "ideal" method gets an activity (the bank choice). Every
							// other method keeps a null loadClass, so a tap on it starts a payment
							// directly with its id as the method.
							if (id.equals("ideal"))
							{
								loadClass = IDealBankKeuzeActivity.class;
							}
						}
						// Online methods get image id 0; their image is written to a private file
						// named after the method id instead.
						final BetaalOptie betaalOptie = new BetaalOptie(JSON.getStringFromJSONObject(jsonObject, "description"), 0, loadClass, id);
						final String imageURL = JSON.getStringFromJSONObject(jsonObject, "imageBigger");
						if (imageURL != null && ! imageURL.equals(""))
						{
							// The download runs off the main thread because Android does not allow
							// network access there. Each download is followed by an adapter
							// refresh, even when it failed.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										InputStream inputStream = new URL(imageURL).openStream();
										FileOutputStream fileOutputStream = BaseModel.getContext().openFileOutput(betaalOptie.getStringID(), 0);
										byte[] buffer = new byte[1024];
										int bytesRead = buffer.length;
										// Copies the stream in chunks of up to 1024 bytes until
										// read returns -1 at the end of the stream.
										while ((bytesRead = inputStream.read(buffer, 0, bytesRead)) >= 0)
										{
											fileOutputStream.write(buffer, 0, bytesRead);
										}
										fileOutputStream.close();
										inputStream.close();
									}
									catch (Exception | IncompatibleClassChangeError exception)
									{
										exception.printStackTrace();
									}
									if (adapter == null)
									{
										return;
									}
									adapter.notifyDataSetChangedThreadSafe();
								}
							}).start();
						}
						tempOpties.add(betaalOptie);
					}
					// opties is null once the activity is destroyed, and then the new methods are
					// dropped.
					if (opties != null)
					{
						opties.addAll(tempOpties);
						if (SnappicModel.getActivity() != null)
						{
							// setObjects runs later through SnappicModel, and only if SnappicModel
							// has an activity. The adapter gets a clone so that later additions to
							// opties do not change its list behind its back; adapter is checked
							// again because it may have been destroyed by then.
							SnappicModel.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (adapter != null)
									{
										adapter.setObjects((ArrayList<BaseObject>) opties.clone());
									}
								}
							}, 0);
						}
					}
					tempOpties.clear();
				}
			}
			else if (actionName.equals("MOLLIE_INITIEER_BETALING"))
			{
				if (response.equals("ok"))
				{
					// The order is flagged as an iDEAL payment and force-saved before the browser
					// takes over.
					if (bestelling != null)
					{
						bestelling.setIsIdealBetaling(true);
						bestelling.saveDataToDatabaseForced();
					}
					String url = JSON.getStringFromJSONObject((JSONObject) data, "url");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
					// The flag is released only after 2000 ms, so taps made while switching to the
					// browser do not start a second payment.
					SnappicModel.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							aanvraagIsBezig = false;
						}
					}, 2000);
				}
				else
				{
					// A failed start releases the flag so the user can pick again.
					aanvraagIsBezig = false;
				}
			}
		}
		@Override
		public void noInternetConnection()
		{
			SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.no_connection)), true);
			// Releases the flag so the user can retry once the connection is back.
			aanvraagIsBezig = false;
		}
	};

	private void createBetaalOptie(int StringID, int ImageID, Class<?> loadClass)
	{
		// Local options take a translated resource string as name and a drawable resource as
		// image, and have no method id.
		BetaalOptie betaalOptie = new BetaalOptie(SnappicModel.translate(SnappicModel.getStringFromResources(StringID)), ImageID, loadClass, null);
		opties.add(betaalOptie);
	}
	private void setBetaalOpties()
	{
		// The in-store option appears only when all of these hold: the order type is photos or
		// wall decoration, the betaalmethoden preference contains "ophalen", an order exists, and
		// its delivery method is pickup in store. For wall decoration, the VERPLICHTVOORAFBETALEN
		// preference must also not contain "Wanddecoratie". For example, a wall decoration pickup
		// order with that preference set to "Wanddecoratie" gets no option. Missing preferences
		// default to "", so the "ophalen" check fails and no option is added.
		if (getIntent().getStringExtra("BESTELLING_SOORT").equals("SOORT_BESTELLING_FOTOS") || getIntent().getStringExtra("BESTELLING_SOORT").equals("SOORT_BESTELLING_WANDDECORATIE"))
		{
			if (preferences.getString("PREFERENCES_KEY_betaalmethoden", "").contains("ophalen"))
			{
				if (bestelling != null)
				{
					if (bestelling.getAfleverMethode().equals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL"))
					{
						if (getIntent().getStringExtra("BESTELLING_SOORT").equals("SOORT_BESTELLING_FOTOS") || (getIntent().getStringExtra("BESTELLING_SOORT").equals("SOORT_BESTELLING_WANDDECORATIE") && ! preferences.getString("PREFERENCES_KEY_VERPLICHTVOORAFBETALEN", "").contains("Wanddecoratie")))
						{
							createBetaalOptie(R.string.betalen_in_de_winkel_betaal_optie, R.drawable.placeholder324x150, BetalenInDeWinkelActivity.class);
						}
					}
				}
			}
		}
	}
	private void setBetaalOptieAdapter()
	{
		adapter = new BetaalOptiesAdapter();
		// The adapter works on a clone, so it only sees later additions to opties when setObjects
		// is called again.
		adapter.setObjects((ArrayList<BaseObject>) opties.clone());
		betaalKeuzes.setAdapter(adapter);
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
		betaalKeuzes.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
			{
				if ( ! aanvraagIsBezig)
				{
					BetaalOptie betaalOptie = (BetaalOptie) adapter.getItem(i);
					if (betaalOptie.getLoadClass() != null)
					{
						// The BESTELLING_SOORT forwarded comes from SnappicModel's current
						// activity intent, not from this activity's own intent.
						Activity activity = SnappicModel.getActivity();
						if (activity != null && activity.getIntent() != null)
						{
							Intent intent = new Intent(activity, betaalOptie.getLoadClass());
							intent.putExtra("BESTELLING_SOORT", activity.getIntent().getStringExtra("BESTELLING_SOORT"));
							startActivity(intent);
						}
					}
					else
					{
						// Sends the order id, the method id, an empty issuer and the order total.
						// With no order the tap is ignored.
						if (bestelling != null)
						{
							aanvraagIsBezig = true;
							HashMap<String, Object> variables = new HashMap<String, Object>(4);
							variables.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
							variables.put("method", betaalOptie.getStringID());
							variables.put("issuer", "");
							variables.put("amount", bestelling.getTotaalbedrag());
							CallCollector.addAction("MOLLIE_INITIEER_BETALING", variables, 0.0F, true);
						}
					}
				}
			}
		});
	}
	
	/**
	 * One row in the list. naam is the shown text, imageID is a drawable resource or 0, loadClass
	 * is the activity to open or null, and ID is the payment method id, which is null for local
	 * options. getID returns 0 for every option, so options cannot be told apart by it.
	 */
	public class BetaalOptie extends BaseObject
	{
		private String naam;
		private String ID;
		private int imageID;
		private Class<?> loadClass;
		
		public BetaalOptie(String naam, int imageID, Class<?> loadClass, String stringID)
		{
			this.naam = naam;
			this.imageID = imageID;
			this.loadClass = loadClass;
			this.ID = stringID;
		}
		public String getNaam()
		{
			return naam;
		}
		public int getImageID()
		{
			return imageID;
		}
		public Class<?> getLoadClass()
		{
			return loadClass;
		}
		public String getStringID()
		{
			return ID;
		}
		@Override
		public int getID()
		{
			return 0;
		}
	}
}
