/*
 * Loads the stored orders (Bestelling) from the database, keyed by bestellingID, sends them to the
 * server and applies the server's replies to them. verstuurBestellingNaarServer packs an order's
 * customer, cost and photo data into a map and queues ACTIE_PLAATS_BESTELLING, and
 * checkStatusBestelling queues ACTIE_HAAL_INFO_BESTELLING. Both replies arrive in the listener
 * built in the constructor. It finds the matching local order, writes the returned fields, saves
 * the order and reports the outcome through the BaseHandler completion methods. The remaining
 * methods search the shared objects list and split orders by status into open ones (new, open
 * payment, uploaded) and historical ones.
 */
package com.elrerel.fotojans.handlers;

import android.app.Activity;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class BestellingHandler extends BaseHandler {

	public BestellingHandler() {
		// Fills objects from the Bestelling table and names bestellingID as the ID field.
		loadFromDatabase(Bestelling.class, "bestellingID");
		
		callCollectorListener = new CallCollectorListener() {
			@Override
			public void onActionResponse(String action, String response, Object data) {
				if(action.equals("ACTIE_PLAATS_BESTELLING")) {
					if(response.equals("ok")) {
						JSONObject locData = (JSONObject) data;
						// The reply is matched to a local order by its "soort" and an open status
						// (new, open payment or uploaded). If no such order exists the lookup
						// returns null and a failure is reported.
						Bestelling bestelling = getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(JSON.getStringFromJSONObject(locData, "soort"));
						if(bestelling == null) {
							actionCompletedFailure();
							return;
						}
						
						// Stores the server's order ID and order number, so a later status reply
						// can find this order through getBestellingMetSnappicBestellingID.
						bestelling.setSnappic_bestellingenid(JSON.getStringFromJSONObject(locData, "snappic_bestellingid"));
						bestelling.setBestelnummer(JSON.getStringFromJSONObject(locData, "bestelnummer"));
						bestelling.saveDataToDatabaseForced();
						
						// A plain success is reported when the server marks the voucher valid or
						// the order has no action code. For example, an order with a code whose
						// reply holds any value other than WAARDEBON_GELDIG passes that value on
						// as the extra.
						if(JSON.getStringFromJSONObject(locData, "waardebongeldig").equals("WAARDEBON_GELDIG") || bestelling.getActiecode() == null || bestelling.getActiecode().equals("")) {
							actionCompletedSuccesfully();
						} else {
							actionCompletedWithExtra(JSON.getStringFromJSONObject(locData, "waardebongeldig"));
						}
					} else {
						actionCompletedFailure();
					}
				} else if(action.equals("ACTIE_HAAL_INFO_BESTELLING")) {
					if(response.equals("ok")) {
						JSONObject locData = (JSONObject) data;
						// The reply is matched on the server order ID, which was stored on the
						// order when it was placed.
						Bestelling bestelling = getBestellingMetSnappicBestellingID(JSON.getStringFromJSONObject(locData, "snappic_bestellingid"));
						
						if(bestelling != null) {
							// Only the status is copied from the reply, and the updated order
							// itself is handed back as the extra.
							bestelling.setStatus(JSON.getStringFromJSONObject(locData, "status"));
							bestelling.saveDataToDatabaseForced();
							actionCompletedWithExtra(bestelling);
						} else {
							actionCompletedFailure();
						}
					}
				}
			}

			@Override
			public void noInternetConnection() {
				// The no-connection toast is shown before the pending action is failed.
				SnappicModel.makeToast(R.string.no_connection, true);
				
				actionCompletedFailure();
			}
		};
		
		// The listener is registered once, here, so this handler receives replies for every action
		// it queues. EnvelopHandler and FormaatHandler instead register each time they queue a
		// request.
		CallCollector.addCallCollectorListener(callCollectorListener);
	}
	
	/**
	 * Does nothing for a null order. Otherwise it queues a status request by server order ID, and
	 * the reply is handled in the constructor's listener.
	 */
	public void checkStatusBestelling(Bestelling bestelling) {
		if(bestelling != null) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
			CallCollector.addAction("ACTIE_HAAL_INFO_BESTELLING", values, 0F, true);
		}
	}
	
	/**
	 * Counts orders in the same six statuses that getHistorischeBestellingen collects, so the
	 * result equals that list's size. Both status lists must be changed together.
	 */
	public int getAantalHistorischeBestellingen() {
		int aantalHistorischeBestellingen = 0;
		
		for(BaseObject object : objects) {
			Bestelling bestelling = (Bestelling) object;
			
			if(bestelling.getStatus().equals("STATUS_BETAALD") || 
			   bestelling.getStatus().equals("STATUS_VERZONDEN") || 
			   bestelling.getStatus().equals("STATUS_IN_BEHANDELING") || 
			   bestelling.getStatus().equals("STATUS_OPHALEN_BESTELLING") || 
			   bestelling.getStatus().equals("STATUS_OPHALEN_GEREED") || 
			   bestelling.getStatus().equals("STATUS_OPHALEN_OPGEHAALD")) {
				aantalHistorischeBestellingen++;
			}
		}
		
		return aantalHistorischeBestellingen;
	}
	
	/**
	 * Linear search that returns the first order whose server order ID equals the given one, or
	 * null when none matches.
	 */
	public Bestelling getBestellingMetSnappicBestellingID(String snappic_bestellingID) {
		Bestelling bestelling = null;
		
		for(BaseObject object : objects) {
			bestelling = (Bestelling) object;
			
			if(bestelling.getSnappic_bestellingenid().equals(snappic_bestellingID)) {
				return bestelling;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first open order of the given soort in list order, or null. When several open
	 * orders share a soort, the earliest in the list wins.
	 */
	public Bestelling getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(String soort) {
		Bestelling bestelling = null;
		
		for(BaseObject object : objects) {
			bestelling = (Bestelling) object;
			
			if(bestelling.getStatus().equals("STATUS_NIEUW") || bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING") || bestelling.getStatus().equals("STATUS_GEUPLOAD")) {
				if(bestelling.getSoort().equals(soort)) {
					return bestelling;
				}
			}	
		}
		
		return null;
	}
	
	/**
	 * Collects the open orders for the start screen after purging expired wall decoration orders.
	 */
	public ArrayList<Bestelling> getBestellingenVoorStartActivity() {
		boolean removedExpiredOrders = false;
		ArrayList<Bestelling> returnBestellingen = new ArrayList<Bestelling>();
		
		for(BaseObject object : objects) {
			Bestelling bestelling = (Bestelling) object;
			
			if(bestelling.getStatus().equals("STATUS_NIEUW") || bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING") || bestelling.getStatus().equals("STATUS_GEUPLOAD")) {
				returnBestellingen.add(bestelling);
			}
		}
		
		// Wall decoration orders older than two days are discarded
		for(BaseObject object : returnBestellingen) {
			Bestelling bestelling = (Bestelling) object;
			
			// Two days is 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int. An order
			// created at epoch time t is purged once the current time passes t + 172,800,000.
			if(bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE") &&
			   bestelling.getAanmaakepoch() + (1000 * 60 * 60 * 24 * 2) < System.currentTimeMillis()) {
				// The order's wall decoration lines are removed before the order itself, so they
				// are deleted together with it.
				WanddecoratieRegelHandler wanddecoratieRegelHandler = SnappicFactory.getWanddecoratieRegelHandler(bestelling.getBestellingID());
				wanddecoratieRegelHandler.removeAllObjects();

				// Removal happens in a second pass over the copied list, so objects is not changed
				// while the first loop iterates it.
				removeObject(object);
				removedExpiredOrders = true;
			}
		}
		
		// After any removal the method runs again to rebuild the list from the updated objects.
		// The recursion ends on the first pass that removes nothing.
		return ((removedExpiredOrders) ? getBestellingenVoorStartActivity() : returnBestellingen);
	}
	
	/**
	 * Returns the first order flagged isIdealBetaling that is still uploaded or awaiting payment,
	 * or null.
	 */
	public Bestelling getBestellingDieIdealBetalingIs() {
		Bestelling bestelling = null;
		
		for(BaseObject object : objects) {
			bestelling = (Bestelling) object;
			
			if(bestelling.isIdealBetaling() && (bestelling.getStatus().equals("STATUS_GEUPLOAD") || bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING"))) {
				return bestelling;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first uploaded order of soort photos or wall decoration, or null.
	 */
	public Bestelling getBestellingVoorOphalen() {
		Bestelling bestelling = null;
		
		for(BaseObject object : objects) {
			bestelling = (Bestelling) object;
			
			if(bestelling.getStatus().equals("STATUS_GEUPLOAD") && (bestelling.getSoort().equals("SOORT_BESTELLING_FOTOS") || bestelling.getSoort().equals("SOORT_BESTELLING_WANDDECORATIE"))) {
				return bestelling;
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same six statuses as getAantalHistorischeBestellingen and returns the entries as
	 * BaseObject, as they are stored.
	 */
	public ArrayList<BaseObject> getHistorischeBestellingen() {
		ArrayList<BaseObject> returnObjects = new ArrayList<BaseObject>();
		
		for(BaseObject object : objects) {
			Bestelling bestelling = (Bestelling) object;
			
			if(bestelling.getStatus().equals("STATUS_BETAALD") || 
			   bestelling.getStatus().equals("STATUS_VERZONDEN") || 
			   bestelling.getStatus().equals("STATUS_IN_BEHANDELING") || 
			   bestelling.getStatus().equals("STATUS_OPHALEN_BESTELLING") || 
			   bestelling.getStatus().equals("STATUS_OPHALEN_GEREED") || 
			   bestelling.getStatus().equals("STATUS_OPHALEN_OPGEHAALD")) {
				returnObjects.add(object);
			}
		}
		
		return returnObjects;
	}
	
	/**
	 * Creates an order with status new, a long-form date in the default locale and the creation
	 * time in epoch milliseconds, then adds it to the handler. Its ID is one above the table's
	 * current maximum: if the highest bestellingID is 41, the new order gets 42.
	 */
	public Bestelling getNieuweBestelling(String soort) {
		Bestelling returnObject = new Bestelling();
		returnObject.setStatus("STATUS_NIEUW");
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
		returnObject.setDatum(sdf.format(new Date(System.currentTimeMillis())));

		returnObject.setSoort(soort);
		// This creation time is what the two-day expiry in getBestellingenVoorStartActivity
		// measures from.
		returnObject.setAanmaakepoch(System.currentTimeMillis());
		returnObject.setBestellingID(SnappicModel.getMaxIDFromTable(Bestelling.class, returnObject.getNameOfTheMainIDFieldOfTheClass()) + 1);
		
		addObject(returnObject);
		
		return returnObject;
	}
	
	/**
	 * Finds the order with the highest bestellingID among those not in an open status. The first
	 * non-open order seeds the result, and later ones replace it only with a larger ID, so list
	 * order does not matter. Returns null when the list is empty or every order is open.
	 */
	public Bestelling getNieuwsteNietNieuweBestelling() {
		Bestelling returnBestelling = null;
		
		for(BaseObject object : objects) {
			if(returnBestelling != null) {
				Bestelling bestelling = (Bestelling) object;
				
				if(bestelling.getBestellingID() > returnBestelling.getBestellingID()) {
					if(bestelling.getStatus().equals("STATUS_NIEUW") || bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING") || bestelling.getStatus().equals("STATUS_GEUPLOAD")) {
						continue;
					} else {
						returnBestelling = bestelling;
					}
				}
			} else {
				Bestelling bestelling = (Bestelling) object;
				
				if(bestelling.getStatus().equals("STATUS_NIEUW") || bestelling.getStatus().equals("STATUS_OPENSTAANDE_BETALING") || bestelling.getStatus().equals("STATUS_GEUPLOAD")) {
					continue;
				} else {
					returnBestelling = bestelling;
				}
			}
		}
		
		return returnBestelling;
	}
	
	/**
	 * Builds the ACTIE_PLAATS_BESTELLING request from the order, stored preferences and the
	 * order's photo IDs, then queues it. The constructor's listener handles the reply.
	 */
	public void verstuurBestellingNaarServer(Bestelling bestelling) {
		VestigingenHandler vestigingenHandler = SnappicFactory.getVestigingenHandler();
		// The order's vestiging value is looked up as an ID. When no Vestiging is found,
		// vestigingveldid 0 is sent.
		Vestiging vestiging = (Vestiging) vestigingenHandler.getObjectByID(bestelling.getVestiging());
		
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("snappic_bestellingid", bestelling.getSnappic_bestellingenid());
		values.put("naam", bestelling.getNaam());
		values.put("geslacht", bestelling.getGeslacht());
		values.put("voornaam", bestelling.getVoornaam());
		values.put("tussenvoegsel", bestelling.getTussenvoegsel());
		values.put("achternaam", bestelling.getAchternaam());
		// Street and house number travel as one field joined by a space, so "Kerkstraat" and "12"
		// become "Kerkstraat 12".
		values.put("adres", bestelling.getAdres() + " " + bestelling.getHuisnummer());
		values.put("postcode", bestelling.getPostcode());
		values.put("woonplaats", bestelling.getWoonplaats());
		values.put("land", bestelling.getLand());
		values.put("email", bestelling.getEmail());
		values.put("telefoon", bestelling.getTelefoon());
		values.put("aantalfotos", bestelling.getAantalFotos());
		values.put("verzendkosten", SnappicModel.roundTwoDecimals(bestelling.getVerzendkosten(), true));
		values.put("opstartkosten", SnappicModel.roundTwoDecimals(bestelling.getOpstartkosten(), true));
		values.put("envelopkosten", SnappicModel.roundTwoDecimals(bestelling.getEnvelopkosten(), true));
		values.put("actiecode", bestelling.getActiecode());
		values.put("totaalbedrag", SnappicModel.roundTwoDecimals(bestelling.getTotaalbedrag(), true));
		values.put("kortingsbedrag", SnappicModel.roundTwoDecimals(bestelling.getGegevenKorting(), true));
		// The push ID and merchantafsprakenid come from the FOTOJANS preferences. When they are
		// unset, an empty string and -1 are sent.
		values.put("deviceid", SnappicModel.getContext().getSharedPreferences("FOTOJANS",0).getString("pushID", ""));
		values.put("os", "android");
		// getDisplayLanguage yields the language's display name in the default locale, for example
		// "English", not a short code.
		values.put("landcode", Locale.getDefault().getDisplayLanguage());
		values.put("merchantafsprakenid", SnappicModel.getContext().getSharedPreferences("FOTOJANS",0).getInt("merchantafsprakenid",-1));
		values.put("soort", bestelling.getSoort());
		values.put("facebook", String.valueOf(bestelling.isFacebookGedeelt()));
		values.put("twitter", String.valueOf(bestelling.isTwitterGedeelt()));
		values.put("bestelling_versie", "2");
		values.put("validefotoids", getValideFotoIds(bestelling));
		values.put("valideansichtkaartfotoids", getValideAnsichtkaartFotosIds(bestelling));
		values.put("handlingkosten", SnappicModel.roundTwoDecimals(bestelling.getHandlingkosten(), true));
		values.put("aflevermethode", bestelling.getAfleverMethodeServer());
		
		if(vestiging != null) {
			values.put("vestigingveldid", vestiging.getVeldid());
		} else {
			values.put("vestigingveldid", 0);
		}
		
		Activity activity = SnappicModel.getActivity();
		
		// verschaalmethode is sent only while an activity is available. Without one, the key is
		// left out of the request.
		if(activity != null) {
			values.put("verschaalmethode", activity.getSharedPreferences("FOTOJANS", 0).getString("PREFERENCES_KEY_verschaalmethode", ""));	
		}
		
		values.put("contact_opnemen_toegestaan", bestelling.getContactOpnemenToegestaan());
		
		CallCollector.addAction("ACTIE_PLAATS_BESTELLING", values, 0F, true);
	}
	
	/**
	 * Joins the appfotoid of every GekozenFoto of this order with commas, so IDs 3, 7 and 9 give
	 * "3,7,9". No photos give an empty string.
	 */
	private String getValideFotoIds(Bestelling bestelling) {
		String returnValue = "";
		GekozenFotoHandler gekozenFotoHandler = SnappicFactory.getGekozenFotoHandler(bestelling.getBestellingID());
		
		for(BaseObject object : gekozenFotoHandler.getAllObjects()) {
			if(!returnValue.equals("")) {
				returnValue += ",";
			}
			
			returnValue += ((GekozenFoto) object).getAppfotoid();
		}
		
		return returnValue;
	}
	
	/**
	 * Uses the same comma-joined format, walking each AnsichtKaart of the order and then each
	 * AnsichtKaartFoto on it, so IDs are grouped per card.
	 */
	private String getValideAnsichtkaartFotosIds(Bestelling bestelling) {
		String returnValue = "";
		
		AnsichtKaartHandler ansichtKaartHandler = SnappicFactory.getAnsichtKaartHandler(bestelling.getBestellingID());
		
		for(BaseObject object : ansichtKaartHandler.getAllObjects()) {
			AnsichtKaart ansichtKaart = (AnsichtKaart) object;
			AnsichtKaartFotoHandler ansichtKaartFotoHandler = SnappicFactory.getAnsichtKaartFotoHandler(ansichtKaart.getAppansichtkaartid());
			
			for(BaseObject obj : ansichtKaartFotoHandler.getAllObjects()) {
				if(!returnValue.equals("")) {
					returnValue += ",";
				}
				
				returnValue += ((AnsichtKaartFoto) obj).getAppansichtkaartfotoid();
			}
		}
		
		return returnValue;
	}
}
