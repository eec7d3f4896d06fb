/*
 * Shows branch locations with name, address, place and distance. The distance is read as meters
 * and shown as whole meters, or as kilometers with one decimal when it is above 1000. A distance
 * of exactly 0 shows no text.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class VestigingsKeuzeAdapter extends BaseAdapterEigen {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VestigingView vestigingViews;
		Vestiging vestiging = (Vestiging) getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_vestigings_keuze, null);

			vestigingViews = new VestigingView();
			vestigingViews.naam = (TextView) convertView.findViewById(R.id.vestigingsKeuzeNaam);
			vestigingViews.afstand = (TextView) convertView.findViewById(R.id.vestigingsKeuzeAfstand);
			vestigingViews.adres = (TextView) convertView.findViewById(R.id.vestigingsKeuzeAdres);
			vestigingViews.plaats = (TextView) convertView.findViewById(R.id.vestigingsKeuzePlaats);

			SnappicModel.setFont(vestigingViews.naam);
			SnappicModel.setFont(vestigingViews.afstand);
			SnappicModel.setFont(vestigingViews.adres);
			SnappicModel.setFont(vestigingViews.plaats);

			convertView.setTag(vestigingViews);
		} else {
			vestigingViews = (VestigingView) convertView.getTag();
		}

		// Rows with a null item keep whatever text their recycled view had.
		if (vestigingViews != null && vestiging != null) {
			vestigingViews.naam.setText(vestiging.getNaam());
			vestigingViews.adres.setText(vestiging.getAdres());
			vestigingViews.plaats.setText(vestiging.getWoonplaats());

			// A distance of exactly 0 clears the distance text, so a recycled row shows no stale
			// value.
			if (vestiging.getAfstand() == 0) {
				vestigingViews.afstand.setText("");
			} else {
				int stringId = R.string.afstand_meter;
				String afstandString = "";
				float afstandFloat = vestiging.getAfstand();

				// Values strictly above 1000 switch to kilometers. For example 2345 becomes 2.345,
				// shown as "2.3", while 1000 stays "1000" with the meter unit.
				if (afstandFloat > 1000) {
					afstandFloat = afstandFloat / 1000;
					afstandString = String.valueOf(roundOneDecimals(afstandFloat));
					stringId = R.string.afstand_kilometer;
				} else {
					// Meters are rounded to the nearest whole number, so 456.6 gives "457".
					afstandString = String.valueOf(Math.round(afstandFloat));
				}

				// The number and the translated unit word are joined by a single space.
				vestigingViews.afstand.setText(afstandString + " " + SnappicModel.translate(SnappicModel.getStringFromResources(stringId)));
			}

		}

		return convertView;
	}

    public String roundOneDecimals(float d) {
        // The format starts from the default locale, but the decimal separator is forced to '.'.
        // Any comma left in the output, such as a grouping separator, is also turned into a
        // period.
        DecimalFormat twoDForm = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        
        symbols.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(symbols);
        // Minimum and maximum fraction digits are both 1, so exactly one decimal is shown: 2.0
        // gives "2.0" and 2.345 gives "2.3".
        twoDForm.setMaximumFractionDigits(1);
        twoDForm.setMinimumFractionDigits(1);
        twoDForm.setMinimumIntegerDigits(1);
        return twoDForm.format(d).replace(",", ".");
    }
	
	
	/**
	 * Holder kept in the row tag so recycled rows skip the view lookups.
	 */
	private class VestigingView {
		public TextView naam;
		public TextView afstand;
		public TextView adres;
		public TextView plaats;
	}
}
