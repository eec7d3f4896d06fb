/*
 * Lazily creates and caches the app's data handlers in static fields, and shares one download
 * listener among them. Handlers that take no ID are built once and reused. Handlers tied to one
 * parent ID (a card, an order, a chosen photo or a country) are terminated and rebuilt when asked
 * for a different ID. Child handlers live in a synchronized map keyed by class name and ID, so
 * several can coexist. Many getters register the listener on first use; AppIsClosed terminates
 * every handler, unregisters the listener and drops all references, so the next getter call starts
 * from scratch.
 */
package com.elrerel.fotojans.mainClasses;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.download.DownloadListener;
import com.elrerel.fotojans.handlers.AnsichtKaartAfleveradresHandler;
import com.elrerel.fotojans.handlers.AnsichtKaartFotoHandler;
import com.elrerel.fotojans.handlers.AnsichtKaartHandler;
import com.elrerel.fotojans.handlers.BankHandler;
import com.elrerel.fotojans.handlers.BestellingHandler;
import com.elrerel.fotojans.handlers.EnvelopHandler;
import com.elrerel.fotojans.handlers.FormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFormaatHandler;
import com.elrerel.fotojans.handlers.GekozenFotoHandler;
import com.elrerel.fotojans.handlers.LandHandler;
import com.elrerel.fotojans.handlers.OntwerpFotoVlakHandler;
import com.elrerel.fotojans.handlers.OntwerpHandler;
import com.elrerel.fotojans.handlers.ReclameHandler;
import com.elrerel.fotojans.handlers.StaffelHandler;
import com.elrerel.fotojans.handlers.TekstenHandler;
import com.elrerel.fotojans.handlers.VertalingenHandler;
import com.elrerel.fotojans.handlers.VerzendkostenHandler;
import com.elrerel.fotojans.handlers.VestigingenHandler;
import com.elrerel.fotojans.handlers.WanddecoratieAfwerkingHandler;
import com.elrerel.fotojans.handlers.WanddecoratieFormaatHandler;
import com.elrerel.fotojans.handlers.WanddecoratieMateriaalHandler;
import com.elrerel.fotojans.handlers.WanddecoratieOphangsysteemHandler;
import com.elrerel.fotojans.handlers.WanddecoratieOptieHandler;
import com.elrerel.fotojans.handlers.WanddecoratieProductAfbeeldingHandler;
import com.elrerel.fotojans.handlers.WanddecoratieProductHandler;
import com.elrerel.fotojans.handlers.WanddecoratieProductInformatieHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelFotoPositieHandler;
import com.elrerel.fotojans.handlers.WanddecoratieRegelHandler;
import com.elrerel.fotojans.handlers.WanddecoratieUitvoeringHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and every member is static, so the class is used without instances and its
 * caches last until AppIsClosed clears them.
 */
public class SnappicFactory {
	
	// Parent handlers.
	private static AnsichtKaartAfleveradresHandler ansichtKaartAfleveradresHandler;
	private static AnsichtKaartFotoHandler ansichtKaartFotoHandler;
	private static AnsichtKaartHandler ansichtKaartHandler;
	private static BankHandler bankHandler;
	private static BestellingHandler bestellingHandler;
	private static EnvelopHandler envelopHandler;
	private static FormaatHandler formaatHandler;
	private static GekozenFormaatHandler gekozenFormaatHandler;
	private static GekozenFotoHandler gekozenFotoHandler;
	private static LandHandler landHandler;
	private static ReclameHandler reclameHandler;
	private static StaffelHandler staffelHandler;
	private static TekstenHandler tekstenHandler;
	private static VertalingenHandler vertalingenHandler;
	private static VerzendkostenHandler verzendkostenHandler;
	private static VestigingenHandler vestigingenHandler;
	
	/**
	 * Parent handlers without an ID argument; together with bankHandler, these are terminated and
	 * nulled like the first group.
	 */
	private static OntwerpHandler ontwerpHandler;
	private static WanddecoratieAfwerkingHandler wanddecoratieAfwerkingHandler;
	private static WanddecoratieMateriaalHandler wanddecoratieMateriaalHandler;
	private static WanddecoratieOphangsysteemHandler wanddecoratieOphangsysteemHandler;
	private static WanddecoratieOptieHandler wanddecoratieOptieHandler;
	private static WanddecoratieProductHandler wanddecoratieProductHandler;
	
	// Child handlers. (Child handlers can have multiple instances, depending on the ID of the parent object)
	private static final Map<String, BaseHandler> childHandlers = Collections.synchronizedMap(new HashMap<String, BaseHandler>(40));
	
	/**
	 * Resets and kills any instances of the classes this factory creates.
	 */
	public static void AppIsClosed()
	{
		// Must run before the fields are nulled below; otherwise the references would be gone and
		// the handlers would never receive instanceWillBeTerminated.
		SnappicFactory.terminateInstances();
		// Resetting listenerSet together with the removal lets the next setDownloadListener call
		// register the listener again after a restart.
		DownloadHandler.removeDownloadListener(downloadListener);
		listenerSet = false;
		
		ansichtKaartAfleveradresHandler = null;
		ansichtKaartFotoHandler = null;
		ansichtKaartHandler = null;
		bestellingHandler = null;
		envelopHandler = null;
		formaatHandler = null;
		gekozenFormaatHandler = null;
		gekozenFotoHandler = null;
		landHandler = null;
		reclameHandler = null;
		staffelHandler = null;
		tekstenHandler = null;
		vertalingenHandler = null;
		verzendkostenHandler = null;
		vestigingenHandler = null;
		
		// bankHandler is terminated by terminateInstances like the others; it is just nulled here
		// with the second group.
		bankHandler = null;
		ontwerpHandler = null;
		wanddecoratieAfwerkingHandler = null;
		wanddecoratieMateriaalHandler = null;
		wanddecoratieOphangsysteemHandler = null;
		wanddecoratieOptieHandler = null;
		wanddecoratieProductHandler = null;
		
		// The clear comes after terminateInstances, so each child handler has already been told it
		// will be terminated before its reference is dropped.
		if (childHandlers != null) {
			childHandlers.clear();
		}
	}
	
	
	
	
	// Create the actual handlers.
	
	public static AnsichtKaartAfleveradresHandler getAnsichtKaartAfleveradresHandler(int appansichtkaartID)
	{
		// Single cached instance per ID: a first call with 5 creates one, another call with 5
		// returns the same object, and a call with 7 terminates the ID-5 handler and builds a new
		// one. A later call with 5 builds yet another instance, because the ID-5 one is not kept.
		if (ansichtKaartAfleveradresHandler == null) {
			ansichtKaartAfleveradresHandler = new AnsichtKaartAfleveradresHandler(appansichtkaartID);
		} else if (ansichtKaartAfleveradresHandler.getAppansichtkaartID() != appansichtkaartID) {
			// The old handler is notified before its reference is replaced, so it can wind down
			// before being dropped.
			ansichtKaartAfleveradresHandler.instanceWillBeTerminated();
			ansichtKaartAfleveradresHandler = null;
			ansichtKaartAfleveradresHandler = new AnsichtKaartAfleveradresHandler(appansichtkaartID);
		}
		return ansichtKaartAfleveradresHandler;
	}
	
	public static AnsichtKaartFotoHandler getAnsichtKaartFotoHandler(int appansichtkaartID)
	{
		if (ansichtKaartFotoHandler == null) {
			ansichtKaartFotoHandler = new AnsichtKaartFotoHandler(appansichtkaartID);
		} else if (ansichtKaartFotoHandler.getAppansichtkaartID() != appansichtkaartID) {
			ansichtKaartFotoHandler.instanceWillBeTerminated();
			ansichtKaartFotoHandler = null;
			ansichtKaartFotoHandler = new AnsichtKaartFotoHandler(appansichtkaartID);
		}
		return ansichtKaartFotoHandler;
	}
	
	/**
	 * Same replace-on-new-ID rule, keyed on the order ID returned by getBestellingID.
	 */
	public static AnsichtKaartHandler getAnsichtKaartHandler(int bestellingID)
	{
		if (ansichtKaartHandler == null) {
			ansichtKaartHandler = new AnsichtKaartHandler(bestellingID);
		} else if (ansichtKaartHandler.getBestellingID() != bestellingID) {
			ansichtKaartHandler.instanceWillBeTerminated();
			ansichtKaartHandler = null;
			ansichtKaartHandler = new AnsichtKaartHandler(bestellingID);
		}
		return ansichtKaartHandler;
	}
	
	/**
	 * No ID and no listener registration; the same instance is returned until AppIsClosed nulls
	 * it.
	 */
	public static BankHandler getBankHandler()
	{
		if (bankHandler == null) {
			bankHandler = new BankHandler();
		}
		return bankHandler;
	}
	
	public static BestellingHandler getBestellingHandler()
	{
		if (bestellingHandler == null) {
			bestellingHandler = new BestellingHandler();
		}
		return bestellingHandler;
	}
	
	public static EnvelopHandler getEnvelopHandler()
	{
		if (envelopHandler == null) {
			envelopHandler = new EnvelopHandler();
		}
		return envelopHandler;
	}
	
	/**
	 * The listener is registered before the handler is created, so it is in place before the new
	 * handler could queue any download.
	 */
	public static FormaatHandler getFormaatHandler()
	{
		setDownloadListener();
		if (formaatHandler == null) {
			formaatHandler = new FormaatHandler();
		}
		return formaatHandler;
	}
	
	/**
	 * Keyed on the chosen-photo ID; a different ID terminates and replaces the cached handler.
	 */
	public static GekozenFormaatHandler getGekozenFormaatHandler(int gekozenfotoID)
	{
		if (gekozenFormaatHandler == null) {
			gekozenFormaatHandler = new GekozenFormaatHandler(gekozenfotoID);
		} else if (gekozenFormaatHandler.getGekozenFotoID() != gekozenfotoID) {
			gekozenFormaatHandler.instanceWillBeTerminated();
			gekozenFormaatHandler = null;
			gekozenFormaatHandler = new GekozenFormaatHandler(gekozenfotoID);
		}
		return gekozenFormaatHandler;
	}
	
	/**
	 * Like getAnsichtKaartHandler, keyed on order ID, but this getter keeps its own separate cache
	 * field.
	 */
	public static GekozenFotoHandler getGekozenFotoHandler(int bestellingID)
	{
		if (gekozenFotoHandler == null) {
			gekozenFotoHandler = new GekozenFotoHandler(bestellingID);
		} else if (gekozenFotoHandler.getBestellingID() != bestellingID) {
			gekozenFotoHandler.instanceWillBeTerminated();
			gekozenFotoHandler = null;
			gekozenFotoHandler = new GekozenFotoHandler(bestellingID);
		}
		return gekozenFotoHandler;
	}
	
	public static LandHandler getLandHandler()
	{
		setDownloadListener();
		if (landHandler == null) {
			landHandler = new LandHandler();
		}
		return landHandler;
	}
	
	public static OntwerpHandler getOntwerpHandler()
	{
		setDownloadListener();
		if (ontwerpHandler == null) {
			ontwerpHandler = new OntwerpHandler();
		}
		return ontwerpHandler;
	}
	
	/**
	 * Child handler: one instance per ontwerpFotoID, all kept side by side. For example, IDs 3 and
	 * 4 give keys "OntwerpFotoVlakHandler_3" and "OntwerpFotoVlakHandler_4", and each is reused on
	 * later calls.
	 */
	public static OntwerpFotoVlakHandler getOntwerpFotoVlakHandler(int ontwerpFotoID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(OntwerpFotoVlakHandler.class, ontwerpFotoID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new OntwerpFotoVlakHandler(ontwerpFotoID));
		}
		// The cast holds because the key starts with this class's simple name, and only this
		// getter stores entries under that prefix.
		return (OntwerpFotoVlakHandler) childHandlers.get(key);
	}

	
	public static ReclameHandler getReclameHandler()
	{
		setDownloadListener();
		if (reclameHandler == null) {
			reclameHandler = new ReclameHandler();
		}
		return reclameHandler;
	}
	
	public static TekstenHandler getTekstenHandler()
	{
		setDownloadListener();
		if (tekstenHandler == null) {
			tekstenHandler = new TekstenHandler();
		}
		return tekstenHandler;
	}
	
	public static StaffelHandler getStaffelHandler()
	{
		setDownloadListener();
		if (staffelHandler == null) {
			staffelHandler = new StaffelHandler();
		}
		return staffelHandler;
	}
	
	/**
	 * Unlike most getters here, this one does not register the download listener.
	 */
	public static VertalingenHandler getVertalingenHandler()
	{
		if (vertalingenHandler == null) {
			vertalingenHandler = new VertalingenHandler();
		}
		return vertalingenHandler;
	}
	
	/**
	 * Combines both patterns: the listener is registered, and the single cached handler is
	 * replaced when the country ID changes.
	 */
	public static VerzendkostenHandler getVerzendkostenHandler(int landID)
	{
		setDownloadListener();
		if (verzendkostenHandler == null) {
			verzendkostenHandler = new VerzendkostenHandler(landID);
		} else if (verzendkostenHandler.getLandID() != landID) {
			verzendkostenHandler.instanceWillBeTerminated();
			verzendkostenHandler = null;
			verzendkostenHandler = new VerzendkostenHandler(landID);
		}
		return verzendkostenHandler;
	}
	
	public static VestigingenHandler getVestigingenHandler()
	{
		setDownloadListener();
		if (vestigingenHandler == null) {
			vestigingenHandler = new VestigingenHandler();
		}
		return vestigingenHandler;
	}
	
	

	
	public static WanddecoratieAfwerkingHandler getWanddecoratieAfwerkingHandler()
	{
		setDownloadListener();
		if (wanddecoratieAfwerkingHandler == null) {
			wanddecoratieAfwerkingHandler = new WanddecoratieAfwerkingHandler();
		}
		return wanddecoratieAfwerkingHandler;
	}
	
	/**
	 * Child handler cached per format ID; handlers for other IDs stay in the map.
	 */
	public static WanddecoratieFormaatHandler getWanddecoratieFormaatHandler(int wanddecoratieFormaatID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(WanddecoratieFormaatHandler.class, wanddecoratieFormaatID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new WanddecoratieFormaatHandler(wanddecoratieFormaatID));
		}
		return (WanddecoratieFormaatHandler) childHandlers.get(key);
	}
	
	public static WanddecoratieMateriaalHandler getWanddecoratieMateriaalHandler()
	{
		setDownloadListener();
		if (wanddecoratieMateriaalHandler == null) {
			wanddecoratieMateriaalHandler = new WanddecoratieMateriaalHandler();
		}
		return wanddecoratieMateriaalHandler;
	}
	
	public static WanddecoratieOphangsysteemHandler getWanddecoratieOphangsysteemHandler()
	{
		setDownloadListener();
		if (wanddecoratieOphangsysteemHandler == null) {
			wanddecoratieOphangsysteemHandler = new WanddecoratieOphangsysteemHandler();
		}
		return wanddecoratieOphangsysteemHandler;
	}
	
	public static WanddecoratieOptieHandler getWanddecoratieOptieHandler()
	{
		setDownloadListener();
		if (wanddecoratieOptieHandler == null) {
			wanddecoratieOptieHandler = new WanddecoratieOptieHandler();
		}
		return wanddecoratieOptieHandler;
	}
	
	/**
	 * Keyed by product ID, so each product keeps its own image handler.
	 */
	public static WanddecoratieProductAfbeeldingHandler getWanddecoratieProductAfbeeldingHandler(int wanddecoratieProductID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(WanddecoratieProductAfbeeldingHandler.class, wanddecoratieProductID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new WanddecoratieProductAfbeeldingHandler(wanddecoratieProductID));
		}
		return (WanddecoratieProductAfbeeldingHandler) childHandlers.get(key);
	}
	
	public static WanddecoratieProductHandler getWanddecoratieProductHandler()
	{
		setDownloadListener();
		if (wanddecoratieProductHandler == null) {
			wanddecoratieProductHandler = new WanddecoratieProductHandler();
		}
		return wanddecoratieProductHandler;
	}
	
	/**
	 * Also keyed by product ID, but under a different class-name prefix, so it never collides with
	 * the image handler for the same product.
	 */
	public static WanddecoratieProductInformatieHandler getWanddecoratieProductInformatieHandler(int wanddecoratieProductID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(WanddecoratieProductInformatieHandler.class, wanddecoratieProductID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new WanddecoratieProductInformatieHandler(wanddecoratieProductID));
		}
		return (WanddecoratieProductInformatieHandler) childHandlers.get(key);
	}
	
	/**
	 * Keyed by line ID, not product ID, unlike the neighbouring line handler.
	 */
	public static WanddecoratieRegelFotoPositieHandler getWanddecoratieRegelFotoPositieHandler(int wanddecoratieRegelID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(WanddecoratieRegelFotoPositieHandler.class, wanddecoratieRegelID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new WanddecoratieRegelFotoPositieHandler(wanddecoratieRegelID));
		}
		return (WanddecoratieRegelFotoPositieHandler) childHandlers.get(key);
	}
	
	/**
	 * One line handler per product ID, kept alongside the others in childHandlers.
	 */
	public static WanddecoratieRegelHandler getWanddecoratieRegelHandler(int wanddecoratieProductID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(WanddecoratieRegelHandler.class, wanddecoratieProductID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new WanddecoratieRegelHandler(wanddecoratieProductID));
		}
		return (WanddecoratieRegelHandler) childHandlers.get(key);
	}
	
	/**
	 * Same per-product child pattern; the key prefix keeps it apart from the other product-keyed
	 * handlers.
	 */
	public static WanddecoratieUitvoeringHandler getWanddecoratieUitvoeringHandler(int wanddecoratieProductID)
	{
		setDownloadListener();
		String key = getChildHandlerKey(WanddecoratieUitvoeringHandler.class, wanddecoratieProductID);
		if (!childHandlers.containsKey(key)) {
			childHandlers.put(key, new WanddecoratieUitvoeringHandler(wanddecoratieProductID));
		}
		return (WanddecoratieUitvoeringHandler) childHandlers.get(key);
	}

	
	
	
	
	
	
	/**
	 * Creates a unique key for child handlers.
	 */
	private static String getChildHandlerKey(Class<?> classNAme, Object... arguments)
	{
		// A null class gives an empty prefix. Each argument is then appended after an underscore
		// through string conversion, so a null argument shows up as "null". Example:
		// (WanddecoratieUitvoeringHandler.class, 8) gives "WanddecoratieUitvoeringHandler_8", and
		// no arguments gives just the class name.
		String key = classNAme != null ? classNAme.getSimpleName() : "";
		if (arguments != null) {
			for (Object argument : arguments) {
				key += ("_" + argument);
			}
		}
		return key;
	}
	
	
	// TODO: Should we have this 'terminate' method in this factory?
	private static void terminateInstances()
	{
		// Fields that were never requested are still null; terminateInstance skips them.
		terminateInstance(ansichtKaartAfleveradresHandler);
		terminateInstance(ansichtKaartFotoHandler);
		terminateInstance(ansichtKaartHandler);
		terminateInstance(bankHandler);
		terminateInstance(bestellingHandler);
		terminateInstance(envelopHandler);
		terminateInstance(formaatHandler);
		terminateInstance(gekozenFormaatHandler);
		terminateInstance(gekozenFotoHandler);
		terminateInstance(landHandler);
		terminateInstance(reclameHandler);
		terminateInstance(staffelHandler);
		terminateInstance(tekstenHandler);
		terminateInstance(vertalingenHandler);
		terminateInstance(verzendkostenHandler);
		terminateInstance(vestigingenHandler);
		
		terminateInstance(ontwerpHandler);
		terminateInstance(wanddecoratieAfwerkingHandler);
		terminateInstance(wanddecoratieMateriaalHandler);
		terminateInstance(wanddecoratieOphangsysteemHandler);
		terminateInstance(wanddecoratieOptieHandler);
		terminateInstance(wanddecoratieProductHandler);
		
		if (childHandlers != null) {
			// Iterating over a synchronizedMap's key set requires holding the map's own lock.
			// Without it, a getter adding a child handler on another thread could break the
			// iteration.
			synchronized (childHandlers) {
				for (String key : childHandlers.keySet()) {
					terminateInstance(childHandlers.get(key));
				}
			}
		}
	}

	/**
	 * Registers the download listener once.
	 */
	private static boolean listenerSet;
	/**
	 * The flag stops the same listener from being added again on every getter call. It is set
	 * before the add, and AppIsClosed resets it after removing the listener.
	 */
	private static void setDownloadListener()
	{
		if (!listenerSet) {
			listenerSet = true;
			DownloadHandler.addDownloadListener(downloadListener);
		}
	}
	
	/**
	 * One shared listener for all handlers. Only fileDownloaded does any work; the other three
	 * callbacks are deliberately empty.
	 */
	private static DownloadListener downloadListener = new DownloadListener() {
		
		@Override
		public void fileRegisterdToBeDownloaded(Download download) {
		}
		
		@Override
		public void fileDownloadedButAlreadyHandled(Download download) {
		}
		
		// The instance's exact class may be BaseObject, a direct subclass of it, or a subclass of
		// a direct subclass. For example, with C extends B extends BaseObject, C passes the third
		// test, while D extends C fails all three and is not handled.
		@Override
		public boolean fileDownloaded(Download download) {
			// Only instances of BaseObject, up to two levels of inheritance, handle the downloaded file.
			boolean valid = download.getInstance() != null
					&& (download.getInstance().getClass().equals(BaseObject.class)
					|| download.getInstance().getClass().getSuperclass().equals(BaseObject.class)
					|| download.getInstance().getClass().getSuperclass().getSuperclass() != null
							&& download.getInstance().getClass().getSuperclass().getSuperclass().equals(BaseObject.class));
			
			if (download.getInstance() != null && valid) {
				((BaseObject) download.getInstance()).handleDownloadedFile(download);
			}
			// Returns true only when the download was passed to handleDownloadedFile, and false
			// for a missing or deeper-derived instance.
			return valid;
		}
		
		@Override
		public void downloadProgress(Download download, int progress) {
		}
	};
	
	
	/**
	 * Trigger 'terminate' for a single instance.
	 */
	private static void terminateInstance(BaseHandler handler)
	{
		// Handlers that were never created are null, so they are skipped instead of being called.
		if (handler != null) {
			handler.instanceWillBeTerminated();
		}
	}
}
