/*
 * Lists the products the user may pick for the current wall decoration line and stores the chosen
 * product ID before moving on to the uitvoering choice screen. The list is limited to product IDs
 * stored as a JSON array in shared preferences, and to products of the line's material. setData
 * creates the handler and adapter, and setListeners registers baseListener so that a successful
 * handler callback reloads the list through setProductData. Tapping a product different from one
 * already set on the line opens the inherited other-choice popup. Otherwise the ID is saved
 * directly; the popup's inherited slaAndereKeuzeOp hook saves the same ID with false instead of
 * true.
 */
package com.elrerel.fotojans;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.WanddecoratieProductAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.handlers.WanddecoratieProductHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class WanddecoratieProductKeuzeActivity extends WanddecoratieActivtiy {

    //--------------------------VIEWS--------------------------//

    private Button terugKnop;
    private ListView listView;

    //--------------------------ACTIONLISTENERS-----------------//

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if(adapter != null && wanddecoratieRegel != null){
                WanddecoratieProduct product = (WanddecoratieProduct)adapter.getItem(i);
                if(product != null){
                    // Stored before branching so the popup path, which later calls
                    // slaAndereKeuzeOp, saves the product that was tapped.
                    gekozenProductId = product.getID();

                    // Example: the line holds product 5 and the user taps 8, so the popup opens;
                    // tapping 5, or tapping anything while the line holds 0, saves directly.
                    if(wanddecoratieRegel.getProductid() > 0 && wanddecoratieRegel.getProductid() != gekozenProductId){
                        openAndereKeuzePopup();
                    } else {
                        setProductIdEnGaVerder(true);
                    }

                }
            }
        }
    };

    //--------------------------OVERIGE-------------------------//

    private WanddecoratieProductAdapter adapter;
    private WanddecoratieProductHandler productHandler;
    /**
     * Last tapped product ID; setProductIdEnGaVerder reads it.
     */
    private int gekozenProductId;
    private BaseListener baseListener = new BaseListener() {
        @Override
        public void onActionCompleted(Object object) {
            if(object != null && object instanceof Boolean){
                // Only a Boolean true reloads the list; any other result leaves the adapter
                // unchanged.
                if((boolean)object == true){
                    setProductData();
                }
            }
        }
    };

    //--------------------------STANDARD FUNCTIONS--------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wanddecoratie_product_keuze);

        terugKnop = (Button)findViewById(R.id.activityWanddecoratieProductKeuzeActieKnopBoven);
        listView = (ListView)findViewById(R.id.activityWanddecoratieProductKeuzeListView);

        // setData must run before setListeners, which calls setBaseListener on productHandler
        // without checking for null.
        setData();
        setFonts();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if(adapter != null){
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }

        if(productHandler != null){
            productHandler.removeBaseListener(baseListener);
            productHandler = null;
        }

        terugKnop = null;
        listView = null;

        listViewItemClickListener = null;
        baseListener = null;

        super.onDestroy();
    }

    //--------------------------OVERRIDES-----------------------//

    @Override
    protected void setData() {
        super.setData();
        setTitelEnTekst(60, R.id.activityWanddecoratieProductKeuzeTitel, R.id.activityWanddecoratieProductKeuzeTekst);
        productHandler = SnappicFactory.getWanddecoratieProductHandler();

        if(wanddecoratieRegel != null){
            adapter = new WanddecoratieProductAdapter(wanddecoratieRegel.getProductid());
            setProductData();
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void slaAndereKeuzeOp() {
        setProductIdEnGaVerder(false);
    }

    //--------------------------FUNCTIONSFUNCTIONS--------------//

    private void setFonts() {
        SnappicModel.setFont(terugKnop);
    }

    private void setListeners() {
        // Registered so that a successful handler callback reloads the product list.
        productHandler.setBaseListener(baseListener);
        if(listView != null){
            listView.setOnItemClickListener(listViewItemClickListener);
        }
        setOnClickListener(terugKnop, backActionOnClickListener);
    }

    private void setProductData() {
        if(adapter != null){
            SharedPreferences preferences = SnappicModel.getSharedPreferences();
            if(preferences != null){
                JSONArray productArray = null;
                try {
                    // If the stored text is not a valid JSON array, the exception is only logged
                    // and productArray stays null, so the adapter keeps its current objects.
                    productArray = new JSONArray(preferences.getString("PREFERENCES_KEY_VALIDE_PRODUCTEN_IDS", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(productArray != null){

                    //VUL IDS VANUIT DE JSON ARRAY
                    ArrayList<Integer> gekozenIds = new ArrayList<Integer>(productArray.length());
                    for(int i = 0; i < productArray.length(); i++){
                        gekozenIds.add(JSON.getIntFromJSONArray(productArray, i));
                    }

                    // An empty ID array leaves the adapter's objects as they were rather than
                    // clearing them.
                    if(gekozenIds.size() > 0){
                        // Keeps only the products of the line's material whose ID is in the
                        // preference list; e.g. with stored IDs [2,5] and material products 1, 2
                        // and 3, only product 2 is listed.
                        ArrayList<BaseObject> objecten = productHandler.getallObjectsVoorMateriaal(wanddecoratieRegel.getMateriaalid());
                        ArrayList<BaseObject> gekozenObjecten = new ArrayList<BaseObject>(objecten.size());

                        for(BaseObject product : objecten){
                            if(gekozenIds.contains(product.getID())){
                                gekozenObjecten.add(product);
                            }
                        }
                        // Sorted by BaseObject's natural ordering before being handed to the
                        // adapter.
                        Collections.sort(gekozenObjecten);
                        adapter.setObjects(gekozenObjecten);
                    }
                }
            }
        }
    }

    private void setProductIdEnGaVerder(boolean gaVerder){
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && !actieIsAanHetUitvoeren){
            // The flag is set before saving, so a double tap or a second popup choice cannot save
            // twice; this class never clears it.
            actieIsAanHetUitvoeren = true;
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 2, gekozenProductId, gaVerder);
            // The uitvoering choice screen opens right after the value is handed to the handler,
            // whatever that handler does with it.
            gaNaarWanddecoratieActivty(WanddecoratieUitvoeringKeuzeActivity.class);
        }
    }

}
