/*
 * Holds one print format with its prices, resolution limits, sort position and two images, "aan"
 * and "uit", each kept as a remote value plus a local file path. When JSON data is loaded, a rise
 * in an image's epoch number deletes its local file, and any image without a local file is queued
 * through DownloadHandler. handleDownloadedFile then stores the local path and saves the object.
 * The price methods choose between the offer price, a Staffel tier looked up through
 * SnappicFactory and the base price, depending on whether the offer expiry date still lies in the
 * future.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import org.json.JSONObject;

public class Formaat extends BaseObject
{
	private String omschrijving, standaardformaat, pakketpost;
	/**
	 * The two epochafbeelding fields are compared in loadDataWithJSONObject before and after a
	 * load; a higher new value marks the matching local image file as outdated.
	 */
	private int veldid, volgorde, resolutie_min_breedte, resolutie_min_hoogte, resolutie_max_breedte, resolutie_max_hoogte, gram, epochafbeelding_aan, epochafbeelding_uit, envelop;
	private float prijs, aanbiedingprijs;
	private String vervaldatumaanbiedingprijs;
	
	/**
	 * afbeelding_aan and afbeelding_uit hold the remote values passed to Download; the ...App
	 * fields hold the local file path once a download has succeeded, and stay null until then.
	 */
	private String afbeelding_aan, afbeelding_uit, afbeelding_aanApp, afbeelding_uitApp;
	
	public Formaat()
	{
		// "veldid" is handed to BaseObject as the identifier column, the same name the Cursor
		// constructor uses unless a caller passes another.
		super("veldid");
	}
	
	public Formaat(JSONObject jsonObject)
	{
		super(jsonObject, "veldid");
	}

	public Formaat(Cursor c)
	{
		super(c, "veldid");
	}
	
	public Formaat(Cursor c, String ColumnID)
	{
		super(c, ColumnID);
	}

	/** ORDERN **/
	@Override
	public int compareTo(BaseObject another)
	{
		// Sorts ascending on volgorde: with this volgorde 3 and the other 5 the result is -1, so
		// this format comes first. The cast fails with a ClassCastException if the other object is
		// not a Formaat.
		Formaat formaat = (Formaat) another;
		if(formaat.getVolgorde() > volgorde)
			return -1;
		else if(formaat.getVolgorde() < volgorde)
			return 1;
		
		return 0;
	}
	
	/** GETDOWNLOAD OBJECTS **/
	public Download getDownloadAfbeeldingAan()
	{
		// Returns null when there is no remote image or a local copy already exists, so callers
		// only get a Download for an image that still has to be fetched.
		if(afbeelding_aan == null || afbeelding_aan.equals("") == true || (afbeelding_aanApp != null && afbeelding_aanApp.equals("") == false))
			return null;
		
		// The file name is built from the "_aan" suffix and veldid; the remote value is passed as
		// the last argument, and handleDownloadedFile compares a finished download's identifier
		// with afbeelding_aan to tell it apart from the "uit" image.
		Download aDown = new Download(getDefaultFileName("_aan", veldid), getClass().toString(), afbeelding_aan);
		aDown.setInstance(this);
		return aDown;
	}

	public Download getDownloadAfbeeldingUit()
	{
		if(afbeelding_uit == null || afbeelding_uit.equals("") == true || (afbeelding_uitApp != null && afbeelding_uitApp.equals("") == false))
			return null;
		
		// Same as the "aan" variant but with the "_uit" suffix, so the two files of one format get
		// different names.
		Download aDown = new Download(getDefaultFileName("_uit", veldid), getClass().toString(), afbeelding_uit);
		aDown.setInstance(this);
		return aDown;
	}
	
	/** NORMAAL **/
	public int getVeldid()
	{
		return veldid;
	}

	public int getVolgorde()
	{
		return volgorde;
	}

	public String getOmschrijving()
	{
		return omschrijving;
	}

	public float getRekenPrijs()
	{
		// The offer price applies only while the expiry string is non-empty and its parsed epoch
		// lies after the current time; an empty string means there is no offer.
		if(vervaldatumaanbiedingprijs.equals("") == false && SnappicModel.getEpochDatumString(vervaldatumaanbiedingprijs) > System.currentTimeMillis())
			return aanbiedingprijs;
		
		return prijs;
	}
	
	public float getRekenPrijsInclusiefStaffel(int aantal)
	{
		// An active offer overrides any quantity tier; only without one is the Staffel for this
		// format and quantity looked up.
		if(vervaldatumaanbiedingprijs.equals("") == false && SnappicModel.getEpochDatumString(vervaldatumaanbiedingprijs) > System.currentTimeMillis())
			return aanbiedingprijs;
		else
		{
			// If the handler has no tier for this veldid and aantal it returns null, and the base
			// price is used.
			Staffel aStaffel = SnappicFactory.getStaffelHandler().getStaffel(getVeldid(), aantal);
			if(aStaffel != null)
				return aStaffel.getPrijs();
			else
				return prijs;
		}
	}
	
	public float getPrijsNonActief()
	{
		// Gives the regular price only while an offer is active and 0 otherwise, so 0 means there
		// is no higher price to show next to the offer.
		if(vervaldatumaanbiedingprijs.equals("") == false && SnappicModel.getEpochDatumString(vervaldatumaanbiedingprijs) > System.currentTimeMillis())
			return prijs;
		
		return 0;
	}
	
	public int getResolutie_min_breedte()
	{
		return resolutie_min_breedte;
	}

	public int getResolutie_min_hoogte()
	{
		return resolutie_min_hoogte;
	}

	public int getResolutie_max_breedte()
	{
		return resolutie_max_breedte;
	}

	public int getResolutie_max_hoogte()
	{
		return resolutie_max_hoogte;
	}

	public float getPrijs()
	{
		return prijs;
	}

	public float getAanbiedingprijs()
	{
		return aanbiedingprijs;
	}

	public String getVervaldatumaanbiedingprijs()
	{
		return vervaldatumaanbiedingprijs;
	}
	
	public String getStandaardformaat()
	{
		return standaardformaat;
	}
	
	public int getGram()
	{
		return gram;
	}
	
	public String getPakketpost()
	{
		return pakketpost;
	}

	public int getEpochafbeelding_aan()
	{
		return epochafbeelding_aan;
	}
	
	public int getEpochafbeelding_uit()
	{
		return epochafbeelding_uit;
	}

	public void setVeldid(int veldid)
	{
		this.veldid = veldid;
	}
	
	public boolean isVoldoendeResolutie(GekozenFoto foto)
	{
		// Either orientation is accepted. With a minimum of 1500x1000 and a photo of 1000x1500,
		// the first test fails (1000 < 1500), but the rotated test passes (1500 >= 1500 and 1000
		// >= 1000).
		if(foto == null)
			return false;
		else if (foto.getOrgineleBreedte() >= resolutie_min_breedte && foto.getOrgineleHoogte() >= resolutie_min_hoogte)
			return true;
		else if(foto.getOrgineleHoogte() >= resolutie_min_breedte && foto.getOrgineleBreedte() >= resolutie_min_hoogte)
			return true;
		else
			return false;
	}

	public void setVolgorde(int volgorde)
	{
		this.volgorde = volgorde;
	}

	public void setOmschrijving(String omschrijving)
	{
		this.omschrijving = omschrijving;
	}

	public void setResolutie_min_breedte(int resolutie_min_breedte)
	{
		this.resolutie_min_breedte = resolutie_min_breedte;
	}
	
	public void setResolutie_min_hoogte(int resolutie_min_hoogte)
	{
		this.resolutie_min_hoogte = resolutie_min_hoogte;
	}

	public void setResolutie_max_breedte(int resolutie_max_breedte)
	{
		this.resolutie_max_breedte = resolutie_max_breedte;
	}

	public void setResolutie_max_hoogte(int resolutie_max_hoogte)
	{
		this.resolutie_max_hoogte = resolutie_max_hoogte;
	}

	public void setPrijs(float prijs)
	{
		this.prijs = prijs;
	}

	public void setAanbiedingprijs(float aanbiedingprijs)
	{
		this.aanbiedingprijs = aanbiedingprijs;
	}

	public void setVervaldatumaanbiedingprijs(String vervaldatumaanbiedingprijs)
	{
		this.vervaldatumaanbiedingprijs = vervaldatumaanbiedingprijs;
	}

	public void setStandaardformaat(String standaardformaat)
	{
		this.standaardformaat = standaardformaat;
	}
	
	public void setGram(int gram)
	{
		this.gram = gram;
	}
	
	public void setPakketpost(String pakketpost)
	{
		this.pakketpost = pakketpost;
	}

	public void setEpochafbeelding_aan(int epochafbeelding_aan)
	{
		this.epochafbeelding_aan = epochafbeelding_aan;
	}
	
	public void setEpochafbeelding_uit(int epochafbeelding_uit)
	{
		this.epochafbeelding_uit = epochafbeelding_uit;
	}
	
	@Override
	protected void loadDataWithJSONObject(JSONObject jsonObject)
	{
		// The old epochs must be captured before super loads the new values into these fields, or
		// the comparison below would always see equal numbers.
		int epochAan = this.epochafbeelding_aan, epochUit = this.epochafbeelding_uit;
		super.loadDataWithJSONObject(jsonObject);
		
		// A higher epoch from the server means the image changed, so the local file is removed and
		// its path cleared; that null path makes the block below download it again.
		if(epochAan < this.epochafbeelding_aan)
		{
			removeFile(afbeelding_aanApp);
			afbeelding_aanApp = null;
		}
		
		if(epochUit < this.epochafbeelding_uit)
		{
			removeFile(afbeelding_uitApp);
			afbeelding_uitApp = null;
		}
		
		
		// Runs for any image with a remote value but no local path, including one whose earlier
		// download failed, because handleDownloadedFile only sets the path on success.
		if(afbeelding_aanApp == null && afbeelding_aan != null && afbeelding_aan.equals("") == false)
			DownloadHandler.downloadFile(getDownloadAfbeeldingAan());

		if(afbeelding_uitApp == null && afbeelding_uit != null && afbeelding_uit.equals("") == false)
			DownloadHandler.downloadFile(getDownloadAfbeeldingUit());
	}

	public String getAfbeelding_aanApp()
	{
		return afbeelding_aanApp;
	}

	public String getAfbeelding_uitApp()
	{
		return afbeelding_uitApp;
	}

	public void setAfbeelding_aanApp(String afbeelding_aanApp)
	{
		this.afbeelding_aanApp = afbeelding_aanApp;
	}

	public void setAfbeelding_uitApp(String afbeelding_uitApp)
	{
		this.afbeelding_uitApp = afbeelding_uitApp;
	}

	@Override
	public void handleDownloadedFile(Download aDownload)
	{
		// Only a successful download is recorded, and the local path is saved right away. Because
		// of the else-if, when both remote values are equal only the "aan" path is set.
		if(aDownload.getIdentifier().equals(afbeelding_aan) == true && aDownload.isGelukt() == true)
		{
			afbeelding_aanApp = aDownload.getFileNameAndDirectory();
			saveDataToDatabase();
		}
		else if(aDownload.getIdentifier().equals(afbeelding_uit) == true && aDownload.isGelukt() == true)
		{
			afbeelding_uitApp = aDownload.getFileNameAndDirectory();
			saveDataToDatabase();
		}
	}

	public String getAfbeelding_aan()
	{
		return afbeelding_aan;
	}

	public String getAfbeelding_uit()
	{
		return afbeelding_uit;
	}

	public void setAfbeelding_aan(String afbeelding_aan)
	{
		this.afbeelding_aan = afbeelding_aan;
	}

	public void setAfbeelding_uit(String afbeelding_uit)
	{
		this.afbeelding_uit = afbeelding_uit;
	}
	
	public int getEnvelop()
	{
		return envelop;
	}
	
	public void setEnvelop(int envelop)
	{
		this.envelop = envelop;
	}
}
