/*
 * Holds one picture card record: its id, a kind code, a text, the id of the order it belongs to
 * and two colour values, all kept as plain ints or a string behind getters and setters. Each
 * constructor only forwards its argument to BaseObject together with the id key name, so how JSON
 * or cursor data reaches these fields is decided there.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class AnsichtKaart  extends BaseObject {
	private int appansichtkaartid;
	private int soort;
	private String tekst;
	private int bestellingID;
	private int kleurKader;
	private int kleurTekst;
	
	public AnsichtKaart() {
		super("appansichtkaartid");
	}
	public AnsichtKaart(JSONObject jobj) {
		super(jobj, "appansichtkaartid");
	}
	public AnsichtKaart(Cursor c) {
		super(c, "appansichtkaartid");
	}
	/**
	 * Lets the caller name the id column itself, for cursors where that column is not called
	 * appansichtkaartid.
	 */
	public AnsichtKaart(Cursor c, String idName) {
		super(c, idName);
	}
	public int getAppansichtkaartid() {
		return appansichtkaartid;
	}
	public int getSoort() {
		return soort;
	}
	public String getTekst() {
		return tekst;
	}
	public void setAppansichtkaartid(int appansichtkaartid) {
		this.appansichtkaartid = appansichtkaartid;
	}
	public void setSoort(int soort) {
		this.soort = soort;
	}
	public void setTekst(String tekst) {
		this.tekst = tekst;
	}
	public int getBestellingID() {
		return bestellingID;
	}
	public void setBestellingID(int bestellingID) {
		this.bestellingID = bestellingID;
	}
	public int getKleurKader() {
		return kleurKader;
	}
	public int getKleurTekst() {
		return kleurTekst;
	}
	public void setKleurKader(int kleurKader) {
		this.kleurKader = kleurKader;
	}
	public void setKleurTekst(int kleurTekst) {
		this.kleurTekst = kleurTekst;
	}
	
}
