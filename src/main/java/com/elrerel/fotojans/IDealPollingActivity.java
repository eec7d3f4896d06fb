/*
 * Waits for the result of an online payment of the order marked as an iDEAL payment and reacts to
 * its status. baseListener is registered on the order handler and receives either a Boolean busy
 * flag, which reveals the cancel button when false, or a Bestelling after a status check, which
 * leads to a success dialog, the failure screen, or an alert. A status check runs when the window
 * first gains focus and whenever the check button is tapped. The cancel button asks for
 * confirmation and sends ACTIE_ANNULEER_BETALING; callCollectorListener handles that response only
 * while the activity is between onResume and onPause.
 */
package com.elrerel.fotojans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.HashMap;

import org.json.JSONObject;

public class IDealPollingActivity extends BaseActivity {
	
	private Button check;
	private Button annuleer;
	private Bestelling bestelling;
	
	private CallCollectorListener callCollectorListener = new CallCollectorListener() {

		public void onActionResponse(String actionType, String status, Object data) {
			if(actionType.equals("ACTIE_ANNULEER_BETALING")) {
				if(status.equals("ok")) {
					JSONObject map = (JSONObject)data;
					String status22 = JSON.getStringFromJSONObject(map, "status");
					// An empty status counts as a failed cancellation.
					if(!status22.equals("")) {
						// The cancellation took effect only when the server reports the order back
						// as new or uploaded; the local order then takes that status and the
						// failure screen opens with IDEALSTATUS "CANCELLED".
						if(status22.equals("STATUS_NIEUW") || status22.equals("STATUS_GEUPLOAD")) {
							Bestelling updateBestelling = SnappicFactory.getBestellingHandler().getBestellingMetSnappicBestellingID(JSON.getStringFromJSONObject(map, "snappic_bestellingid"));
							if(updateBestelling != null) {
								updateBestelling.setStatus(JSON.getStringFromJSONObject(map, "status"));
								updateBestelling.saveDataToDatabaseForced();
								Runnable runnable = new Runnable () {

									public void run() {
										Intent intent = new Intent(SnappicModel.getContext(), BetalingMisluktActivity.class);
										intent.putExtra("IDEALSTATUS", "CANCELLED");
										startActivity(intent);
									}
								};
								runOnUiThread(runnable);
							} else {
								SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.fout_probeer_nogmaals)), false);
							}
						} else if(status22.equals("STATUS_BETAALD") || status22.equals("STATUS_OPHALEN_BESTELLING")) {
							SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.status_niet_toerijkend)), false);							
						} else {
							SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.fout_probeer_nogmaals)), false);
						}
					} else {
						SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.fout_probeer_nogmaals)), false);
					}
				} else {
					SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.fout_probeer_nogmaals)), false);
				}
			}
		}

		public void noInternetConnection() {
			SnappicModel.makeToast(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.no_connection)), true);
		}
	};
	
	private BaseListener baseListener = new BaseListener() {
		
		public void onActionCompleted(Object data) {
			if(data != null) {
				// A Boolean false means the handler is no longer busy, so cancelling is offered.
				if(data.getClass().equals(Boolean.class)) {
					boolean isBezig = (Boolean)data;
					if(!isBezig) {
						SnappicModel.setViewVisible(annuleer);
					}
				} else if(data.getClass().equals(Bestelling.class)) {
					// The status is read from this activity's bestelling field, not from the
					// passed data object.
					if(bestelling.getStatus().equals("STATUS_BETAALD") || bestelling.getStatus().equals("STATUS_OPHALEN_BESTELLING")) {
						Runnable runnable = new Runnable () {
							
							public void run() {
								// Text 23 fills the success dialog; its OK button leads to
								// StartActivity.
								Teksten teksten = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(23);
								AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
								if(teksten != null) {
									builder.setTitle(teksten.getTitel());
									builder.setMessage(teksten.getTekst());
								}
								builder.setPositiveButton(SnappicModel.translate("OK"), new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(SnappicModel.getContext(), StartActivity.class);
										startActivity(intent);
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						};
						IDealPollingActivity.this.runOnUiThread(runnable);
					} else if(bestelling.getStatus().equals("STATUS_NIEUW")) {
						Runnable runnable = new Runnable () {

							public void run() {
								Intent intent = new Intent(SnappicModel.getContext(), BetalingMisluktActivity.class);
								intent.putExtra("IDEALSTATUS", "EXPIRE");
								startActivity(intent);
							}
						};
						Activity activity = SnappicModel.getActivity();
						if(activity != null) {
							activity.runOnUiThread(runnable);
						}
					} else {
						// Any other status shows text 35 as an alert and lets the user cancel.
						Teksten teksten = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(35);
						if(teksten != null) {
							SnappicModel.makeAlertViewWithOnlyAnOKButton(teksten.getTitel(), teksten.getTekst());
						}
						SnappicModel.setViewVisible(annuleer);
					}
				}
			}
		}
	};
	
	public void onWindowFocusChanged(boolean hasFocus) {
		// The automatic check runs only while isFromOnCreate is set, not on every focus gain.
		if(hasFocus && isFromOnCreate) {
			SnappicFactory.getBestellingHandler().checkStatusBestelling(bestelling);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	protected void backAction() {
		super.backAction();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ideal_polling);
		Teksten teksten = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(15);
		// The baseListener is registered right after the order is fetched, so status results reach
		// this screen.
		bestelling = SnappicFactory.getBestellingHandler().getBestellingDieIdealBetalingIs();
		SnappicFactory.getBestellingHandler().setBaseListener(baseListener);
		if(teksten != null) {
			((TextView)findViewById(R.id.titelIDealPolling)).setText(teksten.getTitel());
			((TextView)findViewById(R.id.tekstIDealPolling)).setText(teksten.getTekst());
		}
		SnappicModel.setFont((TextView)findViewById(R.id.titelIDealPolling));
		check = (Button)findViewById(R.id.checkHandmatig);
		annuleer = (Button)findViewById(R.id.annuleerBetaling);
		SnappicModel.setFont(check);
		SnappicModel.setFont(annuleer);
		setListeners();
	}
	
	protected void onDestroy() {
		check = null;
		annuleer = null;
		bestelling = null;
		SnappicFactory.getBestellingHandler().removeBaseListener(baseListener);
		// Cleared only after removal from the handler, so the handler keeps no reference to this
		// activity's listener.
		baseListener = null;
		super.onDestroy();
	}
	
	protected void onResume() {
		// Registered in onResume and removed in onPause, so cancel responses arriving while the
		// activity is paused are not handled here.
		CallCollector.addCallCollectorListener(callCollectorListener);
		super.onResume();
	}
	
	protected void onPause() {
		CallCollector.removeCallCollectorListener(callCollectorListener);
		super.onPause();
	}
	
	private void setListeners() {
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a manual status check; the result arrives through
				// baseListener.onActionCompleted.
				SnappicFactory.getBestellingHandler().checkStatusBestelling(bestelling);
			}
		});
		annuleer.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Teksten teksten = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(36);
				AlertDialog.Builder builder = new AlertDialog.Builder(SnappicModel.getActivity());
				if(teksten != null) {
					builder.setTitle(teksten.getTitel());
					builder.setMessage(teksten.getTekst());
				}
				builder.setPositiveButton(SnappicModel.translate("Ja"), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, Object> parameters = new HashMap<String, Object>();
						// The server identifies the payment to cancel by the order's snappic id;
						// the reply is handled by callCollectorListener.
						parameters.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
						CallCollector.addAction("ACTIE_ANNULEER_BETALING", parameters, 0.0f, true);
					}
				});
				// A null listener makes "Nee" just close the dialog without sending anything.
				builder.setNegativeButton(SnappicModel.translate("Nee"), null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
}
