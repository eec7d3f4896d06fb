/*
 * Lets the user pick a wall-decoration material for the current order line, listing only materials
 * whose ids appear in a JSON array kept in shared preferences. onCreate finds the views and then
 * calls setData, setFonts and setListeners in that order: setData creates a line when the order
 * has none and fills the adapter, and the handler's listener refills it when a result of true
 * comes back. A click either opens the inherited confirmation popup, when a different material was
 * already set, or writes the id into the line and moves on to the product choice. slaAndereKeuzeOp
 * writes the same id with save false.
 */
package com.elrerel.fotojans;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.WanddecoratieMateriaalAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieMateriaal;
import com.elrerel.fotojans.handlers.WanddecoratieMateriaalHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class WanddecoratieMateriaalKeuzeActivity extends WanddecoratieActivtiy {
	// data
	private WanddecoratieMateriaalAdapter adapter;
	private WanddecoratieMateriaalHandler materiaalHandler;
	/**
	 * Set on every click before any confirmation, so a later slaAndereKeuzeOp call writes the
	 * material that was clicked.
	 */
	private int gekozenMateriaalId;
	// views
	private Button terugKnop;
	private ListView listView;
	// listeners
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(adapter != null && wanddecoratieRegel != null){
				WanddecoratieMateriaal materiaal = (WanddecoratieMateriaal) adapter.getItem(position);
				if(materiaal != null){
					gekozenMateriaalId = materiaal.getID();
					// a different material than the one already chosen needs confirmation first
					if(wanddecoratieRegel.getMateriaalid() > 0 && wanddecoratieRegel.getMateriaalid() != gekozenMateriaalId){
						openAndereKeuzePopup();
					}else{
						// Reached for a first choice (a line material id of 0 or less) or when the
						// already chosen material is clicked again; both save directly.
						setMateriaalIdEnGaVerder(true);
					}
				}
			}
		}
	};
	private BaseListener baseListener = new BaseListener() {
		@Override
		public void onActionCompleted(Object object) {
			// Only a Boolean true from the handler refills the list; false or any other object
			// leaves it as it is.
			if(object != null && object instanceof Boolean){
				Boolean result = (Boolean) object;
				if(result){
					setMateriaalData();
				}
			}
		}
	};

	// METHODS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanddecoratie_materiaal_keuze);
		terugKnop = (Button) findViewById(R.id.activityWanddecoratieMateriaalKeuzeActieKnopBoven);
		listView = (ListView) findViewById(R.id.activityWanddecoratieMateriaalKeuzeListView);
		setData();
		setFonts();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before the fields are nulled, because removeBaseListener needs
		// the same baseListener instance that was registered.
		if(adapter != null){
			adapter.viewHasBeenDestroyed();
			adapter = null;
		}
		if(materiaalHandler != null){
			materiaalHandler.removeBaseListener(baseListener);
			materiaalHandler = null;
		}
		terugKnop = null;
		listView = null;
		baseListener = null;
		listViewItemClickListener = null;
		super.onDestroy();
	}

	@Override
	protected void setData() {
		super.setData();
		setTitelEnTekst(59, R.id.activityWanddecoratieMateriaalKeuzeTitel, R.id.activityWanddecoratieMateriaalKeuzeTekst);
		materiaalHandler = SnappicFactory.getWanddecoratieMateriaalHandler();
		// A new line is created only when there is an order but no line yet, and its id is kept in
		// wanddecoratieRegelId.
		if(bestelling != null && wanddecoratieRegel == null){
			wanddecoratieRegel = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getNieuweWanddecoratieRegel(bestelling);
			if(wanddecoratieRegel != null){
				wanddecoratieRegelId = wanddecoratieRegel.getID();
			}
		}
		// Stays 0 when no line exists, so the adapter is built with no material marked as chosen.
		int materiaalId = 0;
		if(wanddecoratieRegel != null){
			materiaalId = wanddecoratieRegel.getMateriaalid();
		}
		adapter = new WanddecoratieMateriaalAdapter(materiaalId);
		setMateriaalData();
		listView.setAdapter(adapter);
	}

	@Override
	protected void slaAndereKeuzeOp() {
		setMateriaalIdEnGaVerder(false);
	}

	private void setFonts(){
		SnappicModel.setFont(terugKnop);
	}

	private void setListeners(){
		// materiaalHandler is only assigned in setData, so this must run after setData or it fails
		// on null.
		materiaalHandler.setBaseListener(baseListener);
		if(listView != null){
			listView.setOnItemClickListener(listViewItemClickListener);
		}
		setOnClickListener(terugKnop, backActionOnClickListener);
	}

	// shows only the materials whose ids are stored as valid in the preferences
	private void setMateriaalData(){
		if(adapter != null){
			SharedPreferences preferences = SnappicModel.getSharedPreferences();
			if(preferences != null){
				JSONArray jsonArray = null;
				try {
					// A stored string that is not a JSON array throws JSONException, leaving
					// jsonArray null so the adapter keeps its previous objects.
					jsonArray = new JSONArray(preferences.getString("PREFERENCES_KEY_VALIDE_MATERIALEN_IDS", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonArray != null){
					ArrayList<Integer> validIds = new ArrayList<>(jsonArray.length());
					for(int i = 0; i < jsonArray.length(); i++){
						validIds.add(JSON.getIntFromJSONArray(jsonArray, i));
					}
					// An empty id list leaves the adapter untouched instead of showing an empty
					// list.
					if(validIds.size() > 0){
						ArrayList<BaseObject> tempMaterialen = materiaalHandler.getAllObjects();
						ArrayList<BaseObject> geldigeMaterialen = new ArrayList<>(tempMaterialen.size());
						for(BaseObject b : tempMaterialen){
							// Example: stored ids [3,7] keep materials 3 and 7 and drop material
							// 5.
							if(validIds.contains(b.getID())){
								geldigeMaterialen.add(b);
							}
						}
						// The shown order follows the natural ordering of BaseObject.
						Collections.sort(geldigeMaterialen);
						adapter.setObjects(geldigeMaterialen);
					}
				}
			}
		}
	}

	private void setMateriaalIdEnGaVerder(boolean save){
		if(wanddecoratieRegel != null){
			if(wanddecoratieRegelHandler != null){
				// The busy flag is set before writing and navigating and is not reset here, so
				// further clicks on this screen do nothing.
				if(!actieIsAanHetUitvoeren){
					actieIsAanHetUitvoeren = true;
					// save is true for a direct pick and false when reached through
					// slaAndereKeuzeOp.
					wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 1, gekozenMateriaalId, save);
					gaNaarWanddecoratieActivty(WanddecoratieProductKeuzeActivity.class);
				}
			}
		}
	}
}
