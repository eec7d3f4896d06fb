/*
 * Holds one image record with a display order, keyed on veldid, and tracks a local copy of that
 * image. A JSON load whose image epoch rises deletes the local file and clears its path.
 * getDownloadAfbeelding then builds a download, and handleDownloadedFile stores the resulting path
 * and saves the record.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieProductAfbeelding extends SnappicEpochDataClass {
	private String snappic_wd_producten_afbeeldingenid;
	private int veldid;
	private int volgorde;
	private int kindid;
	private String afbeelding;
	/**
	 * Local path of the downloaded image; null or empty means there is none.
	 */
	private String afbeeldingApp;
	/**
	 * Compared across JSON loads to detect a changed server image.
	 */
	private int epochafbeelding;

	public WanddecoratieProductAfbeelding(JSONObject dataJSON, String primaryKey) {
		super(dataJSON, primaryKey);
	}
	public WanddecoratieProductAfbeelding(JSONObject dataJSON) {
		super(dataJSON, "veldid");
	}
	public WanddecoratieProductAfbeelding() {
		super("veldid");
	}
	public WanddecoratieProductAfbeelding(Cursor cursor, String primaryKey) {
		super(cursor, primaryKey);
	}
	public WanddecoratieProductAfbeelding(Cursor cursor) {
		super(cursor, "veldid");
	}
	
	@Override
	public int compareTo(BaseObject compareObject) {
		// Sorts ascending by volgorde, and equal values compare as 0. For example, 2 against 5
		// gives -1.
		WanddecoratieProductAfbeelding object = (WanddecoratieProductAfbeelding)compareObject;
		if(this.volgorde > object.getVolgorde()) {
			return 1;
		} else if(this.volgorde < object.getVolgorde()) {
			return -1;
		} else {
			return 0;
		}
	}

	public String getAfbeelding() {
		return afbeelding;
	}

	public String getAfbeeldingApp() {
		return afbeeldingApp;
	}
	public Download getDownloadAfbeelding() {
		// A download is built only when a remote image is set and no local copy is recorded;
		// otherwise null.
		if(afbeelding != null && !afbeelding.equals("") && (afbeeldingApp == null || afbeeldingApp.equals(""))) {
			Download download = new Download(getDefaultFileName("_aan", veldid), getClass().toString(), afbeelding);
			download.setInstance(this);
			return download;
		} else {
			return null;
		}
	}
	public int getEpochafbeelding() {
		return epochafbeelding;
	}
	public int getKindid() {
		return kindid;
	}
	public String getSnappic_wd_producten_afbeeldingenid() {
		return snappic_wd_producten_afbeeldingenid;
	}
	public int getVeldid() {
		return veldid;
	}
	public int getVolgorde() {
		return volgorde;
	}
	public void setAfbeelding(String afbeelding) {
		this.afbeelding = afbeelding;
	}
	@Override
	public void handleDownloadedFile(Download download) {
		// Only a successful download whose identifier still equals afbeelding is accepted, so
		// results for a replaced image are dropped.
		if(download.getIdentifier().equals(afbeelding) && download.isGelukt()) {
			this.afbeeldingApp = download.getFileNameAndDirectory();
			saveDataToDatabase();
		}
	}
	@Override
	public void objectIsBeingRemoved() {
		// Deletes the local image file before the superclass removal runs.
		removeFile(afbeeldingApp);
		super.objectIsBeingRemoved();
	}
	public void setAfbeeldingApp(String afbeeldingApp) {
		this.afbeeldingApp = afbeeldingApp;
	}
	public void setEpochafbeelding(int epochafbeelding) {
		this.epochafbeelding = epochafbeelding;
	}
	public void setKindid(int kindid) {
		this.kindid = kindid;
	}
	public void setSnappic_wd_producten_afbeeldingenid(String snappic_wd_producten_afbeeldingenid) {
		this.snappic_wd_producten_afbeeldingenid = snappic_wd_producten_afbeeldingenid;
	}
	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}
	public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}
	@Override
	protected void loadDataWithJSONObject(JSONObject dataJSON) {
		// Image epoch before the superclass load; a higher value afterwards marks the local file
		// as stale.
		int epoch = epochafbeelding;
		super.loadDataWithJSONObject(dataJSON);
		if(epoch < epochafbeelding) {
			removeFile(afbeeldingApp);
			afbeeldingApp = null;
		}
	}
}
