/*
 * Keeps an in-memory list of BaseObject records for one model class and keeps it in step with a
 * local database table and with JSON server responses. Rows and JSON items are turned into objects
 * by reflection, through a (Cursor, String) or (JSONObject, String) constructor of the class
 * passed in. The string handed to those constructors is the name of the ID field, stored on first
 * load and then used to read IDs from JSON and to match existing objects. Adds, updates and
 * removals change the list and persist or delete each object. Completion is reported to an
 * optional listener on the UI thread.
 */
package com.elrerel.defaultClasses;

import android.database.Cursor;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.callCollector.JSON;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class BaseHandler{

    /**
     * Created by setup() during construction, so it exists before any other method runs; most
     * lookups here scan it linearly.
     */
    public ArrayList<BaseObject> objects;

    /**
     * Receives every completion callback; cleared by removeBaseListener or
     * instanceWillBeTerminated.
     */
    private BaseListener baseListener;
    /**
     * Must be set before the parse methods run, because they read each JSON item's ID under this
     * key; loadFromDatabase sets it only while it is still null.
     */
    protected String nameOfTheMainIDFieldOfTheClass;
    protected CallCollectorListener callCollectorListener;


    public BaseHandler()
    {

        // setup() is overridable and runs here, before any subclass constructor body.
        this.setup();

    }


    //Protected methods for intern handling

    //Convenience callback methods

    protected void actionCompletedSuccesfully()
    {
        // The listener is checked again inside the runnable because it can be removed between
        // posting and running on the UI thread.
        if(this.baseListener!=null)
            SnappicModel.runOnUiThread(()->{ if(baseListener!=null) baseListener.onActionCompleted(true); });
    }

    protected void actionCompletedWithExtra(Object extra)
    {
        // The listener receives the caller's extra object unchanged, where the other callbacks
        // pass true, false or null.
        if(this.baseListener!=null)
            SnappicModel.runOnUiThread(()->{ if(baseListener!=null) baseListener.onActionCompleted(extra); });
    }

    protected void actionCompletedFailure()
    {
        if(this.baseListener!=null)
            SnappicModel.runOnUiThread(()->{ if(baseListener!=null) baseListener.onActionCompleted(false); });
    }


    protected void actionNoInternetConnection()
    {
        // Null is the value that signals a missing connection to onActionCompleted, as distinct
        // from true and false.
        if(this.baseListener!=null)
            SnappicModel.runOnUiThread(()-> { if(this.baseListener!=null) this.baseListener.onActionCompleted(null); });
    }

    //Database
    protected void loadFromDatabase(Class<?> baseClass,String nameOfTheModelIDField)
    {
        // An empty where clause makes the query read every row of the table.
        loadFromDatabase(baseClass,nameOfTheModelIDField,"");

    }

    protected void loadFromDatabase(Class<?> baseClass,String nameOfTheModelIDField,String whereClause)
    {
        // Only the first call sets the ID field name, so later calls with another name keep the
        // first one.
        if(this.nameOfTheMainIDFieldOfTheClass==null)
            this.nameOfTheMainIDFieldOfTheClass=nameOfTheModelIDField;

        // The table name is the class's simple name, and whereClause is appended as-is, so it must
        // begin with a space, e.g. " WHERE x=1".
        String sql="SELECT * FROM "+baseClass.getSimpleName()+whereClause;
        Cursor c= BaseModel.executeQuery(sql);

        if(c!=null)
        {

            if(c.getCount()>0)
            {


                c.moveToFirst();



                Constructor<?> constructor=null;

                try {
                    // Looked up once, outside the row loop; if the class lacks this constructor,
                    // every row is skipped but the cursor is still walked and closed.
                    constructor=baseClass.getConstructor(Cursor.class,String.class);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                try {
                    while(!c.isAfterLast())
                    {
                        if(constructor!=null)
                        {
                            BaseObject newObject=null;


                            try {
                                // Each row becomes one object through the class's own cursor
                                // constructor, reading the cursor's current position.
                                newObject=(BaseObject) constructor.newInstance(c,nameOfTheModelIDField);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }

                            // A failed reflective construction leaves newObject null, and that
                            // null is not added to the list.
                            if(newObject!=null)
                                this.addObject(newObject,false);



                        }

                        c.moveToNext();
                    }
                } finally {
                    // Runs after the loop or after an exception escapes it, moving the cursor to
                    // past-the-end.
                    while(!c.isAfterLast())
                    {
                        c.moveToNext();
                    }
                }
            }

            c.close();

        }




    }


    //Parsing

    public void parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(JSONObject response,String optionalOptionsString,Class<?> className)
    {
        // Defaults to pruning, so objects missing from the response's "valideids" are removed.
        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(response,optionalOptionsString,className,true);
    }

    public void parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(JSONObject response,String optionalOptionsString,Class<?> className,boolean removeObjectsWhereIDsNotInProvidedArray)
    {

        Object baseObject=null;
        Constructor<?> constructor=null;

        try {
            // Resolved once before the loop; without a (JSONObject, String) constructor no items
            // are processed, but the pruning step below still runs.
            constructor=className.getConstructor(JSONObject.class,String.class);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if(constructor!=null)
        {
            JSONArray component=JSON.getJSONArrayFromData(response,optionalOptionsString);

            final int count=component.length();

            for(int i=0;i<count;i++)
            {
                JSONObject object=JSON.getJSONObjectFromJSONArray(component, i);

                // Items are matched on their int ID, so classes with long IDs are looked up
                // through the int overload.
                int ID=JSON.getIntFromJSONObject(object,this.nameOfTheMainIDFieldOfTheClass);

                // An ID already in the list updates that object in place instead of adding a
                // second copy.
                BaseObject component2=this.getObjectByID(ID);

                if(component2==null)
                {
                    baseObject=null;

                    try {
                        baseObject=constructor.newInstance(object,this.nameOfTheMainIDFieldOfTheClass);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }


                    // A null from a failed construction is not passed on to addObject.
                    if(baseObject!=null)
                        this.addObject((BaseObject) baseObject);
                }
                else
                {
                    component2.updateObjectWithJSONObject(object);
                    //Make persistent
                    component2.saveDataToDatabase();
                }
            }
        }


        // With pruning on, a present "valideids" keeps only the listed IDs and a missing one
        // empties the list and database; with pruning off, nothing is removed.
        if(JSON.hasKey(response, "valideids")&&removeObjectsWhereIDsNotInProvidedArray){
            JSONArray validComponent=JSON.getJSONArrayFromData(response, "valideids");
            this.removeObjectsWhereIDsNotInProvidedArray(validComponent);
        }else if(!JSON.hasKey(response, "valideids")&&removeObjectsWhereIDsNotInProvidedArray){
            this.removeAllObjects();
        }

    }



    public BaseObject parseJSONResponceForDatabaseAndObjectMetJSONObjectInActionData(JSONObject response,String optionalOptionsString,Class<?> className)
    {

        Object baseObject=null;
        Constructor<?> constructor=null;

        try {
            constructor=className.getConstructor(JSONObject.class,String.class);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if(constructor!=null)
        {
            JSONObject component=JSON.getJSONObjectFromData(response,optionalOptionsString);
            // Reads the ID from the single object under optionalOptionsString, then either creates
            // and saves a new object or updates and saves the existing one.
            int ID=JSON.getIntFromJSONObject(component,this.nameOfTheMainIDFieldOfTheClass);

            baseObject=this.getObjectByID(ID);


            if(baseObject==null)
            {
                try {
                    baseObject=constructor.newInstance(component,this.nameOfTheMainIDFieldOfTheClass);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                this.addObject((BaseObject) baseObject);
            }
            else
            {
                ((BaseObject) baseObject).updateObjectWithJSONObject(component);
                //Make persistent
                ((BaseObject) baseObject).saveDataToDatabase();
            }


        }

        // Returns the stored match or the new object, and null if the constructor is missing.
        return (BaseObject) baseObject;

    }


    //Objects

    public void addObject(BaseObject object)
    {
        // Adds and saves in one step, unlike the database loader, which skips the save.
        this.addObject(object,true);
    }

    public void addObject(BaseObject object,boolean addToDatabase)
    {
        this.objects.add(object);
        if(addToDatabase)
            object.saveDataToDatabase();
    }

    public void addObjectIfItsNew(BaseObject object){
        // Uses isObject, which matches on the object's int or long ID field rather than on equals.
        boolean newObject=!this.isObject(object);

        if(newObject)
            this.addObject(object);
    }

    public int getIndexOfObject(BaseObject object)
    {
       return this.objects.indexOf(object);
    }


    public ArrayList<BaseObject> getAllObjects(){
        // A shallow copy: list changes by the caller do not touch this handler, but the objects
        // are shared.
        return (ArrayList<BaseObject>)this.objects.clone();
    }

    public ArrayList<BaseObject> getAllObjectsSorted(){
        // Sorts the shared list in place by BaseObject's natural order, so index-based lookups
        // afterwards see the sorted order.
        Collections.sort(this.objects);
        return (ArrayList<BaseObject>)this.objects.clone();
    }

    public int getNumberOfObject(){
        return this.objects.size();
    }


    public BaseObject getObjectByIndex(int index)
    {
        BaseObject object=null;
        // An index at or past the end gives null instead of an exception.
        if(this.objects.size()>index)
            object=this.objects.get(index);

        return object;
    }


    public BaseObject getObjectByID(int ID)
    {
        BaseObject object=null;

        // Returns the first object with this int ID, or null after a full scan.
        for(BaseObject userObject : this.objects)
        {
            if(userObject.getID()==ID)
            {
                object=userObject;
                break;
            }
        }

        return object;

    }

    /**
     * Same scan as the int overload, comparing getLongID instead.
     */
    public BaseObject getObjectByID(long ID)
    {
        BaseObject object=null;

        for(BaseObject userObject : this.objects)
        {
            if(userObject.getLongID()==ID)
            {
                object=userObject;
                break;
            }
        }

        return object;

    }

    public ArrayList<BaseObject> getObjectsByIDs(String[] IDs)
    {
        return this.getObjectsByIDs(IDs, false);
    }

    public ArrayList<BaseObject> getObjectsByIDs(String[] IDs,boolean sort)
    {
        ArrayList<BaseObject> objects=new ArrayList<>();
        ArrayList<Integer> parsedIDs=new ArrayList<>(IDs.length);
        // Each string must be a decimal int; Integer.parseInt throws NumberFormatException
        // otherwise. For ["3","7"] the result holds every stored object with ID 3 or 7, in list
        // order unless sort is true.
        for(int i=0;i<IDs.length;i++)
            parsedIDs.add(Integer.parseInt(IDs[i]));

        for(BaseObject userObject : this.objects)
        {
            if(parsedIDs.contains(userObject.getID()))
                objects.add(userObject);
        }

        if(sort){
            Collections.sort(objects);
        }

        return objects;

    }

    //Remove
    public void removeObject(BaseObject object)
    {
        // Null is ignored, which lets callers pass a lookup result directly. Order: the object is
        // notified, dropped from the list, then deleted from the database.
        if(object!=null)
        {
            object.objectIsBeingRemoved();
            this.objects.remove(object);
            object.removeFromDatabase();
        }
    }

    public void removeObjectByID(int ID)
    {
        for(BaseObject userObject : this.objects)
        {
            if(userObject.getID()==ID)
            {
                this.removeObject(userObject);
                // Breaking right after the removal is needed: continuing the for-each over a list
                // just changed would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void removeObjectByID(long ID)
    {
        for(BaseObject userObject : this.objects)
        {
            if(userObject.getLongID()==ID)
            {
                this.removeObject(userObject);
                break;
            }
        }
    }


    public void removeAllObjects()
    {
        // The iterator's remove is used so the list can shrink during the loop without
        // ConcurrentModificationException.
        Iterator<BaseObject> it=this.objects.iterator();

        while(it.hasNext())
        {
            BaseObject object= it.next();
            object.objectIsBeingRemoved();
            object.removeFromDatabase();
            it.remove();
        }


    }

    public void removeObjectsWhereIDsNotInProvidedArray(JSONArray ids)
    {
        // An empty array counts as "no valid IDs" and removes everything.
        if(ids.length()>0)
        {
            ArrayList<Integer> allIds=new ArrayList<Integer>();
            ArrayList<Integer> objectsToRemove=new ArrayList<Integer>();

            final int count=ids.length();

            for(int i=0;i<count;i++)
            {
                allIds.add(JSON.getIntFromJSONArray(ids, i));
            }



            BaseObject userObject;

            // IDs are collected first and removed in a second loop, so the list is not changed
            // while it is being iterated. Example: ids [1,2] with stored IDs 1 and 3 removes only
            // 3.
            for(Iterator<BaseObject> it=objects.iterator();it.hasNext();)
            {
                userObject=it.next();

                // Compares int IDs only, even for classes keyed on long IDs.
                int ID=userObject.getID();

                if(!allIds.contains(ID))
                {
                    objectsToRemove.add(ID);
                }
            }

            for(Integer ID : objectsToRemove)
                this.removeObject(this.getObjectByID(ID));
        }
        else
        {
            this.removeAllObjects();
        }
    }


    //Save the objects to the database
    public void saveObjectsToDatabase()
    {
        for(BaseObject object : this.objects)
        {
            object.saveDataToDatabase();
        }
    }

    //Save the objects to the database
    public void saveObjectsToDatabaseForced()
    {
        // Calls the forced save of each object, in contrast to saveObjectsToDatabase above.
        for(BaseObject object : this.objects)
        {
            object.saveDataToDatabaseForced();
        }
    }

    //Listener

    public void instanceWillBeTerminated()
    {
        // Passing the field itself means the identity check always matches, so the listener is
        // always cleared.
        this.removeBaseListener(baseListener);
        if(this.callCollectorListener!=null)
            CallCollector.removeCallCollectorListener(callCollectorListener);

        // Reset so a later loadFromDatabase can set the ID field name again.
        this.nameOfTheMainIDFieldOfTheClass=null;
    }

    public void removeBaseListener(BaseListener baseListener)
    {
        // Only clears when the same instance is given, so a stale listener cannot remove a newer
        // one.
        if(baseListener==this.baseListener)
            this.baseListener=null;
    }

    public void setBaseListener(BaseListener baseListener)
    {
        this.baseListener=baseListener;
    }


    public boolean isObject(BaseObject object) {
        BaseObject o=null;
        try {
            // getDeclaredField searches only the object's own class, not its superclasses; a
            // missing field is caught and gives false.
            Field field=object.getClass().getDeclaredField(object.getNameOfTheMainIDFieldOfTheClass());

            // The field's type chooses the int or long lookup; any other type leaves o null, so
            // the result is false.
            if(field.getType().getSimpleName().equals("int")){
                o=this.getObjectByID(object.getID());
            }else if(field.getType().getSimpleName().equals("long")){
                o=this.getObjectByID(object.getLongID());
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return o!=null;

    }


    public void updateObject(BaseObject object) {
        int index=-1;

        try {
            // Finds the stored object with the same int or long ID, by the same field-type test as
            // isObject.
            Field field=object.getClass().getDeclaredField(object.getNameOfTheMainIDFieldOfTheClass());


            if(field.getType().getSimpleName().equals("int")){
                index=this.getIndexOfObject(this.getObjectByID(object.getID()));
            }else if(field.getType().getSimpleName().equals("long")){
                index=this.getIndexOfObject(this.getObjectByID(object.getLongID()));
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // An index of -1 leaves the list untouched; a match is replaced at the same position and
        // saved.
        if(index>-1)
        {
            objects.set(index, object);
            object.saveDataToDatabase();
        }

    }

    public int getHighestEpoch()
    {
        // Returns 0 when the list is null.
        if(this.objects!=null)
            return getHighestEpoch(this.objects);

        return 0;
    }


    protected int getHighestEpochChild(int ID)
    {
        // Hook for a child record's highest epoch; this version always reports 0, which never
        // raises the maximum.
        return 0;
    }


    protected int getHighestEpoch(Collection<BaseObject> objects)
    {
        // Starts at 0, so negative epochs and empty or null collections give 0.
        int lastEpoch=0;

        if(objects!=null)
        {
            for(BaseObject object : objects)
            {
                // Only epoch-aware objects count; for each, both its own epoch and
                // getHighestEpochChild(ID) compete. Example: epochs 5 and 9 with children at 0
                // give 9.
                if(object instanceof SnappicEpochDataClass)
                {
                    int epoch=getHighestEpochChild(object.getID());
                    if(epoch>lastEpoch)
                        lastEpoch=epoch;

                    if(((SnappicEpochDataClass) object).getEpoch()>lastEpoch)
                        lastEpoch=((SnappicEpochDataClass) object).getEpoch();
                }
            }
        }

        return lastEpoch;
    }


    protected void setup(){

        this.objects=new ArrayList<>();

    }


}
