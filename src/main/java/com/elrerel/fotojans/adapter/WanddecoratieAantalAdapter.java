/*
 * Lists the quantity choices for a wall decoration. Each row shows the quantity followed by the
 * translated "pieces" word. The quantity equal to gekozenId from WanddecoratieBaseAdapter is shown
 * in gekozenTekstKleur and all others in standaardTekstKleur. Rows are inflated once and reused
 * through an AantalView holder in the view tag.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieAantal;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class WanddecoratieAantalAdapter extends WanddecoratieBaseAdapter {

	/**
	 * Translated once in the constructor, so every row of this adapter uses the same word.
	 */
	private String stuksTekst;

	public WanddecoratieAantalAdapter(int breedte) {
		// The cell width is handed to WanddecoratieBaseAdapter.
		super(breedte);

		stuksTekst = SnappicModel.translate(SnappicModel.getStringFromResources(R.string.stuks));
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	/**
	 * 
	 * @see com.elrerel.defaultClasses.BaseAdapterEigen#getView(int, android.view.View, android.view.ViewGroup)
	 ***********************************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base getView is called and its returned view is ignored. The row comes from
		// getConvertView below.
		super.getView(position, convertView, parent);
		WanddecoratieAantal aantal = (WanddecoratieAantal) getItem(position);

		// A new row is inflated only when convertView is null. Recycled rows keep their existing
		// holder tag.
		convertView = getConvertView(convertView, parent);

		if (convertView != null) {
			AantalView aantalView = (AantalView) convertView.getTag();

			if (aantalView != null) {
				setAantalData(aantal, aantalView);
			}
		}

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Zet de correcte layout
	 * 
	 * @param convertView
	 * @param parent
	 * @return
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private View getConvertView(View convertView, ViewGroup parent) {
		AantalView aantalView;

		if (convertView == null) {
			// Inflating with the parent and false gives the row the parent's layout parameters
			// without attaching it.
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_alleen_tekst, parent, false);
			aantalView = new AantalView();
			aantalView.tekst = ((TextView) convertView.findViewById(R.id.listItemWanddecoratieAlleenTekstekst));
			SnappicModel.setFont(aantalView.tekst);
			convertView.setTag(aantalView);
		}

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Data van een aantalregel in de lijst tonen.
	 * 
	 * @param aantal
	 * @param aantalView
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private void setAantalData(WanddecoratieAantal aantal, AantalView aantalView) {
		if (aantal != null) {
			if (aantalView != null) {
				// For example a quantity of 5 shows "5 " followed by the translated pieces word.
				aantalView.tekst.setText(aantal.getAantal() + " " + stuksTekst);
				setTekstKleurGoed(aantalView.tekst, aantal);
			}
		}		
	}
	
	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Wanneer dit het geselecteerde aantal is in de gekozen tekstkleur kleuren
	 * 
	 * @param aantalTekstView
	 * @param aantal
	 * //////////////////////////////////////////////////////////////////////////
	 */
	protected void setTekstKleurGoed(TextView aantalTekstView, WanddecoratieAantal aantal) {
		if (aantalTekstView != null && aantal != null) {
			// The quantity value itself is compared with gekozenId, so a gekozenId of 3 colours
			// the row whose quantity is 3.
			if (aantal.getAantal() == gekozenId) {
				// Both branches set a colour, so a recycled row never keeps the previous row's
				// highlight.
				aantalTekstView.setTextColor(gekozenTekstKleur);
			}
			else {
				aantalTekstView.setTextColor(standaardTekstKleur);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Meer info over een aantal
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private class AantalView {

		/**
		 * Text view that shows the quantity and the pieces word.
		 */
		public TextView tekst;

	}
}
