/*
 * Shows one row per past order with its date, an order number line and a count line. The count
 * depends on the order kind. Photo orders show their photo count. Wall decoration orders show the
 * object count of the rule handler that SnappicFactory returns for the order ID. Postcard orders
 * hide the count.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class HistorischeBestellingenAdapter extends BaseAdapterEigen {

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 *****************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BestellingRegel regel;
		Bestelling bestelling = (Bestelling)getItem(position);

		if (convertView == null) {
			// The three text views are looked up and given the font once, then reused through the
			// tag.
			convertView = inflater.inflate(R.layout.list_item_historische_bestelling, null);
			regel = new BestellingRegel();
			regel.datum = (TextView)convertView.findViewById(R.id.datumHistorischeBestelling);
			regel.aantal = (TextView)convertView.findViewById(R.id.aantalFotosHistorischeBestelling);
			regel.bestelnummer = (TextView) convertView.findViewById(R.id.bestelnummerHistorischeBestelling);
			SnappicModel.setFont(regel.datum);
			SnappicModel.setFont(regel.aantal);
			SnappicModel.setFont(regel.bestelnummer);
			convertView.setTag(regel);
		}
		else {
			regel = (BestellingRegel)convertView.getTag();
		}

		// Dynamisch teksten veranderen
		if (bestelling.getSoort().equals("SOORT_BESTELLING_ANSICHTKAART")) {
			SnappicModel.setViewInvisible(regel.aantal);
		}
		else {
			// Visibility is restored here because a recycled row may have been hidden by an
			// earlier postcard row.
			SnappicModel.setViewVisible(regel.aantal);
		}

		// Datum setten
		regel.datum.setText(bestelling.getDatum());

		// Bestelnummer zetten
		regel.bestelnummer.setText(SnappicModel.getStringFromResources(R.string.bestelnummer_met_bestelnummer,
				(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.bestelnummer))),
				bestelling.getBestelnummer()));

		// Aantal zetten, foto's resp. producten
		if (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS")) {
			// Photo count for photo orders. A count of 1 or 0 uses the singular word and 2 or more
			// the plural, for example 3 gives the "fotos" string.
			int aantal = bestelling.getAantalFotos();
			if (aantal > 1) {
				regel.aantal.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos, aantal, (SnappicModel.translate(SnappicModel.getStringFromResources(R.string.fotos_eerste_hoofdletter)))));
			}
			else {
				regel.aantal.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos, aantal, (SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_eerste_hoofdletter)))));
			}
		} else if (bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE")) {
			// Wall decoration orders take their count from the rule handler for this order's ID,
			// with the same singular and plural rule using product words.
			int aantal = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID()).getNumberOfObject();

			if (aantal > 1) {
				regel.aantal.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos, aantal, (SnappicModel.translate(SnappicModel.getStringFromResources(R.string.producten_klein)))));
			}
			else {
				regel.aantal.setText(SnappicModel.getStringFromResources(R.string.aantal_fotos, aantal, (SnappicModel.translate(SnappicModel.getStringFromResources(R.string.product_klein)))));
			}
		}

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Houdt data bij van een item in de lijst
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private static class BestellingRegel {
		/**
		 * Date text of the order.
		 */
		public TextView datum;
		/**
		 * Count line, which is hidden for postcard orders.
		 */
		public TextView aantal;
		public TextView bestelnummer;
	}
}
