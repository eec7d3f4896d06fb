/*
 * Holds a record pairing a String sleutel with a String waarde, plus epoch and veldid, which the
 * superclass builds from a JSONObject or Cursor.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Vertalingen extends BaseObject {

	private int epoch;
	/**
	 * Nothing here keeps sleutel values unique or non-null; records are keyed on veldid, not on
	 * sleutel.
	 */
	private String sleutel;
	private int veldid;
	private String waarde;
	
	/**
	 * Default constructor
	 */
	public Vertalingen()
	{
		super("veldid");
	}	
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public Vertalingen(JSONObject json)
	{
		// JSON input is always keyed on veldid, since no JSONObject constructor takes another
		// identifier name.
		super(json, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public Vertalingen(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public Vertalingen(Cursor cursor, String id) 
	{
		super(cursor, id);
	}

	public int getEpoch() {
		return epoch;
	}

	public String getSleutel() {
		return sleutel;
	}

	public int getVeldid() {
		return veldid;
	}

	public String getWaarde() {
		return waarde;
	}

	public void setEpoch(int epoch) {
		this.epoch = epoch;
	}

	public void setSleutel(String sleutel) {
		this.sleutel = sleutel;
	}

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}

	public void setWaarde(String waarde) {
		this.waarde = waarde;
	}
	
	
	

}
