/*
 * Holds one wall-decoration product record and keeps a local copy of its image in step with the
 * remote one. Loading from JSON compares the image epoch before and after the load, deletes a
 * stale local file and starts a download. The download's result comes back through
 * handleDownloadedFile, which sets the local path and saves the record. Allowed designs and
 * materials are '@'-separated id lists that the two isEen checks parse.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.handlers.OntwerpHandler;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class WanddecoratieProduct extends SnappicEpochDataClass {
	private int epochafbeelding;
	private int veldid;
	private String naam;
	private String uitvoeringen;
	private String opties;
	private String inleiding;
	private String omschrijving;
	private String materialen;
	private String ontwerpen;
	private String afbeelding;
	private String snappic_wd_productenid;
	/**
	 * Local path of the downloaded image; null or empty means there is none yet.
	 */
	private String afbeeldingApp;

	public WanddecoratieProduct(JSONObject dataJSON, String primaryKey) {
		super(dataJSON, primaryKey);
	}
	public WanddecoratieProduct(JSONObject dataJSON) {
		super(dataJSON, "veldid");
	}
	public WanddecoratieProduct() {
		super("veldid");
	}
	public WanddecoratieProduct(Cursor cursor, String primaryKey) {
		super(cursor, primaryKey);
	}
	public WanddecoratieProduct(Cursor cursor) {
		super(cursor, "veldid");
	}
	
	@Override
	public int compareTo(BaseObject compareObject) {
		// Orders by naam with String.compareTo, so the order is case-sensitive; the cast throws
		// ClassCastException for any other BaseObject type.
		WanddecoratieProduct object = (WanddecoratieProduct)compareObject;
		return naam.compareTo(object.getNaam());
	}
	public String getAfbeelding() {
		return afbeelding;
	}
	public String getAfbeeldingApp() {
		return afbeeldingApp;
	}
	public ArrayList<BaseObject> getallToegestaandeOntwerpen() {
		OntwerpHandler ontwerpHandler = SnappicFactory.getOntwerpHandler();
		// Keeps the handler's sorted order and adds only designs whose id appears in ontwerpen;
		// the capacity is just an upper bound.
		ArrayList<BaseObject> ontwerpen = new ArrayList<BaseObject>(ontwerpHandler.getNumberOfObject());
		for (BaseObject baseObject : ontwerpHandler.getAllObjectsSorted()) {
			if(isEenToegestaandOntwerp(baseObject.getID())) {
				ontwerpen.add(baseObject);
			}
		}
		return ontwerpen;
	}
	public Download getDownloadAfbeelding() {
		// Only offers a download when a remote image is set and no local copy exists; otherwise
		// returns null.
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
	public String getInleiding() {
		return inleiding;
	}
	public String getMaterialen() {
		return materialen;
	}
	public String getNaam() {
		return naam;
	}
	public String getOmschrijving() {
		return omschrijving;
	}
	public String getOntwerpen() {
		return ontwerpen;
	}
	public String getOpties() {
		return opties;
	}
	public String getSnappic_wd_productenid() {
		return snappic_wd_productenid;
	}
	public String getUitvoeringen() {
		return uitvoeringen;
	}
	public int getVeldid() {
		return veldid;
	}
	
	/**
	 * A null list is stored back as "", which yields one unparsable token and so false. Example:
	 * "3@7@12" with materiaalid 7 matches on the second token; tokens that are not integers are
	 * skipped.
	 */
	public boolean isEenProductVoorMateriaal(int materiaalid) {
		if(materialen == null) {
			materialen = "";
		}
		String[] materiaalSplit = materialen.split("@");
		for (String string : materiaalSplit) {
			try {
				int intMateriaal = Integer.valueOf(string);
				if(materiaalid == intMateriaal) {
					return true;
				}
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}
	
	/**
	 * Parses the ontwerpen list the same way as isEenProductVoorMateriaal; a null list is also
	 * replaced by "".
	 */
	public boolean isEenToegestaandOntwerp(int ontwerpid) {
		if(ontwerpen == null) {
			ontwerpen = "";
		}
		String[] ontwerpenSplit = ontwerpen.split("@");
		for (String string : ontwerpenSplit) {
			try {
				int intString = Integer.valueOf(string);
				if(ontwerpid == intString) {
					return true;
				}
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}
	
	public void setAfbeelding(String afbeelding) {
		this.afbeelding = afbeelding;
	}
	
	@Override
	public void handleDownloadedFile(Download download) {
		// Skips failed downloads and any download for an image that has since changed.
		if(download.getIdentifier().equals(afbeelding) && download.isGelukt()) {
			this.afbeeldingApp = download.getFileNameAndDirectory();
			saveDataToDatabase();
		}
	}
	@Override
	public void objectIsBeingRemoved() {
		// The local image file is deleted before the superclass removal runs.
		removeFile(afbeeldingApp);
		super.objectIsBeingRemoved();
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
	public void setMaterialen(String materialen) {
		this.materialen = materialen;
	}
	public void setNaam(String naam) {
		this.naam = naam;
	}
	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}
	public void setOntwerpen(String ontwerpen) {
		this.ontwerpen = ontwerpen;
	}
	public void setOpties(String opties) {
		this.opties = opties;
	}
	public void setSnappic_wd_productenid(String snappic_wd_productenid) {
		this.snappic_wd_productenid = snappic_wd_productenid;
	}
	public void setUitvoeringen(String uitvoeringen) {
		this.uitvoeringen = uitvoeringen;
	}
	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}
	@Override
	protected void loadDataWithJSONObject(JSONObject dataJSON) {
		// Epoch before the superclass load; if it rose, the server image changed, so the old local
		// file is removed and its path cleared.
		int epoch = epochafbeelding;
		super.loadDataWithJSONObject(dataJSON);
		if(epoch < epochafbeelding) {
			removeFile(afbeeldingApp);
			afbeeldingApp = null;
		}
		// Also covers a record that never had a local copy; at this point getDownloadAfbeelding
		// returns non-null.
		if(afbeeldingApp == null && afbeelding != null && !afbeelding.equals("")) {
			DownloadHandler.downloadFile(getDownloadAfbeelding());
		}
	}
}
