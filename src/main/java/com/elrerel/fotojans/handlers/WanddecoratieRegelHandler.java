/*
 * Manages the wall-decoration lines of one order, loaded from rows whose kindid equals
 * bestellingID. New lines get app IDs from a counter seeded with the table's highest "appid".
 * setWaardeInRegel writes one chosen field; unless enkeleRegel is set, it also resets every later
 * field in case order to its default, then saves the line. A line counts as kept (behouden) only
 * after an aantal is set, and deleteOnafgemaakteRegels removes lines that are not kept.
 * getRegelOmschrijving builds a text of up to three lines by resolving product, uitvoering and
 * formaat through their handlers.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Iterator;

public class WanddecoratieRegelHandler extends BaseHandler
{
    //region public constants
    // veldnummers voor setWaardeInRegel
    public static final int WANDDECORATIE_REGEL_MATERIAAL_ZETTEN = 1;
    public static final int WANDDECORATIE_REGEL_PRODUCT_ZETTEN = 2;
    public static final int WANDDECORATIE_REGEL_UITVOERING_ZETTEN = 3;
    public static final int WANDDECORATIE_REGEL_ORIENTATIE_ZETTEN = 4;
    public static final int WANDDECORATIE_REGEL_FORMAAT_ZETTEN = 5;
    public static final int WANDDECORATIE_REGEL_ONTWERP_ZETTEN = 6;
    public static final int WANDDECORATIE_REGEL_ONTWERP_KLEUR_ZETTEN = 7;
    public static final int WANDDECORATIE_REGEL_ONTWERP_COMPLEET_ZETTEN = 8;
    public static final int WANDDECORATIE_REGEL_ONTWERP_SCREENSHOT_ZETTEN = 9;
    public static final int WANDDECORATIE_REGEL_AFWERKING_ZETTEN = 10;
    public static final int WANDDECORATIE_REGEL_OPHANGSYSTEEM_ZETTEN = 11;
    public static final int WANDDECORATIE_REGEL_OPTIES_ZETTEN = 12;
    /**
     * AANTAL has the highest number but sits between ONTWERP_SCREENSHOT and AFWERKING in the
     * switch of setWaardeInRegel; fall-through follows case order, not these numbers.
     */
    public static final int WANDDECORATIE_REGEL_AANTAL_ZETTEN = 13;
    //endregion

    //region private variables
    private int bestellingID;
    /**
     * Per instance, unlike the static counter in the photo-position handler, so each handler for
     * an order starts again from the table maximum read at its construction.
     */
    private int maxID;
    //endregion

    //region constructor
    public WanddecoratieRegelHandler(int bestellingID)
    {
        this.bestellingID = bestellingID;
        //laad alle objecten die bedoeld zijn voor deze bestelling
        loadFromDatabase(WanddecoratieRegel.class
            , "appid"
            , " WHERE kindid = " + this.bestellingID);

        // The query names no order, so the seed is the table-wide maximum and not just this
        // order's.
        maxID = SnappicModel.getMaxIDFromTable(WanddecoratieRegel.class, "appid");
    }
    //endregion

    //region public methods
    public void deleteOnafgemaakteRegels()
    {
        //Verwijder alle regels die nog niet afgemaakt zijn
        //maak een lijst van te verwijderen ID's
        ArrayList<Object> ids = new ArrayList<Object>(getNumberOfObject());
        // IDs are collected first and removed in a second loop, so removeObjectByID does not
        // change objects while this iterator walks it.
        Iterator<BaseObject> iterator = objects.iterator();
        BaseObject object;
        WanddecoratieRegel regel;
        while(iterator.hasNext())
        {
            object = iterator.next();
            regel = (WanddecoratieRegel) object;
            // A line stays not kept from creation until an aantal is set through setWaardeInRegel.
            if(!regel.isBehouden())
                ids.add(object.getID());
        }

        //verwijder deze ID's
        Iterator<Object> it = ids.iterator();
        Integer i;
        while(it.hasNext())
        {
            i = (Integer) it.next();
            removeObjectByID(i.intValue());
        }
    }

    /**
     * Returns null for a null order; otherwise it adds and returns a line with defaults: aantal 1,
     * not kept, design incomplete, frame "bgzwart", lijnen "n", empty options. The line's kindid
     * comes from the passed order's getBestellingID, not from this handler's field.
     */
    public WanddecoratieRegel getNieuweWanddecoratieRegel(Bestelling bestelling)
    {
        if(bestelling != null)
        {
            WanddecoratieRegel regel = new WanddecoratieRegel();
            regel.setAantal(1);
            regel.setBehouden(false);
            regel.setOntwerpCompleet(false);
            // With a counter seeded at 41, the first new line gets appid 42.
            regel.setAppid(getVolgendID());
            regel.setKleurKader("bgzwart");
            regel.setLijnen("n");
            regel.setOpties("");
            regel.setKindid(bestelling.getBestellingID());
            addObject(regel);

            return regel;
        }
        return null;
    }

    /**
     * Each level is appended only if the previous one resolved: if the product is found but the
     * uitvoering is not, the text is just the product name with no trailing newline. A null line
     * gives "".
     */
    public String getRegelOmschrijving(WanddecoratieRegel regel)
    {
        if(regel != null)
        {
            StringBuilder b = new StringBuilder();
            WanddecoratieProduct product;

            product = (WanddecoratieProduct) SnappicFactory.getWanddecoratieProductHandler().getObjectByID(regel.getProductid());
            if(product != null)
            {
                b.append(product.getNaam());
                WanddecoratieUitvoering uitvoering;
                // The uitvoering handler is chosen by product ID, and the formaat handler below by
                // uitvoering ID.
                uitvoering = (WanddecoratieUitvoering) SnappicFactory.getWanddecoratieUitvoeringHandler(product.getID()).getObjectByID(regel.getUitvoeringid());
                if(uitvoering != null)
                {
                    b.append("\n");
                    b.append(uitvoering.getNaam());
                    WanddecoratieFormaat formaat;
                    formaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(uitvoering.getID()).getObjectByID(regel.getFormaatid());
                    if(formaat != null)
                    {
                        b.append("\n");

                        // Only "staand" selects the upright name; any other orientation, including
                        // the default "liggend", uses getNaam.
                        if(regel.getOrientatie().equals("staand"))
                        {
                            b.append(formaat.getNaam_staand());
                        }
                        else
                        {
                            b.append(formaat.getNaam());
                        }
                    }
                }
            }
            return b.toString();
        }
        return "";
    }

    /**
     * waarde must match the setter's cast (Integer, String or Boolean) or a ClassCastException is
     * thrown. Example: FORMAAT (5) with enkeleRegel false sets formaatid, then resets ontwerp to 0
     * and removes photo positions, sets kleur "bgzwart", compleet false, clears the screenshot,
     * sets aantal 1 and behouden false, and sets afwerking, ophangsysteem and opties to 0, 0 and
     * "". With enkeleRegel true, only formaatid changes.
     */
    public void setWaardeInRegel(WanddecoratieRegel regel, int veldNummer, Object waarde, boolean enkeleRegel)
    {
        if(regel != null)
        {
            switch (veldNummer)
            {
                case WANDDECORATIE_REGEL_MATERIAAL_ZETTEN:
                    regel.setMateriaalid((Integer) waarde);
                    // Without break, control falls into the next case, where veldNummer no longer
                    // matches and the else branch resets that field.
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_PRODUCT_ZETTEN:
                    // Reached directly for veldNummer 2, or by fall-through from MATERIAAL, in
                    // which case the product is cleared to 0.
                    if(veldNummer == WANDDECORATIE_REGEL_PRODUCT_ZETTEN)
                    {
                        regel.setProductid((Integer) waarde);
                    }
                    else
                    {
                        regel.setProductid(0);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_UITVOERING_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_UITVOERING_ZETTEN)
                    {
                        regel.setUitvoeringid((Integer) waarde);
                    }
                    else
                    {
                        regel.setUitvoeringid(0);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_ORIENTATIE_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_ORIENTATIE_ZETTEN)
                    {
                        regel.setOrientatie((String) waarde);
                    }
                    else
                    {
                        // standaard orientatie terugzetten
                        regel.setOrientatie("liggend");
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_FORMAAT_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_FORMAAT_ZETTEN)
                    {
                        regel.setFormaatid((Integer) waarde);
                    }
                    else
                    {
                        regel.setFormaatid(0);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_ONTWERP_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_ONTWERP_ZETTEN)
                    {
                        regel.setOntwerpid((Integer) waarde);
                    }
                    else
                    {
                        regel.setOntwerpid(0);
                        //Fotoposities moeten dan weer verwijderd worden
                        regel.removeFotoPosities();
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_ONTWERP_KLEUR_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_ONTWERP_KLEUR_ZETTEN)
                    {
                        regel.setKleurKader((String) waarde);
                    }
                    else
                    {
                        regel.setKleurKader("bgzwart");
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_ONTWERP_COMPLEET_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_ONTWERP_COMPLEET_ZETTEN)
                    {
                        regel.setOntwerpCompleet((Boolean) waarde);
                    }
                    else
                    {
                        regel.setOntwerpCompleet(false);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_ONTWERP_SCREENSHOT_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_ONTWERP_SCREENSHOT_ZETTEN)
                    {
                        regel.setScreenshot((String) waarde);
                    }
                    else
                    {
                        // Resetting removes the stored screenshot as well as clearing its name.
                        regel.removeScreenshot();
                        regel.setScreenshot("");
                    }

                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_AANTAL_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_AANTAL_ZETTEN)
                    {
                        regel.setAantal((Integer) waarde);
                        // Als een aantal wordt gekozen, is de regel doorlopen
                        // en wordt deze behouden.
                        regel.setBehouden(true);
                    }
                    else
                    {
                        // Reaching this by fall-through makes the line not kept again, so
                        // deleteOnafgemaakteRegels would remove it until an aantal is chosen once
                        // more.
                        regel.setAantal(1);
                        regel.setBehouden(false);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_AFWERKING_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_AFWERKING_ZETTEN)
                    {
                        regel.setAfwerkingid((Integer) waarde);
                    }
                    else
                    {
                        regel.setAfwerkingid(0);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_OPHANGSYSTEEM_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_OPHANGSYSTEEM_ZETTEN)
                    {
                        regel.setOphangsysteemid((Integer) waarde);
                    }
                    else
                    {
                        regel.setOphangsysteemid(0);
                    }
                    if(enkeleRegel) break;
                case WANDDECORATIE_REGEL_OPTIES_ZETTEN:
                    if(veldNummer == WANDDECORATIE_REGEL_OPTIES_ZETTEN)
                    {
                        regel.setOpties((String) waarde);
                    }
                    else
                    {
                        regel.setOpties("");
                    }
                    if(enkeleRegel) break;
            }
            // The line is saved even when veldNummer matches no case and nothing was changed.
            regel.saveDataToDatabase();
        }
    }

    /**
     * Linear scan on getVeldid, separate from the appid keying; returns null when nothing matches.
     */
    public WanddecoratieRegel getWanddecoratieRegelViaVeldId(int veldID)
    {
        WanddecoratieRegel regel;
        for(BaseObject object : objects)
        {
            regel = (WanddecoratieRegel) object;
            if(regel.getVeldid() == veldID) return regel;
        }
        return null;
    }

    //endregion

    //region private methods
    private int getVolgendID()
    {
        // Only the in-memory counter is raised; nothing here reserves the ID in the database.
        maxID++;
        return maxID;
    }
    //endregion
}
