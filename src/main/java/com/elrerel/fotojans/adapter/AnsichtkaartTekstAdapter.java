/*
 * Shows the personal text of each postcard delivery address in a single TextView per row, reusing
 * row views through an AnsichtkaartTekst holder stored as the tag.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;

/**
 * Adapter voor de persoonlijke teksten van de ansichtkaart afleveradressen
 */
public class AnsichtkaartTekstAdapter extends BaseAdapterEigen  {
     
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent)  {
		 // Inflation only happens when the base class returns no view.
		 convertView = super.getView(position, convertView, parent);
		 AnsichtKaartAfleveradres object = (AnsichtKaartAfleveradres) getItem( position);
		 if (convertView == null)    {
			 convertView = inflater.inflate(R.layout.list_item_afleveradres_tekst, null);
			 AnsichtkaartTekst view = new AnsichtkaartTekst();
			 view.tekst= (TextView) convertView.findViewById(R.id.teKiezentekst);
			 convertView.setTag(view);
		 }
		 AnsichtkaartTekst ansichtkaartAfleveradresView =   ((AnsichtkaartTekst) convertView.getTag());
		 // When the item is null, nothing is set, so a recycled row keeps its earlier text.
		 if(ansichtkaartAfleveradresView != null && object != null)  {
			 ansichtkaartAfleveradresView.tekst.setText(object.getPersoonlijkeTekst());
		 }
	     return convertView;
	 }
   
	 /*******************************************
	   * Diverse onderdelen uit de list item
	   ********************************************/
	  private class AnsichtkaartTekst {
	     public TextView tekst;
	  }
	 
}
