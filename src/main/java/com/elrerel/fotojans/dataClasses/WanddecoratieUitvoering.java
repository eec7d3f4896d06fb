/*
 * Holds one record's values: ids, order, name, description, option and finish text, and a default
 * finish number. Constructors hand a JSON object or an Android database Cursor to the superclass,
 * together with the primary-key field name, which is "veldid" unless the caller passes another.
 * Plain getters and setters expose each field, and compareTo sorts records by name.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieUitvoering extends SnappicEpochDataClass {

    /**
     * Each constructor that takes no key argument names this field as the primary key.
     */
    private int veldid;
    private String snappic_wd_producten_uitvoeringenid;
    private int kindid;
    private int volgorde;
    private String naam;
    private String omschrijving;
    private String opties;
    private int standaard_afwerking;
    private String afwerkingen;
    /**
     * Even an empty instance passes "veldid" as its key name to the superclass.
     */
    public WanddecoratieUitvoering(){
        super("veldid");
    }
    public WanddecoratieUitvoering(JSONObject json) {
        super(json, "veldid");
    }
    /**
     * Lets a caller pick a primary-key field other than "veldid" for JSON input.
     */
    public WanddecoratieUitvoering(JSONObject json, String primaryKey) {
        super(json, primaryKey);
    }
    public WanddecoratieUitvoering(Cursor cursor) {
        super(cursor, "veldid");
    }
    /**
     * Cursor counterpart of the custom-key JSON constructor.
     */
    public WanddecoratieUitvoering(Cursor cursor, String primaryKey) {
        super(cursor, primaryKey);
    }
    public int getVeldid() {
        return veldid;
    }
    public void setVeldid(int veldid) {
        this.veldid = veldid;
    }
    public String getSnappic_wd_producten_uitvoeringenid() {
        return snappic_wd_producten_uitvoeringenid;
    }
    public void setSnappic_wd_producten_uitvoeringenid(String snappic_wd_producten_uitvoeringenid) {
        this.snappic_wd_producten_uitvoeringenid = snappic_wd_producten_uitvoeringenid;
    }
    public int getKindid() {
        return kindid;
    }
    public void setKindid(int kindid) {
        this.kindid = kindid;
    }
    public int getVolgorde() {
        return volgorde;
    }
    public void setVolgorde(int volgorde) {
        this.volgorde = volgorde;
    }
    public String getNaam() {
        return naam;
    }
    public void setNaam(String naam) {
        this.naam = naam;
    }
    public String getOmschrijving() {
        return omschrijving;
    }
    public void setOmschrijving(String omschrijving) {
        this.omschrijving = omschrijving;
    }
    public String getOpties() {
        return opties;
    }
    public void setOpties(String opties) {
        this.opties = opties;
    }
    public int getStandaard_afwerking() {
        return standaard_afwerking;
    }
    public void setStandaard_afwerking(int standaard_afwerking) {
        this.standaard_afwerking = standaard_afwerking;
    }
    public String getAfwerkingen() {
        return afwerkingen;
    }
    public void setAfwerkingen(String afwerkingen) {
        this.afwerkingen = afwerkingen;
    }
    /**
     * Ordering is case-sensitive and lexicographic on naam: "Zilver" sorts before "antraciet"
     * because uppercase letters come first in String.compareTo.
     */
    @Override
    public int compareTo(BaseObject another) {
        // The cast throws ClassCastException if another is a different BaseObject subclass, and a
        // null naam on this object throws NullPointerException.
        return this.naam.compareTo(((WanddecoratieUitvoering)another).getNaam());
    }
}
