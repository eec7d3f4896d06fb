/*
 * Shown after an iDEAL payment did not complete. It reads the IDEALSTATUS extra, takes the order
 * from getBestellingDieIdealBetalingIs, shows the Teksten with ID 4, and then opens an alert
 * chosen by the status. Going back opens BetaalKeuzeActivity with the order's type so another
 * payment method can be chosen.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class BetalingMisluktActivity extends BaseActivity
{
	private String status;
	private Bestelling bestelling;
	private Button terug;

	@Override
	protected void backAction()
	{
		Intent intent = new Intent(this, BetaalKeuzeActivity.class);
		// Without an order, back does nothing, because BetaalKeuzeActivity needs a
		// BESTELLING_SOORT.
		if (bestelling != null)
		{
			intent.putExtra("BESTELLING_SOORT", bestelling.getSoort());
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_betaling_mislukt);
		Bundle bundle = getIntent().getExtras();
		// The status comes only from this extra, and checkStatus compares it directly.
		status = bundle.getString("IDEALSTATUS");
		bestelling = (Bestelling) SnappicFactory.getBestellingHandler().getBestellingDieIdealBetalingIs();
		Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(4);
		if (teksten != null)
		{
			((TextView) findViewById(R.id.titelBetalingMislukt)).setText(teksten.getTitel());
			((TextView) findViewById(R.id.tekstBetalingMislukt)).setText(teksten.getTekst());
		}
		SnappicModel.setFont((TextView) findViewById(R.id.titelBetalingMislukt));
		terug = (Button) findViewById(R.id.terugBetalingMislukt);
		SnappicModel.setFont(terug);
		setListeners();
		// Runs after the layout and listeners are set up, so the alert appears over a filled
		// screen.
		checkStatus();
	}
	@Override
	protected void onDestroy()
	{
		terug = null;
		status = null;
		bestelling = null;
		super.onDestroy();
	}
	
	private void checkStatus()
	{
		Teksten teksten = null;
		// The statuses map to texts as follows: CANCELLED uses ID 17, EXPIRE uses 27 and FAILURE
		// uses 18. Any other status, or a missing text, shows no alert.
		if (status.equals("CANCELLED"))
		{
			teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(17);
		}
		else if (status.equals("EXPIRE"))
		{
			teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(27);
		}
		else if (status.equals("FAILURE"))
		{
			teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(18);
		}
		if (teksten != null)
		{
			SnappicModel.makeAlertViewWithOnlyAnOKButton(teksten.getTitel(), teksten.getTekst());
		}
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
	}
}
