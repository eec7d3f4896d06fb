/*
 * Carries one order: the customer's name parts, address and contact data, several amounts (total,
 * handling, shipping, startup and envelope costs), a discount code with its percentage and amount,
 * share and upload flags, and the delivery method. Most members are plain accessors. A few getters
 * also normalise data: status, the server order id and soort replace null with a default and store
 * it, booleans are offered as 1/0 ints, the delivery method is turned into a server word and the
 * name parts are joined. The photo count is not stored but read from the handler that
 * SnappicFactory returns for bestellingID.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

import org.json.JSONObject;

public class Bestelling extends BaseObject {
	private int bestellingID;
	private String naam;
	private String snappic_bestellingenid;
	private String bestelnummer;
	private String datum;
	private String adres;
	private String postcode;
	private String woonplaats;
	private String land;
	private float totaalbedrag;
	private String status;
	private float handlingkosten;
	private String telefoon;
	private String email;
	private int landKeuze;
	private String actiecode;
	private float kortingspercentage;
	private float kortingsbedrag;
	private String soortcode;
	private float minimaalbestelbedrag;
	private String omschrijving;
	private float gegevenKorting;
	private String soort;
	private float verzendkosten;
	private String huisnummer;
	private boolean isIdealBetaling;
	private boolean facebookGedeelt;
	private boolean twitterGedeelt;
	private boolean isAanHetUploaden;
	private float opstartkosten;
	private float envelopkosten;
	private int vestiging;
	private long aanmaakepoch;
	private String afleverMethode;
	private String voornaam;
	private String tussenvoegsel;
	private String achternaam;
	private String geslacht;
	/**
	 * Stored as an int, not a boolean; isContactOpnemenToegestaan reads only the exact value 1 as
	 * true.
	 */
	private int contactOpnemenToegestaan;
	
	
	public Bestelling() {
		super("bestellingID");
	}
	public Bestelling(JSONObject jobj) {
		super(jobj, "bestellingID");
	}
	public Bestelling(Cursor c) {
		super(c, "bestellingID");
	}
	public Bestelling(Cursor c, String idName) {
		super(c, idName);
	}
	
	public int getBestellingID() {
		return bestellingID;
	}
	
	public String getAdres() {
		return adres;
	}
	public String getBestelnummer() {
		return bestelnummer;
	}
	public String getDatum() {
		return datum;
	}
	public float getHandlingkosten() {
		return handlingkosten;
	}
	public String getLand() {
		return land;
	}
	public String getNaam() {
		return naam;
	}
	public String getPostcode() {
		return postcode;
	}
	/**
	 * A null status is replaced by an empty string and written back into the field, so the field
	 * stays non-null until setStatus(null) is called again.
	 */
	public String getStatus() {
		if (status == null) {
			status = "";
		}
		return status;
	}
	public String getWoonplaats() {
		return woonplaats;
	}
	
	public String getTelefoon() {
		return telefoon;
	}
	public String getEmail() {
		return email;
	}
	/**
	 * Uses the same null-to-empty rule as getStatus, so callers can call equals or isEmpty on the
	 * result without a null check.
	 */
	public String getSnappic_bestellingenid() {
		if (snappic_bestellingenid == null) {
			snappic_bestellingenid = "";
		}
		return snappic_bestellingenid;
	}
	public float getTotaalbedrag() {
		return totaalbedrag;
	}
	public void setBestellingID(int bestellingID) {
		this.bestellingID = bestellingID;
	}
	public void setAdres(String adres) {
		this.adres = adres;
	}
	public void setBestelnummer(String bestelnummer) {
		this.bestelnummer = bestelnummer;
	}
	public void setDatum(String datum) {
		this.datum = datum;
	}
	
	public void setHandlingkosten(float handlingkosten) {
		this.handlingkosten = handlingkosten;
	}
	public void setLand(String land) {
		this.land = land;
	}
	public void setNaam(String naam) {
		this.naam = naam;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setWoonplaats(String woonplaats) {
		this.woonplaats = woonplaats;
	}
	
	public void setTelefoon(String telefoon) {
		this.telefoon = telefoon;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setSnappic_bestellingenid(String snappic_bestellingenid) {
		this.snappic_bestellingenid = snappic_bestellingenid;
	}
	public void setTotaalbedrag(float totaalbedrag) {
		this.totaalbedrag = totaalbedrag;
	}
	
	public int getLandKeuze() {
		return landKeuze;
	}
	public void setLandKeuze(int landKeuze) {
		this.landKeuze = landKeuze;
	}
	public float getKortingspercentage() {
		return kortingspercentage;
	}
	public String getActiecode() {
		return actiecode;
	}
	public String getSoortcode() {
		return soortcode;
	}
	public String getOmschrijving() {
		return omschrijving;
	}
	public float getMinimaalbestelbedrag() {
		return minimaalbestelbedrag;
	}
	public float getKortingsbedrag() {
		return kortingsbedrag;
	}
	public void setKortingspercentage(float kortingspercentage) {
		this.kortingspercentage = kortingspercentage;
	}
	public void setActiecode(String actiecode) {
		this.actiecode = actiecode;
	}
	public void setSoortcode(String soortcode) {
		this.soortcode = soortcode;
	}
	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}
	public void setMinimaalbestelbedrag(float minimaalbestelbedrag) {
		this.minimaalbestelbedrag = minimaalbestelbedrag;
	}
	public void setKortingsbedrag(float kortingsbedrag) {
		this.kortingsbedrag = kortingsbedrag;
	}
	/**
	 * Nothing is counted here: the count comes from the handler SnappicFactory returns for this
	 * order's bestellingID. The id must therefore be set first, and the value reflects whatever
	 * that handler holds at the moment of the call.
	 */
	public int getAantalFotos() {
		return SnappicFactory.getGekozenFotoHandler(bestellingID).getNumberOfObject();
	}
	public float getGegevenKorting() {
		return gegevenKorting;
	}
	public void setGegevenKorting(float gegevenKorting) {
		this.gegevenKorting = gegevenKorting;
	}
	public float getVerzendkosten() {
		return verzendkosten;
	}
	public void setVerzendkosten(float verzendkosten) {
		this.verzendkosten = verzendkosten;
	}
	public String getHuisnummer() {
		return huisnummer;
	}
	public void setHuisnummer(String huisnummer) {
		this.huisnummer = huisnummer;
	}
	/**
	 * Replaces an unset kind with SOORT_BESTELLING_FOTOS and stores it, so an order without a
	 * soort value is treated as that kind from then on.
	 */
	public String getSoort() {
		if (soort == null) {
			soort = "SOORT_BESTELLING_FOTOS";
		}
		return soort;
	}
	public void setSoort(String soort) {
		this.soort = soort;
	}
	public boolean isIdealBetaling() {
		return isIdealBetaling;
	}
	public void setIsIdealBetaling(boolean isIdealBetaling) {
		this.isIdealBetaling = isIdealBetaling;
	}
	/**
	 * This is the int form of isIdealBetaling: 1 for true, 0 for false. getFacebookGedeelt,
	 * getTwitterGedeelt and getIsAanHetUploaden below use the same mapping.
	 */
	public int getIsIdealBetaling() {
		if (isIdealBetaling) {
			return 1;
		} else {
			return 0;
		}
	}
	public boolean isFacebookGedeelt() {
		return facebookGedeelt;
	}
	public void setFacebookGedeelt(boolean facebookGedeelt) {
		this.facebookGedeelt = facebookGedeelt;
	}
	public int getFacebookGedeelt() {
		if (facebookGedeelt) {
			return 1;
		} else {
			return 0;
		}
	}
	public boolean isTwitterGedeelt() {
		return twitterGedeelt;
	}
	public void setTwitterGedeelt(boolean twitterGedeelt) {
		this.twitterGedeelt = twitterGedeelt;
	}
	public int getTwitterGedeelt() {
		if (twitterGedeelt) {
			return 1;
		} else {
			return 0;
		}
	}
	public boolean isAanHetUploaden() {
		return isAanHetUploaden;
	}
	public void setIsAanHetUploaden(boolean isAanHetUploaden) {
		this.isAanHetUploaden = isAanHetUploaden;
	}
	public int getIsAanHetUploaden() {
		if (isAanHetUploaden) {
			return 1;
		} else {
			return 0;
		}
	}
	public float getOpstartkosten() {
		return opstartkosten;
	}
	public float getEnvelopkosten() {
		return envelopkosten;
	}
	public void setOpstartkosten(float opstartkosten) {
		this.opstartkosten = opstartkosten;
	}
	public void setEnvelopkosten(float envelopkosten) {
		this.envelopkosten = envelopkosten;
	}
	public int getVestiging() {
		return vestiging;
	}
	public void setVestiging(int vestiging) {
		this.vestiging = vestiging;
	}
	public long getAanmaakepoch() {
		return aanmaakepoch;
	}
	public void setAanmaakepoch(long aanmaakepoch) {
		this.aanmaakepoch = aanmaakepoch;
	}
	public void setAfleverMethode(String afleverMethode) {
		this.afleverMethode = afleverMethode;
	}
	public String getAfleverMethode() {
		return this.afleverMethode;
	}
	/**
	 * Turns the stored delivery constant into the word sent to the server.
	 * BESTELLING_AFLEVER_METHODE_BEZORGEN gives bezorgen,
	 * BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL gives ophalen, and null or any other value
	 * gives an empty string. Matching is exact and case-sensitive. The value is always a String,
	 * but callers receive it typed as Object.
	 */
	public Object getAfleverMethodeServer() {
		String output = "";
		if (this.afleverMethode != null) {
			if (this.afleverMethode.equals("BESTELLING_AFLEVER_METHODE_BEZORGEN")) {
				output = "bezorgen";
			} else if (this.afleverMethode.equals("BESTELLING_AFLEVER_METHODE_OPHALEN_IN_WINKEL")) {
				output = "ophalen";
			} 
		}
		return output;
	}
	
	public String getAchternaam() {
		return achternaam;
	}
	public String getGeslacht() {
		return geslacht;
	}
	public String getTussenvoegsel() {
		return tussenvoegsel;
	}
	/**
	 * Joins voornaam, tussenvoegsel and achternaam in that order, skipping null parts and adding a
	 * space only when text has already been written. Example: null, "de", "Vries" gives "de Vries"
	 * with no leading space, and "Jan", null, "Vries" gives "Jan Vries". When every part is null
	 * or empty, the result is null rather than an empty string.
	 */
	public String getVolledigeNaam() {
		StringBuilder sb = new StringBuilder();
		if (voornaam != null) {
			sb.append(voornaam);
		}
		if (tussenvoegsel != null) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(tussenvoegsel);
		}
		if (achternaam != null) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(achternaam);
		}
		return sb.length() == 0?null:sb.toString();  
	}
	public String getVoornaam() {
		return voornaam;
	}
	public void setAchternaam(String achternaam) {
		this.achternaam = achternaam;
	}
	public void setGeslacht(String geslacht) {
		this.geslacht = geslacht;
	}
	public void setTussenvoegsel(String tussenvoegsel) {
		this.tussenvoegsel = tussenvoegsel;
	}
	public void setVoornaam(String voornaam) {
		this.voornaam = voornaam;
	}
	public int getContactOpnemenToegestaan() {
		return contactOpnemenToegestaan;
	}
	/**
	 * True only for exactly 1; 0, 2 and negative values all read as false.
	 */
	public boolean isContactOpnemenToegestaan() {
		return contactOpnemenToegestaan == 1;
	}
	public void setContactOpnemenToegestaan(int contactOpnemenToegestaan) {
		this.contactOpnemenToegestaan = contactOpnemenToegestaan;
	}

}
