/*
 * Holds a record of veldid, an int vangram, a float kosten and kindid that the superclass builds
 * from a JSONObject or Cursor. The class has no compareTo of its own, so any ordering comes from
 * the superclass.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Verzendkosten extends BaseObject {

	private int veldid;
	private int vangram;
	/**
	 * kosten is a float, so adding several values can pick up rounding error, and vangram is an
	 * int with no range check.
	 */
	private float kosten;
	private int kindid;
	
	/**
	 * Default constructor
	 */
	public Verzendkosten()
	{
		super("veldid");
	}	
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public Verzendkosten(JSONObject json)
	{
		super(json, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public Verzendkosten(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public Verzendkosten(Cursor cursor, String id) 
	{
		super(cursor, id);
	}

	public int getVeldid() {
		return veldid;
	}

	public int getVangram() {
		return vangram;
	}

	public float getKosten() {
		return kosten;
	}

	public int getKindid() {
		return kindid;
	}

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}

	public void setVangram(int vangram) {
		this.vangram = vangram;
	}

	public void setKosten(float kosten) {
		this.kosten = kosten;
	}

	public void setKindid(int kindid) {
		this.kindid = kindid;
	}
	
	
	

}
