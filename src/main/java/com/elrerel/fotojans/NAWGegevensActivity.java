/*
 * Collects the customer's name, address and contact details for the current order of the kind
 * named by the "BESTELLING_SOORT" extra. When that order has no name yet, the fields are prefilled
 * from the newest earlier order. One overlay (landenKeuze with the landen list) serves both the
 * country choice and the gender choice, and whichever adapter is non-null decides what a tapped
 * row means. The continue button checks that every required field is filled, writes the values
 * onto the current order, saves it and opens the delivery-method screen. If any field is empty, it
 * shows a dialog listing the empty fields instead.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.GeslachtKeuzeAdapter;
import com.elrerel.fotojans.adapter.LandKeuzeAdapter;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Geslacht;
import com.elrerel.fotojans.dataClasses.Land;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;

public class NAWGegevensActivity extends BaseActivity {
    
    private TextView titel;
    private TextView tekst;
    private Button terug;
    private Button verder;
    private EditText geslacht;
    private EditText voornaam;
    private EditText tussenvoegsel;
    private EditText achternaam;
    private EditText adres;
    private EditText huisnummer;
    private EditText postcode;
    private EditText woonplaats;
    private EditText land;
    private EditText email;
    private EditText telefoon;
    private ListView landen;
    private CheckBox contactOpnemen;
    
    private Teksten teksten;
    
    private LandKeuzeAdapter adapter;
    private GeslachtKeuzeAdapter geslachtsKeuzeAdapter;
    /**
     * True while the choice overlay is shown, for gender as well as country, so backAction closes
     * the overlay instead of leaving the screen.
     */
    private boolean landKeuzeActief;
    /**
     * Container shared by both choice lists; it is only looked up when an order is found in
     * onCreate.
     */
    private RelativeLayout landenKeuze;
    private TextView selectieTitel;
    
    /**
     * Set by the prefill or by tapping a country; checkVelden reads its ID when saving.
     */
    private Land gekozenLand;
    /**
     * Set by the prefill match or by tapping a gender; checkVelden stores its database value on
     * the order.
     */
    private Geslacht gekozenGeslacht;
    private Bestelling bestelling;
    /**
     * Read from the intent extra, compared with two literal kinds in backAction and passed on to
     * the next screen.
     */
    private String bestellingSoort;
    /**
     * Holds two entries, man then vrouw, built in setGeslachtWaardes before any prefill or choice
     * uses them.
     */
    private ArrayList<BaseObject> geslachten;

    /**
     * Has two roles: while an overlay is open it only closes it, otherwise it leaves the screen
     * for the start screen of the order kind.
     */
    @Override
    protected void backAction() {
        if (landKeuzeActief) {
            SnappicModel.setViewInvisible(landenKeuze);
            landKeuzeActief = false;
            
            // Undoes setUnfocusable; geslacht and land are absent from both lists because they
            // open the overlays by click.
            SnappicModel.setFocusable(voornaam, true);
            SnappicModel.setFocusable(tussenvoegsel, true);
            SnappicModel.setFocusable(achternaam, true);
            SnappicModel.setFocusable(adres, true);
            SnappicModel.setFocusable(huisnummer, true);
            SnappicModel.setFocusable(postcode, true);
            SnappicModel.setFocusable(woonplaats, true);
            SnappicModel.setFocusable(email, true);
            SnappicModel.setFocusable(telefoon, true);
            SnappicModel.setFocusable(contactOpnemen, true);
            
        } else {
            // The target screen depends on the order kind; "SOORT_BESTELLING_FOTOS" goes back to
            // NieuweBestellingActivity.
            Intent intent = null;
            if (bestellingSoort.equals("SOORT_BESTELLING_FOTOS")) {
                intent = new Intent(this, NieuweBestellingActivity.class);
            } else if (bestellingSoort.equals("SOORT_BESTELLING_WANDDECORATIE")) {
                intent = new Intent(this, WanddecoratieStartActivity.class);
            }
            startActivity(intent);
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naw_gegevens);
        // Must run before the prefill loop below, which iterates geslachten to match the stored
        // gender.
        setGeslachtWaardes();
        
        Intent intent = this.getIntent();
        if (intent != null) {
            bestellingSoort = intent.getStringExtra("BESTELLING_SOORT");
        }

        // The order being edited, looked up by its kind; every later step depends on whether it
        // exists.
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(bestellingSoort);
        
        // Text record 2 supplies the title and intro shown at the top.
        teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(2);
        
        titel = (TextView) findViewById(R.id.titelNAW);
        tekst = (TextView) findViewById(R.id.tekstNAW);
        terug = (Button) findViewById(R.id.sluitenNAW);
        verder = (Button) findViewById(R.id.verderNAW);
        geslacht = (EditText) findViewById(R.id.editText_geslacht);
        voornaam = (EditText) findViewById(R.id.editText_voornaam);
        tussenvoegsel = (EditText) findViewById(R.id.editText_tussenvoegsel);
        achternaam = (EditText) findViewById(R.id.editText_achternaam);
        adres = (EditText) findViewById(R.id.editText_adres);
        huisnummer = (EditText) findViewById(R.id.editText_huisnummer);
        postcode = (EditText) findViewById(R.id.editText_postcode);
        woonplaats = (EditText) findViewById(R.id.editText_woonplaats);
        land = (EditText) findViewById(R.id.editText_land);
        email = (EditText) findViewById(R.id.editText_email);
        telefoon = (EditText) findViewById(R.id.editText_telefoon);
        landen = (ListView) findViewById(R.id.landen);
        contactOpnemen = (CheckBox) findViewById(R.id.checkbox_contact);
        selectieTitel = (TextView) findViewById(R.id.selecteerLand);
        
        // de optie om contact op te nemen alleen tonen als dat ingesteld is
        SharedPreferences prefs = SnappicModel.getSharedPreferences();
        // The contact checkbox takes its label from preferences and is shown only when the
        // preference flag is true; otherwise its whole row is hidden with GONE so it takes no
        // space.
        if (contactOpnemen != null && prefs != null) {
            boolean extraDienstenViaContactRegelPaneel = prefs.getBoolean("PREFERENCES_KEY_CONTACT_OPNEMEN_MET_KLANT_TONEN", false);
            if (extraDienstenViaContactRegelPaneel) {
                String tekst = prefs.getString("PREFERENCES_KEY_CONTACT_OPNEMEN_MET_KLANT_TEKST", "");
                contactOpnemen.setText(tekst);
            } else {
                SnappicModel.setViewInvisibleWithGone(R.id.tableRow8);
            }
        }
        
        // er is een bestelling gevonden
        if (bestelling != null) {
            
            // Marks that fields are being copied from an earlier order, so bestelling must be
            // switched back to the current order afterwards.
            boolean newOrder = false;
            String naam = bestelling.getVolledigeNaam();
            
            SnappicModel.log("volledigeNaam: " + naam);
            
            // als de huidige bestelling geen klantgegevens bevat, dan is het een nieuwe order
            if (naam == null || naam.isEmpty()) {
                // Example: the current order has an empty name, so newOrder becomes true and
                // bestelling becomes the newest earlier order. If there is no earlier order, the
                // next block restores the current order and clears newOrder.
                newOrder = true;
                
                // de klantgegevens overnemen uit de nieuwste eerder geplaatste bestelling
                bestelling = SnappicFactory.getBestellingHandler().getNieuwsteNietNieuweBestelling();
                SnappicModel.log("bestelling: " + bestelling);
            }
            
            // geen eerdere bestelling gevonden, dan weer de huidige bestelling gebruiken
            if (bestelling == null && newOrder) {
                bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(bestellingSoort);
                newOrder = false;
            }

            // Returning here skips the overlay lookup, fonts and setListeners, so no click
            // handlers are attached.
            if (bestelling == null) {
                return;
            }
            
            // Re-read because bestelling may now be the earlier order; an empty name leaves all
            // fields blank.
            naam = bestelling.getVolledigeNaam();
            if (naam != null && !naam.isEmpty()) {
                // dan zijn er NAW gegevens van de gebruiker die hier worden ingevuld
                voornaam.setText(bestelling.getVoornaam());
                tussenvoegsel.setText(bestelling.getTussenvoegsel());
                achternaam.setText(bestelling.getAchternaam());
                adres.setText(bestelling.getAdres());
                huisnummer.setText(bestelling.getHuisnummer());
                postcode.setText(bestelling.getPostcode());
                woonplaats.setText(bestelling.getWoonplaats());
                land.setText(bestelling.getLand());
                email.setText(bestelling.getEmail());
                telefoon.setText(bestelling.getTelefoon());
                contactOpnemen.setChecked(bestelling.isContactOpnemenToegestaan());
                
                // zoek de juiste waarde voor geslacht
                for (BaseObject obj : geslachten) {
                    Geslacht gesl = (Geslacht)obj;
                    if (gesl.getDatabaseWaarde().equals(bestelling.getGeslacht())) {
                        gekozenGeslacht = gesl;
                        geslacht.setText(gesl.getVisueleWaarde());
                        break;
                    }
                }
            }

            // A country ID above zero counts as chosen and is resolved to its Land object by ID.
            if (bestelling.getLandKeuze() > 0) {
                gekozenLand = (Land) SnappicFactory.getLandHandler().getObjectByID(bestelling.getLandKeuze());
            }
            // Without a known country the name is cleared, so the country must be chosen again.
            if (gekozenLand == null) {
                land.setText("");
            }
            
            // gegevens zijn overgenomen, verder met de huidige bestelling
            if (newOrder) {
                // The copied values go only into the fields. Switching back here makes checkVelden
                // save onto the current order, not the earlier one.
                bestelling  = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(bestellingSoort);
            }
            
            landenKeuze = (RelativeLayout) findViewById(R.id.landenKeuze);
            
            if (teksten != null) {
                titel.setText(teksten.getTitel());
                tekst.setText(teksten.getTekst());
            }
            
            // lettertypes zetten
            SnappicModel.setFont(titel);
            
            TextView veldGeslacht = (TextView) findViewById(R.id.veld_geslacht);
            SnappicModel.setFont(veldGeslacht);
            TextView veldVoornaam = (TextView) findViewById(R.id.veld_voornaam);
            SnappicModel.setFont(veldVoornaam);
            TextView veldTussenvoegsel = (TextView) findViewById(R.id.veld_tussenvoegsel);
            SnappicModel.setFont(veldTussenvoegsel);
            TextView veldAchternaam = (TextView) findViewById(R.id.veld_achternaam);
            SnappicModel.setFont(veldAchternaam);
            TextView veldAdres = (TextView) findViewById(R.id.veld_adres);
            SnappicModel.setFont(veldAdres);
            TextView veldHuisnummer = (TextView) findViewById(R.id.veld_huisnummer);
            SnappicModel.setFont(veldHuisnummer);
            TextView veldPostcode = (TextView) findViewById(R.id.veld_postcode);
            SnappicModel.setFont(veldPostcode);
            TextView veldWoonplaats = (TextView) findViewById(R.id.veld_woonplaats);
            SnappicModel.setFont(veldWoonplaats);
            TextView veldLand = (TextView) findViewById(R.id.veld_land);
            SnappicModel.setFont(veldLand);
            TextView veldEmail = (TextView) findViewById(R.id.veld_email);
            SnappicModel.setFont(veldEmail);
            TextView veldTelefoon = (TextView) findViewById(R.id.veld_telefoon);
            SnappicModel.setFont(veldTelefoon);
            
            SnappicModel.setFont(selectieTitel);
            SnappicModel.setFont(verder);
            SnappicModel.setFont(terug);
            
            // Attached only after all views exist and an order was found, since the handlers use
            // landenKeuze and bestelling.
            setListeners();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every view and data reference; the adapters are told their view is gone before
        // they are released.
        teksten = null;
        titel = null;
        tekst = null;
        verder = null;
        terug = null;
        geslacht = null;
        voornaam = null;
        tussenvoegsel = null;
        achternaam = null;
        adres = null;
        huisnummer = null;
        postcode = null;
        woonplaats = null;
        land = null;
        email = null;
        telefoon = null;
        landen = null;
        contactOpnemen = null;

        if (adapter != null) {
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }

        if (geslachtsKeuzeAdapter != null) {
            geslachtsKeuzeAdapter.viewHasBeenDestroyed();
            geslachtsKeuzeAdapter = null;
        }
        
        gekozenLand = null;
        gekozenGeslacht = null;
        bestelling = null;
        bestellingSoort = null;
        geslachten = null;
        
        super.onDestroy();
    }
    
    /**
     * Appends the translated name of one field resource, with a newline between names. Example: ""
     * plus voornaam gives just that name, and adding achternaam then gives
     * "voornaam-name\nachternaam-name".
     */
    private String addFoutVeld(String foutVelden, int veld) {
        String result = foutVelden;
        if (!foutVelden.equals("")) {
            result += "\n";
        }
        result += SnappicModel.translate(BaseModel.getStringFromResources(veld));
        return result;
    }
    
    /**
     * Only an exact empty string counts as missing, so whitespace passes. The tussenvoegsel field
     * and the checkbox are optional and are never listed. Missing names are collected in field
     * order, so the dialog lists every gap at once.
     */
    private void checkVelden() {
        
        boolean allOK = true;
        
        String foutVelden = "";
        if (geslacht.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_geslacht);
        }
        if (voornaam.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_voornaam);
        }
        if (achternaam.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_achternaam);
        }
        if (adres.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_adres);
        }
        if (huisnummer.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.huisnummer);
        }
        if (postcode.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_postcode);
        }
        if (woonplaats.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_woonplaats);
        }
        if (land.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_land);
        }
        if (email.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_email);
        }
        if (telefoon.getText().toString().equals("")) {
            allOK = false;
            foutVelden = addFoutVeld(foutVelden, R.string.veld_telefoon);
        }
        
        if (allOK) {
            // Relies on the choice objects matching the field texts: the prefill clears land when
            // no Land was found, and the choice lists set both object and text together.
            bestelling.setGeslacht(gekozenGeslacht.getDatabaseWaarde());
            bestelling.setVoornaam(voornaam.getText().toString());
            bestelling.setTussenvoegsel(tussenvoegsel.getText().toString());
            bestelling.setAchternaam(achternaam.getText().toString());
            bestelling.setAdres(adres.getText().toString());
            bestelling.setHuisnummer(huisnummer.getText().toString());
            bestelling.setPostcode(postcode.getText().toString());
            bestelling.setWoonplaats(woonplaats.getText().toString());
            bestelling.setLand(land.getText().toString());
            bestelling.setLandKeuze(gekozenLand.getID());
            bestelling.setEmail(email.getText().toString());
            bestelling.setTelefoon(telefoon.getText().toString());
            // The checkbox is stored as 1 or 0.
            bestelling.setContactOpnemenToegestaan(contactOpnemen.isChecked() ? 1 : 0);
            // The order is saved before the next screen opens, so that screen reads the updated
            // details.
            bestelling.saveDataToDatabaseForced();
            
            Intent intent = new Intent(this, AflevermethodeKiezenActivity.class);
            // The order kind is passed on so the next screen finds the same order.
            intent.putExtra("BESTELLING_SOORT", bestellingSoort);
            startActivity(intent);
            
        } else {
            // Text record 20 supplies the dialog title and intro, followed by the list of empty
            // fields. If that record is absent, no dialog appears.
            Teksten tekstOndeLinksOnvolledig = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(20);
            if (tekstOndeLinksOnvolledig != null) {
                SnappicModel.makeAlertViewWithOnlyAnOKButton(tekstOndeLinksOnvolledig.getTitel(), tekstOndeLinksOnvolledig.getTekst() + "\n" + foutVelden);
            }
        }
    }

    /**
     * Both form buttons and both choice fields open or act through the shared overlay state set up
     * here.
     */
    private void setListeners() {
        terug.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        
        verder.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkVelden();
            }
        });
        
        land.setOnClickListener(new EditText.OnClickListener() {

            @Override
            public void onClick(View v) {
                toonLandenKeuze();
            }
        });
        
        geslacht.setOnClickListener(new EditText.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toonGeslachtKeuze();
            }
        });
        
        // One list serves both choices. The toon methods null the other adapter before setting
        // theirs, so at most one is non-null and decides whether a row is a gender or a country.
        landen.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                if (geslachtsKeuzeAdapter != null) {
                    Geslacht item = (Geslacht) geslachtsKeuzeAdapter.getItem(position);
                    
                    if (item != null) {
                        gekozenGeslacht = item;
                        geslacht.setText(item.getVisueleWaarde());
                        // landKeuzeActief is true here, so backAction only closes the overlay and
                        // restores focus.
                        backAction();
                    }
                } else if (adapter != null) {
                    Land item = (Land) adapter.getItem(position);
                  
                    if (item != null) {
                        gekozenLand = item;
                        land.setText(item.getLand());
                        backAction();
                    }
                }
            }
        });
    }
    
    /**
     * Opens the overlay as a country list, first making the form fields unfocusable so they cannot
     * take input underneath it.
     */
    private void toonLandenKeuze() {
        setUnfocusable();
        selectieTitel.setText(SnappicModel.getStringFromResources(R.string.selecteer_land));
        SnappicModel.setViewVisible(landenKeuze);
        
        // Clearing the gender adapter makes the item listener treat taps as countries.
        if (geslachtsKeuzeAdapter != null) {
            geslachtsKeuzeAdapter.viewHasBeenDestroyed();
            geslachtsKeuzeAdapter = null;
        }
        
        // A fresh country adapter is built on every opening; the previous one is released first.
        if (adapter != null) {
            adapter.viewHasBeenDestroyed();
        }
        adapter = new LandKeuzeAdapter();
        
        // Loads every country from the handler, unfiltered.
        adapter.setObjects(SnappicFactory.getLandHandler().getAllObjects());

        landen.setAdapter(adapter);
        landKeuzeActief = true;
    }
    
    /**
     * The database value is the raw resource string, and the visible value is its translation. The
     * prefill matches on the first, while the field shows the second.
     */
    private void setGeslachtWaardes() {
        geslachten = new ArrayList<>(2);
        Geslacht man = new Geslacht();
        man.setDatabaseWaarde(SnappicModel.getStringFromResources(R.string.man));
        man.setVisueleWaarde(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.man)));
        geslachten.add(man);
        
        Geslacht vrouw = new Geslacht();
        vrouw.setDatabaseWaarde(SnappicModel.getStringFromResources(R.string.vrouw));
        vrouw.setVisueleWaarde(SnappicModel.translate(SnappicModel.getStringFromResources(R.string.vrouw)));
        geslachten.add(vrouw);
    }
    
    /**
     * Prevents fields behind the overlay from taking focus; backAction restores exactly this set.
     */
    private void setUnfocusable() {
        SnappicModel.setFocusable(voornaam, false);
        SnappicModel.setFocusable(tussenvoegsel, false);
        SnappicModel.setFocusable(achternaam, false);
        SnappicModel.setFocusable(adres, false);
        SnappicModel.setFocusable(huisnummer, false);
        SnappicModel.setFocusable(postcode, false);
        SnappicModel.setFocusable(woonplaats, false);
        SnappicModel.setFocusable(email, false);
        SnappicModel.setFocusable(telefoon, false);
        SnappicModel.setFocusable(contactOpnemen, false);
    }
    
    /**
     * Unlike the country list, the gender adapter is kept between openings and built only once.
     */
    private void toonGeslachtKeuze() {
        setUnfocusable();
        selectieTitel.setText(SnappicModel.getStringFromResources(R.string.selecteer_geslacht));
        SnappicModel.setViewVisible(landenKeuze);
        if (adapter != null) {
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }
        if (geslachtsKeuzeAdapter == null) {
            geslachtsKeuzeAdapter = new GeslachtKeuzeAdapter();
            // The adapter gets its own list: a shallow copy of geslachten, so the Geslacht objects
            // are shared.
            geslachtsKeuzeAdapter.setObjects((ArrayList) geslachten.clone());
        }
        // The overlay flag is set only when the list exists, so backAction then leaves the screen
        // instead of closing the overlay.
        if (landen != null) {
            landen.setAdapter(geslachtsKeuzeAdapter);
            landKeuzeActief = true;
        }
    }
}
