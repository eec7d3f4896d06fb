/*
 * Shows one wall-decoration product image in a fragment and redraws it once its file has
 * downloaded. onCreateView must run before onActivityCreated, because the latter only works when
 * the inflated root view is kept. onActivityCreated looks up the image record from the PRODUCTID
 * and PRODUCT_AFBEELDINGID arguments, registers the download listener, requests the file and draws
 * at once. When a successful download matching the record arrives, the listener posts a redraw to
 * the UI thread. onDestroyView unregisters the listener and clears the fields, so late callbacks
 * do nothing.
 */
package com.elrerel.fotojans.fragment.wanddecoratie;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrerel.defaultClasses.BaseFragment;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.download.DownloadListener;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductAfbeelding;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.elrerel.image.ImageManager;

public class ProductDetailsAfbeelding extends BaseFragment{
	private ImageView imageView;
	private WanddecoratieProductAfbeelding wanddecoratieProductAfbeelding;
	private View rootView;
	
	
	/**
	 * Both the fresh-download and the already-handled callbacks go to handleDownload, so the image
	 * is redrawn whether the file arrives now or was fetched earlier.
	 */
	private DownloadListener downloadListener = new DownloadListener(){
		@Override
		public void fileRegisterdToBeDownloaded(Download download){}
		@Override
		public boolean fileDownloaded(Download download){
			handleDownload(download);
			return false;
		}
		@Override
		public void downloadProgress(Download download, int progress){}
	    @Override
		public void fileDownloadedButAlreadyHandled(Download download) {
	        handleDownload(download);
		}
	};
	
	/**
	 * Ignores other files and failed downloads, and does nothing once onDestroyView has cleared
	 * the record. Drawing is posted through runOnUiThread because the ImageView may only be
	 * changed on the UI thread.
	 */
	private void handleDownload(Download download){
    	if(download != null && wanddecoratieProductAfbeelding != null){
			String identifier = download.getIdentifier();
			if(identifier.equals(wanddecoratieProductAfbeelding.getAfbeelding()) && download.isGelukt()){
				Activity activity = SnappicModel.getActivity();
				if(activity != null){
					activity.runOnUiThread(refreshAfbeelding);
				}
			}
		}
	}
    
	/**
	 * Kept as a field so every matching download posts the same Runnable.
	 */
	private Runnable refreshAfbeelding = new Runnable(){public void run(){setAfbeelding();};};
	
	private void setAfbeelding(){
		// For a screen width of 1080 the requested size is 1080 by (int)(1080 * 0.3529412) = 381.
		if(wanddecoratieProductAfbeelding != null && imageView != null){
			// height is a fixed fraction of the screen width
			ImageManager.fetchBitmapScaledThreaded(wanddecoratieProductAfbeelding.getAfbeeldingApp(), SnappicModel.getWidthOfTheScreen(), (int)(SnappicModel.getWidthOfTheScreen() * 0.3529412f), false, imageView);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(rootView != null){
			// The listener is registered before downloadFile at the end of this method, so a
			// download that finishes quickly still reaches handleDownload.
			DownloadHandler.addDownloadListener(downloadListener);
            imageView = (ImageView)rootView.findViewById(R.id.fragmentWanddecoratieProductDetailsAfbeeldingAfbeelding);
            if(imageView != null){
                Bundle bundle = getArguments();
                if(bundle != null && bundle.containsKey("PRODUCTID")){
                    int productID = bundle.getInt("PRODUCTID", 0);
                    // Without a PRODUCT_AFBEELDINGID argument, the lookup uses id 0.
                    int afbeeldingID = bundle.getInt("PRODUCT_AFBEELDINGID", 0);
                    wanddecoratieProductAfbeelding = (WanddecoratieProductAfbeelding) SnappicFactory.getWanddecoratieProductAfbeeldingHandler(productID).getObjectByID(afbeeldingID);
                    if(wanddecoratieProductAfbeelding != null){
                        DownloadHandler.downloadFile(wanddecoratieProductAfbeelding.getDownloadAfbeelding());
                        // Draws with whatever is available now; a completed download triggers
                        // another draw later.
                        setAfbeelding();
                    }
                }
            }
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.fragment_wanddecoratie_product_details_afbeelding, container, false);
		return rootView;
	}
	
	@Override
	public void onDestroyView(){
        // The listener is kept after removal so the next view can register it again.
        if(downloadListener != null){
            DownloadHandler.removeDownloadListener(downloadListener);
        }
		// With the record cleared, handleDownload fails its null check for downloads that finish
		// after the view is gone.
		wanddecoratieProductAfbeelding = null;
		rootView = null;
		// Clearing the view means a callback still queued on the UI thread draws nothing.
		imageView = null;
		super.onDestroyView();
	}
}
