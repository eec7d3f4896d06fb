/*
 * Shows the chosen photos as a grid of square, center-cropped thumbnails with no check mark. Each
 * thumbnail is loaded in the background by ImageManager from the photo's file path, rotated by the
 * angle getRotation reads from the file's EXIF orientation. When a position has no photo object,
 * the cell shows a placeholder image whose key is read from the app's shared preferences.
 */
package com.elrerel.fotojans.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

import java.io.File;

public class FotoKeuzeDelenAdapter extends BaseAdapterEigen {

	/**
	 * Side of each square cell in pixels. It is used for the layout size and as the target width
	 * of the scaled bitmap.
	 */
	private int breedte;

	public FotoKeuzeDelenAdapter(int breedte) {
		this.breedte = breedte;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 *****************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FotoKeuzeItem fotoKeuzeItem;
		// The base class result replaces convertView, so the inflation below runs only if the base
		// returns null.
		convertView = super.getView(position, convertView, parent);
		GekozenFoto foto = (GekozenFoto)getItem(position);


		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_foto, null);
			fotoKeuzeItem = new FotoKeuzeItem();
			fotoKeuzeItem.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			fotoKeuzeItem.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The check mark in the shared grid layout is hidden, because this grid has no
			// selection.
			SnappicModel.setViewInvisible(convertView.findViewById(R.id.check));

			// Aanpassen foto breedte!
			RelativeLayout.LayoutParams fotoParams = (RelativeLayout.LayoutParams) fotoKeuzeItem.thumbnail.getLayoutParams();
			fotoParams.width = breedte;
			fotoParams.height = breedte;
			fotoKeuzeItem.thumbnail.setLayoutParams(fotoParams);
			convertView.setTag(fotoKeuzeItem);
		}
		else {
			fotoKeuzeItem = (FotoKeuzeItem) convertView.getTag();
		}

		// Doen als het object verkrijgbaar is
		if (fotoKeuzeItem != null && foto != null) {
			// The bitmap is scaled to the cell width (breedte, with 0 passed for height) and the
			// EXIF rotation in degrees is passed along.
			ImageManager.fetchBitmapScaledThreaded(foto.getData(), breedte, 0, true, false, fotoKeuzeItem.thumbnail, null, getRotation(foto.getData()));
		}
		// Plaatshouder nemen
		else if (fotoKeuzeItem != null && SnappicModel.getActivity() != null){
			Activity activity = SnappicModel.getActivity();

			if (activity != null) {
				SharedPreferences preferences = activity.getSharedPreferences("FOTOJANS", Context.MODE_PRIVATE);
				// The placeholder key is the string stored under this preference name. When
				// nothing is stored the default is the empty string.
				fotoKeuzeItem.thumbnail.setImageBitmap(ImageManager.fetchBitmap(preferences.getString("PREFERENCES_KEY_socialmedia_afbeelding_bestellingen_app", "")));
			}
		}

		return convertView;
	}
	
	/**
	 * Bepaalt de rotatie in graden uit de EXIF-orientatie van het bestand
	 *******************************************************************************
	 */
	private int getRotation(String bestand) {
		// This stays 0 when the file has no usable orientation or cannot be read.
		int rotatie = 0;
		try {
			File file = new File(bestand);
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());

			// A missing tag defaults to 1, the normal orientation, which gives rotation 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

			// Only the three plain rotations are mapped, for example ORIENTATION_ROTATE_270 gives
			// 270. Mirrored and transposed orientations fall to the default case and give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatie = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatie = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatie = 90;
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			// Any failure while reading the file is printed and the method returns 0.
			e.printStackTrace();
		}
		return rotatie;
	}


	/**
	 * Contains the different Views as used in the Row
	 *******************************************************************************
	 */
	private class FotoKeuzeItem {
		public ImageView thumbnail;
	}
}
