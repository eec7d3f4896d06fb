/*
 * Binds payment options to rows showing a name and an icon. The icon comes from a drawable
 * resource when the option's image id is above 0. Otherwise it is loaded on a background thread
 * from a file named by the option's string id under the app's absolute path, scaled to the height
 * of a reference drawable. When that file is missing the icon is cleared.
 */
package com.elrerel.fotojans.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.BetaalKeuzeActivity;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.File;

public class BetaalOptiesAdapter extends BaseAdapterEigen    {  
	private String baseDir;
	/**
	 * Minimum height of the reference drawable, used to scale file icons; it stays 0 if that
	 * drawable cannot be loaded.
	 */
	private int hoogte;
	
 	public BetaalOptiesAdapter( )	{  
 		baseDir = BaseModel.getAbsolutePath() + "/";
		Drawable thumbnail = ImageManager.fetchDrawableResource( R.drawable.betaling_ideal);
		if(thumbnail != null)	{    
			hoogte = thumbnail.getMinimumHeight(); 
		}  
 	}
      
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BetaalKeuzeActivity.BetaalOptie object = (BetaalKeuzeActivity.BetaalOptie) getItem(position);
		BetaalOptieView view;
		if (convertView == null)    {
			convertView = inflater.inflate(R.layout.list_item_betaal_optie, null);
			view = new BetaalOptieView();
			view.naam = (TextView) convertView.findViewById(R.id.betaalOptieNaam);
			view.icoon = (ImageView) convertView.findViewById(R.id.betaalOptieIcoon);
			SnappicModel.setFont(view.naam);
			convertView.setTag(view);
		} 
		else   {  
			view = (BetaalOptieView) convertView.getTag();
		}
		
		view.naam.setText(object.getNaam());
		// An image id of 0, for example, skips the resource and looks for the file baseDir +
		// stringID.
		if(object.getImageID() > 0)	{
			view.icoon.setImageDrawable( ImageManager.fetchDrawableResource( object.getImageID()));	
		}
		else	{
			File file = new File( baseDir + object.getStringID());
			if(file != null && file.isFile())    {
				// The width argument is 0 and only the height from the reference drawable is
				// given.
				ImageManager.fetchBitmapScaledThreaded(baseDir + object.getStringID(), 0, hoogte, false, view.icoon);
			}
			else	{ // Het bestand bestaat hier niet
				// Clearing the icon keeps a recycled row from showing the previous option's image.
				view.icoon.setImageDrawable( null);
			}
		}
		return convertView;
	}


	private static class BetaalOptieView  	{
		private TextView naam;
		private ImageView icoon;  
	}
	

}
