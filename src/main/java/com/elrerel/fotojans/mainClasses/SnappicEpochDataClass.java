/*
 * Adds an int epoch, with a getter and setter, to BaseObject. Each constructor passes its
 * arguments unchanged to the matching BaseObject constructor (empty, model name, Cursor,
 * JSONObject or id with fetchFromDB). The code here assigns epoch only in setEpoch, so it stays 0
 * until that is called.
 */
package com.elrerel.fotojans.mainClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

public class SnappicEpochDataClass extends BaseObject {
    /**
     * Protected, so subclasses can read and assign it directly instead of going through the
     * accessors.
     */
    protected int epoch;

    public SnappicEpochDataClass() {
    }

    public SnappicEpochDataClass(String priModelName) {
        super(priModelName);
    }

    public SnappicEpochDataClass(Cursor cursor) {
        super(cursor);
    }

    public SnappicEpochDataClass(Cursor cursor, String priModelName) {
        super(cursor, priModelName);
    }

    public SnappicEpochDataClass(JSONObject jsonObject) {
        super(jsonObject);
    }

    public SnappicEpochDataClass(JSONObject jsonObject, String priModelName) {
        super(jsonObject, priModelName);
    }

    /**
     * fetchFromDB is passed through unchanged; whether the id is loaded from the database is
     * decided by BaseObject.
     */
    public SnappicEpochDataClass(Object id, boolean fetchFromDB) {
        super(id, fetchFromDB);
    }

    public SnappicEpochDataClass(Object id, String priModelName, boolean fetchFromDB) {
        super(id, priModelName, fetchFromDB);
    }

    public int getEpoch() {
        return epoch;
    }

    public void setEpoch(int epoch) {
        this.epoch = epoch;
    }
}
