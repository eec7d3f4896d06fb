/*
 * Fills image-and-text rows for hanging systems. getView reuses or inflates a row tagged with an
 * OphangsysteemView. setOphangsysteemData then shows the placeholder, starts the image load, and
 * sets the name with its chosen or default colour.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class WanddecoratieOphangsysteemAdapter extends WanddecoratieBaseAdapter {

	public WanddecoratieOphangsysteemAdapter(int gekozenId) {
		super(gekozenId);
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		WanddecoratieOphangsysteem ophangsysteem = (WanddecoratieOphangsysteem) getItem(position);
		
		// Inflates only when no view is offered. Every view this adapter builds has the same
		// layout and holder, so a recycled one can be reused directly.
		convertView = getConvertView(convertView, parent);
		
		if (convertView != null) {
			OphangsysteemView ophangsysteemView = (OphangsysteemView) convertView.getTag();
			if (ophangsysteemView != null) setOphangsysteemData(ophangsysteem, ophangsysteemView);
		}
		
		return convertView;
	}
	
	private View getConvertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_afbeelding_en_tekst, parent, false);
			
			OphangsysteemView ophangsysteemView = new OphangsysteemView();
			ophangsysteemView.afbeelding = (ImageView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEntekstAfbeelding);
			ophangsysteemView.tekst = (TextView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnteksTekst);
			
			SnappicModel.setFont(ophangsysteemView.tekst);
			
			convertView.setTag(ophangsysteemView);
		}
		
		return convertView;
	}
	
	private void setOphangsysteemData(WanddecoratieOphangsysteem ophangsysteem, OphangsysteemView ophangsysteemView) {
		if (ophangsysteem != null && ophangsysteemView != null) {
			// Resets the image to the placeholder before loading, so a recycled row does not show
			// another item's picture in the meantime.
			ophangsysteemView.afbeelding.setImageDrawable(drawable);
			
			// A non-empty app image path is loaded in the background, scaled to placeholderBreedte
			// with height 0. Only if it is null or empty and a regular image path is present is a
			// download queued via addDownload. Otherwise the placeholder remains.
			if (ophangsysteem.getAfbeeldingApp() != null && !ophangsysteem.getAfbeeldingApp().equals("")) {
				ImageManager.fetchBitmapScaledThreaded(ophangsysteem.getAfbeeldingApp(), placeholderBreedte, 0, ophangsysteemView.afbeelding);
			}
			else if (ophangsysteem.getAfbeelding() != null && !ophangsysteem.getAfbeelding().equals("")){
				addDownload(ophangsysteem.getDownloadAfbeelding());
			}
			
			ophangsysteemView.tekst.setText(ophangsysteem.getNaam());
			
			setTekstKleurGoed(ophangsysteemView.tekst, ophangsysteem);
		}
	}
	
	private class OphangsysteemView {
		public ImageView afbeelding;
		public TextView tekst;
	}
	
}
