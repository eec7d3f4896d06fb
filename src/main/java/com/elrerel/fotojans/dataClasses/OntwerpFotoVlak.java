/*
 * Holds one record of plain values, built by SnappicEpochDataClass from a JSONObject or a database
 * Cursor. Every field is exposed through a getter and setter pair. Each constructor only forwards
 * its source to the superclass, together with the name of the identifying field, so any loading
 * happens there before a getter is called. The class adds no logic of its own, and setters store
 * their argument as given, with no range or null checks.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

/**
 * breedte, hoogte, offsetx and offsety are floats, and each has a String field beside it whose
 * name adds berekendvia and another of these names. Nothing here ties a float to its String, so a
 * caller who changes one must update the other itself.
 */
public class OntwerpFotoVlak extends SnappicEpochDataClass {

	private float breedte;
	private String breedteberekendviahoogte;
	private String eigenborder;
	private float hoogte;
	private String hoogteberekendviabreedte;
	private int kindid;
	private float offsetx;
	private String offsetxberekendviay;
	private float offsety;
	private String offsetyberekendviax;
	private String positieknoppen;
	private String positieuitknop;
	private String positieuploaddiv;
	private String snappic_ontwerpen_fotovlakid;
	private int veldid;
	private int volgorde;
	/**
	 * volgorde and zindex are ints with no bounds, and they read zero until the superclass or a
	 * setter assigns them.
	 */
	private int zindex;

	/**
	 * Default constructor
	 */
	public OntwerpFotoVlak()
	{
		// The no-argument, JSONObject and Cursor constructors all name veldid as the identifier;
		// only the two-argument forms let a caller pass another name.
		super("veldid");
	}	
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public OntwerpFotoVlak(JSONObject json)
	{
		super(json, "veldid");
	}
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 * @param id
	 */
	public OntwerpFotoVlak(JSONObject json, String id) 
	{
		// This overload and its Cursor twin are the only ways to key the object on a field other
		// than veldid.
		super(json, id);
	}	

	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public OntwerpFotoVlak(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public OntwerpFotoVlak(Cursor cursor, String id) 
	{
		super(cursor, id);
	}

	public float getBreedte() {
		return breedte;
	}

	public String getBreedteberekendviahoogte() {
		return breedteberekendviahoogte;
	}

	public String getEigenborder() {
		return eigenborder;
	}

	public float getHoogte() {
		return hoogte;
	}

	public String getHoogteberekendviabreedte() {
		return hoogteberekendviabreedte;
	}

	public int getKindid() {
		return kindid;
	}

	public float getOffsetx() {
		return offsetx;
	}

	public String getOffsetxberekendviay() {
		return offsetxberekendviay;
	}

	public float getOffsety() {
		return offsety;
	}

	public String getOffsetyberekendviax() {
		return offsetyberekendviax;
	}

	public String getPositieknoppen() {
		return positieknoppen;
	}

	public String getPositieuitknop() {
		return positieuitknop;
	}

	public String getPositieuploaddiv() {
		return positieuploaddiv;
	}

	public String getSnappic_ontwerpen_fotovlakid() {
		return snappic_ontwerpen_fotovlakid;
	}

	public int getVeldid() {
		return veldid;
	}

	public int getVolgorde() {
		return volgorde;
	}

	public int getZindex() {
		return zindex;
	}

	public void setBreedte(float breedte) {
		this.breedte = breedte;
	}

	public void setBreedteberekendviahoogte(String breedteberekendviahoogte) {
		this.breedteberekendviahoogte = breedteberekendviahoogte;
	}

	public void setEigenborder(String eigenborder) {
		this.eigenborder = eigenborder;
	}

	public void setHoogte(float hoogte) {
		this.hoogte = hoogte;
	}

	public void setHoogteberekendviabreedte(String hoogteberekendviabreedte) {
		this.hoogteberekendviabreedte = hoogteberekendviabreedte;
	}

	public void setKindid(int kindid) {
		this.kindid = kindid;
	}

	public void setOffsetx(float offsetx) {
		this.offsetx = offsetx;
	}

	public void setOffsetxberekendviay(String offsetxberekendviay) {
		this.offsetxberekendviay = offsetxberekendviay;
	}

	public void setOffsety(float offsety) {
		this.offsety = offsety;
	}

	public void setOffsetyberekendviax(String offsetyberekendviax) {
		this.offsetyberekendviax = offsetyberekendviax;
	}

	public void setPositieknoppen(String positieknoppen) {
		this.positieknoppen = positieknoppen;
	}

	public void setPositieuitknop(String positieuitknop) {
		this.positieuitknop = positieuitknop;
	}

	public void setPositieuploaddiv(String positieuploaddiv) {
		this.positieuploaddiv = positieuploaddiv;
	}

	public void setSnappic_ontwerpen_fotovlakid(String snappic_ontwerpen_fotovlakid) {
		this.snappic_ontwerpen_fotovlakid = snappic_ontwerpen_fotovlakid;
	}

	public void setVeldid(int veldid) {
		// Changing veldid after construction only overwrites this field; the identifier name given
		// to the constructor stays the same.
		this.veldid = veldid;
	}

	public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}

	public void setZindex(int zindex) {
		this.zindex = zindex;
	}
	
	
	
}
