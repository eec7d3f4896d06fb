/*
 * Holds one line record keyed on appid that links ids for a product, formaat, uitvoering,
 * ophangsysteem and more with an aantal. No price is stored: each getTotaalBedrag method asks a
 * SnappicFactory handler for one part's total, and getTotaalBedragRegel adds the three. Removal
 * also deletes the screenshot file and the FotoPositie records stored under this object's ID.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import org.json.JSONObject;

public class WanddecoratieRegel extends BaseObject {
	private int appid;
	private int veldid;
	private int kindid;
	private int ontwerpid;
	private boolean ontwerpCompleet;
	private int soort;
	private int productid;
	private int formaatid;
	private int uitvoeringid;
	private int materiaalid;
	private int afwerkingid;
	private int ophangsysteemid;
	private String opties;
	private int aantal;
	/**
	 * behouden and ontwerpCompleet each have an int getter built by getDatabaseBooleanValue, next
	 * to the usual is-getter.
	 */
	private boolean behouden;
	private String screenshot;
	private String kleurKader;
	private String lijnen;
	private String orientatie;

	public WanddecoratieRegel(JSONObject dataJSON, String primaryKey) {
		super(dataJSON, primaryKey);
	}
	public WanddecoratieRegel(JSONObject dataJSON) {
		// Constructors without a key argument use appid as the primary key.
		super(dataJSON, "appid");
	}
	public WanddecoratieRegel() {
		super("appid");
	}
	public WanddecoratieRegel(Cursor cursor, String primaryKey) {
		super(cursor, primaryKey);
	}
	public WanddecoratieRegel(Cursor cursor) {
		super(cursor, "appid");
	}
	
	public int getAantal() {
		return aantal;
	}
	public int getAfwerkingid() {
		return afwerkingid;
	}
	public int getAppid() {
		return appid;
	}
	public int getBehouden() {
		return getDatabaseBooleanValue(behouden);
	}
	public boolean isBehouden() {
		return behouden;
	}
	public int getOntwerpCompleet() {
		return getDatabaseBooleanValue(ontwerpCompleet);
	}
	public boolean isOntwerpCompleet() {
		return ontwerpCompleet;
	}
	public int getFormaatid() {
		return formaatid;
	}
	public int getKindid() {
		return kindid;
	}
	public String getKleurKader() {
		return kleurKader;
	}
	public String getLijnen() {
		return lijnen;
	}
	public int getMateriaalid() {
		return materiaalid;
	}
	public int getOntwerpid() {
		return ontwerpid;
	}
	public int getOphangsysteemid() {
		return ophangsysteemid;
	}
	public String getOpties() {
		return opties;
	}
	public String getOrientatie() {
		return orientatie;
	}
	public int getProductid() {
		return productid;
	}
	public String getScreenshot() {
		return screenshot;
	}
	/**
	 * Built from the class name and appid: appid 42 gives "WanddecoratieRegel_42.jpg". It does not
	 * depend on the stored screenshot path.
	 */
	public String getScreenshotFilename() {
		return getClass().getSimpleName() + "_" + appid + ".jpg";
	}
	public int getSoort() {
		return soort;
	}
	public float getTotaalBedragOphangsysteem() {
		// All three ids must be positive; any zero or negative id makes this total 0 without a
		// handler call.
		if(ophangsysteemid > 0 && uitvoeringid > 0 && formaatid > 0) {
			return SnappicFactory.getWanddecoratieOphangsysteemHandler().getTotaalPrijsOphangsysteem(ophangsysteemid, uitvoeringid, formaatid, aantal);
		} else {
			return 0;
		}
	}
	public float getTotaalBedragOpties() {
		// A null or empty opties string costs 0; otherwise the option handler prices the string
		// for aantal.
		if(opties != null && opties.length() > 0) {
			return SnappicFactory.getWanddecoratieOptieHandler().getTotaalPrijsOpties(opties, aantal);
		} else {
			return 0;
		}
	}
	public float getTotaalBedragProduct() {
		// The formaat handler is looked up per uitvoeringid, so both ids must be positive to price
		// this part.
		if(uitvoeringid > 0 && formaatid > 0) {
			return SnappicFactory.getWanddecoratieFormaatHandler(uitvoeringid).getTotaalPrijsFormaat(formaatid, aantal);
		} else {
			return 0;
		}
	}
	public float getTotaalBedragRegel() {
		// Sum of the three parts, each already 0 when its ids or options are missing. For example,
		// 24.95 + 3.50 + 0 gives about 28.45 in float arithmetic.
		float totaalBedrag = getTotaalBedragProduct() + getTotaalBedragOphangsysteem() + getTotaalBedragOpties();
		return totaalBedrag;
	}
	public int getUitvoeringid() {
		return uitvoeringid;
	}
	public int getVeldid() {
		return veldid;
	}
	
	/**
	 * Returns the larger of the format's verzendkosten_tarief and standaardVerzendkosten: 12
	 * against 8 gives 12, and 5 against 8 gives 8. Returns 0 when either id is not positive or the
	 * format is not found.
	 */
	public int getVerzendTarief(int standaardVerzendkosten) {
		if(uitvoeringid > 0 && formaatid > 0) {
			WanddecoratieFormaat wanddecoratieFormaat = (WanddecoratieFormaat)SnappicFactory.getWanddecoratieFormaatHandler(uitvoeringid).getObjectByID(formaatid);
			if(wanddecoratieFormaat != null) {
				if(wanddecoratieFormaat.getVerzendkosten_tarief() > standaardVerzendkosten) {
					return wanddecoratieFormaat.getVerzendkosten_tarief();
				} else {
					return standaardVerzendkosten;
				}
			}
		}
		
		return 0;
	}
	/**
	 * False when either id is not positive or the handler has no format with formaatid.
	 */
	public boolean isGekozenFormaatZelfUitvoeren() {
		if(uitvoeringid > 0 && formaatid > 0) {
			WanddecoratieFormaat wanddecoratieFormaat = (WanddecoratieFormaat)SnappicFactory.getWanddecoratieFormaatHandler(uitvoeringid).getObjectByID(formaatid);
			if(wanddecoratieFormaat != null) {
				return wanddecoratieFormaat.isZelfUitvoeren();
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	@Override
	public void objectIsBeingRemoved() {
		// Deletes the screenshot file and the FotoPositie records before the superclass removal.
		removeFile(screenshot);
		removeFotoPosities();
		super.objectIsBeingRemoved();
	}
	
	public void removeFotoPosities() {
		// Clears every object in the handler that SnappicFactory returns for this line's ID.
		SnappicFactory.getWanddecoratieRegelFotoPositieHandler(getID()).removeAllObjects();
	}
	
	public void removeScreenshot() {
		if(screenshot != null && screenshot.length() > 0) {
			// The return value of removeFile replaces the stored path and the record is saved;
			// this does nothing when no screenshot is set.
			this.screenshot = removeFile(screenshot);
			saveDataToDatabase();
		}
	}

	public void setAantal(int aantal) {
		this.aantal = aantal;
	}
	public void setAfwerkingid(int afwerkingid) {
		this.afwerkingid = afwerkingid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public void setBehouden(boolean behouden) {
		this.behouden = behouden;
	}
	public void setOntwerpCompleet(boolean ontwerpCompleet) {
		this.ontwerpCompleet = ontwerpCompleet;
	}
	public void setFormaatid(int formaatid) {
		this.formaatid = formaatid;
	}
	public void setKindid(int kindid) {
		this.kindid = kindid;
	}
	public void setKleurKader(String kleurKader) {
		this.kleurKader = kleurKader;
	}
	public void setLijnen(String lijnen) {
		this.lijnen = lijnen;
	}
	public void setMateriaalid(int materiaalid) {
		this.materiaalid = materiaalid;
	}
	public void setOntwerpid(int ontwerpid) {
		this.ontwerpid = ontwerpid;
	}
	public void setOphangsysteemid(int ophangsysteemid) {
		this.ophangsysteemid = ophangsysteemid;
	}
	public void setOpties(String opties) {
		this.opties = opties;
	}
	public void setOrientatie(String orientatie) {
		this.orientatie = orientatie;
	}
	public void setProductid(int productid) {
		this.productid = productid;
	}
	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}
	public void setSoort(int soort) {
		this.soort = soort;
	}
	public void setUitvoeringid(int uitvoeringid) {
		this.uitvoeringid = uitvoeringid;
	}
	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}
	
}
