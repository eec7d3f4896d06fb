/*
 * Describes one bank entry with a country, an issuer id, a bank name and an isKopRegel flag that
 * can be read as a boolean or as 1/0. Construction is passed to BaseObject with bankID as the key
 * name.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Bank extends BaseObject {
	private int bankID;
	private String land;
	private String issuerid;
	private String banknaam;
	private boolean isKopRegel;
	
	public Bank() {
		super("bankID");
	}
	public Bank(JSONObject jobj) {
		super(jobj, "bankID");
	}
	public Bank(Cursor c) {
		super(c, "bankID");
	}
	public Bank(Cursor c, String idName) {
		super(c, idName);
	}

	public String getLand() {
		return land;
	}
	public String getIssuerid() {
		return issuerid;
	}
	public String getBanknaam() {
		return banknaam;
	}
	public void setLand(String land) {
		this.land = land;
	}
	public void setIssuerid(String issuerid) {
		this.issuerid = issuerid;
	}
	public void setBanknaam(String banknaam) {
		this.banknaam = banknaam;
	}
	
	public boolean isKopRegel() {
		return isKopRegel;
	}
	public void setIsKopRegel(boolean isKopRegel) {
		this.isKopRegel = isKopRegel;
	}
	public int getIsKopRegel() {
		if (isKopRegel) {
			return 1;
		} else {
			return 0;
		}
	}
	public int getBankID() {
		return bankID;
	}
	public void setBankID(int bankID) {
		this.bankID = bankID;
	}
	
	/**
	 * Orders banks alphabetically by land, ignoring case, and drops BaseObject's comparison
	 * entirely. For example "be" against "NL" gives a negative value, so "be" sorts first. The
	 * land of both banks must be non-null and the argument must be a Bank, or the call throws.
	 */
	public int compareTo(BaseObject another) {
		Bank bao = (Bank)another;
		return land.compareToIgnoreCase(bao.getLand());
	}
}
