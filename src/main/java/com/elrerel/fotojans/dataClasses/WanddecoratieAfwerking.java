/*
 * Holds a record with an image value, afbeelding, which is handed to Download, and a local path,
 * afbeeldingApp; the superclass builds the record from a JSONObject or Cursor. When JSON is
 * loaded, a higher epochafbeelding deletes the old local file. A missing local path then starts a
 * download built by getDownloadAfbeelding, and the handler stores the path and saves the record on
 * success. Removing the record deletes the local file first.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieAfwerking extends SnappicEpochDataClass {

	private String afbeelding;
	private String afbeeldingApp;
	private int epochafbeelding;
	private String inleiding;
	private String naam;
	private String omschrijving;
	private String snappic_wd_afwerkingenid;
	private int veldid;	
	
	/**
	 * Default constructor
	 */
	public WanddecoratieAfwerking()
	{
		super("veldid");
	}	
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public WanddecoratieAfwerking(JSONObject json)
	{
		super(json, "veldid");
	}
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 * @param id
	 */
	public WanddecoratieAfwerking(JSONObject json, String id) 
	{
		super(json, id);
	}	

	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public WanddecoratieAfwerking(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public WanddecoratieAfwerking(Cursor cursor, String id) 
	{
		super(cursor, id);
	}
	
	@Override
	public int compareTo(BaseObject other) {
		// Orders by naam with case-sensitive String.compareTo, so uppercase names sort before
		// lowercase ones. naam must be non-null on this record, and the other object must be a
		// WanddecoratieAfwerking or the cast throws.
		return naam.compareTo(((WanddecoratieAfwerking)other).getNaam());
	}	

	public String getAfbeelding() {
		return afbeelding;
	}	
	
	public String getAfbeeldingApp() {
		return afbeeldingApp;
	}	

	public Download getDownloadAfbeelding() {
		Download download = null;
		// Returns null when afbeelding is null or empty, or when afbeeldingApp already holds a
		// path, so callers must handle a null Download.
		if (afbeelding != null && !afbeelding.equals("") && (afbeeldingApp==null || afbeeldingApp.equals(""))) {
			download = new Download(getDefaultFileName("_aan", veldid), this.getClass().toString(), afbeelding);
			download.setInstance(this);
		}		
		return download;
	}

	public int getEpochafbeelding() {
		return epochafbeelding;
	}

	public String getInleiding() {
		return inleiding;
	}

	public String getNaam() {
		return naam;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public String getSnappic_wd_afwerkingenid() {
		return snappic_wd_afwerkingenid;
	}

	public int getVeldid() {
		return veldid;
	}	

	public void setAfbeelding(String afbeelding) {
		this.afbeelding = afbeelding;
	}

	public void setAfbeeldingApp(String afbeeldingApp) {
		this.afbeeldingApp = afbeeldingApp;
	}

	public void setEpochafbeelding(int epochafbeelding) {
		this.epochafbeelding = epochafbeelding;
	}	

	public void setInleiding(String inleiding) {
		this.inleiding = inleiding;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}

	public void setSnappic_wd_afwerkingenid(String snappic_wd_afwerkingenid) {
		this.snappic_wd_afwerkingenid = snappic_wd_afwerkingenid;
	}

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}
	
	@Override
	public void handleDownloadedFile(Download download) {
		// The path is saved only for this image's identifier and only after a successful download.
		if (download.getIdentifier().equals(afbeelding) && download.isGelukt()) {
			afbeeldingApp = download.getFileNameAndDirectory();
			// Saving right away stores the new local path with the record.
			this.saveDataToDatabase();
		}		
	}

	@Override
	public void objectIsBeingRemoved() {
		// The file is deleted before the superclass removal runs, while afbeeldingApp still holds
		// its path.
		removeFile(afbeeldingApp);
		super.objectIsBeingRemoved();
	}

	@Override
	protected void loadDataWithJSONObject(JSONObject jsonObject) 
	{
		// The epoch is captured before the superclass overwrites fields from JSON. For example,
		// stored 3 and incoming 5 deletes the file and clears the path, while incoming 3 keeps
		// both.
		int oldEpoch = epochafbeelding;
		super.loadDataWithJSONObject(jsonObject);
		if (oldEpoch < epochafbeelding) {
			removeFile(afbeeldingApp);
			afbeeldingApp = null;
		}		
		// An empty afbeeldingApp skips the download here, although getDownloadAfbeelding would
		// build one. Otherwise the two conditions match, so the Download passed on is never null.
		if (afbeeldingApp == null && afbeelding != null &&!afbeelding.equals("")) {
			//download afbeelding
			DownloadHandler.downloadFile(getDownloadAfbeelding());
		}		
	}	

}
