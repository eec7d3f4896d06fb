/*
 * Holds one titled block of informatie text with a volgorde, keyed on veldid and built from JSON,
 * a cursor or empty; objects sort by volgorde.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieProductInformatie extends SnappicEpochDataClass {
	private String snappic_wd_producten_informatieid;;
	private int veldid;
	/**
	 * Sort key for compareTo; lower values come first.
	 */
	private int volgorde;
	private int kindid;
	private String titel;
	private String informatie;

	/**
	 * The constructors below that take no key argument use veldid as the primary key.
	 */
	public WanddecoratieProductInformatie(JSONObject dataJSON, String primaryKey) {
		super(dataJSON, primaryKey);
	}
	public WanddecoratieProductInformatie(JSONObject dataJSON) {
		super(dataJSON, "veldid");
	}
	public WanddecoratieProductInformatie() {
		super("veldid");
	}
	public WanddecoratieProductInformatie(Cursor cursor, String primaryKey) {
		super(cursor, primaryKey);
	}
	public WanddecoratieProductInformatie(Cursor cursor) {
		super(cursor, "veldid");
	}
	
	@Override
	public int compareTo(BaseObject compareObject) {
		// Ascending by volgorde using explicit comparisons, which cannot overflow the way
		// subtracting two ints can. For example, 3 against 1 gives 1, and equal values give 0.
		WanddecoratieProductInformatie object = (WanddecoratieProductInformatie)compareObject;
		if(this.volgorde > object.getVolgorde()) {
			return 1;
		} else if(this.volgorde < object.getVolgorde()) {
			return -1;
		} else {
			return 0;
		}
	}
	public String getInformatie() {
		return informatie;
	}
	public int getKindid() {
		return kindid;
	}
	public String getSnappic_wd_producten_informatieid() {
		return snappic_wd_producten_informatieid;
	}
	public String getTitel() {
		return titel;
	}
	public int getVeldid() {
		return veldid;
	}
	public int getVolgorde() {
		return volgorde;
	}
	public void setInformatie(String informatie) {
		this.informatie = informatie;
	}
	public void setKindid(int kindid) {
		this.kindid = kindid;
	}
	public void setSnappic_wd_producten_informatieid(String snappic_wd_producten_informatieid) {
		this.snappic_wd_producten_informatieid = snappic_wd_producten_informatieid;
	}
	public void setTitel(String titel) {
		this.titel = titel;
	}
	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}
	public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}
}
