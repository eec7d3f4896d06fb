/*
 * Maps plain data objects onto SQLite tables by reflection. Each class's simple name is a table,
 * and each declared field of type int, String, long, double, float or boolean, in the class and
 * its direct superclass, is a column. Writes are queued per index field in a shared map. A
 * low-priority background thread drains that map once a second, selecting each object by its index
 * field and then issuing a generated UPDATE or INSERT through BaseModel. The query builders do not
 * pass the object down; they park it in a static map keyed by the current thread id, where the
 * getter helpers read it back, so the object must be stored before any value helper runs. Schema
 * creation and step-wise upgrades up to version 21 run through the SQLiteOpenHelper callbacks.
 */
package com.elrerel.defaultClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrerel.callCollector.JSON;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.fotojans.dataClasses.AnsichtKaartFoto;
import com.elrerel.fotojans.dataClasses.Bank;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Envelop;
import com.elrerel.fotojans.dataClasses.Formaat;
import com.elrerel.fotojans.dataClasses.GekozenFormaat;
import com.elrerel.fotojans.dataClasses.GekozenFoto;
import com.elrerel.fotojans.dataClasses.Land;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.dataClasses.OntwerpFotoVlak;
import com.elrerel.fotojans.dataClasses.Reclame;
import com.elrerel.fotojans.dataClasses.Staffel;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.Vertalingen;
import com.elrerel.fotojans.dataClasses.Verzendkosten;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.dataClasses.WanddecoratieAfwerking;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieMateriaal;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.dataClasses.WanddecoratieProduct;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductAfbeelding;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductInformatie;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegel;
import com.elrerel.fotojans.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Database extends SQLiteOpenHelper
{
	/**
	 * Holds, per thread id, the object whose getters the value helpers are currently reading. Each
	 * constructor call replaces it with a fresh empty map.
	 */
	private static HashMap<Long, Object> objects;
	
	/**
	 * The background writer thread. It is replaced by a new one whenever it is null or has
	 * finished.
	 */
	private static Thread		thread;
	/**
	 * Pending objects grouped by the name of their index field. The map itself is also the lock
	 * that producers and the writer thread synchronize on.
	 */
	private static HashMap<String, ArrayList<Object>> data = new HashMap<String, ArrayList<Object>>();



	/**
	 * Writable handle opened in the constructor and used by insert and query.
	 */
	private SQLiteDatabase actievedatabase;
	
	public Database(Context context)
	{
		// Database name and schema version 21. The getWritableDatabase call below opens the file,
		// so onCreate or onUpgrade runs inside this constructor when the file is missing or has a
		// lower stored version.
		super(context, "fotojans", null, 21);
		actievedatabase = this.getWritableDatabase();
		
		objects =  new HashMap<Long, Object>();

	}
	
	/**
	 * For each object, selects from the table named after its class using the getter value of
	 * indexField, then runs an UPDATE if a row exists and an INSERT otherwise. For example, a Land
	 * object with indexField "id" whose getId returns 7 first runs "SELECT * FROM Land WHERE id =
	 * 7". An object whose select cursor comes back null is skipped with no write.
	 */
	public static void addOrUpdateWithObjectInDatabase(ArrayList<Object> dataForAdding, String indexField)
	{
		for(Object data : dataForAdding)
		{
			// getValueFromMethod also records data as this thread's current object; the query
			// builders below record the same object again before reading its getters.
			String	select	= "SELECT * FROM " + data.getClass().getSimpleName() + " WHERE " + indexField + " = " + getValueFromMethod(indexField, data);
			Cursor	cursor	= BaseModel.executeQuery(select);
			
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					String query = getUpdateQuery(data, indexField);
			
					BaseModel.logQuery(query);	
					BaseModel.executeQuery(query).close();
				}	
				else 
				{
					String query = getToevoegQuery(data);
					
					BaseModel.logQuery(query);
					BaseModel.executeQuery(query).close();
				}
				cursor.close();
			}
		}
	}
	
	/**
	 * Queues one object under its index field and makes sure a writer thread is running. Objects
	 * with the same index field share one list, kept in the order they were added.
	 */
	public static void addOrUpdateWithObjectInDatabase(Object dataForAdding, String indexField)
	{
		ArrayList<Object> arraydata = null;
		
		// The map is read and changed here while holding the data lock that the writer thread
		// takes.
		synchronized(data)
		{
			if(data.containsKey(indexField))
			{
				arraydata = data.get(indexField);
			}
		
			if(arraydata == null)
			{
				arraydata = new ArrayList<Object>();
			
				data.put(indexField, arraydata);
			}
		
			arraydata.add(dataForAdding);
		}
		
		// A live thread will pick up the new entry on its next pass, so a second thread is only
		// started once the previous one has ended.
		if(thread == null || !thread.isAlive())
		{
			if(thread != null)
				thread = null;
			
			thread = new Thread(new Runnable()
			{
				@Override
				public void  run()
				{
					// The flag stays set for the whole life of the thread and is cleared only
					// after the loop exits.
					BaseModel.setDatabaseStillNeeded(true);
					
					// Counts passes that end with an empty queue. It is never reset, so it is a
					// running total rather than a run of consecutive idle passes.
					int pauseperiodes = 0;
					
					while(true)
					{
						// Sleeping before each pass lets several calls accumulate into one batch,
						// so a queued object is written no sooner than about a second later. An
						// interrupt only cuts the current sleep short.
						try { Thread.sleep(1000); } catch (Exception e) {};
						
						
						synchronized(data)
						{
							if(data.keySet().size() > 0)
							{
								// Copies the keys into an array first, because entries are removed
								// from the map inside the loop.
								String[] keyset = data.keySet().toArray(new String[1]);
								
								for(String field : keyset)
								{
									// Works on a copy of the list and drops the key before
									// writing. The database writes run while the data lock is
									// held, so a caller queuing more work waits until the batch
									// finishes.
									ArrayList<Object> arraydata = (ArrayList<Object>) data.get(field).clone();
									
									data.remove(field);
									
									addOrUpdateWithObjectInDatabase(arraydata, field);
								}
							}
						}
						
						// The drain above empties the map, so this usually holds on every pass.
						// The thread therefore typically ends after about ten one-second passes
						// whether or not work keeps arriving, and a later call starts a new
						// thread.
						if(data.size() == 0)
						{
							pauseperiodes += 1;
						}
						
						if(pauseperiodes >= 10)
						{
							break;
						}
					}
					
					BaseModel.setDatabaseStillNeeded(false);
				}
			});
			
			thread.setPriority(Thread.MIN_PRIORITY);
			
			thread.start();
		}
	}

	/**
	 * Writes one object right away on the calling thread, bypassing the queue and its delay, with
	 * the still-needed flag set only around that write.
	 */
	public static void addOrUpdateWithObjectInDatabaseForced(Object dataForAdding, String indexField)
	{
		BaseModel.setDatabaseStillNeeded(true);
		
		ArrayList<Object> arraydata = new ArrayList<Object>();
		
		arraydata.add(dataForAdding);
		
		addOrUpdateWithObjectInDatabase(arraydata, indexField);
		
		BaseModel.setDatabaseStillNeeded(false);
	}
	
	/**
	 * Builds an INSERT whose column list and value list both walk the class's declared fields and
	 * then its direct superclass's fields in the same sequence, so names and values line up. For a
	 * class X with int id 5 and a String naam, the result is "INSERT INTO X ( id,naam ) VALUES
	 * (5,<escaped naam> )", where the second value is whatever BaseModel.escapeStringSQL returns.
	 */
	public static String getToevoegQuery(Object toAdd)
	{
		StringBuilder name = new StringBuilder();
		
		// Must come before the value loops, because the value helpers find the object only through
		// this per-thread entry.
		objects.put(Thread.currentThread().getId(), toAdd);
		
		name.append("INSERT INTO " + toAdd.getClass().getSimpleName());
		name.append(" ( ");
		loopFieldsForToevoegQuery(toAdd.getClass().getDeclaredFields(), "veldnaam", name);
		
		if(toAdd.getClass().getSuperclass() != null)
		{
			loopFieldsForToevoegQuery(toAdd.getClass().getSuperclass().getDeclaredFields(), "veldnaam", name);
		}
		
		// Drops the comma left by the last field. With no supported fields, the list stays empty
		// and the query reads "( ) VALUES ( )".
		if(Character.valueOf(name.charAt(name.length() - 1)).equals(",".charAt(0)))
		{
			name.delete(name.length() - 1, name.length());
		}
		
		name.append(" ) VALUES (");
		loopFieldsForToevoegQuery(toAdd.getClass().getDeclaredFields(), "veldwaarde", name);
		
		if(toAdd.getClass().getSuperclass() != null)
		{
			loopFieldsForToevoegQuery(toAdd.getClass().getSuperclass().getDeclaredFields(), "veldwaarde", name);
		}
		
		if(Character.valueOf(name.charAt(name.length() - 1)).equals(",".charAt(0)))
		{
			name.delete(name.length() - 1, name.length());
		}
		
		name.append(" )");
		
		return name.toString();
	}

	/**
	 * The mode string picks names or values; any other string appends nothing.
	 */
	private static void loopFieldsForToevoegQuery(Field[] fields, String fieldortype, StringBuilder name)
	{
		for(Field field : fields)
		{
			if(fieldortype.equals("veldnaam"))
			{
				name.append(addFieldNameToToevoegQuery(field));
			}
			else if(fieldortype.equals("veldwaarde"))
			{
				name.append(addFieldValueToToevoegQuery(field));
			}
		}
	}

	/**
	 * Only these six field types produce a column, and any other type is skipped.
	 * getDeclaredFields also returns static fields, so a static int constant would be listed as
	 * well.
	 */
	private static String addFieldNameToToevoegQuery(Field field)
	{
		String name = field.getType().getSimpleName();
		
		if(name.equals("int"))
		{
			return field.getName() + ",";
		}
		else if(name.equals("String"))
		{
			return field.getName() + ",";
		}
		else if(name.equals("long"))
		{
			return field.getName() + ",";
		}
		else if(name.equals("double"))
		{
			return field.getName() + ",";
		}
		else if(name.equals("float"))
		{
			return field.getName() + ",";
		}
		else if(name.equals("boolean"))
		{
			return field.getName() + ",";
		}
		
		return "";
	}
	
	/**
	 * Values come from getter calls, not from reading the field. Strings pass through
	 * BaseModel.escapeStringSQL, and booleans are written as the int from
	 * getBooleanValueFromMethod. A missing getter yields -1 for int, 0 for the other numbers and
	 * an empty string for String.
	 */
	private static String addFieldValueToToevoegQuery(Field field)
	{
		String name = field.getType().getSimpleName();
		
		if(name.equals("int"))
		{
			return getIntValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("String"))	
		{
			return BaseModel.escapeStringSQL(getStringValueFromMethod(field.getName())) + ",";
		}
		else if(name.equals("long"))
		{
			return getLongValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("double"))
		{
			return getDoubleValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("float"))
		{
			return getFloatValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("boolean"))
		{
			return getBooleanValueFromMethod(field.getName()) + ",";	
		}
		
		return "";
	}
	
	/**
	 * Builds "UPDATE <class> SET f = v,..." over the same fields as the insert and appends a WHERE
	 * on the index field. The index value is read only when that field is an int or long declared
	 * on the object's own class; otherwise the method returns an empty string. For Land with id 7,
	 * the result is "UPDATE Land SET id = 7,naam = ... WHERE id = 7".
	 */
	public static String getUpdateQuery(Object dataForUpdate, String indexField)
	{
		StringBuilder name = new StringBuilder();
		
		objects.put(Thread.currentThread().getId(), dataForUpdate);
		
		name.append("UPDATE " + dataForUpdate.getClass().getSimpleName());
		name.append(" SET ");
		
		loopFieldsForUpdateQuery(dataForUpdate.getClass().getDeclaredFields(), name);
		
		if(dataForUpdate.getClass().getSuperclass() != null)
		{
			loopFieldsForUpdateQuery(dataForUpdate.getClass().getSuperclass().getDeclaredFields(), name);
		}
		
		if(Character.valueOf(name.charAt(name.length() - 1)).equals(",".charAt(0)))
		{
			name.delete(name.length() - 1, name.length());
		}
		
		Field field = getFieldFromObject(indexField);
		// -1 is the "no index value" sentinel, so an index field whose real value is -1 also
		// produces an empty string.
		long value = -1;
		
		if(field != null)
		{
			if(field.getType().getSimpleName().equals("int"))
			{
				value = getIntValueFromMethod(indexField);
			}
			else if(field.getType().getSimpleName().equals("long"))
			{
				value = getLongValueFromMethod(indexField);
			}
		}
		
		if(value != -1)
		{
			String returnvalue = name.append(" WHERE " + indexField + " = " + value).toString();
			
			return returnvalue;
		}
		
		return "";
	}
	
	/**
	 * Uses the same type-to-getter mapping as the insert values, rendered as "name = value,"
	 * pairs.
	 */
	private static String addFieldToUpdateQuery(Field field)
	{
		String name = field.getType().getSimpleName();
		
		if(name.equals("int"))
		{
			return field.getName() + " = " + getIntValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("String"))	
		{
			return field.getName() + " = " + BaseModel.escapeStringSQL(getStringValueFromMethod(field.getName())) + ",";
		}
		else if(name.equals("long"))
		{
			return field.getName() + " = " + getLongValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("double"))
		{
			return field.getName() + " = " + getDoubleValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("float"))
		{
			return field.getName() + " = " + getFloatValueFromMethod(field.getName()) + ",";
		}
		else if(name.equals("boolean"))
		{
			return field.getName() + " = " + getBooleanValueFromMethod(field.getName()) + ",";
		}
		
		return "";
	}
	
	private static void loopFieldsForUpdateQuery(Field[] fields, StringBuilder name)
	{
		for(Field field : fields)
		{
			name.append(addFieldToUpdateQuery(field));	
		}
	}

	/**
	 * Syncs a table against a list of ids: deletes rows whose recordkey is not in the array and
	 * returns the positions in data whose key is missing from it. With array [3,5] and objects
	 * whose ids are 3, 4 and 5, it runs "DELETE FROM X WHERE id NOT IN(3,5)" and returns [1]. An
	 * empty array skips the delete but returns every position.
	 */
	public static ArrayList<Integer> getIndexesToRemoveAndDeleteEntriesInDatabase(JSONArray array, ArrayList<Object> data, String recordkey, Class<?> classtoGetTables)
	{
		String valideIds = getValideIds(array);
		ArrayList<Integer> valideIdsArrayList = getValideIdsArrayList(array);
		
		if(!valideIds.equals(""))
		{
			String query = "DELETE FROM " + classtoGetTables.getSimpleName() + " WHERE " + recordkey + " NOT IN(" + valideIds+ ")";
			
			BaseModel.executeQuery(query).close();
		}
		
		return getTeVerwijderenIndexen(data, recordkey, valideIdsArrayList);
	}
	
	/**
	 * Same as the method above, except the delete is limited to rows with the given kindid. The
	 * returned positions are not filtered by kindid.
	 */
	public static ArrayList<Integer> getIndexesToRemoveAndDeleteEntriesInDatabaseWithKindid(JSONArray array, ArrayList<Object> data, String recordkey, Class<?> classtoGetTables, int kindid)
	{
		String valideIds = getValideIds(array);
		ArrayList<Integer> valideIdsArrayList = getValideIdsArrayList(array);
		
		if(!valideIds.equals(""))
		{
			String query = "DELETE FROM " + classtoGetTables.getSimpleName() + " WHERE " + recordkey + " NOT IN(" + valideIds+ ") AND kindid = " + kindid;
			
			BaseModel.executeQuery(query).close();
		}
		
		return getTeVerwijderenIndexen(data, recordkey, valideIdsArrayList);
	}
	
	
	/**
	 * Returns positions in ascending order. contains compares with equals against Integer ids, so
	 * a key getter that returns something other than an Integer never matches and its position is
	 * always returned.
	 */
	private static ArrayList<Integer> getTeVerwijderenIndexen(ArrayList<Object> data, String recordkey, ArrayList<Integer> valideIDs)
	{
		ArrayList<Integer> to_remove = new ArrayList<Integer>();
		
		int i = 0;
		int size = data.size();
		
		while(i < size)
		{
			if(!valideIDs.contains(getValueFromMethod(recordkey, data.get(i))))
			{
				to_remove.add(i);
			}
			
			i += 1;
		}
		
		return to_remove;
	}
	
	/**
	 * Joins the array's ints with commas, so [3,5] becomes "3,5" and an empty array becomes an
	 * empty string.
	 */
	private static String getValideIds(JSONArray array)
	{
		 String s = "";
		
		 int i = 0;
		 int aantal = array.length();
		 
		 while(i < aantal)
		 {
			 if(!s.equals(""))
			 {
				 s += ",";
			 }
			 
			 s += JSON.getIntFromJSONArray(array, i);
			 
			 i += 1;
		 }
		 
		 return s;
	}
	
	private static ArrayList<Integer> getValideIdsArrayList(JSONArray array)
	{
		 ArrayList<Integer> s = new ArrayList<Integer>();
		
		 int i = 0;
		 int aantal = array.length();
		 
		 while(i < aantal)
		 {
			 s.add(JSON.getIntFromJSONArray(array, i));
			 
			 i += 1;
		 }
		 
		 return s;
	}
	
	/**
	 * Passes the call straight to SQLiteDatabase.insert, which returns the new row id, or -1 when
	 * the insert fails.
	 */
	public long insert(String table, ContentValues data)
	{
		return this.actievedatabase.insert(table, null, data);
	}
	
	/**
	 * Returns a cursor already moved to its first row. It returns null for an empty query or a
	 * closed handle. Callers own the cursor and must close it.
	 */
	public Cursor query(String query, String[] selectionArgs)
	{
		Cursor cursor;
		
		if (query.length() > 0 && this.actievedatabase != null && this.actievedatabase.isOpen())
		{
			cursor = this.actievedatabase.rawQuery(query, selectionArgs);
			
			if (cursor != null)
			{
				cursor.moveToFirst();
			}
		}
		else
		{
			cursor = null;
		}
		
		return cursor;
	}
	
	/**
	 * Runs only for a brand-new file and builds the full current schema directly from the classes:
	 * an epochs table with both epoch columns and one table per data class. onUpgrade is not
	 * called in that case.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE epochs(EPOCH_HAAL_TEKSTEN INT(10), EPOCH_HAAL_VERTALINGEN INT(10))");
		
		this.createTableInDatabaseViaClass(Teksten.class, db);
		this.createTableInDatabaseViaClass(Formaat.class, db);
		this.createTableInDatabaseViaClass(Verzendkosten.class, db);
		this.createTableInDatabaseViaClass(Land.class, db);
		this.createTableInDatabaseViaClass(Bestelling.class, db);
		this.createTableInDatabaseViaClass(GekozenFoto.class, db); 
		this.createTableInDatabaseViaClass(GekozenFormaat.class, db);
		this.createTableInDatabaseViaClass(Bank.class, db);
		this.createTableInDatabaseViaClass(Envelop.class, db);
		this.createTableInDatabaseViaClass(AnsichtKaart.class, db);
		this.createTableInDatabaseViaClass(AnsichtKaartFoto.class, db);
		this.createTableInDatabaseViaClass(AnsichtKaartAfleveradres.class, db);
		this.createTableInDatabaseViaClass(Reclame.class, db);
		this.createTableInDatabaseViaClass(Vestiging.class, db);
		this.createTableInDatabaseViaClass(Vertalingen.class, db);
		this.createTableInDatabaseViaClass(Staffel.class, db);
		
		this.createTableInDatabaseViaClass(Ontwerp.class, db);
		this.createTableInDatabaseViaClass(OntwerpFotoVlak.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieAfwerking.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieFormaat.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieMateriaal.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieOphangsysteem.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieOptie.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieProduct.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieProductAfbeelding.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieProductInformatie.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieUitvoering.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieRegel.class, db);
		this.createTableInDatabaseViaClass(WanddecoratieRegelFotoPositie.class, db);
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}
	
	/**
	 * Applies cumulative steps, each of which runs when the stored version is at or below its
	 * threshold. Only the blocks up to 7 raise oldVersion, which ends at 8 at most and still
	 * passes every later threshold. A database at any version from 8 to 15 therefore enters at the
	 * <=15 block and runs everything after it. Starting from 16, the blocks for 16 through 20 run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// These flags record tables just created from the current classes in this run, which
		// already contain the columns that later steps would otherwise add with ALTER TABLE.
		boolean wd_aangemaakt = false;
		boolean ak_aangemaakt = false;
		
		// Starting from version 1, each block from here through 7 raises oldVersion by one, so
		// every one of them runs in turn.
		if(oldVersion <= 1)
		{
			oldVersion += 1;
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN huisnummer TEXT");
		}
		
		if(oldVersion <= 2)
		{
			oldVersion += 1;
			
			ak_aangemaakt = true;
			
			createTableInDatabaseViaClass(AnsichtKaart.class, db);
			createTableInDatabaseViaClass(AnsichtKaartFoto.class, db);
			createTableInDatabaseViaClass(AnsichtKaartAfleveradres.class, db);
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN soort TEXT");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN isIdealBetaling INT(10)");
			
			// Marks every existing order with this kind, since orders made before this step have
			// no value in the new column.
			db.execSQL("UPDATE " + Bestelling.class.getSimpleName() + " SET soort = 'SOORT_BESTELLING_FOTOS'");
		}
		
		if(oldVersion <= 3)
		{
			oldVersion += 1;
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN facebookGedeelt INT(10)");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN twitterGedeelt INT(10)");
		}
		
		if(oldVersion <= 4)
		{
			oldVersion += 1;
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN isAanHetUploaden INT(10)");
		}
		
		if(oldVersion <= 5)
		{
			oldVersion += 1;
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN opstartkosten INT(10)");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN envelopkosten INT(10)");
		}
		
		if(oldVersion <= 6)
		{
			createTableInDatabaseViaClass(Vestiging.class, db);
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN vestiging INT(10)");
		}
		
		if(oldVersion <= 7)
		{
			db.execSQL("ALTER TABLE " + GekozenFormaat.class.getSimpleName() + " ADD COLUMN uitsnede INT(1)");
			db.execSQL("ALTER TABLE " + GekozenFormaat.class.getSimpleName() + " ADD COLUMN offsetx INT(6)");
			db.execSQL("ALTER TABLE " + GekozenFormaat.class.getSimpleName() + " ADD COLUMN offsety INT(6)");
			db.execSQL("ALTER TABLE " + GekozenFormaat.class.getSimpleName() + " ADD COLUMN breedteUitsnede INT(10)");
			db.execSQL("ALTER TABLE " + GekozenFormaat.class.getSimpleName() + " ADD COLUMN hoogteUitsnede INT(10)");
			db.execSQL("ALTER TABLE " + GekozenFormaat.class.getSimpleName() + " ADD COLUMN scale INT(10)");
			
			// Skipped when step 2 created these tables in this same run, because the table built
			// from the class already has these columns and adding them again would fail.
			if(!ak_aangemaakt){
				db.execSQL("ALTER TABLE " + AnsichtKaartFoto.class.getSimpleName() + " ADD COLUMN uitsnede INT(1)");
				db.execSQL("ALTER TABLE " + AnsichtKaartFoto.class.getSimpleName() + " ADD COLUMN offsetx INT(6)");
				db.execSQL("ALTER TABLE " + AnsichtKaartFoto.class.getSimpleName() + " ADD COLUMN offsety INT(6)");
				db.execSQL("ALTER TABLE " + AnsichtKaartFoto.class.getSimpleName() + " ADD COLUMN breedteUitsnede INT(10)");
				db.execSQL("ALTER TABLE " + AnsichtKaartFoto.class.getSimpleName() + " ADD COLUMN hoogteUitsnede INT(10)");
				db.execSQL("ALTER TABLE " + AnsichtKaartFoto.class.getSimpleName() + " ADD COLUMN scale INT(10)");
			}
			
			// Raised after the block, unlike the earlier steps; the effect on later thresholds is
			// the same.
			oldVersion += 1;
		}
		
		if(oldVersion <= 15)
		{
			createTableInDatabaseViaClass(Vertalingen.class, db);
			
			db.execSQL("ALTER TABLE epochs ADD COLUMN EPOCH_HAAL_VERTALINGEN INT(10)");
		}
		
		if(oldVersion <= 16)
		{
			wd_aangemaakt = true;
			
			createTableInDatabaseViaClass(Ontwerp.class, db);
			createTableInDatabaseViaClass(OntwerpFotoVlak.class, db);
			createTableInDatabaseViaClass(WanddecoratieAfwerking.class, db);
			createTableInDatabaseViaClass(WanddecoratieFormaat.class, db);
			createTableInDatabaseViaClass(WanddecoratieMateriaal.class, db);
			createTableInDatabaseViaClass(WanddecoratieOphangsysteem.class, db);
			createTableInDatabaseViaClass(WanddecoratieOptie.class, db);
			createTableInDatabaseViaClass(WanddecoratieProduct.class, db);
			createTableInDatabaseViaClass(WanddecoratieProductAfbeelding.class, db);
			createTableInDatabaseViaClass(WanddecoratieProductInformatie.class, db);
			createTableInDatabaseViaClass(WanddecoratieUitvoering.class, db);
			createTableInDatabaseViaClass(WanddecoratieRegel.class, db);
			createTableInDatabaseViaClass(WanddecoratieRegelFotoPositie.class, db);
		}
		
		if(oldVersion <= 17)
		{
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN aanmaakepoch INT(10)");
		}
		
		if(oldVersion <= 18)
		{
			createTableInDatabaseViaClass(Staffel.class, db);
			
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN afleverMethode TEXT");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN handlingkosten INT(10)");
			// Skipped when step 16 created the wall-decoration tables in this run, because they
			// already carry this column from the class.
			if(!wd_aangemaakt){
				db.execSQL("ALTER TABLE " + WanddecoratieFormaat.class.getSimpleName() + " ADD COLUMN zelfuitvoeren TEXT");
			}
		}
		
		if(oldVersion <= 19)
		{
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN achternaam TEXT");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN geslacht TEXT");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN tussenvoegsel TEXT");
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN voornaam TEXT");
			
			if(!wd_aangemaakt){
				db.execSQL("ALTER TABLE " + WanddecoratieFormaat.class.getSimpleName() + " ADD COLUMN verzendkosten_tarief INT(10)");
			}
		}
		
		if(oldVersion <= 20)
		{
			db.execSQL("ALTER TABLE " + Bestelling.class.getSimpleName() + " ADD COLUMN contactOpnemenToegestaan INT(10)");
		}
	}
	
	/**
	 * Looks the name up only on the current object's own class, not its superclass. It returns
	 * null after printing the stack trace when no such field exists.
	 */
	private static Field getFieldFromObject(String fieldname)
	{
		Field field = null;
		
		try
		{
			field = objects.get(Thread.currentThread().getId()).getClass().getDeclaredField(fieldname);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		
		return field;
	}
	
	/**
	 * Emits CREATE TABLE with one column per supported field of the class and its direct
	 * superclass. If no field maps to a column, the builder still ends in "(" and no statement is
	 * executed.
	 */
	private void createTableInDatabaseViaClass(Class<?> cls, SQLiteDatabase db)
	{
		StringBuilder name = new StringBuilder();
		
		name.append("CREATE TABLE ");
		name.append(cls.getSimpleName());
		name.append("(");
		
		this.loopFields(cls.getDeclaredFields(), name);
		
		if(cls.getSuperclass() != null)
		{
			this.loopFields(cls.getSuperclass().getDeclaredFields(), name);
		}

		if(!Character.valueOf(name.charAt(name.length() - 1)).equals("(".charAt(0)))
		{
			name.delete(name.length() - 1, name.length());
			
			db.execSQL(name.append(")").toString());
		}
	}
	
	/**
	 * SQLite takes its column affinity from these type names: the INT and TINYINT names give
	 * integer affinity, and DECIMAL gives numeric affinity. Longs, doubles and floats are
	 * therefore stored as numbers.
	 */
	private String addFieldToQuery(Field field)
	{
		String name = field.getType().getSimpleName();
		
		if(name.equals("String"))
		{
			return field.getName() + " TEXT,";
		}
		else if(name.equals("int"))
		{
			return field.getName() + " INT(10),";
		}
		else if(name.equals("long"))	
		{
			return field.getName() + " DECIMAL(28,8),";
		}
		else if(name.equals("double") || name.equals("float"))
		{
			return field.getName() + " DECIMAL(15,8),";
		}
		else if (name.equals("boolean"))
		{
			return field.getName() + " TINYINT(1),";
		}

		return "";
	}
	
	private void loopFields(Field[] fields, StringBuilder name)
	{
		for(Field field : fields)
		{
			name.append(addFieldToQuery(field));	
		}
	}
	
	/**
	 * Records the object as this thread's current object, then reads the getter through the
	 * single-argument overload.
	 */
	private static Object getValueFromMethod(String fieldname, Object object)
	{
		objects.put(Thread.currentThread().getId(), object);
		
		return getValueFromMethod(fieldname);
	}
	
	/**
	 * Looks for a no-argument method named "get" plus the field name as returned by
	 * BaseModel.getStringWithFirstLetterUpperCase. It searches the object's own class first and
	 * then only its direct superclass. Getters named "is..." are never found. Every lookup or
	 * invoke failure prints its stack trace and yields null.
	 */
	private static Object getValueFromMethod(String fieldname)
	{
		Object value		= null;
		Object object		= objects.get(Thread.currentThread().getId());
		Method method		= null;
		
		try
		{
			method = object.getClass().getDeclaredMethod("get" + BaseModel.getStringWithFirstLetterUpperCase(fieldname), (Class<?>[]) null);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			if(object.getClass().getSuperclass() != null)
			{
				try
				{
					method = object.getClass().getSuperclass().getDeclaredMethod("get" + BaseModel.getStringWithFirstLetterUpperCase(fieldname), (Class<?>[]) null);
				}
				catch (SecurityException e1)
				{
					e1.printStackTrace();
				}
				catch (NoSuchMethodException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		
		if (method != null)
		{
			try
			{
				value = method.invoke(object, (Object[]) null);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}

		return value;
	}
	
	/**
	 * Returns -1 when there is no value, and requires the getter to return an Integer.
	 */
	private static int getIntValueFromMethod(String fieldname)
	{
		Object value = getValueFromMethod(fieldname);
		
		int returnvalue = -1;
		
		if(value != null)
		{
			returnvalue = (Integer) value;
		}
		
		return returnvalue;
	}

	/**
	 * Returns 0 when there is no value, and requires the getter to return a Long.
	 */
	private static long getLongValueFromMethod(String fieldname)
	{
		Object value = getValueFromMethod(fieldname);
		
		long returnvalue = 0;
		
		if(value != null)
		{
			returnvalue = (Long) value;
		}
		
		return returnvalue;
	}
	
	/**
	 * Parses the value's text, so any boxed number works, for example an Integer 3 becomes 3.0. No
	 * value gives 0.
	 */
	private static double getDoubleValueFromMethod(String fieldname)
	{
		Object value = getValueFromMethod(fieldname);
		
		double returnvalue = 0;
		
		if(value != null)
		{
			String s = value.toString();
			
			returnvalue = Double.valueOf(s);
		}
		
		return returnvalue;
	}
	
	/**
	 * Parses the value's text the same way as the double helper. No value gives 0.
	 */
	private static float getFloatValueFromMethod(String fieldname)
	{
		Object value = getValueFromMethod(fieldname);
		
		float returnvalue = 0;
		
		if(value != null)
		{
			String s = value.toString();
			
			returnvalue = Float.valueOf(s);
		}
		
		return returnvalue;
	}
	
	/**
	 * The getter's result must print as an integer such as 0 or 1, because it is parsed with
	 * Integer.valueOf. That number is what the query stores. No value gives 0.
	 */
	private static int getBooleanValueFromMethod(String fieldname)
	{
		Object value = getValueFromMethod(fieldname);
		
		int returnvalue = 0;
		
		if(value != null)
		{
			returnvalue = Integer.valueOf(value.toString());
		}
		
		return returnvalue;
	}
	
	/**
	 * Accepts a String or an Integer result, the latter turned into its decimal text. No value
	 * gives an empty string, which is then escaped like any other string.
	 */
	private static String getStringValueFromMethod(String fieldname)
	{
		Object  value		 = getValueFromMethod(fieldname);
		String 	returnvalue  = "";
		
		if(value != null)
		{
			String tempreturnvalue;
			
			if(value.getClass().equals(Integer.class))
			{
				tempreturnvalue = String.valueOf(value);
			}
			else
			{
				tempreturnvalue = (String) value;
			}
			
			returnvalue = tempreturnvalue;
		}
		
		return returnvalue;
	}
}
