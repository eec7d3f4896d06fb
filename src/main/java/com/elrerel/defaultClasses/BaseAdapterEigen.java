/*
 * List adapter over BaseObject items whose subclasses build the rows, while this base class
 * handles download-driven refreshes. The base getView returns no view, but its first call
 * registers the download listener, so subclasses call it before building a row. addDownload keys
 * each download by identifier and starts it; the listener then reacts only to successful downloads
 * in that map, lets the owning object process the file and refreshes the list on the UI thread.
 * viewHasBeenDestroyed unregisters the listener and drops every collection, ending the adapter's
 * use.
 */
package com.elrerel.defaultClasses;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.download.DownloadListener;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.HeaderItem;
import com.elrerel.image.ImageManager;
import com.elrerel.image.ImageScaler;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseAdapterEigen extends BaseAdapter {

	protected LayoutInflater inflater;
	protected ArrayList<BaseObject> objects;
	/**
	 * Only downloads stored here trigger refreshes; other downloads reported by DownloadHandler
	 * are ignored.
	 */
	protected HashMap<String, Object> downloads;   // download identifier to download
	protected HeaderItem headerItem;
	
	/**
	 * Keeps getView from registering the listener more than once.
	 */
	private boolean listenerSet;
	
	/**
	 * Target width for scaled images, taken once from the first image view and reused for every
	 * row.
	 */
	private int width;
	
	protected DownloadListener downloadListener = new DownloadListener(){
		@Override
		public void downloadProgress(Download dow, int percent) {
			
		}
		@Override
		public boolean fileDownloaded(Download dow) {
			if(!downloads.containsValue(dow) || !dow.isGelukt()){
				return false;
			}
			
			// The object attached to the download processes the file, and the list is then redrawn
			// so the row shows it.
			BaseObject bo = (BaseObject)dow.getInstance();
			if(bo != null){
				bo.handleDownloadedFile(dow);			
				notifyDataSetChangedThreadSafe();
			}
			
			return true;
		}
		@Override
		public void fileRegisterdToBeDownloaded(Download dow) {	
			onFileRegisterdToBeDownloaded(dow);
		}
		@Override
		public void fileDownloadedButAlreadyHandled(Download dow) {
			if(!downloads.containsValue(dow) || !dow.isGelukt()){
				return;
			}

			notifyDataSetChangedThreadSafe();
		}

	};
	
	public BaseAdapterEigen(){
		if(BaseModel.getActivity() != null){
			inflater = LayoutInflater.from(BaseModel.getActivity());
		}
		objects = new ArrayList<BaseObject>();
		downloads = new HashMap<>();
	}
	
	public void addDownload(Download dow){
		if((downloads != null) && (dow != null)){
			// Registers before starting so a download that finishes immediately is already
			// recognised by the listener.
			downloads.put((String)dow.getIdentifier(), dow);
			DownloadHandler.downloadFile(dow);
		}
	}
	
	public void viewHasBeenDestroyed(){
		DownloadHandler.removeDownloadListener(downloadListener);
		objects.clear();
		objects = null;
		downloads.clear();
		downloads = null;
		headerItem = null;
	}
	
	// Returns the number of objects in the list
	public int getCount() {
		// Returns 0 once viewHasBeenDestroyed has cleared the list.
		if(objects != null){
			return objects.size();
		}else {
			return 0;
		}
	}

	// Returns one of the objects in the list
	public BaseObject getItem(int position) {
		return objects.get(position);
	}
	
	public BaseObject getItemById(int item){
		// Linear scan returning the first object with a matching id, or null when there is none;
		// the long overload below does the same.
		for(BaseObject bo : objects){
			if(bo.getID() == item){
				return bo;
			}
		}
		return null;
	}
	
	public BaseObject getItemById(long item){
		for(BaseObject bo : objects){
			if(bo.getID() == item){
				return bo;
			}
		}
		return null;
	}

	// Returns the ID of the object at the given position
	public long getItemId(int position) {	
		if(objects.get(position) == null){
			return 0;
		}else {
			return objects.get(position).getID();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(!this.listenerSet){
			this.listenerSet = true;
			DownloadHandler.addDownloadListener(downloadListener);
		}
		return null;
	}

	protected void onFileRegisterdToBeDownloaded(Download dow){
		
	}
	
	protected void onFileDownloaded(Download dow){
		/** Als deze view voor dit object bestemd is moeten we de images laden **/
		if(downloads.containsValue(dow)){
			BaseModel.postDelayed(runnable, 0);
		}
	}
	
	final private Runnable runnable = new Runnable(){
		@Override
		public void run(){
			notifyDataSetChanged();
		}
	};
	
	/**
	 * Meestal om in ander thread images te laden
	 */
	public void notifyDataSetChangedThreadSafe(){
		// On the main thread the list refreshes directly; from any other thread it is posted to
		// the UI thread, and without an activity no refresh happens.
		if((BaseModel.getMainUIThread() != null) && (BaseModel.getMainUIThread() == Thread.currentThread())){
			notifyDataSetChanged();
		}else { // Dan modified by another thread
			if(BaseModel.getActivity() != null){
				BaseModel.getActivity().runOnUiThread(runnable);
			}
		}
	}
	
	protected View getHeaderItemView(View convertView){
		if(convertView != null){
			convertView.setTag(null);
		}

		// Create a new view into the list.
		View rowView = inflater.inflate(R.layout.listview_header_item, null);

		HeaderItem.HeaderItemHolder holder = headerItem.new HeaderItemHolder();
		holder.headerTitle = (TextView)rowView.findViewById(R.id.listviewHeaderItemText);
		BaseModel.setFontHeaderTitle(holder.headerTitle);
		rowView.setTag(holder);

		
		return rowView;
	}
	
	protected Bitmap getScaledImage(BaseObject bo, ImageView imageView, String bitmapIdentifier){
		/** Als we de width nog niet hebben opgehaald van dit image doen we dat **/
		if(width == 0){
			width = imageView.getDrawable().getMinimumWidth();
		}
		if(width > 0){
			// Cached under a key built from class and id, so each object is scaled once; for
			// example width 200 and a 800-pixel bitmap give scale 0.25.
			String identifier = "scaled_" + bo.getClass().getSimpleName() + "_" + bo.getID();
			if(!ImageManager.isBitmapAlreadyLoaded(identifier)){
				ImageScaler is = new ImageScaler(ImageManager.fetchBitmap(bitmapIdentifier));
				if(is.getBitmap() != null){
					is.setScale((float)(width / (float) is.getBitmap().getWidth()));				
					Bitmap gescaled = is.drawBitmap();				
					ImageManager.addBitmap(identifier, gescaled);				
				}else {  // this is only when it has not been loaded yet, in that case we won't be able to scale
					// The source bitmap is not loaded yet, so null is returned and the row is
					// expected to be drawn again after its download.
					return null;
				}
			}
			return ImageManager.fetchBitmap(identifier);
		}else {
			// With no known width the unscaled bitmap is returned.
			return ImageManager.fetchBitmap(bitmapIdentifier);
		}
	}
	
	protected void setHeaderItemData(HeaderItem.HeaderItemHolder holder){
		holder.headerTitle.setText(headerItem.getTitle());
	}
	
	/**
	 * Alleen voor lazy loadende listviews
	 */
	protected boolean isViewVisible(int position){
		return false;
	}
 	
	public BaseAdapterEigen setObjects(ArrayList<BaseObject> objects){
		// A null list becomes empty, and the adapter is returned for chaining.
		if(objects != null){
			this.objects = objects;
		}else {
			this.objects = new ArrayList<>();
		}
		notifyDataSetChanged();
		return this;
	}
}
