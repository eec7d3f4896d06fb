/*
 * Holds one envelope option, keyed by veldid, with a priority, a name, a starting amount and a
 * starting weight in grams. Like the other data classes, it passes construction to BaseObject with
 * its key name and otherwise only exposes getters and setters.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Envelop extends BaseObject {
	private int veldid;
	private int prioriteit;
	private String naam;
	private float startbedrag;
	private int startgram;
	
	public Envelop() {
		super("veldid");
	}
	public Envelop(JSONObject jobj) {
		super(jobj, "veldid");
	}
	public Envelop(Cursor c) {
		super(c, "veldid");
	}
	/**
	 * Lets the caller name the id column, for cursors where it is not called veldid.
	 */
	public Envelop(Cursor c, String idName) {
		super(c, idName);
	}
	
	public int getVeldid() {
		return veldid;
	}
	public int getPrioriteit() {
		return prioriteit;
	}
	public String getNaam() {
		return naam;
	}
	public float getStartbedrag() {
		return startbedrag;
	}
	public int getStartgram() {
		return startgram;
	}
	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}
	public void setPrioriteit(int prioriteit) {
		this.prioriteit = prioriteit;
	}
	public void setNaam(String naam) {
		this.naam = naam;
	}
	public void setStartbedrag(float startbedrag) {
		this.startbedrag = startbedrag;
	}
	public void setStartgram(int startgram) {
		this.startgram = startgram;
	}
	
	
}
