/*
 * Lists finish options for a wall decoration, each with an image and a name. A row first shows the
 * shared placeholder drawable. If the finish has an app image, it is loaded in the background by
 * ImageManager at placeholderBreedte. Otherwise, if it has an image, a download is queued through
 * addDownload. The name is coloured by the inherited setTekstKleurGoed.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieAfwerking;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class WanddecoratieAfwerkingenAdapter extends WanddecoratieBaseAdapter {

	public WanddecoratieAfwerkingenAdapter(int breedte) {
		// The cell width is handed to WanddecoratieBaseAdapter.
		super(breedte);
	}

	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base getView is called and its returned view is ignored. The row comes from
		// getConvertView below.
		super.getView(position, convertView, parent);
		WanddecoratieAfwerking afwerkingen = (WanddecoratieAfwerking) getItem(position);

		convertView = getConvertView(convertView, parent);

		if (convertView != null) {
			AfwerkingView afwerkingView = (AfwerkingView) convertView.getTag();

			if (afwerkingView != null) {
				setAfwerkingData(afwerkingen, afwerkingView);
			}
		}

		return convertView;
	}

	/**
	 * Zet de correcte layout
	 * 
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getConvertView(View convertView, ViewGroup parent) {
		AfwerkingView afwerkingView;

		if (convertView == null) {
			// Inflation happens only when convertView is null. The image and text views are looked
			// up once and kept in the tag.
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_afbeelding_en_tekst, parent, false);
			afwerkingView = new AfwerkingView();
			afwerkingView.afbeelding = ((ImageView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEntekstAfbeelding));
			afwerkingView.tekst = ((TextView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnteksTekst));
			SnappicModel.setFont(afwerkingView.tekst);
			convertView.setTag(afwerkingView);
		}

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Afbeelding en tekst zetten
	 * 
	 * @param afwerking
	 * @param afwerkingView
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private void setAfwerkingData(WanddecoratieAfwerking afwerking,
			AfwerkingView afwerkingView) {

		if (afwerking != null && afwerkingView != null) {
			// The placeholder is set first, so a recycled row never shows the previous finish's
			// image while the new one loads.
			afwerkingView.afbeelding.setImageDrawable(drawable);

			// Maak een download of afbeelding
			if (afwerking.getAfbeeldingApp() != null && !afwerking.getAfbeeldingApp().equals("")) {
				// The image is scaled to placeholderBreedte wide, with 0 passed for height.
				ImageManager.fetchBitmapScaledThreaded(afwerking.getAfbeeldingApp(), placeholderBreedte, 0, afwerkingView.afbeelding);
			} else if (afwerking.getAfbeelding() != null && !afwerking.getAfbeelding().equals("")) {
				// A download is queued only when there is no app image but getAfbeelding is
				// non-empty. With neither, the placeholder stays.
				addDownload(afwerking.getDownloadAfbeelding());
			}

			afwerkingView.tekst.setText(afwerking.getNaam());

			// The name is coloured by the inherited selection colour rule.
			setTekstKleurGoed(afwerkingView.tekst, afwerking);

		}
	}
	
	/**
	 * Deze klasse bevat alle informatie van een paneel uit de weergave op het scherm. 
	 * ******************************************************************************************
	 */
	private class AfwerkingView {
		/**
		 * Text view that shows the finish name.
		 */
		public TextView tekst;
		/**
		 * Image view that shows the placeholder, then the loaded finish image.
		 */
		public ImageView afbeelding;
	}



}
