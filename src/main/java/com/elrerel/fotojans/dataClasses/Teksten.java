/*
 * Holds a record of epoch, tekst, titel, veldid and taalid that the superclass builds from a
 * JSONObject or Cursor, keyed on veldid unless the two-argument Cursor constructor names another
 * identifier.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Teksten extends BaseObject {

	private int epoch;
	private String tekst;
	private String titel;
	private int veldid;
	/**
	 * No method here reads taalid apart from its getter, so nothing in this class filters records
	 * by it.
	 */
	private int taalid;
	
	/**
	 * Default constructor
	 */
	public Teksten()
	{
		// There is no JSONObject constructor that takes an identifier name, so JSON input is
		// always keyed on veldid.
		super("veldid");
	}	
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public Teksten(JSONObject json)
	{
		super(json, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public Teksten(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public Teksten(Cursor cursor, String id) 
	{
		super(cursor, id);
	}

	public int getEpoch() {
		return epoch;
	}

	public String getTekst() {
		return tekst;
	}

	public String getTitel() {
		return titel;
	}

	public int getVeldid() {
		return veldid;
	}

	public void setEpoch(int epoch) {
		this.epoch = epoch;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public void setTitel(String titel) {
		this.titel = titel;
	}

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}

	public int getTaalid() {
		return taalid;
	}

	public void setTaalid(int taalid) {
		this.taalid = taalid;
	}
	
	

}
