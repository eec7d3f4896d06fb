package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import org.json.JSONObject;

/**
 * Advert entry with an image that is downloaded once and cached locally as afbeeldingApp.
 */
public class Reclame extends BaseObject {

	private String afbeelding;
	private String afbeeldingApp;
	private int epochafbeelding;
	private String naam;
	private String url;
	private int veldid;
	
	/**
	 * Default constructor
	 */
	public Reclame()
	{
		super("veldid");
	}
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public Reclame(JSONObject json)
	{
		super(json, "veldid");
	}

	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public Reclame(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public Reclame(Cursor cursor, String id) 
	{
		super(cursor, id);
	}

	public int getVeldid() {
		return veldid;
	}

	public String getNaam() {
		return naam;
	}

	public String getUrl() {
		return url;
	}

	public int getEpochafbeelding() {
		return epochafbeelding;
	}	
	

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEpochafbeelding(int epochafbeelding) {
		this.epochafbeelding = epochafbeelding;
	}	
	
	@Override
	protected void loadDataWithJSONObject(JSONObject jsonObject) 
	{
		// The epoch is captured before loading so a newer image epoch from the server can be
		// detected afterwards.
		int oldEpoch = epochafbeelding;
		super.loadDataWithJSONObject(jsonObject);
		// A higher epoch means the image changed, so the cached local path is dropped to force a
		// new download.
		if (oldEpoch < epochafbeelding) {
			afbeeldingApp = null;
		}		
		// A missing or empty afbeelding from the JSON means there is no image to download.
		if ((afbeeldingApp == null || afbeeldingApp.equals("")) && afbeelding != null && !afbeelding.equals("")) {
			//download afbeelding
			Download download = new Download(this.getClass().getSimpleName()+"_"+veldid+"_aan"+SnappicModel.getFileExtension(afbeelding), this.getClass().getSimpleName(), afbeelding);
			download.setInstance(this);
			DownloadHandler.downloadFile(download);
		}		
	}

	
	public String getAfbeeldingApp() {
		return afbeeldingApp;
	}

	public void setAfbeeldingApp(String afbeeldingApp) {
		this.afbeeldingApp = afbeeldingApp;
	}	
	
	@Override
	public void handleDownloadedFile(Download download) {
		// A download is matched on its URL, so a result for another image is ignored; a failed
		// download leaves the path empty, so the next load downloads it again.
		if (download.getUrl().equals(afbeelding) && download.isGelukt()) {
			afbeeldingApp = download.getFileNameAndDirectory();
			this.saveDataToDatabaseForced();
			// The instance link is cleared after saving so the download no longer points at this
			// object.
			download.setInstance(null);
		}		
		
	}
	public String getAfbeelding() {
		return afbeelding;
	}

	public void setAfbeelding(String afbeelding) {
		this.afbeelding = afbeelding;
	}	

}
