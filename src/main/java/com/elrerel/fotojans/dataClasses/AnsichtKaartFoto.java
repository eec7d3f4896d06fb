/*
 * Stores one photo placed on a picture card: its data string and gallery id, original width and
 * height, position, orientation and upload state. It also stores a crop, made of a flag, x and y
 * offsets, a crop width and height, and a scale factor. Constructors forward to BaseObject with
 * the id key name. Each of the two boolean fields has a boolean getter and an int getter, so
 * callers can read it either as true/false or as 1/0.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class AnsichtKaartFoto extends BaseObject {
	private int appansichtkaartfotoid;
	private int orgineleBreedte;
	private int orgineleHoogte;
	private String data;
	/**
	 * Kept as a long, unlike the int ids beside it, so a gallery id beyond the int range still
	 * fits.
	 */
	private long galaryID;
	private int positie;
	private boolean geupload;
	private int appansichtkaartid;
	private int orientation;
	private boolean uitsnede;
	private int offsetx;
	private int offsety;
	private int breedteUitsnede;
	private int hoogteUitsnede;
	private float scale;
	public AnsichtKaartFoto() {
		super("appansichtkaartfotoid");
	}
	public AnsichtKaartFoto(JSONObject jobj) {
		super(jobj, "appansichtkaartfotoid");
	}
	public AnsichtKaartFoto(Cursor c) {
		super(c, "appansichtkaartfotoid");
	}
	public AnsichtKaartFoto(Cursor c, String idName) {
		super(c, idName);
	}
	public int getOrgineleBreedte() {
		return orgineleBreedte;
	}
	public int getOrgineleHoogte() {
		return orgineleHoogte;
	}
	public String getData() {
		return data;
	}
	public long getGalaryID() {
		return galaryID;
	}
	/**
	 * Returns 1 when uploaded and 0 otherwise, the int form of the flag that isGeupload returns as
	 * a boolean. There is no int setter, so the flag only changes through setGeupload(boolean).
	 */
	public int getGeupload() {
		if (geupload) {
			return 1;
		} else {
			return 0;
		}
	}
	public int getPositie() {
		return positie;
	}
	public int getAppansichtkaartfotoid() {
		return appansichtkaartfotoid;
	}
	public boolean isGeupload() {
		return geupload;
	}
	public void setOrgineleBreedte(int orgineleBreedte) {
		this.orgineleBreedte = orgineleBreedte;
	}
	public void setOrgineleHoogte(int orgineleHoogte) {
		this.orgineleHoogte = orgineleHoogte;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setGalaryID(long galaryID) {
		this.galaryID = galaryID;
	}
	public void setPositie(int positie) {
		this.positie = positie;
	}
	public void setAppansichtkaartfotoid(int appansichtkaartfotoid) {
		this.appansichtkaartfotoid = appansichtkaartfotoid;
	}
	public void setGeupload(boolean geupload) {
		this.geupload = geupload;
	}
	public int getAppansichtkaartid() {
		return appansichtkaartid;
	}
	public void setAppansichtkaartid(int appansichtkaartid) {
		this.appansichtkaartid = appansichtkaartid;
	}
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public boolean isUitsnede() {
		return uitsnede;
	}
	/**
	 * Uses the same 1/0 mapping as getGeupload, here for the crop flag. The offset and size fields
	 * keep their values whether the flag is on or off.
	 */
	public int getUitsnede() {
		if (uitsnede) {
			return 1;
		} else {
			return 0;
		}
	}
	public int getOffsetx() {
		return offsetx;
	}
	public int getOffsety() {
		return offsety;
	}
	public int getBreedteUitsnede() {
		return breedteUitsnede;
	}
	public int getHoogteUitsnede() {
		return hoogteUitsnede;
	}
	public void setUitsnede(boolean uitsnede) {
		this.uitsnede = uitsnede;
	}
	public void setOffsetx(int offsetx) {
		this.offsetx = offsetx;
	}
	public void setOffsety(int offsety) {
		this.offsety = offsety;
	}
	public void setBreedteUitsnede(int breedteUitsnede) {
		this.breedteUitsnede = breedteUitsnede;
	}
	public void setHoogteUitsnede(int hoogteUitsnede) {
		this.hoogteUitsnede = hoogteUitsnede;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	
}
