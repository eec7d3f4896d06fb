/*
 * Fills image-and-text rows for products. getView reuses or inflates a row tagged with a
 * ProductView. setMateriaalData then shows the placeholder, starts the image load, and sets the
 * product name in its chosen or default colour.
 */
package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class WanddecoratieProductAdapter extends WanddecoratieBaseAdapter {

	public WanddecoratieProductAdapter(int gekozenId) {
		super(gekozenId);
	}
	
	@Override
	public void viewHasBeenDestroyed() {
		super.viewHasBeenDestroyed();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		WanddecoratieProduct product = (WanddecoratieProduct) getItem(position);
		
		// A new row is inflated only when none is offered. Recycled rows come from this adapter's
		// single layout and already hold a ProductView.
		convertView = getConvertView(convertView, parent);
		
		if (convertView != null) {
			ProductView productView = (ProductView) convertView.getTag();
			if (productView != null) setMateriaalData(product, productView);
		}
		
		return convertView;
	}
	
	private View getConvertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wanddecoratie_afbeelding_en_tekst, parent, false);
			
			ProductView productView = new ProductView();
			productView.afbeelding = (ImageView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEntekstAfbeelding);
			productView.tekst = (TextView) convertView.findViewById(R.id.listItemWanddecoratieAfbeeldingEnteksTekst);
			
			SnappicModel.setFont(productView.tekst);
			
			convertView.setTag(productView);
		}
		
		return convertView;
	}
	
	private void setMateriaalData(WanddecoratieProduct product, ProductView productView) {
		if (product != null && productView != null) {
			// The placeholder replaces any image left on a recycled row before the new image
			// arrives.
			productView.afbeelding.setImageDrawable(drawable);
			
			// A non-empty app image path is fetched on a background thread, scaled to
			// placeholderBreedte with height 0. Failing that, a non-empty regular image path
			// queues a download through addDownload. With neither, the placeholder stays.
			if (product.getAfbeeldingApp() != null && !product.getAfbeeldingApp().equals("")) {
				ImageManager.fetchBitmapScaledThreaded(product.getAfbeeldingApp(), placeholderBreedte, 0, productView.afbeelding);
			}
			else if (product.getAfbeelding() != null && !product.getAfbeelding().equals("")){
				addDownload(product.getDownloadAfbeelding());
			}
			
			productView.tekst.setText(product.getNaam());
			
			setTekstKleurGoed(productView.tekst, product);
		}
	}
	
	private class ProductView {
		public ImageView afbeelding;
		public TextView tekst;
	}
	
}
