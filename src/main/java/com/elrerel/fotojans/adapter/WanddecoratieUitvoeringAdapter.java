/*
 * Fills text-only rows for executions. getView reuses or inflates a row tagged with an
 * UitvoeringView, then setMateriaalData writes the name and colours it by comparing the item's ID
 * with the chosen ID.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class WanddecoratieUitvoeringAdapter extends WanddecoratieBaseAdapter {

	public WanddecoratieUitvoeringAdapter(int gekozenId) {
		super(gekozenId);
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		WanddecoratieUitvoering uitvoering = (WanddecoratieUitvoering) getItem(position);
		
		convertView = getConvertView(convertView, parent);
		
		if (convertView != null) {
			UitvoeringView uitvoeringView = (UitvoeringView) convertView.getTag();
			if (uitvoeringView != null) setMateriaalData(uitvoering, uitvoeringView);
		}
		
		return convertView;
	}
	
	private View getConvertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing view is inflated. This adapter uses one layout, so any recycled view
			// already has an UitvoeringView tag.
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_alleen_tekst, parent, false);
			
			UitvoeringView uitvoeringView = new UitvoeringView();
			uitvoeringView.tekst = (TextView) convertView.findViewById(R.id.listItemWanddecoratieAlleenTekstekst);
			
			SnappicModel.setFont(uitvoeringView.tekst);
			
			convertView.setTag(uitvoeringView);
		}
		
		return convertView;
	}
	
	private void setMateriaalData(WanddecoratieUitvoering uitvoering, UitvoeringView uitvoeringView) {
		if (uitvoering != null && uitvoeringView != null) {
			// Nothing is bound when the item is null. Otherwise both text and colour are rewritten
			// on every bind, so no recycled state survives.
			uitvoeringView.tekst.setText(uitvoering.getNaam());
			
			setTekstKleurGoed(uitvoeringView.tekst, uitvoering);
		}
	}
	
	private class UitvoeringView {
		public TextView tekst;
	}
	
}
