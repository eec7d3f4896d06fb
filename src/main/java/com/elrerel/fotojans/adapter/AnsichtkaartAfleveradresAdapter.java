/*
 * Binds a postcard's delivery addresses to list rows showing name, street with house number,
 * postal code with city, and country. A trash icon per row reports that row's address id to the
 * BaseListener passed to the constructor. Without a listener the icon is hidden. Row views live in
 * an AfleveradresView holder stored as the tag.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Adapter voor de afleveradressen van een ansichtkaart
 */
public class AnsichtkaartAfleveradresAdapter extends BaseAdapterEigen   {
    /**
     * Receives the address id as a plain Object when a trash icon is tapped; it is set to null by
     * viewHasBeenDestroyed.
     */
    private BaseListener baseListener;
	 
	 public AnsichtkaartAfleveradresAdapter( BaseListener baseListener)	{ 
	 	  this.baseListener = baseListener; 
	 }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {
		// The base class result is used as is, and a layout is inflated only when it returns null.
		convertView = super.getView(position, convertView, parent);
		AnsichtKaartAfleveradres object = (AnsichtKaartAfleveradres) getItem( position);
		if (convertView == null)    {
			convertView = inflater.inflate(R.layout.list_item_ansichtkaart_afleveradres, null);
			AfleveradresView view = new AfleveradresView();
			view.prullenbak = convertView.findViewById(R.id.prullenbak);
			
			// Whether the icon is clickable or hidden is decided once, when the row is inflated,
			// and recycled rows keep that choice.
			if(baseListener != null)	{ 
				view.prullenbak.setOnClickListener(clickListener);
			}
			else	{
				SnappicModel.setViewInvisible(view.prullenbak);	
			}
			view.naam = convertView.findViewById(R.id.naamAfleveradres);
			view.adres = convertView.findViewById(R.id.adresAfleveradres);
			view.postcodeWoonplaats = convertView.findViewById(R.id.postcodeWoonplaatsAfleveradres);
			view.land = convertView.findViewById(R.id.landAfleveradres);
			SnappicModel.setFont(view.naam);
			convertView.setTag(view);
		}
		AfleveradresView ansichtkaartAfleveradresView =   ((AfleveradresView) convertView.getTag());
        if(ansichtkaartAfleveradresView != null && object != null)  {
			ansichtkaartAfleveradresView.naam.setText(object.getNaam());
			// Street and house number are joined with one space, and so are postal code and city
			// below.
			ansichtkaartAfleveradresView.adres.setText(object.getAdres() + " " + object.getHuisnummer());
			ansichtkaartAfleveradresView.postcodeWoonplaats.setText(object.getPostcode() + " " + object.getPlaats());
			ansichtkaartAfleveradresView.land.setText(object.getLand());
			// The id is rewritten on every bind, so a recycled row reports the address it
			// currently shows and not an earlier one.
			ansichtkaartAfleveradresView.prullenbak.setTag(object.getAppansichtkaartafleveradresid());
        }
		return convertView;
	}
 
	 /**
	  * De listener vrijgeven
	  */
	 @Override
	 public void viewHasBeenDestroyed() {
		 baseListener = null;
		 super.viewHasBeenDestroyed();
	 }

	 /*******************************************
	  * Diverse onderdelen uit de list item
	  ********************************************/
	 private class AfleveradresView {
	     private TextView naam;
	     private TextView adres;
	     private TextView postcodeWoonplaats;
	     private TextView land;
	     private ImageView prullenbak;
	 }
	 
	 /*******************************************
	  * Listeners van de views    
	  ********************************************/
	 /**
	  * De listener voor de klik op de prullenbak
	  */
	 private View.OnClickListener clickListener = new View.OnClickListener() { 
		  @Override
		  public void onClick(View v) {
			 // Reads back the id tagged onto the icon, and the receiver has to cast the Object to
			 // that id type.
			 baseListener.onActionCompleted( v.getTag()); 
		  }
	 };
}
