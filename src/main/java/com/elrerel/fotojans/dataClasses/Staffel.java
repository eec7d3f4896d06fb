/*
 * Holds a record of epoch, veldid, kindid, prijs and vanaf that the superclass builds from a
 * JSONObject or Cursor, and compareTo orders records by vanaf.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Staffel extends BaseObject {

	private int epoch;
	private int veldid;
	private int kindid;
	private float prijs;
	private int vanaf;
	
	/**
	 * Default constructor
	 */
	public Staffel()
	{
		super("veldid");
	}	
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public Staffel(JSONObject json)
	{
		super(json, "veldid");
	}
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 * @param id
	 */
	public Staffel(JSONObject json, String id) 
	{
		super(json, id);
	}	

	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public Staffel(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public Staffel(Cursor cursor, String id) 
	{
		super(cursor, id);
	}
	
	/**
	 * Sorts ascending on vanaf and returns only -1, 0 or 1 from plain comparisons, so no
	 * subtraction can overflow. For example, this vanaf 10 against another's 25 gives -1, which
	 * places this record first. Equal vanaf gives 0 whatever the prijs, and the other object must
	 * be a Staffel or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(BaseObject other) {
		Staffel otherS = (Staffel)other;
		int compare = 0;
		if (otherS.getVanaf() > this.vanaf) {
			compare = -1;
		} else if (otherS.getVanaf() < this.vanaf) {
			compare = 1;
		}
		return compare;
	}

	public int getEpoch() {
		return epoch;
	}

	public int getVeldid() {
		return veldid;
	}

	public int getKindid() {
		return kindid;
	}

	public float getPrijs() {
		return prijs;
	}

	public int getVanaf() {
		return vanaf;
	}

	public void setEpoch(int epoch) {
		this.epoch = epoch;
	}

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}

	public void setKindid(int kindid) {
		this.kindid = kindid;
	}

	public void setPrijs(float prijs) {
		this.prijs = prijs;
	}

	public void setVanaf(int vanaf) {
		this.vanaf = vanaf;
	}
	
	
	

}
