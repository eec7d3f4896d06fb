/*
 * Lets the user pick a design for the current wall-decoration line from the designs allowed for
 * the line's product, shown in a grid. setData builds the adapter only when the base activity
 * supplies a line, and setListeners then registers the listener and asks the handler to fetch
 * designs; a true result from the handler refills the grid. A click on a design that differs from
 * one already chosen opens the inherited confirmation popup; otherwise the id is written directly
 * and the design-filling screen opens. On the slaAndereKeuzeOp path the line's photo positions are
 * removed before the new design is written.
 */
package com.elrerel.fotojans;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.adapter.WanddecoratieOntwerpAdapter;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.handlers.OntwerpHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class WanddecoratieOntwerpKeuzeActivity extends WanddecoratieActivtiy {
	// data
	private WanddecoratieOntwerpAdapter adapter;
	private OntwerpHandler ontwerpHandler;
	/**
	 * Holds the clicked design id so that slaAndereKeuzeOp can write it later.
	 */
	private int gekozenOntwerpId;
	// views
	private Button terugKnop;
	private GridView gridView;
	// listeners
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(adapter != null && wanddecoratieRegel != null){
				Ontwerp ontwerp = (Ontwerp) adapter.getItem(position);
				if(ontwerp != null){
					gekozenOntwerpId = ontwerp.getID();
					// a different design than the one already chosen needs confirmation first
					if(wanddecoratieRegel.getOntwerpid() > 0 && wanddecoratieRegel.getOntwerpid() != gekozenOntwerpId){
						openAndereKeuzePopup();
					}else{
						setOntwerpIdEnGaVerder(true);
					}
				}
			}
		}
	};
	private BaseListener baseListener = new BaseListener() {
		@Override
		public void onActionCompleted(Object object) {
			if(object != null && object instanceof Boolean){
				Boolean result = (Boolean) object;
				if(result){
					setOntwerpData();
				}
			}
		}
	};

	// METHODS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanddecoratie_ontwerp_keuze);
		terugKnop = (Button) findViewById(R.id.activityWanddecoratieOntwerpKeuzeActieKnopBoven);
		gridView = (GridView) findViewById(R.id.activityWanddecoratieOntwerpKeuzeGridView);
		setData();
		setFonts();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		if(adapter != null){
			adapter.viewHasBeenDestroyed();
			adapter = null;
		}
		if(ontwerpHandler != null){
			ontwerpHandler.removeBaseListener(baseListener);
			ontwerpHandler = null;
		}
		terugKnop = null;
		gridView = null;
		listViewItemClickListener = null;
		baseListener = null;
		super.onDestroy();
	}

	@Override
	protected void setData() {
		super.setData();
		setTitelEnTekst(63, R.id.activityWanddecoratieOntwerpKeuzeTitel, R.id.activityWanddecoratieOntwerpKeuzeTekst);
		// Without a line there is no handler or adapter, so setListeners skips the handler
		// registration and clicks are ignored.
		if(wanddecoratieRegel != null){
			ontwerpHandler = SnappicFactory.getOntwerpHandler();
			adapter = new WanddecoratieOntwerpAdapter(wanddecoratieRegel.getOntwerpid(), wanddecoratieRegel);
			setOntwerpData();
			gridView.setAdapter(adapter);
		}
	}

	@Override
	protected void slaAndereKeuzeOp() {
		setOntwerpIdEnGaVerder(false);
	}

	private void setFonts(){
		SnappicModel.setFont(terugKnop);
	}

	private void setListeners(){
		if(gridView != null){
			gridView.setOnItemClickListener(listViewItemClickListener);
		}
		if(ontwerpHandler != null){
			ontwerpHandler.setBaseListener(baseListener);
			// The listener is registered before the fetch starts, so a result delivered through
			// baseListener is not missed.
			ontwerpHandler.haalOntwerpenOp(true);
		}
		setOnClickListener(terugKnop, backActionOnClickListener);
	}

	// shows only the designs allowed for the chosen product
	private void setOntwerpData(){
		if(adapter != null && ontwerpHandler != null && wanddecoratieRegel != null){
			// If no product matches the line's product id, the grid keeps its current designs.
			WanddecoratieProduct product = (WanddecoratieProduct) SnappicFactory.getWanddecoratieProductHandler().getObjectByID(wanddecoratieRegel.getProductid());
			if(product != null){
				adapter.setObjects(product.getallToegestaandeOntwerpen());
			}
		}
	}

	private void setOntwerpIdEnGaVerder(boolean save){
		if(wanddecoratieRegel != null){
			if(wanddecoratieRegelHandler != null){
				if(!actieIsAanHetUitvoeren){
					// Only the save-false path from slaAndereKeuzeOp clears the line's photo
					// positions; a first pick or a repeat pick of the same design keeps them.
					if(!save){
						wanddecoratieRegel.removeFotoPosities();
					}
					// Set before writing and navigating and not reset here, so a second click
					// cannot write again.
					actieIsAanHetUitvoeren = true;
					wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 6, gekozenOntwerpId, save);
					gaNaarWanddecoratieActivty(WanddecoratieOntwerpVullenActivity.class);
				}
			}
		}
	}
}
