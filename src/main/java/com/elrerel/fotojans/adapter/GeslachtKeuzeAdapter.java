/*
 * Fills a list with one gender option per row, showing each option's display value. It reuses the
 * country choice row layout and keeps the row's text view in a tag, so recycled rows skip the
 * lookup.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Geslacht;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class GeslachtKeuzeAdapter extends BaseAdapterEigen {
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * @see com.elrerel.defaultClasses.BaseAdapterEigen#getView(int, android.view.View, android.view.ViewGroup)
	 *****************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Geslachtskeuze geslachtskeuze;
		Geslacht geslacht = (Geslacht) getItem(position);

		if (convertView == null) {
			// The country choice layout and its landKeuzeNaam text view are shared with
			// LandKeuzeAdapter.
			convertView = inflater.inflate(R.layout.list_item_land_keuze, null);
			geslachtskeuze = new Geslachtskeuze();
			geslachtskeuze.geslachtsnaam = (TextView) convertView.findViewById(R.id.landKeuzeNaam);
			// The font is set only on inflation, and recycled rows keep it.
			SnappicModel.setFont(geslachtskeuze.geslachtsnaam);
			convertView.setTag(geslachtskeuze);
		} else {
			geslachtskeuze = (Geslachtskeuze) convertView.getTag();
		}

		// A null item at this position throws a NullPointerException here, because there is no
		// guard.
		geslachtskeuze.geslachtsnaam.setText(geslacht.getVisueleWaarde());

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Deze klasse houdt de gegevens van een cel uit de lijst bij.
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private static class Geslachtskeuze {
		public TextView geslachtsnaam;
	}

}
