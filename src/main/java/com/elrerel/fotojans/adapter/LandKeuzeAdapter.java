/*
 * Fills a list with one country name per row, using a holder in the row tag to reuse the text
 * view.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Land;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class LandKeuzeAdapter extends BaseAdapterEigen {

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * @see com.elrerel.defaultClasses.BaseAdapterEigen#getView(int, android.view.View, android.view.ViewGroup)
	 *****************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LandKeuze landKeuze;
		Land land = (Land) getItem(position);

		if (convertView == null) {
			// The layout holds one text view, landKeuzeNaam, which also serves the gender list.
			convertView = inflater.inflate(R.layout.list_item_land_keuze, null);
			landKeuze = new LandKeuze();
			landKeuze.landNaam = (TextView) convertView.findViewById(R.id.landKeuzeNaam);
			// The font is set once at inflation, and recycled rows keep it.
			SnappicModel.setFont(landKeuze.landNaam);
			convertView.setTag(landKeuze);
		} else {
			landKeuze = (LandKeuze) convertView.getTag();
		}

		// A null item at this position would throw a NullPointerException, because there is no
		// guard.
		landKeuze.landNaam.setText(land.getLand());

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Deze klasse houdt de gegevens van een cel uit de lijst bij.
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private static class LandKeuze {
		/**
		 * Text view that shows the country name.
		 */
		public TextView landNaam;
	}

}
