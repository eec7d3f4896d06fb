/*
 * Holds one FotoPositie record keyed on appid, with a positie, offsets, uitsnede width and height,
 * original width and height, a scale, an image location and two flags. Each method only gets or
 * sets a field or delegates, so what these values mean comes from the code that reads them.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class WanddecoratieRegelFotoPositie extends BaseObject {
	private int appid;
	private int kindid;
	private int positie;
	/**
	 * uitsnede and geupload each have an int getter built with getDatabaseBooleanValue and a
	 * boolean is-getter that returns the raw field.
	 */
	private boolean uitsnede;
	private int offsetx;
	private int offsety;
	private int breedteUitsnede;
	private int hoogteUitsnede;
	private int orgineleBreedte;
	private int orgineleHoogte;
	/**
	 * Stored as a float, unlike the int offsets and sizes.
	 */
	private float scale;
	private boolean geupload;
	private String afbeeldingLocatie;

	public WanddecoratieRegelFotoPositie(JSONObject dataJSON, String primaryKey) {
		super(dataJSON, primaryKey);
	}
	public WanddecoratieRegelFotoPositie(JSONObject dataJSON) {
		// Constructors without a key argument use appid as the primary key.
		super(dataJSON, "appid");
	}
	public WanddecoratieRegelFotoPositie() {
		super("appid");
	}
	public WanddecoratieRegelFotoPositie(Cursor cursor, String primaryKey) {
		super(cursor, primaryKey);
	}
	public WanddecoratieRegelFotoPositie(Cursor cursor) {
		super(cursor, "appid");
	}
	
	public int getAppid() {
		return appid;
	}
	public int getBreedteUitsnede() {
		return breedteUitsnede;
	}
	public int getGeupload() {
		return getDatabaseBooleanValue(geupload);
	}
	public boolean isGeupload() {
		return geupload;
	}
	public int getHoogteUitsnede() {
		return hoogteUitsnede;
	}
	public int getKindid() {
		return kindid;
	}
	public int getOffsetx() {
		return offsetx;
	}
	public int getOffsety() {
		return offsety;
	}
	public int getOrgineleBreedte() {
		return orgineleBreedte;
	}
	public int getOrgineleHoogte() {
		return orgineleHoogte;
	}
	public int getPositie() {
		return positie;
	}
	public int getUitsnede() {
		return getDatabaseBooleanValue(uitsnede);
	}
	public boolean isUitsnede() {
		return uitsnede;
	}
	public String getAfbeeldingLocatie() {
		return afbeeldingLocatie;
	}
	@Override
	public void objectIsBeingRemoved() {
		super.objectIsBeingRemoved();
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public void setBreedteUitsnede(int breedteUitsnede) {
		this.breedteUitsnede = breedteUitsnede;
	}
	public void setGeupload(boolean geupload) {
		this.geupload = geupload;
	}
	public void setHoogteUitsnede(int hoogteUitsnede) {
		this.hoogteUitsnede = hoogteUitsnede;
	}
	public void setKindid(int kindid) {
		this.kindid = kindid;
	}
	public void setOffsetx(int offsetx) {
		this.offsetx = offsetx;
	}
	public void setOffsety(int offsety) {
		this.offsety = offsety;
	}
	public void setOrgineleBreedte(int orgineleBreedte) {
		this.orgineleBreedte = orgineleBreedte;
	}
	public void setOrgineleHoogte(int orgineleHoogte) {
		this.orgineleHoogte = orgineleHoogte;
	}
	public void setPositie(int positie) {
		this.positie = positie;
	}
	public void setUitsnede(boolean uitsnede) {
		this.uitsnede = uitsnede;
	}
	public void setAfbeeldingLocatie(String afbeeldingLocatie) {
		this.afbeeldingLocatie = afbeeldingLocatie;
	}
	/**
	 * Plain accessors for scale; no range is checked, so zero or negative values are stored as
	 * given.
	 */
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
}
