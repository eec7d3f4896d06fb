/*
 * Holds an address record whose latitude and longitude are kept as Strings, built by the
 * superclass from a JSONObject or Cursor. Once a caller sets a Location, getAfstand measures from
 * it to the record's coordinates, and compareTo orders records by that distance. Without a
 * Location, compareTo orders records by woonplaats.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;
import android.location.Location;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class Vestiging extends BaseObject {

	private String adres;
	private int epoch;
	private String informatie;
	private String land;
	private String latitude;
	private String longitude;
	private String naam;
	private String postcode;
	private String telefoon;
	private int veldid;
	private String woonplaats;
	/**
	 * location switches compareTo between distance order and woonplaats order, and it is the
	 * origin that getAfstand measures from.
	 */
	private Location location;	
	
	/**
	 * Default constructor
	 */
	public Vestiging()
	{
		super("veldid");
	}		
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param json
	 */
	public Vestiging(JSONObject json)
	{
		super(json, "veldid");
	}

	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 */
	public Vestiging(Cursor cursor)
	{
		super(cursor, "veldid");
	}
	
	/**
	 * Constructor voor Cursor
	 * 
	 * @param cursor
	 * @param id
	 */
	public Vestiging(Cursor cursor, String id) 
	{
		super(cursor, id);
	}	
	
	@Override
	public int compareTo(BaseObject other) {
		// The superclass result stays as the answer only when this record has a location and the
		// two distances are equal.
		int compareValue = super.compareTo(other);
		if (location != null) {
			// Only this record's location is checked. The other record measures from its own
			// location and gets 0 if it has none, so it sorts before this one.
			if (getAfstand() > ((Vestiging)other).getAfstand()) {
				compareValue = 1;
			} else {
				if (getAfstand() < ((Vestiging)other).getAfstand()) {
					compareValue = -1;
				}
			}
		} else {
			// Case is ignored, so Delft and delft compare equal; both woonplaats values must be
			// non-null here.
			compareValue = woonplaats.compareToIgnoreCase(((Vestiging)other).getWoonplaats());
		}		
		return compareValue;
	}	
	
	public float getAfstand() {
		float afstand = 0.0f;
		if (location != null) {
			float[] results = new float[1];
			try {
				// distanceBetween writes the distance in metres into results[0]. A coordinate that
				// is not a number throws NumberFormatException, which is caught, so the method
				// returns 0, the same as with no location.
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.valueOf(latitude), Double.valueOf(longitude), results);
				afstand = results[0];
			} catch (java.lang.NumberFormatException e) {				
			}			
		}
		return afstand;
	}

	public int getVeldid() {
		return veldid;
	}

	public String getNaam() {
		return naam;
	}

	public String getAdres() {
		return adres;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getWoonplaats() {
		return woonplaats;
	}

	public String getLand() {
		return land;
	}

	public String getTelefoon() {
		return telefoon;
	}

	public String getInformatie() {
		return informatie;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public int getEpoch() {
		return epoch;
	}

	public void setVeldid(int veldid) {
		this.veldid = veldid;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public void setAdres(String adres) {
		this.adres = adres;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setWoonplaats(String woonplaats) {
		this.woonplaats = woonplaats;
	}

	public void setLand(String land) {
		this.land = land;
	}

	public void setTelefoon(String telefoon) {
		this.telefoon = telefoon;
	}

	public void setInformatie(String informatie) {
		this.informatie = informatie;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setEpoch(int epoch) {
		this.epoch = epoch;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}	
	

}
