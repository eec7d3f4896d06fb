/*
 * Shared base for the wall-decoration adapters. The constructor loads, once per adapter, the
 * target image width for list items, a placeholder drawable and two text colours that subclasses
 * read when they bind rows. setTekstKleurGoed gives the row whose ID equals gekozenId the dark
 * colour.
 */
package com.elrerel.fotojans.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class WanddecoratieBaseAdapter extends BaseAdapterEigen {

	/**
	 * placeholderBreedte is the width that item images are scaled to. gekozenId is the ID of the
	 * chosen item, compared against each bound object's getID().
	 */
	protected int placeholderBreedte, gekozenId, standaardTekstKleur, gekozenTekstKleur;
	protected Drawable drawable;
	
	public WanddecoratieBaseAdapter(int gekozenId) {
		this.gekozenId = gekozenId;
		
		this.placeholderBreedte = SnappicModel.getWanddecoratieAfbeeldingBreedteListItem();
		drawable = ImageManager.fetchDrawableResource(R.drawable.placeholder200x200);
		this.standaardTekstKleur = SnappicModel.getColorFromResources(R.color.licht_blauw);
		this.gekozenTekstKleur = SnappicModel.getColorFromResources(R.color.donker_blauw);
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		this.drawable = null;
		super.viewHasBeenDestroyed();
	}
	
	/**
	 * Does nothing when either argument is null. Otherwise exactly one of the two colours is
	 * always set, which overwrites any colour left on a recycled row.
	 */
	protected void setTekstKleurGoed(TextView view, BaseObject object) {
		if (view != null && object != null) {		
			if (object.getID() == gekozenId) {
				view.setTextColor(gekozenTekstKleur);
			}
			else {
				view.setTextColor(standaardTekstKleur);
			}
		}
	}
	
}
