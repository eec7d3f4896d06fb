/*
 * Lets the user choose between home delivery and in-store pickup for the open order whose kind
 * arrives in the "BESTELLING_SOORT" extra. onCreate looks up that order, then hides each button
 * whose method is absent from the stored preference string, or both buttons when the preferences
 * or the order are missing. A click stores the chosen method on the order and saves it before the
 * next screen opens with the same extra. Back returns to the postcard address screen for postcard
 * orders and to the general address screen otherwise.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * @description Deze klasse beheert de keuze voor de manier van aflevering
 *
 */
public class AflevermethodeKiezenActivity extends BaseActivity{
	
	private Button terug;
	private Bestelling bestelling;
	private Intent intentActive;
	
	@Override
	protected void backAction() {
		// Postcard orders go back to their own address screen without the extra; every other kind
		// passes the order kind on so that screen can load the same order.
		if (intentActive.getStringExtra("BESTELLING_SOORT").equals("SOORT_BESTELLING_ANSICHTKAART")) {
			Intent intent = new Intent(AflevermethodeKiezenActivity.this, AnsichtkaartNAWGegevensActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(AflevermethodeKiezenActivity.this, NAWGegevensActivity.class);
			intent.putExtra("BESTELLING_SOORT", intentActive.getStringExtra("BESTELLING_SOORT"));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aflevermethode_kiezen);
		
		intentActive = getIntent();
		
		// May be null; the else branch below then hides both buttons, and nextActivity does
		// nothing.
		bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(intentActive.getStringExtra("BESTELLING_SOORT"));
		
		terug = (Button) findViewById(R.id.activityAflevermethodeKiezenActieKnopBoven);
		Button bezorgen = (Button) findViewById(R.id.activityAflevermethodeKiezenBezorgen);
		Button ophalenInWinkel = (Button) findViewById(R.id.activityAflevermethodeKiezenOphalenInWinkel);
		
		setOnClickListener(ophalenInWinkel, ophalenInWinkelClickListener);
		setOnClickListener(bezorgen, bezorgenClickListener);
		setOnClickListener(terug, backActionOnClickListener);
		
		SnappicModel.setFont(bezorgen);
		SnappicModel.setFont(ophalenInWinkel);
		SnappicModel.setFont(terug);
		
		SharedPreferences preferences = SnappicModel.getSharedPreferences();
		if (preferences != null && bestelling != null) {
			// The default is an empty string, so with no stored value both buttons are hidden. The
			// check is a substring test, so a value such as "bezorgen,ophalen" keeps both buttons
			// visible.
			String afleverMethodenString = preferences.getString("PREFERENCES_KEY_AFLEVERMETHODEN", "");
			
			if (!afleverMethodenString.contains("bezorgen")) {
				SnappicModel.setViewInvisibleWithGone(bezorgen);
			}
			
			// Pickup is never offered for postcard orders, whatever the preference says.
			if (!afleverMethodenString.contains("ophalen") || intentActive.getStringExtra("BESTELLING_SOORT").equals("SOORT_BESTELLING_ANSICHTKAART")) {
				SnappicModel.setViewInvisibleWithGone(ophalenInWinkel);
			}
		} else {
			SnappicModel.setViewInvisibleWithGone(bezorgen);
			SnappicModel.setViewInvisibleWithGone(ophalenInWinkel);
		}
		
		// Text 76 supplies the title and body; if it is not found, the layout's own text stays.
		Teksten tekst = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(76);
		if (tekst != null) {
			((TextView) findViewById(R.id.activityAflevermethodeKiezenTitel)).setText(tekst.getTitel());
			((TextView) findViewById(R.id.activityAflevermethodeKiezenTekst)).setText(tekst.getTekst());
		}
	}
	
	private View.OnClickListener bezorgenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nextActivity(DelenActivity.class, "BESTELLING_AFLEVER_METHODE_BEZORGEN");
		}
	};
	
	private View.OnClickListener ophalenInWinkelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nextActivity(VestigingsKeuzeActivity.class, "BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL");
		}
	};
	
	@Override
	protected void onDestroy() {
		intentActive = null;
		bestelling = null;
		terug = null;
		bezorgenClickListener = null;
		ophalenInWinkelClickListener = null;
		super.onDestroy();
	}
	
	/**
	 * Does nothing once the order or intent is gone, for example after onDestroy has cleared them.
	 * The method is written to the database before the next screen starts, so the stored order
	 * already carries it.
	 */
	private void nextActivity(Class<?> nextActivity, String leveringsMethode) {
		if (bestelling != null && intentActive != null) {
			bestelling.setAfleverMethode(leveringsMethode);
			bestelling.saveDataToDatabase();
			
			Intent intent = new Intent(AflevermethodeKiezenActivity.this, nextActivity);
			intent.putExtra("BESTELLING_SOORT", intentActive.getStringExtra("BESTELLING_SOORT"));
			startActivity(intent);
		}
	}
	
}
