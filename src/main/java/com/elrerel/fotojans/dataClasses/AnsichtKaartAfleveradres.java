/*
 * Models one delivery address attached to a picture card, linked back through appansichtkaartid,
 * with a volgorde number that sets its place in a sorted list and an optional personal text.
 * Construction is passed to BaseObject with the id key name, as in the other data classes.
 * compareTo is the only member with logic; the rest are plain accessors.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class AnsichtKaartAfleveradres extends BaseObject {
	private int appansichtkaartafleveradresid;
	private String naam;
	private String adres;
	private String huisnummer;
	private String postcode;
	private String plaats;
	private String land;
	private int appansichtkaartid;
	private int volgorde;
	private String persoonlijkeTekst;
	
	public AnsichtKaartAfleveradres() {
		super("appansichtkaartafleveradresid");
	}
	public AnsichtKaartAfleveradres(JSONObject jobj) {
		super(jobj, "appansichtkaartafleveradresid");
	}
	public AnsichtKaartAfleveradres(Cursor c) {
		super(c, "appansichtkaartafleveradresid");
	}
	public AnsichtKaartAfleveradres(Cursor c, String idName) {
		super(c, idName);
	}
	/**
	 * Sorts addresses by descending volgorde: when the other address has the higher number, this
	 * one returns 1 and goes after it. Example: this volgorde 2 and other volgorde 5 gives 1, so a
	 * sorted list reads 5 then 2. The BaseObject comparison is computed first but only survives as
	 * the result when both numbers are equal. The argument must be an AnsichtKaartAfleveradres,
	 * otherwise the cast throws ClassCastException.
	 */
	public int compareTo(BaseObject another) {
		int output = super.compareTo(another);
		AnsichtKaartAfleveradres bao = (AnsichtKaartAfleveradres)another;
		if (bao.getVolgorde() > volgorde) {
			output = 1;
		} else if (bao.getVolgorde() < volgorde) {
			output = -1;
		}
		return output;
	}
	public int getAppansichtkaartafleveradresid() {
		return appansichtkaartafleveradresid;
	}
	
	public String getPersoonlijkeTekst() {
		return persoonlijkeTekst;
	}
	public String getNaam() {
		return naam;
	}
	public String getAdres() {
		return adres;
	}
	public String getHuisnummer() {
		return huisnummer;
	}
	public String getPostcode() {
		return postcode;
	}
	public String getPlaats() {
		return plaats;
	}
	public String getLand() {
		return land;
	}
	public int getAppansichtkaartid() {
		return appansichtkaartid;
	}
	public void setAppansichtkaartafleveradresid(int appansichtkaartafleveradresid) {
		this.appansichtkaartafleveradresid = appansichtkaartafleveradresid;
	}
	public void setPersoonlijkeTekst(String persoonlijkeTekst) {
		this.persoonlijkeTekst = persoonlijkeTekst;
	}
	public void setNaam(String naam) {
		this.naam = naam;
	}
	public void setAdres(String adres) {
		this.adres = adres;
	}
	public void setHuisnummer(String huisnummer) {
		this.huisnummer = huisnummer;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public void setPlaats(String plaats) {
		this.plaats = plaats;
	}
	public void setLand(String land) {
		this.land = land;
	}
	public void setAppansichtkaartid(int appansichtkaartid) {
		this.appansichtkaartid = appansichtkaartid;
	}
	public int getVolgorde() {
		return volgorde;
	}
	public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}
	
}
