/*
 * Binds a list that mixes header rows and size rows. getView records the header item, gets a view
 * of the matching kind from getConvertView, then picks the filler by the view's tag class. Size
 * rows show the portrait name or the regular name, depending on the orientation given to
 * setActiefSoortFormaat, plus a price. Both texts are coloured by the chosen ID.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.WanddecoratieFormaatKeuzeActivity;
import com.elrerel.fotojans.dataClasses.HeaderItem;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class WanddecoratieFormaatAdapter extends WanddecoratieBaseAdapter {

	/**
	 * Null until setActiefSoortFormaat is called, and null again after teardown. Any value other
	 * than STAAND, null included, selects the regular name.
	 */
	private WanddecoratieFormaatKeuzeActivity.SoortFormaat actiefSoortFormaat;
	
	public WanddecoratieFormaatAdapter(int gekozenId) {
		super(gekozenId);
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		this.actiefSoortFormaat = null;
		super.viewHasBeenDestroyed();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		BaseObject object = getItem(position);
		
		if (object != null && object.getClass().equals(HeaderItem.class)) {
			// Kept in the inherited headerItem field, and reset to null for non-header rows so a
			// header from an earlier position is not carried over.
			headerItem = (HeaderItem) object;
		}
		else {
			headerItem = null;
		}
		
		convertView = getConvertView(convertView, parent, object);
		
		if (convertView != null) {
			Object tag = convertView.getTag();
			
			if (tag.getClass().equals(HeaderItem.HeaderItemHolder.class)) {
				setHeaderItemData((HeaderItem.HeaderItemHolder) tag);
			}
			else if (tag.getClass().equals(FormaatView.class)) {
				setFormaatData((WanddecoratieFormaat) object, (FormaatView) tag);
			}
		}
		
		return convertView;
	}
	
	public void setActiefSoortFormaat(WanddecoratieFormaatKeuzeActivity.SoortFormaat actiefSoortFormaat) {
		this.actiefSoortFormaat = actiefSoortFormaat;
	}
	
	/**
	 * With two row kinds, a recycled view may carry the other kind's holder. It is reused only
	 * when its tag class matches the item's kind; otherwise a new view is built. The item must not
	 * be null, since its class is read without a check. An item of any other class returns the
	 * given view unchanged.
	 */
	private View getConvertView(View convertView, ViewGroup parent, BaseObject object) {
		
		if (convertView == null) {
			if (object.getClass().equals(HeaderItem.class)) {
				convertView = getHeaderItemView(convertView); 
			}
			else if (object.getClass().equals(WanddecoratieFormaat.class)) {
				convertView = getFormaatView(convertView, parent);
			}
		}
		else {
			Object tag = convertView.getTag();
			
			if (object.getClass().equals(HeaderItem.class) && ((tag == null) || !tag.getClass().equals(HeaderItem.HeaderItemHolder.class))) {
				convertView = getHeaderItemView(convertView);
			}
			else if (object.getClass().equals(WanddecoratieFormaat.class) && ((tag == null) || !tag.getClass().equals(FormaatView.class))) {
				convertView = getFormaatView(convertView, parent);
			}
		}
		
		return convertView;
	}
	
	private View getFormaatView(View convertView, ViewGroup parent) {
		// Clears the tag on the view being replaced. The new row is inflated without attaching it
		// to the parent, as list rows are.
		if (convertView != null) convertView.setTag(null);
		
		convertView = inflater.inflate(R.layout.list_item_wanddecoratie_tekst_en_prijs, parent, false);
		
		FormaatView formaatView = new FormaatView();
		formaatView.tekst = (TextView) convertView.findViewById(R.id.listItemWanddecoratieTekstEnPrijstekst);
		formaatView.prijs = (TextView) convertView.findViewById(R.id.listItemWanddecoratieTekstEnPrijsprijs);
		
		SnappicModel.setFont(formaatView.tekst);
		SnappicModel.setFont(formaatView.prijs);
		
		convertView.setTag(formaatView);
		
		return convertView;
	}
	
	private void setFormaatData(WanddecoratieFormaat formaat, FormaatView formaatView) {
		if (formaat != null && formaatView != null) {
			
			if (actiefSoortFormaat == WanddecoratieFormaatKeuzeActivity.SoortFormaat.STAAND) {
				formaatView.tekst.setText(formaat.getNaam_staand());
			}
			else {
				formaatView.tekst.setText(formaat.getNaam());
			}

			// Fills a resource format string with the translated currency label and the item's
			// advice price.
			formaatView.prijs.setText(SnappicModel.getStringFromResources(R.string.euroteken_met_bedrag, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.valuta)), formaat.getAdviesprijs()));
				
			setTekstKleurGoed(formaatView.tekst, formaat);
			setTekstKleurGoed(formaatView.prijs, formaat);
		}
	}
	
	private class FormaatView {
		public TextView tekst, prijs;
	}

}
