/*
 * Lists options with an image, a name and a price, where several options can be selected. Instead
 * of one chosen ID, the adapter holds a list of selected IDs as strings. It overrides
 * setTekstKleurGoed to colour a row's name when its ID appears in that list.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.util.ArrayList;

public class WanddecoratieOptiesAdapter extends WanddecoratieBaseAdapter {

	/**
	 * Selected option IDs as decimal strings. When null, the colour check sets no colour at all.
	 */
	private ArrayList<String> opties;
	
	public WanddecoratieOptiesAdapter(ArrayList<String> opties) {
		// Passes 0 as the chosen ID because the overridden colour check does not read gekozenId.
		super(0);
		this.opties = opties;
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
	
		WanddecoratieOptie optie = (WanddecoratieOptie) getItem(position);
		
		convertView = getConvertView(convertView, parent);
		
		if (convertView != null) {
			OptieView optieView = (OptieView) convertView.getTag();
			if (optieView != null) setOptieData(optie, optieView);
		}
		
		return convertView;
	}
	
	@Override
	protected void setTekstKleurGoed(TextView view, BaseObject object) {
		if (view != null && object != null && opties != null) {
			// IDs are compared as text. With opties holding "3" and "7", an option with ID 7
			// becomes "7", is found, and gets gekozenTekstKleur. An option with ID 5 gets
			// standaardTekstKleur.
			if (opties.contains(String.valueOf(object.getID()))) {
				view.setTextColor(gekozenTekstKleur);
			}
			else {
				view.setTextColor(standaardTekstKleur);
			}
		}
	}
	
	private View getConvertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_afbeelding_en_tekst_en_prijs, parent, false);
			
			OptieView optieView = new OptieView();
			optieView.afbeelding = (ImageView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnTekstEnPrijsAfbeelding);
			optieView.tekst = (TextView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnTekstEnPrijstekst);
			optieView.prijs = (TextView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnTekstEnPrijsprijs);
			
			SnappicModel.setFont(optieView.tekst);
			SnappicModel.setFont(optieView.prijs);
			
			convertView.setTag(optieView);
		}
		
		return convertView;
	}
	
	private void setOptieData(WanddecoratieOptie optie, OptieView optieView) {
		if (optie != null && optieView != null) {
			optieView.afbeelding.setImageDrawable(drawable);
			
			// The app image path is loaded scaled in the background first. Otherwise a regular
			// image path queues a download, and with neither the placeholder set above remains.
			if (optie.getAfbeeldingApp() != null && !optie.getAfbeeldingApp().equals("")) {
				ImageManager.fetchBitmapScaledThreaded(optie.getAfbeeldingApp(), placeholderBreedte, 0, optieView.afbeelding);
			}
			else if (optie.getAfbeelding() != null && !optie.getAfbeelding().equals("")){
				addDownload(optie.getDownloadAfbeelding());
			}
			
			optieView.tekst.setText(optie.getNaam());
			// The price is formatted by roundTwoDecimals. Only the name is recoloured by
			// selection.
			optieView.prijs.setText(SnappicModel.roundTwoDecimals(optie.getPrijs()));
			
			setTekstKleurGoed(optieView.tekst, optie);
		}
	}
	
	private class OptieView {
		public ImageView afbeelding;
		public TextView tekst, prijs;
	}
	
}
