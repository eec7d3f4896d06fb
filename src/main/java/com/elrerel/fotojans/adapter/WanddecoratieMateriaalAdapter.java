/*
 * Fills image-and-text rows for materials. getView reuses or inflates a row tagged with a
 * MateriaalView. setMateriaalData then shows the placeholder, starts the image load, and sets the
 * name and its chosen or default colour.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieMateriaal;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class WanddecoratieMateriaalAdapter extends WanddecoratieBaseAdapter {

	public WanddecoratieMateriaalAdapter(int gekozenId) {
		super(gekozenId);
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		WanddecoratieMateriaal materiaal = (WanddecoratieMateriaal) getItem(position);
		
		// Only a null convertView is inflated. This adapter inflates a single layout, so any
		// recycled view already carries a MateriaalView tag.
		convertView = getConvertView(convertView, parent);
		
		if (convertView != null) {
			MateriaalView materiaalView = (MateriaalView) convertView.getTag();
			if (materiaalView != null) setMateriaalData(materiaal, materiaalView);
		}
		
		return convertView;
	}
	
	private View getConvertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_afbeelding_en_tekst, parent, false);
			
			MateriaalView materiaalView = new MateriaalView();
			materiaalView.afbeelding = (ImageView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEntekstAfbeelding);
			materiaalView.tekst = (TextView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnteksTekst);
			
			SnappicModel.setFont(materiaalView.tekst);
			
			convertView.setTag(materiaalView);
		}
		
		return convertView;
	}
	
	private void setMateriaalData(WanddecoratieMateriaal materiaal, MateriaalView materiaalView) {
		if (materiaal != null && materiaalView != null) {
			// The placeholder goes in first, so a recycled row does not keep showing the previous
			// item's image while the new one loads.
			materiaalView.afbeelding.setImageDrawable(drawable);
			
			// The app image path takes priority and is loaded on a background thread, scaled to
			// placeholderBreedte with height 0. Only when it is null or empty and a regular image
			// path exists is a download queued through addDownload instead. With neither, the
			// placeholder stays.
			if (materiaal.getAfbeeldingApp() != null && !materiaal.getAfbeeldingApp().equals("")) {
				ImageManager.fetchBitmapScaledThreaded(materiaal.getAfbeeldingApp(), placeholderBreedte, 0, materiaalView.afbeelding);
			}
			else if (materiaal.getAfbeelding() != null && !materiaal.getAfbeelding().equals("")){
				addDownload(materiaal.getDownloadAfbeelding());
			}
			
			materiaalView.tekst.setText(materiaal.getNaam());
			
			setTekstKleurGoed(materiaalView.tekst, materiaal);
		}
	}
	
	private class MateriaalView {
		public ImageView afbeelding;
		public TextView tekst;
	}
	
}
