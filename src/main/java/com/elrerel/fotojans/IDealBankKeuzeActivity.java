/*
 * Lets the user pick a bank for an online payment of an order and starts that payment. onCreate
 * registers the response listener and requests the bank list; the listener turns the returned JSON
 * into Bank objects and shows them through an IDealBankenAdapter. Tapping a non-header row sends a
 * payment request with the order id, method, issuer and amount, and a successful response opens
 * the returned payment URL with ACTION_VIEW. The isAanvraagBezig flag blocks a second request
 * while one is pending. The back button returns to BetaalKeuzeActivity with the same
 * BESTELLING_SOORT extra.
 */
package com.elrerel.fotojans;

import android.content.Intent;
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
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.IDealBankenAdapter;
import com.elrerel.fotojans.dataClasses.Bank;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IDealBankKeuzeActivity extends BaseActivity {
	
	private Button terug;
	private Bestelling bestelling;
	private ArrayList<BaseObject> banken;
	private IDealBankenAdapter adapter;
	private ListView bankKeuzes;
	/**
	 * True from sending a payment request until its response fails, the connection is missing, or
	 * 2000 ms after the payment page was opened.
	 */
	private boolean isAanvraagBezig;

	private CallCollectorListener callCollectorListener = new CallCollectorListener() {

		public void onActionResponse(String actionType, String status, Object data) {
			if(actionType.equals("ACTIE_IDEAL_INITIEER_BETALING")) {
				if(status.equals("ok")) {
					if(bestelling != null) {
						bestelling.setIsIdealBetaling(true);
						bestelling.saveDataToDatabaseForced();
					}
					JSONObject betaalObject = (JSONObject)data;
					String betaalURL = JSON.getStringFromJSONObject(betaalObject, "url");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(betaalURL));
					startActivity(intent);
					// The flag is cleared 2000 ms later, not at once, so taps in that window after
					// the payment page opens are ignored.
					SnappicModel.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isAanvraagBezig = false;
						}
					}, 2000);
				} else {
					isAanvraagBezig = false;
				}
			} else if(actionType.equals("MOLLIE_GET_BANKEN")) {
				if(status.equals("ok")) {
					ArrayList<BaseObject> banken = new ArrayList<BaseObject>();
					JSONArray bankenArray = JSON.getJSONArrayFromData((JSONObject)data, "banken");
					int bankenCount = bankenArray.length();
					for(int i = 0; i < bankenCount; i++) {
						JSONObject object = JSON.getJSONObjectFromJSONArray(bankenArray, i);
						Bank bank = new Bank();
						bank.setIssuerid(JSON.getStringFromJSONObject(object, "id"));
						bank.setBanknaam(JSON.getStringFromJSONObject(object, "name"));
						// The Land field holds the "method" value; stuuriDealBetalingAanvraag
						// sends it back as "method".
						bank.setLand(JSON.getStringFromJSONObject(object, "method"));
						banken.add(bank);
					}
					// The freshly built list replaces the activity's list only once onCreate has
					// created it; otherwise the response is dropped.
					if(IDealBankKeuzeActivity.this.banken != null) {
						IDealBankKeuzeActivity.this.banken.clear();
						IDealBankKeuzeActivity.this.banken = banken;
						if(SnappicModel.getActivity() != null) {
							// setAdapter is deferred through SnappicModel.postDelayed with zero
							// delay, and skipped when SnappicModel has no current activity.
							SnappicModel.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									setAdapter();
								}
							}, 0);
						}
					}
				}
			} else if(actionType.equals("MOLLIE_INITIEER_BETALING")) {
				if(status.equals("ok")) {
					if(bestelling != null) {
						bestelling.setIsIdealBetaling(true);
						bestelling.saveDataToDatabaseForced();
					}
					JSONObject betaalObject = (JSONObject)data;
					String betaalURL = JSON.getStringFromJSONObject(betaalObject, "url");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(betaalURL));
					startActivity(intent);
					SnappicModel.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isAanvraagBezig = false;
						}
					}, 2000);
				} else {
					isAanvraagBezig = false;
				}
			}
		}

		public void noInternetConnection() {
			SnappicModel.makeToast(R.string.no_connection, true);
			// Clears the busy flag so the user can tap a bank again after the connection returns.
			isAanvraagBezig = false;
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ideal_bank_keuze);
		CallCollector.addCallCollectorListener(callCollectorListener);
		CallCollector.addAction("MOLLIE_GET_BANKEN", null, 0.0f, true);
		banken = new ArrayList<BaseObject>();
		Teksten teksten = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(52);
		// The order is looked up by the BESTELLING_SOORT extra and may be null, in which case
		// tapping a bank sends nothing.
		bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
		terug = (Button)findViewById(R.id.sluitenIDealBankKeuze);
		bankKeuzes = (ListView)findViewById(R.id.IDealBankKeuzes);
		if(teksten != null) {
			((TextView)findViewById(R.id.titelIDealBankKeuze)).setText(teksten.getTitel());
			((TextView)findViewById(R.id.tekstIDealBankKeuze)).setText(teksten.getTekst());
		}
		SnappicModel.setFont((TextView)findViewById(R.id.titelIDealBankKeuze));
		SnappicModel.setFont(terug);
		isAanvraagBezig = false;
		setListeners();
	}
	
	protected void backAction() {
		Intent intent = new Intent(this, BetaalKeuzeActivity.class);
		intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
		startActivity(intent);
	}
	
	private void setAdapter() {
		adapter = new IDealBankenAdapter();
		adapter.setObjects(banken);
		bankKeuzes.setAdapter(adapter);
	}
	
	protected void onDestroy() {
		// References are released and the listener removed only when isStopTheFinishOfAnActiviy
		// returns false.
		if(!isStopTheFinishOfAnActiviy()) {
			terug = null;
			bankKeuzes = null;
			bestelling = null;
			// the adapter only exists once the bank list has arrived
			if(adapter != null) {
				adapter.viewHasBeenDestroyed();
			}
			adapter = null;
			CallCollector.removeCallCollectorListener(callCollectorListener);
		}
		super.onDestroy();
	}
	
	private void setListeners() {
		terug.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				backAction();
			}
		});
		bankKeuzes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is set before any rows exist, so it is non-null whenever a row can
				// be tapped.
				Bank bank = (Bank)adapter.getItem(position);
				// Header rows (isKopRegel) only group the list and start no payment.
				if(!bank.isKopRegel()) {
					stuuriDealBetalingAanvraag(bank);
				}
			}
		});
	}
	
	private void stuuriDealBetalingAanvraag(Bank bank) {
		if(bestelling != null) {
			if(!isAanvraagBezig) {
				isAanvraagBezig = true;
				// Initial capacity 4 matches the four parameters put below.
				HashMap<String, Object> parameters = new HashMap<String, Object>(4);
				parameters.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
				parameters.put("method", bank.getLand());
				parameters.put("issuer", bank.getIssuerid());
				parameters.put("amount", bestelling.getTotaalbedrag());
				CallCollector.addAction("MOLLIE_INITIEER_BETALING", parameters, 0.0f, true);
			}
		}
	}
}
