/*
 * Shows the chosen photos of the current order in a grid and, on a tap, opens DelenActivity with
 * that photo's ID. onCreate reads the order and the share type from the intent. The grid is filled
 * only when the window gains focus, because cell size depends on the measured grid width. A null
 * entry at index 0 stands for choosing no photo and is sent on as -1.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.FotoKeuzeDelenAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.ArrayList;

public class FotoKeuzeDelenActivity extends BaseActivity {
	
	private GridView gridView;
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BaseObject item = adapter.getItem(position);
			// The first grid cell is an empty placeholder, meaning no photo chosen
			if(item == null){
				gaVerder(-1);
			} else {
				gaVerder(item.getID());
			}
		}
	};
	private FotoKeuzeDelenAdapter adapter;
	private Bestelling bestelling;
	private String soortDelen;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The grid width is only known after layout, so the adapter is built here rather than in
		// onCreate; it is skipped when no matching order was found.
		if(hasFocus && isFromOnCreate && bestelling != null){
			int breedte = gridView.getWidth();
			// For example, a 900-pixel-wide grid gives 300-pixel cells; integer division drops any
			// remainder.
			int galleryBreedte = breedte/3;
			gridView.setOnItemClickListener(clickListener);
			adapter = new FotoKeuzeDelenAdapter(galleryBreedte);
			ArrayList<BaseObject> gekozenFotos = SnappicFactory.getGekozenFotoHandler(bestelling.getID()).getAllObjectsSorted();
			// The null at index 0 shifts every photo one position, so grid position 1 holds the
			// first sorted photo.
			gekozenFotos.add(0, null);
			adapter.setObjects(gekozenFotos);
			gridView.setAdapter(adapter);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void backAction() {
		Intent intent = new Intent(this, DelenActivity.class);
		// Going back passes only the order type, without soortDelen or a chosen photo.
		intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fotokeuzedelen);
		gridView = (GridView) findViewById(R.id.fotoKeuzesDelen);
		bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
		soortDelen = getIntent().getStringExtra("soortDelen");
	}
	
	@Override
	protected void onDestroy() {
		// The adapter is still null if the grid was never filled.
		if(adapter != null){
			adapter.viewHasBeenDestroyed();
		}
		adapter = null;
		soortDelen = null;
		bestelling = null;
		gridView = null;
		clickListener = null;
		super.onDestroy();
	}
	private void gaVerder(int gekozenFoto) {
		Intent intent = new Intent(this, DelenActivity.class);
		intent.putExtra("BESTELLING_SOORT", getIntent().getStringExtra("BESTELLING_SOORT"));
		intent.putExtra("soortDelen", soortDelen);
		// This is -1 when the placeholder cell was tapped, otherwise the tapped photo's ID.
		intent.putExtra("gekozenFoto", gekozenFoto);
		startActivity(intent);
		
	}
	

}
