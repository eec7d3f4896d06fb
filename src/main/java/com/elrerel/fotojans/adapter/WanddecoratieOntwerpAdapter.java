/*
 * Shows design previews in a three-column grid. The constructor finds the line's size through the
 * handler for its execution ID, then derives one minimum cell height from the screen width and the
 * design's aspect ratio. getConvertView applies that height to each new cell. setOntwerpData draws
 * the design with a dark line colour for the chosen ID and a default line colour otherwise.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.fotojans.viewClasses.OntwerpVoorbeeldImageView;
import com.google.android.gms.common.images.Size;

public class WanddecoratieOntwerpAdapter extends WanddecoratieBaseAdapter {

	/**
	 * Stays 0 when the line is null or no size or design size is found; cells then get a minimum
	 * height of 0.
	 */
	private int hoogteOntwerp;
	
	public WanddecoratieOntwerpAdapter(int gekozenId, WanddecoratieRegel regel) {
		super(gekozenId);
		
		if (regel != null) {
			WanddecoratieFormaat formaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(regel.getUitvoeringid()).getObjectByID(regel.getFormaatid());
			
			if (formaat != null) {
				Size ontwerpSize = formaat.getOntwerpSize(regel.getOrientatie());
					
				if (ontwerpSize != null) {
					// Drie kolommen naast elkaar, hoogte volgt de verhouding van het ontwerp
					float grootte = SnappicModel.getWidthOfTheScreen() - (SnappicModel.getDimensionFromResource(R.dimen.defaultPadding10dp) * 4);
					float breedte = grootte / 3;
					float hoogte = (float) ontwerpSize.getHeight();
					float width = (float) ontwerpSize.getWidth();
					hoogteOntwerp = (int) (breedte * (hoogte / width));
				
				}
			}
		}
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		Ontwerp ontwerp = (Ontwerp) getItem(position);
		
		convertView = getConvertView(convertView , parent);
		
		if (convertView != null) {
			OntwerpView ontwerpView = (OntwerpView) convertView.getTag();
			if (ontwerpView != null) setOntwerpData(ontwerp, ontwerpView);
		}
		
		return convertView;
	}

	private View getConvertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_wanddecoratie_ontwerp, parent, false);
			
			OntwerpView ontwerpView = new OntwerpView();
			ontwerpView.ontwerp = (OntwerpVoorbeeldImageView) convertView.findViewById(R.id.gridItemWanddecoratieOntwerpAfbeelding);
			// Only newly inflated cells get the height. Recycled cells were built by this same
			// adapter with the same value.
			ontwerpView.ontwerp.setMinimumHeight(hoogteOntwerp);
			
			convertView.setTag(ontwerpView);
		}
		
		return convertView;
	}
	
	private void setOntwerpData(Ontwerp ontwerp, OntwerpView ontwerpView) {
		if (ontwerp != null && ontwerpView != null) {		
			// The line colour is recomputed on every bind, so a recycled cell drops the highlight
			// of a previously chosen design.
			ontwerpView.ontwerp.setOntwerp(ontwerp, getLijnKleur(ontwerp));
		}
	}
	
	private int getLijnKleur(BaseObject object) {
		if (object != null && object.getID() == gekozenId) {
			return SnappicModel.getColorFromResources(R.color.donker_blauw);
		}
		else {
			return SnappicModel.getColorFromResources(R.color.ontwerp_lijn_kleur);
		}
	}
	
	private class OntwerpView {
		public OntwerpVoorbeeldImageView ontwerp;
	}
	
}
