/*
 * Binds photo albums to list rows showing the album name, the photo count followed by a translated
 * word, and a thumbnail. Each row first shows a placeholder drawable and then requests the album
 * image on a background thread, scaled to the placeholder's minimum size. Row views are cached in
 * an Album holder stored as the row's tag.
 */
package com.elrerel.fotojans.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.FotoAlbum;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class AlbumAdapter extends BaseAdapterEigen    {  
	/**
	 * A single field that is overwritten on every getView call, so it only holds the holder of the
	 * row bound most recently.
	 */
	private Album album; 
	private Drawable thumbnail;
	private int breedteThumbnail, hoogteThumbnail;
	 
	
 	public AlbumAdapter( )	{ // Het thumbnail opzoeken en de afmetingen opslaan
		// If the placeholder cannot be loaded, both sizes stay 0 and are passed on as 0 to the
		// image loader.
		thumbnail = ImageManager.fetchDrawableResource( R.drawable.placeholder170x170);
 		if(thumbnail != null)	{  
 			breedteThumbnail = thumbnail.getMinimumWidth(); 
 			hoogteThumbnail = thumbnail.getMinimumHeight(); 
		}  
 	}

 	/**
 	 * De thumbnail vrijgeven
 	 */
 	@Override 
 	public void viewHasBeenDestroyed()	{   
 		// After release, getView passes a null drawable as the placeholder.
 		thumbnail = null;
 		super.viewHasBeenDestroyed();
 	}

	@Override
	public long getItemId(int position)	{
		// Row ids come from each object's long ID rather than from its position.
		return   objects.get(position).getLongID();
	}
	
	 
	private final class Album  	{
		TextView albumNaam;
		TextView aantalFotos;
		ImageView thumbnail; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FotoAlbum object = (FotoAlbum) getItem(position);
		if (convertView == null)    {
			convertView = inflater.inflate(R.layout.list_item_foto_album, parent, false);
			album = new Album(); 
			album.thumbnail = convertView.findViewById(R.id.thumbnailAlbum);
			album.albumNaam = convertView.findViewById(R.id.albumNaam);
			album.aantalFotos = convertView.findViewById(R.id.aantalFotosAlbum);
			SnappicModel.setFont(album.albumNaam);
			SnappicModel.setFont(album.aantalFotos);

			convertView.setTag(album);
		} 
		else   {  
			album = (Album) convertView.getTag();
		}
		
		album.albumNaam.setText( object.getDisplayName());
		// An album holding 5 photos shows "5 " followed by the translated foto_s text.
		album.aantalFotos.setText( object.getAantal() + " " + SnappicModel.translate(SnappicModel.getStringFromResources(R.string.foto_s)));
		// Resetting to the placeholder first keeps a recycled row from showing the previous
		// album's image while the new one loads.
		album.thumbnail.setImageDrawable(thumbnail);
	 
		// Ophalen van de afbeelding
		ImageManager.fetchBitmapScaledThreaded(object.getData(), breedteThumbnail,  hoogteThumbnail, false, album.thumbnail);
		return convertView;
	}

}
