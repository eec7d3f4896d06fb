package com.elrerel.fotojans;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.adapter.WanddecoratieUitvoeringAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.handlers.WanddecoratieUitvoeringHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Activity voor het kiezen van de uitvoering
 */
public class WanddecoratieUitvoeringKeuzeActivity extends WanddecoratieActivtiy {

    private Button terugKnop;
    private ListView listView;
	private WanddecoratieUitvoeringAdapter adapter;
	private WanddecoratieUitvoeringHandler uitvoeringHandler;
	private int gekozenUitvoeringId;
	
	/**
	 * setData must run before setListeners, because setListeners only registers with the handler
	 * and starts loading when setData has created uitvoeringHandler.
	 */
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_uitvoering_keuze);
        terugKnop = (Button) findViewById(R.id.activityWanddecoratieUitvoeringKeuzeActieKnopBoven);
        listView = (ListView) findViewById(R.id.activityWanddecoratieUitvoeringKeuzeListView);
		setData();
		setFonts();
		setListeners();
	}
	
	@Override
	protected void onDestroy()	{ 
		// The listener is removed from the handler before the field is cleared, so a late result
		// can no longer reach this destroyed activity.
		if(adapter != null)	{
			adapter.viewHasBeenDestroyed();
			adapter = null;
		}
		if(uitvoeringHandler != null)	{ 
			uitvoeringHandler.removeBaseListener(baseListener); 
			uitvoeringHandler = null;
		}  
		terugKnop = null;
		listView = null;
		listViewItemClickListener = null;
		baseListener = null;
		super.onDestroy();
	}
	
    /**
     * Deze functie stelt de data in welke afkomstig is van externe gegevens
     */
    @Override
    protected void setData()  {
		super.setData();  
		setTitelEnTekst(61, R.id.activityWanddecoratieUitvoeringKeuzeTitel,  R.id.activityWanddecoratieUitvoeringKeuzeTekst);
		// Without a wanddecoratieRegel no handler or adapter is made, and the list stays empty.
		if(wanddecoratieRegel != null) { 
			uitvoeringHandler = SnappicFactory.getWanddecoratieUitvoeringHandler(wanddecoratieRegel.getProductid());
			adapter = new WanddecoratieUitvoeringAdapter(wanddecoratieRegel.getUitvoeringid());
			// Any uitvoeringen the handler already holds are shown at once; the baseListener fills
			// in the list again after haalUitvoeringenOp succeeds.
			setUitvoeringenData();
			listView.setAdapter(adapter);	
		}
    }
    
    @Override
    protected void slaAndereKeuzeOp()    {  // De gebruiker heeft een nieuwe keuze bevestigd
    	// Runs after the user confirms a different choice in the popup, so confirmed is passed as
    	// false here.
    	setUitvoeringIdEnGaVerder(false);
    }
    
    /**
     * De fonts voor de controls in deze activiteit instellen
     */
    private void setFonts()   {
    	SnappicModel.setFont(terugKnop);
    }
    
    /**
     * De listeners voor de controls in deze activiteit instellen
     */
    private void setListeners()   {
    	if(listView != null)	{
    		listView.setOnItemClickListener(listViewItemClickListener);
    	}
    	if(uitvoeringHandler != null)	{  
           uitvoeringHandler.setBaseListener(baseListener);
           uitvoeringHandler.haalUitvoeringenOp();
    	}
    	setOnClickListener(terugKnop, backActionOnClickListener);
    }
    
    /**
     * De data vanuit de handler in de adapter plaatsen zodat deze getoond kunnen worden
     */
    private void setUitvoeringenData() {
    	if(adapter != null && uitvoeringHandler != null)     {
    		adapter.setObjects(uitvoeringHandler.getAllObjectsSorted());
    	}
    }
    
    /**
     * De gekozen uitvoering in de regel zetten en naar de volgende stap gaan
     * @param  confirmed  wordt doorgegeven aan setWaardeInRegel
     */
    private void setUitvoeringIdEnGaVerder(boolean confirmed) { 
        // actieIsAanHetUitvoeren stops a second tap from storing the choice twice and opening the
        // next step twice.
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null  && !actieIsAanHetUitvoeren)   { 
        	actieIsAanHetUitvoeren = true;
        	// Value slot 3 of the row receives the chosen uitvoering id.
        	wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 3, gekozenUitvoeringId, confirmed);
        	// Bij aanwezige productinformatie eerst de productdetails tonen
			if( SnappicFactory.getWanddecoratieProductInformatieHandler(wanddecoratieRegel.getProductid()).getNumberOfObject( ) > 0)   { 
	        	gaNaarWanddecoratieActivty( WanddecoratieProductDetailsActivity.class);
			}
			else	{  // Geen productinformatie, direct het formaat kiezen
				gaNaarWanddecoratieActivty(WanddecoratieFormaatKeuzeActivity.class );	
			}
        }  
    }
    
	   /*********************************
     * Listeners voor de handlers
     **********************************/
    /**
     * De listener voor de WanddecoratieUitvoeringHandler om de data op te halen
     */
    private BaseListener baseListener = new BaseListener()   {  
          @Override  
          public void onActionCompleted(Object object)   {  
              // Only a Boolean true refreshes the list; null or any other result type is ignored.
              if(object != null && object instanceof Boolean)	   {
            	  boolean success = (boolean) object; 
            	  if(success)	   {
            		  setUitvoeringenData();
            	  }
              }  
          }
    };

    /*********************************
     * Listeners voor de views
     **********************************/
    /**
     * De listener voor de ListView om te bepalen welke uitvoering gekozen wordt
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			if(adapter != null && wanddecoratieRegel != null)   {
				WanddecoratieUitvoering  object = (WanddecoratieUitvoering) adapter.getItem( position);
				if(object != null)	{ 
					gekozenUitvoeringId = object.getID();
				    // Controleer of de nieuwe keuze anders is
					if(wanddecoratieRegel.getUitvoeringid() > 0 && wanddecoratieRegel.getUitvoeringid() != gekozenUitvoeringId)  {
						openAndereKeuzePopup(); // De gebruiker heeft een andere keuze opgegeven, vraag om bevestiging
					}
					else	{ // Geen eerdere of een gelijke keuze, direct verder gaan
						setUitvoeringIdEnGaVerder(true);
					}
				}
			}
         }
    };
}
