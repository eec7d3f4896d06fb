package com.elrerel.fotojans;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.WanddecoratieFormaatAdapter;
import com.elrerel.fotojans.dataClasses.HeaderItem;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.handlers.WanddecoratieFormaatHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen where the size (formaat) is picked, split into landscape, portrait and square tabs; only
 * the active orientation's sizes are listed, grouped by thickness.
 */
public class WanddecoratieFormaatKeuzeActivity extends WanddecoratieActivtiy {

    private WanddecoratieFormaatAdapter adapter;
    private WanddecoratieFormaatHandler formaatHandler;
    private Button terugKnop;
    private int gekozenFormaaId;
    private ListView listView;

    // de knoppen en afbeeldingen voor liggend, staand en vierkant
    private View liggend;
    private View liggendAfbeelding;
    private View staand;
    private View staandAfbeelding;
    private View vierkant;
    private View vierkantAfbeelding;

    // de soort formaat die momenteel geselecteerd is
    private SoortFormaat actiefFormaat;

    // een paar kleuren voor het gemak
    private int donkerBlauw;
    private int wit;

    // booleans die bijhouden of er bepaalde formaten binnenkomen
    private boolean liggendToegestaan;
    private boolean staandToegestaan;
    private boolean vierkantToegestaan;

    /**
     * Deze wordt aangeroepen als de layout klaar voor gebruik is
     * @param savedInstanceState, de opgeslagen toestand van deze activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_formaat_keuze);

        terugKnop = (Button)findViewById(R.id.activityWanddecoratieFormaatKeuzeActieKnopBoven);
        listView = (ListView)findViewById(R.id.activityWanddecoratieFormaatKeuzeListView);
        liggend = findViewById(R.id.activityWanddecoratieFormaatKeuzeLiggend);
        liggendAfbeelding = findViewById(R.id.activityWanddecoratieFormaatKeuzeAfbeeldingLiggend);
        staand = findViewById(R.id.activityWanddecoratieFormaatKeuzeStaand);
        staandAfbeelding = findViewById(R.id.activityWanddecoratieFormaatKeuzeAfbeeldingStaand);
        vierkant = findViewById(R.id.activityWanddecoratieFormaatKeuzeVierkant);
        vierkantAfbeelding = findViewById(R.id.activityWanddecoratieFormaatKeuzeAfbeeldingVierkant);

        setData();
        setFonts();
        setListeners();
    }

    /**
     * Wordt aangeroepen als de activity wordt "vernietigd"
     */
    @Override
    protected void onDestroy() {

        // Listeners and comparators are nulled too so the anonymous inner classes no longer keep
        // this activity reachable.
        if(adapter != null){
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }

        if(formaatHandler != null){
            formaatHandler.removeBaseListener(baseListener);
            formaatHandler = null;
        }

        terugKnop = null;
        listView = null;
        liggend = null;
        liggendAfbeelding = null;
        staand = null;
        staandAfbeelding = null;
        vierkant = null;
        vierkantAfbeelding = null;
        actiefFormaat = null;
        listViewItemClickListener = null;
        baseListener = null;
        soortFormaatClickListener = null;
        liggendComparator = null;
        staandComparator = null;
        vierkantComparator = null;

        super.onDestroy();
    }

    /**
     * Vult de velden met data
     */
    @Override
    protected void setData() {
        super.setData();

        setTitelEnTekst(62, R.id.activityWanddecoratieFormaatKeuzeTitel, R.id.activityWanddecoratieFormaatKeuzeTekst);

        donkerBlauw = SnappicModel.getColorFromResources(R.color.donker_blauw);
        wit = SnappicModel.getColorFromResources(R.color.white);

        if(wanddecoratieRegel != null) {
            // Only "staand" and "vierkant" are mapped; any other stored value, including
            // "liggend", leaves actiefFormaat null so setFormatenRichtingenGoed picks one.
            if(wanddecoratieRegel.getOrientatie() != null && !wanddecoratieRegel.getOrientatie().equals("")){
                if(wanddecoratieRegel.getOrientatie().equals("staand")){
                    actiefFormaat = SoortFormaat.STAAND;
                }else if(wanddecoratieRegel.getOrientatie().equals("vierkant")){
                    actiefFormaat = SoortFormaat.VIERKANT;
                }
            }

            // The size handler is per uitvoering, so the sizes depend on the execution already
            // chosen for the line.
            formaatHandler = SnappicFactory.getWanddecoratieFormaatHandler(wanddecoratieRegel.getUitvoeringid());
            // The line's current formaatid is passed so the adapter can mark the earlier choice.
            adapter = new WanddecoratieFormaatAdapter(wanddecoratieRegel.getFormaatid());
            setFormaatData();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Slaat het gekozen formaat op na de popup voor een andere keuze.
     */
    @Override
    protected void slaAndereKeuzeOp() {
        setFormaatIdEnGaVerder(false);
    }

    /**
     * Methode die de huidige geselecteerde soort formaat terug geeft als een string
     * @return een string waarin het huidige soort formaat weergegeven wordt
     */
    private String getHuidigFormaatSoort(){
        if(actiefFormaat == SoortFormaat.LIGGEND){
            return "liggend";
        }else if(actiefFormaat == SoortFormaat.STAAND){
            return "staand";
        }else if(actiefFormaat == SoortFormaat.VIERKANT){
            return "vierkant";
        }
        // An empty string is returned while no orientation is active; that value is then stored in
        // the line as the orientation.
        return "";
    }

    /**
     * Methode die gebruikt wordt om de daadwerkelijke lijst te krijgen die we willen tonen.
     * @param formatenVoorDikte de op dikte gesorteerde lijst met formaten
     * @return een lijst waarin ze nu ook omringt zijn door headers aan de hand van dikte
     */
    private ArrayList<BaseObject> getTeTonenObjecten(ArrayList<BaseObject> formatenVoorDikte){

        if(formatenVoorDikte != null){
            // Capacity is twice the input size because in the worst case every size gets its own
            // header, e.g. 5 sizes of 5 different thicknesses give 10 entries.
            ArrayList<BaseObject> resultaat = new ArrayList<>( formatenVoorDikte.size() * 2 );
            // -1 differs from any real thickness, so the first size always gets a header.
            int opgeslagenDikte = -1; // dit is voor de dikte die we opgeslagen hebben, zodat we weten of we een nieuwe header moeten plaatsen

            WanddecoratieFormaat formaat;
            HeaderItem header;

            for(BaseObject formaatObject : formatenVoorDikte ){
                formaat = (WanddecoratieFormaat)formaatObject;

                // als we op een nieuwe dikte zitten willen we die kunnen scheiden met een header
                if(opgeslagenDikte != formaat.getDikte()){
                    header = new HeaderItem();
                    header.setTitle(SnappicModel.getStringFromResources(R.string.header_item_dikte, SnappicModel.translate(SnappicModel.getStringFromResources(R.string.dikte)), formaat.getDikte(), SnappicModel.translate(SnappicModel.getStringFromResources(R.string.mm))));
                    resultaat.add(header);
                }
                opgeslagenDikte = formaat.getDikte(); // nu zetten we hem in de opgeslagen waarde zonder te checken of het dezelfde is omdat we hem natuurlijk toch weer moeten zetten
                resultaat.add(formaatObject);
            }

            return resultaat;
        }

        return null;
    }

    /**
     * Past de fonts aan
     */
    private void setFonts(){
        SnappicModel.setFont(terugKnop);
    }

    /**
     * Methode die erop uitgaat de benodigde data op te vragen en toe te voegen aan de adapter.
     */
    private void setFormaatData(){

        if(adapter != null && formaatHandler != null){
            setObjectenInAdapter(formaatHandler.getAllObjects());
        }

    }

    /**
     * Slaat de orientatie en het gekozen formaat op in de regel en gaat door naar de ontwerpkeuze.
     * @param adminOnly wordt doorgegeven aan setWaardeInRegel
     */
    private void setFormaatIdEnGaVerder(boolean adminOnly){

        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && !actieIsAanHetUitvoeren) {
            // we geven aan dat er een actie wordt uitgevoerd
            actieIsAanHetUitvoeren = true;
            // Orientation (value 4) is stored before the size id (value 5), both with the same
            // adminOnly flag, and only then does the screen move on.
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 4, getHuidigFormaatSoort(), adminOnly);
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 5, gekozenFormaaId, adminOnly);
            gaNaarWanddecoratieActivty(WanddecoratieOntwerpKeuzeActivity.class);
        }

    }

    /**
     * Methode die de goede dingen zet als een formaat richting toegestaan is
     * @param button de button die de uiterlijke vorm bepaald
     * @param gevuldeVeld het veld waarvan de achtergrond laat zien welke button gekozen is
     * @param formaatSoortGoed of deze richting toegestaan is
     * @param aTeGenereenFormaat de enum die het bijhorende soort formaat definieërt
     */
    private void setFormaatSoortGoed(View button, View gevuldeVeld, boolean formaatSoortGoed, SoortFormaat aTeGenereenFormaat){

        if(button != null && gevuldeVeld != null){
            // Allowed buttons get their orientation as tag, which the click listener reads;
            // blocked buttons lose tag and listener so a hidden button cannot change the
            // orientation.
            if(formaatSoortGoed){
                SnappicModel.setViewVisible(button);
                button.setTag(aTeGenereenFormaat);
                button.setOnClickListener(soortFormaatClickListener);

                // Only the image of the active orientation gets the dark blue background; the rest
                // are reset to white so an earlier selection does not stay visible.
                if(actiefFormaat == aTeGenereenFormaat){
                    gevuldeVeld.setBackgroundColor(donkerBlauw);
                }else{
                    gevuldeVeld.setBackgroundColor(wit);
                }
            }else{
                button.setTag(null);
                button.setOnClickListener(null);
                SnappicModel.setViewInvisible(button);
            }

        }

    }

    /**
     * Zet de knoppen voor liggend, staand en vierkant goed en kiest zo nodig een actief formaat
     */
    private void setFormatenRichtingenGoed(){

        // The buttons are drawn before a default orientation is chosen, so on the first load no
        // button is highlighted yet even if actiefFormaat is set below.
        setFormaatSoortGoed(liggend, liggendAfbeelding, liggendToegestaan, SoortFormaat.LIGGEND);
        setFormaatSoortGoed(staand, staandAfbeelding, staandToegestaan, SoortFormaat.STAAND);
        setFormaatSoortGoed(vierkant, vierkantAfbeelding, vierkantToegestaan, SoortFormaat.VIERKANT);

        // The checks run in increasing priority, each overriding the previous, so landscape wins
        // over portrait and portrait over square; e.g. only square and portrait allowed gives
        // STAAND.
        if(actiefFormaat == null){
            // als hij null is moeten we de formaten doorlopen en de juiste
            // gebruiken/erop zetten
            // we beginnen met vierkant
            if(vierkantToegestaan){
                actiefFormaat = SoortFormaat.VIERKANT;
            }
            // dan met staand
            if(staandToegestaan){
                actiefFormaat = SoortFormaat.STAAND;
            }
            //tot slot met liggend
            if(liggendToegestaan){
                actiefFormaat = SoortFormaat.LIGGEND;
            }
        }
    }

    /**
     * Zorgt ervoor dat de listeners aan de juiste View-objecten worden gehangen
     */
    private void setListeners(){

        if(listView != null){
            listView.setOnItemClickListener(listViewItemClickListener);
        }

        if(formaatHandler != null){
            formaatHandler.setBaseListener(baseListener);
            // The listener is attached before fetching so a completion callback reaches
            // setFormaatData.
            formaatHandler.haalFormatenOp();
        }

        setOnClickListener(terugKnop, backActionOnClickListener);

    }

    /**
     * Methode die wordt aangeroepen als de formaten opgehaald zijn
     * (of er opgehaald werden en ze nu in het geheugen staan)
     * @param formaten de ArrayList waarin alle objecten zitten
     */
    private void setObjectenInAdapter(ArrayList<BaseObject> formaten){
        // Flags are reset first so orientations from a previous load do not remain enabled when
        // the new list lacks them.
        liggendToegestaan = false;
        staandToegestaan = false;
        vierkantToegestaan = false;

        if(adapter != null) {
            if(formaten != null) {
                if (formaten.size() > 0) {
                    ArrayList<BaseObject> liggendenLijst = new ArrayList<>(formaten.size());
                    ArrayList<BaseObject> vierkantenLijst = new ArrayList<>(formaten.size());
                    ArrayList<BaseObject> staandenLijst = new ArrayList<>(formaten.size());

                    WanddecoratieFormaat formaat;
                    for (BaseObject formaatObject : formaten) {
                        formaat = (WanddecoratieFormaat) formaatObject;

                        // eerst vierkante formaten zoeken
                        if (formaat.getBreedte() == formaat.getHoogte()) {
                            // een vierkant formaat! stecken we in een lijst met vierkante formaten
                            vierkantToegestaan = true;
                            vierkantenLijst.add(formaatObject);
                        } else if (formaat.getBreedte() != formaat.getHoogte()) {
                            // het is geen vierkant formaat dus moeten we checken hoe staand en liggend zich tot elkaar verhouden
                            if (formaat.getBreedte() > formaat.getHoogte()) {
                                // hij is breder dan hoog dit gaat in de liggende lijst
                                liggendToegestaan = true;
                                liggendenLijst.add(formaatObject);
                            }else if(formaat.getLiggendenstaand().equals("j")){
                                liggendToegestaan = true;
                                // het staat er expliciet bij dat hij ook liggend en staand mag dus sowieso beide keren toevoegen
                                liggendenLijst.add(formaatObject);
                            }
                            // A separate if, not else, so a wider-than-high size marked "j" also
                            // lands in the portrait list; such a size then appears in both lists.
                            if (formaat.getBreedte() < formaat.getHoogte()) {
                                // hij is hoger dan breed dus hangt ie ergens in het "staande" lijstje
                                staandToegestaan = true;
                                staandenLijst.add(formaatObject);
                            }else if(formaat.getLiggendenstaand().equals("j")) {
                                staandenLijst.add(formaatObject);
                                staandToegestaan = true;
                            }
                        }

                    }

                    // nu hebben we binnen deze arraylists de juiste formaten geplaatst, nu kunnen we ze eventueel van elkaar scheiden
                    setFormatenRichtingenGoed();
                    // Stays null when no orientation is active, which hands null to the adapter.
                    ArrayList<BaseObject> definitieveLijst = null;

                    // Only the active list is sorted, because it must be ordered by thickness
                    // before getTeTonenObjecten inserts headers.
                    if(actiefFormaat == SoortFormaat.VIERKANT) {
                        // alleen de lijst van het actieve soort formaat wordt gesorteerd en getoond
                        Collections.sort(vierkantenLijst, vierkantComparator);
                        definitieveLijst = getTeTonenObjecten(vierkantenLijst);
                    }else if(actiefFormaat == SoortFormaat.LIGGEND){
                        Collections.sort(liggendenLijst, liggendComparator);
                        definitieveLijst = getTeTonenObjecten(liggendenLijst);
                    }else if(actiefFormaat == SoortFormaat.STAAND){
                        Collections.sort(staandenLijst, staandComparator);
                        definitieveLijst = getTeTonenObjecten(staandenLijst);
                    }

                    adapter.setObjects(definitieveLijst);

                } else {
                    // An empty list is given for zero sizes; a null list skips setObjects and
                    // keeps the old contents, but the active orientation is still passed on.
                    adapter.setObjects(new ArrayList<BaseObject>(0));
                }
            }
            adapter.setActiefSoortFormaat(actiefFormaat);

        }
    }

    // sorteert liggende formaten op dikte en daarna op breedte
    private Comparator<BaseObject> liggendComparator = new Comparator<BaseObject>() {
        @Override
        public int compare(BaseObject o1, BaseObject o2) {

            WanddecoratieFormaat formaat = (WanddecoratieFormaat)o1;
            int lhs = formaat.getDikte();
            int rhs = ((WanddecoratieFormaat)o2).getDikte();

            // Thickness comes first to match the header grouping; width decides within equal
            // thickness, e.g. thickness 10 with widths 60 and 40 gives 40, 60.
            if(lhs > rhs){
                return 1;
            }else if(lhs < rhs){
                return -1;
            }else{
                lhs = formaat.getBreedte();
                rhs = ((WanddecoratieFormaat)o2).getBreedte();

                if(lhs > rhs){
                    return 1;
                }else if(lhs < rhs){
                    return -1;
                }

            }

            return 0;
        }
    };

    // sorteert staande formaten op dikte en daarna op hoogte
    private Comparator<BaseObject> staandComparator = new Comparator<BaseObject>() {
        @Override
        public int compare(BaseObject o1, BaseObject o2) {

            WanddecoratieFormaat formaat = (WanddecoratieFormaat)o1;
            int lhs = formaat.getDikte();
            int rhs = ((WanddecoratieFormaat)o2).getDikte();

            if(lhs > rhs){
                return 1;
            }else if(lhs < rhs){
                return -1;
            }else{
                // Portrait sizes are ordered by height within the same thickness.
                lhs = formaat.getHoogte();
                rhs = ((WanddecoratieFormaat)o2).getHoogte();

                if(lhs > rhs){
                    return 1;
                }else if(lhs < rhs){
                    return -1;
                }

            }

            return 0;
        }
    };

    // sorteert vierkante formaten op dikte en daarna op breedte
    private Comparator<BaseObject> vierkantComparator = new Comparator<BaseObject>() {
        @Override
        public int compare(BaseObject o1, BaseObject o2) {

            WanddecoratieFormaat formaat = (WanddecoratieFormaat)o1;
            int lhs = formaat.getDikte();
            int rhs = ((WanddecoratieFormaat)o2).getDikte();

            if(lhs > rhs){
                return 1;
            }else if(lhs < rhs){
                return -1;
            }else{
                lhs = formaat.getBreedte();
                rhs = ((WanddecoratieFormaat)o2).getBreedte();

                if(lhs > rhs){
                    return 1;
                }else if(lhs < rhs){
                    return -1;
                }

            }

            return 0;
        }
    };

    /**
     * De soorten formaat waaruit gekozen kan worden
     */
    public enum SoortFormaat{
        LIGGEND,
        STAAND,
        VIERKANT
    }

    // de listener die reageert als er op een formaat in de lijst geklikt wordt
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if(adapter != null && wanddecoratieRegel != null) {
                BaseObject obj = (BaseObject) adapter.getItem(position);
                // The list also contains HeaderItem rows; the exact class check makes clicks on
                // headers do nothing.
                if (obj != null && obj.getClass().equals(WanddecoratieFormaat.class)) {
                    gekozenFormaaId = obj.getID();

                    // The popup only appears when an earlier size was stored (formaatid > 0) and
                    // either the size or a non-empty stored orientation differs from the current
                    // choice; the first choice or the same choice goes straight on.
                    if(wanddecoratieRegel.getFormaatid() >0 && (wanddecoratieRegel.getFormaatid() != gekozenFormaaId || (wanddecoratieRegel.getOrientatie() != null && wanddecoratieRegel.getOrientatie().length() > 0 && !wanddecoratieRegel.getOrientatie().equals(getHuidigFormaatSoort())))){
                        // er was al een ander formaat of een andere orientatie gekozen, dan eerst de popup tonen
                        openAndereKeuzePopup();
                    }else{
                        setFormaatIdEnGaVerder(true);
                    }

                }

            }
        }

    };

    // de listener die de acties luistert van de handler die de objecten ophaalt
    private BaseListener baseListener = new BaseListener() {

        @Override
        public void onActionCompleted(Object o) {
            if(o != null && o instanceof Boolean){
                if((Boolean)o){
                    setFormaatData();
                }

            }

        }

    };

    // de listener die kiest welk soort formaat getoond wordt
    private View.OnClickListener soortFormaatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(view != null){
                Object obj = view.getTag();
                if(obj != null){
                    // Changing orientation recomputes the whole list from the handler's objects,
                    // so buttons, default choice and headers are rebuilt together.
                    actiefFormaat = (SoortFormaat)obj;
                    setFormaatData(); // we plaatsen alles opnieuw
                }
            }

        }
    };

}
