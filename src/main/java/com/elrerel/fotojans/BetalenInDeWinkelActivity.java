/*
 * Confirms an order that will be paid when it is picked up in a store. onCreate registers a
 * CallCollector listener, loads the order to pick up and its store, and fills in the texts and
 * store details. The place-order button sends an update action with the order id and store id. An
 * ok response sets the order status to pickup, force-saves the order and shows a dialog, and both
 * confirming and cancelling that dialog go to StartActivity. aanvraagIsBezig prevents a second
 * request while one is pending.
 */
package com.elrerel.fotojans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.HashMap;

public class BetalenInDeWinkelActivity extends BaseActivity
{
	private Vestiging vestiging;
	private Button plaatsBestelling;
	private Bestelling bestelling;
	private Button terugKnop;
	/**
	 * Set when the update is sent and reset only on a response that is not ok. After an ok
	 * response it stays set, since the screen is then left through the dialog.
	 */
	private boolean aanvraagIsBezig;

	@Override
	protected void backAction()
	{
		// Ga naar VestigingsKeuzeActivity als de intent "BESTELLING_VESTIGING" heeft anders naar "BetaalKeuzeActivity"
		Intent intent;
		// BESTELLING_VESTIGING is only tested for presence; its value is not used.
		if (getIntent().hasExtra("BESTELLING_VESTIGING"))
		{
			intent = new Intent(this, VestigingsKeuzeActivity.class);
		}
		else
		{
			intent = new Intent(this, BetaalKeuzeActivity.class);
		}
		intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_betalen_in_de_winkel);
		CallCollector.addCallCollectorListener(callCollectorListener);
		Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(54);
		// The store is looked up only when an order exists; otherwise vestiging stays null and the
		// store text is left unset.
		bestelling = SnappicFactory.getBestellingHandler().getBestellingVoorOphalen();
		if (bestelling != null)
		{
			// Haal vestiging op
			vestiging = (Vestiging) SnappicFactory.getVestigingenHandler().getObjectByID(bestelling.getVestiging());
		}
		if (teksten != null)
		{
			((TextView) findViewById(R.id.titelBetalenInDeWinkel)).setText(teksten.getTitel());
			((TextView) findViewById(R.id.tekstBetalenInDeWinkel)).setText(teksten.getTekst());
		}
		SnappicModel.setFont((TextView) findViewById(R.id.titelBetalenInDeWinkel));
		TextView tekstVestiging = (TextView) findViewById(R.id.tekstVestiging);
		if (tekstVestiging != null)
		{
			if (vestiging != null)
			{
				// Each store field goes on its own line, with a blank line before the extra
				// information.
				tekstVestiging.setText(vestiging.getNaam() + "\n" + vestiging.getAdres() + "\n" + vestiging.getPostcode() + "\n" + vestiging.getWoonplaats() + "\n" + vestiging.getTelefoon() + "\n\n" + vestiging.getInformatie());
			}
		}
		plaatsBestelling = (Button) findViewById(R.id.plaatsBestelling);
		terugKnop = (Button) findViewById(R.id.sluitenBetalenInDeWinkel);
		SnappicModel.setFont(plaatsBestelling);
		SnappicModel.setFont(terugKnop);
		setListeners();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		plaatsBestelling = null;
		bestelling = null;
		vestiging = null;
		terugKnop = null;
		// Removing the listener keeps responses that arrive after destruction away from this
		// activity.
		if (callCollectorListener != null)
		{
			CallCollector.removeCallCollectorListener(callCollectorListener);
			callCollectorListener = null;
		}
	}

	private CallCollectorListener callCollectorListener = new CallCollectorListener()
	{
		@Override
		public void onActionResponse(String actionName, String response, Object data)
		{
			if (actionName.equals("ACTIE_UPDATE_BESTELLING_NAAR_OPHALEN_IN_DE_WINKEL"))
			{
				if (response.equals("ok"))
				{
					// Maak een message box dat de bestelling verwerking is .
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SnappicModel.getContext());
					if (bestelling != null)
					{
						bestelling.setStatus("STATUS_OPHALEN_BESTELLING");
						bestelling.saveDataToDatabaseForced();
					}
					// Without the Teksten with ID 23, the dialog shows only its OK button.
					Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(23);
					if (teksten != null)
					{
						dialogBuilder.setTitle(teksten.getTitel());
						dialogBuilder.setMessage(teksten.getTekst());
					}
					dialogBuilder.setPositiveButton(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.ok)), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							gaNaarStart();
						}
					});
					// Dismissing the dialog by cancelling also leads to StartActivity, so both
					// ways out end in the same place.
					dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Ga naar StartActivity.java
							gaNaarStart();
						}
					});
					final AlertDialog alertDialog = dialogBuilder.create();
					Runnable showDialog = new Runnable()
					{
						public void run()
						{
							// show the dialog
							if (alertDialog != null)
							{
								alertDialog.show();
							}
						}
					};
					// show() is routed through runOnUiThread so it runs on the UI thread, whatever
					// thread delivered the response.
					runOnUiThread(showDialog);
				}
				else
				{
					aanvraagIsBezig = false;
				}
			}
		}
		@Override
		public void noInternetConnection()
		{
		}
	};
	private void setListeners()
	{
		plaatsBestelling.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ignores presses while an update is pending, and also when no order was found.
				if ( ! aanvraagIsBezig)
				{
					if (bestelling != null)
					{
						aanvraagIsBezig = true;
						HashMap<String, Object> variableAction = new HashMap<String, Object>();
						variableAction.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
						if (vestiging != null)
						{
							variableAction.put("vestigingveldid", vestiging.getID());
						}
						else
						{
							// Without a known store, 0 is sent as the store id.
							variableAction.put("vestigingveldid", 0);
						}
						CallCollector.addAction("ACTIE_UPDATE_BESTELLING_NAAR_OPHALEN_IN_DE_WINKEL", variableAction, 0.0F, true);
					}
				}
			}
		});
		// The back button uses the click listener provided by BaseActivity.
		setOnClickListener(terugKnop, backActionOnClickListener);
	}
	private void gaNaarStart()
	{
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
	}
}
