/*
 * Maps database rows and JSON objects onto subclass fields by reflection and saves or deletes them
 * by ID. For each field declared on the runtime class and its direct superclass, a setter named
 * "set" plus the field name with its first letter upper-cased, taking the field's type, is looked
 * up and called with a value converted from the source. The ID field's name (default "ID") decides
 * which getter supplies the key, and the class's simple name is used as the table name. Only int,
 * long, String, double, float and boolean fields get converted values.
 */
package com.elrerel.defaultClasses;

import android.database.Cursor;

import com.elrerel.callCollector.JSON;
import com.elrerel.download.Download;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class BaseObject implements Comparable<BaseObject>{
	
	/**
	 * Name of the field holding the primary key. It is used to build getter and setter names and
	 * as the column name in WHERE clauses.
	 */
	protected String nameOfTheMainIDFieldOfTheClass = "ID";
	
	/**
	 * The cursor must already be positioned on the row to read. The ID name is set first because
	 * it decides which field holds the key. Subclass field initializers run only after this
	 * constructor returns, so any field that has an initializer is reset after being filled here.
	 */
	public BaseObject(Cursor _cursor, String _nameOfTheMainIDFieldOfTheClass){
		setNameOfTheMainIDFieldOfTheClass(_nameOfTheMainIDFieldOfTheClass);
		fillVarsWithCursorData(_cursor);
	}
	
	public BaseObject(Cursor _cursor){
		fillVarsWithCursorData(_cursor);
	}
	
	public BaseObject(String _nameOfTheMainIDFieldOfTheClass){
		setNameOfTheMainIDFieldOfTheClass(_nameOfTheMainIDFieldOfTheClass);
	}
	
	public BaseObject(){
		
	}
	
	/**
	 * With _getFromDatabase true, the row whose ID column matches is loaded; otherwise only the ID
	 * field is set from _mainIdOfTheClass.
	 */
	public BaseObject(Object _mainIdOfTheClass, boolean _getFromDatabase){
		
		initiateWithoutCursor(_mainIdOfTheClass, _getFromDatabase);
		
	}
	
	public BaseObject(Object _mainIdOfTheClass, String _nameOfTheMainIDFieldOfTheClass, boolean _getFromDatabase){
		
		setNameOfTheMainIDFieldOfTheClass(_nameOfTheMainIDFieldOfTheClass);
		
		initiateWithoutCursor(_mainIdOfTheClass, _getFromDatabase);
		
	}
	
	public BaseObject(JSONObject _jObject, String _nameOfTheMainIDFieldOfTheClass){

		setNameOfTheMainIDFieldOfTheClass(_nameOfTheMainIDFieldOfTheClass);
		
		try{
			loadDataWithJSONObject(_jObject);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	public BaseObject(JSONObject _jObject){
		
		try{
			loadDataWithJSONObject(_jObject);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Calls the ID getter by reflection; returns 0 when no getter is found or it returns null.
	 */
	public int getID(){
		
		Object _oThis = getValueFromMethod(nameOfTheMainIDFieldOfTheClass);
		
		if(_oThis != null){
			return (Integer) _oThis;
		}else{
			return 0;
		}
		
	}
	
	public long getLongID(){
		
		Object _oThis = getValueFromMethod(nameOfTheMainIDFieldOfTheClass);
		
		if(_oThis != null){
			return (Long) _oThis;
		}else{
			return 0;
		}
		
	}
	
	public String getNameOfTheMainIDFieldOfTheClass(){
		return nameOfTheMainIDFieldOfTheClass;
	}
	
	/**
	 * The table is the class's simple name, and single quotes in the ID are doubled, so an ID of
	 * O'Brien becomes 'O''Brien'. A returned cursor is closed here.
	 */
	public void removeFromDatabase(){
		
		Cursor cursor = BaseModel.executeQuery("DELETE FROM "+getClass().getSimpleName()+" WHERE "+nameOfTheMainIDFieldOfTheClass+" = '"+getValueFromMethod(nameOfTheMainIDFieldOfTheClass).toString().replace("'", "''")+"'");
		if(cursor != null){
			cursor.close();
		}
		
	}

	public void saveDataToDatabase(){
		
		Database.addOrUpdateWithObjectInDatabase(this, nameOfTheMainIDFieldOfTheClass);
		
	}
	
	public void saveDataToDatabaseForced(){
		Database.addOrUpdateWithObjectInDatabaseForced(this, nameOfTheMainIDFieldOfTheClass);
	}
	
	public void updateObjectWithJSONObject(JSONObject _jObject){
		
		try{
			loadDataWithJSONObject(_jObject);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	/**
	 * Only the runtime class and its direct superclass are scanned, so fields declared higher up
	 * in the hierarchy are never filled.
	 */
	protected void loadDataWithJSONObject(JSONObject _jObject) {
		
		Field[] fields = getClass().getDeclaredFields();
		
		for(Field f : fields){
			
			setValueInFieldFromJSONObject(_jObject, f);
			
		}
		
		fields = getClass().getSuperclass().getDeclaredFields();
		
		for(Field f : fields){
			
			setValueInFieldFromJSONObject(_jObject, f);

		}
		
	}
	
	private void setValueInFieldFromJSONObject(JSONObject _jObject, Field f){
		
		// isNull is true both for a missing key and for JSON null, so those fields keep their
		// current values.
		if(!_jObject.isNull(f.getName())){
			
			Method method = getMethod(f.getName(), "set", f.getType());
			
			if(method != null){
				
				Object value = null;
				// Any other field type leaves value null. Invoking a primitive setter with null
				// raises IllegalArgumentException, which is only printed.
				if(f.getType().getSimpleName().equals("int")){
					value = JSON.getIntFromJSONObject(_jObject, f.getName());
				}else if(f.getType().getSimpleName().equals("long")){
					value = JSON.getLongFromJSONObject(_jObject, f.getName());
				}else if(f.getType().getSimpleName().equals("String")){
					value = JSON.getStringFromJSONObject(_jObject, f.getName());
				}else if(f.getType().getSimpleName().equals("double")){
					value = JSON.getDoubleFromJSONObject(_jObject, f.getName());
				}else if(f.getType().getSimpleName().equals("float")){
					// float has no JSON helper here, so it is read as a double and narrowed.
					value = Double.valueOf(JSON.getDoubleFromJSONObject(_jObject, f.getName())).floatValue();
				}else if(f.getType().getSimpleName().equals("boolean")){
					value = JSON.getBooleanFromJSONObject(_jObject, f.getName());
				}
				
				try {
					method.invoke(this, value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	private void fillVarsWithCursorData(Cursor _cursor){
		
		Field[] fields = getClass().getDeclaredFields();
		
		for(Field f : fields){
			
			// getColumnIndex gives -1 for a column the cursor lacks, and that field is then
			// skipped.
			int columnIndex = _cursor.getColumnIndex(f.getName());
			
			setValueInFieldFromCursor(_cursor, columnIndex, f);
			
		}
		
		fields = getClass().getSuperclass().getDeclaredFields();
		
		for(Field f : fields){
			
			int columnIndex = _cursor.getColumnIndex(f.getName());
			
			setValueInFieldFromCursor(_cursor, columnIndex, f);

		}
		
	}

	private void setValueInFieldFromCursor(Cursor _cursor, int _columnIndex,	Field f) {
		
		if(_columnIndex > -1){
			Method method = getMethod(f.getName(), "set", f.getType());
			
			if(method != null){

				Object value = null;
				if(f.getType().getSimpleName().equals("int")){
					value = _cursor.getInt(_columnIndex);
				}else if(f.getType().getSimpleName().equals("long")){
					value = _cursor.getLong(_columnIndex);
				}else if(f.getType().getSimpleName().equals("String")){
					value = _cursor.getString(_columnIndex);
				}else if(f.getType().getSimpleName().equals("double")){
					value = _cursor.getDouble(_columnIndex);
				}else if(f.getType().getSimpleName().equals("float")){
					value = _cursor.getFloat(_columnIndex);
				}else if(f.getType().getSimpleName().equals("boolean")){
					// Booleans are stored as integers: 0 reads as false, and any other value reads
					// as true.
					value = _cursor.getInt(_columnIndex) == 0 ? false : true;
				}

				try {
					method.invoke(this, value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
			}

		}
		
	}
	
	/**
	 * _returnType is actually the parameter type; null means a no-argument method such as a
	 * getter. For example, field "title" of type String resolves to setTitle(String).
	 * getDeclaredMethod only sees methods declared on that exact class, so the direct superclass
	 * is tried next, and null is returned if neither declares the method.
	 */
	private Method getMethod(String _nameOfMethod, String _prefix, Class<?> _returnType){
		
		Method _methodToReturn = null;
		
		try {
			if(_returnType == null){
				_methodToReturn = getClass().getDeclaredMethod(_prefix+BaseModel.getStringWithFirstLetterUpperCase(_nameOfMethod), new Class[0]);
			}else{
				_methodToReturn = getClass().getDeclaredMethod(_prefix+BaseModel.getStringWithFirstLetterUpperCase(_nameOfMethod), _returnType);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			// not declared on this class, try the direct superclass
			if(getClass().getSuperclass() != null){
				
				Class<?> superClass = getClass().getSuperclass();
				
				try {
					if(_returnType == null){
						_methodToReturn = superClass.getDeclaredMethod(_prefix+BaseModel.getStringWithFirstLetterUpperCase(_nameOfMethod), new Class[0]);
					}else{
						_methodToReturn = superClass.getDeclaredMethod(_prefix+BaseModel.getStringWithFirstLetterUpperCase(_nameOfMethod), _returnType);
					}
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
				
			}
			
		}
		
		return _methodToReturn;
		
	}
	
	/**
	 * Resolves "get" plus the capitalised name and invokes it. It returns null when the method is
	 * missing or the call fails.
	 */
	private Object getValueFromMethod(String _methodName){

		Object oToReturn = null;

		Method method = getMethod(_methodName, "get", null);
		
		if(method != null){
			
			try {
				oToReturn = method.invoke(this);
			} catch (IllegalArgumentException e) {
				BaseModel.log("functienaam: "+method.getName()+ " " +this);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				BaseModel.log("functienaam: "+method.getName()+ " " +this);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				BaseModel.log("functienaam: "+method.getName()+ " " +this);
				e.printStackTrace();
			}
			
		}
		
		return oToReturn;
		
	}
	
	private void initiateWithoutCursor(Object _mainIdOfTheClass,
			boolean _getFromDatabase) {
		
		if(_getFromDatabase){
			
			loadDataFromDatabase(_mainIdOfTheClass);
			
		}else{
			
			try {
				
				// The ID field is looked up only on the runtime class. If it is declared
				// elsewhere, NoSuchFieldException is caught and nothing is set.
				Field field = this.getClass().getDeclaredField(nameOfTheMainIDFieldOfTheClass);
				
				Method method = getMethod(nameOfTheMainIDFieldOfTheClass, "set", field.getType());
				
				if(method != null){
					
					if(field.getType().getSimpleName().equals("int")){
						// The ID is converted through its string form, for example 42L or "42"
						// becoming Integer 42 for an int field.
						method.invoke(this, Integer.valueOf(_mainIdOfTheClass.toString()));
					}else if(field.getType().getSimpleName().equals("long")){
						method.invoke(this, Long.valueOf(_mainIdOfTheClass.toString()));
					}else if(field.getType().getSimpleName().equals("String")){
						method.invoke(this, _mainIdOfTheClass.toString());
					}else if(field.getType().getSimpleName().equals("double")){
						method.invoke(this, Double.valueOf(_mainIdOfTheClass.toString()));
					}else if(field.getType().getSimpleName().equals("float")){
						method.invoke(this, Float.valueOf(_mainIdOfTheClass.toString()));
					}else if(field.getType().getSimpleName().equals("boolean")){
						method.invoke(this, Boolean.valueOf(_mainIdOfTheClass.toString()));
					}
					
				}
				
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	private void loadDataFromDatabase(Object _objectID){
		
		// Selects every column of the row whose ID matches, quoting the ID the same way as
		// removeFromDatabase.
		Cursor cursor = BaseModel.executeQuery("SELECT * FROM "+getClass().getSimpleName()+" WHERE "+nameOfTheMainIDFieldOfTheClass+" = '"+_objectID.toString().replace("'", "''")+"'");
		
		if(cursor != null){
			
			// Cursor getters read the current row, so it must be moved to the first row before
			// filling. Only that first match is used.
			cursor.moveToFirst();
			
			if(cursor.getCount() > 0){
				
				fillVarsWithCursorData(cursor);
				
			}
			
			cursor.close();
				
		}
		
	}

	protected String getDefaultFileName(int _objectID){
		return getDefaultFileName("", _objectID);
	}
	
	/**
	 * The suffix goes after the ID: class Photo, suffix "_thumb" and ID 7 give "Photo_7_thumb".
	 */
	protected String getDefaultFileName(String _prefix, int _objectID){
		return getClass().getSimpleName()+"_"+_objectID+_prefix;
	}
	
	private void setNameOfTheMainIDFieldOfTheClass(
			String _nameOfTheMainIDFieldOfTheClass) {
		// An empty name keeps the current one, so the default "ID" survives.
		if(!_nameOfTheMainIDFieldOfTheClass.equals("")){
			nameOfTheMainIDFieldOfTheClass = _nameOfTheMainIDFieldOfTheClass;
		}
	}

	/**
	 * The file is deleted only if the path names a regular file. An empty string is returned
	 * whenever a path was given, so callers can assign the result back to the field that held the
	 * path.
	 */
	protected String removeFile(String _filePath){
		
		if(_filePath != null && !_filePath.equals("")){

			File removeFile = new File(_filePath);

			if (removeFile.isFile()) {
				removeFile.delete();
			}
			
			_filePath = "";
			
		}
		
		return _filePath;
		
	}

	public void objectIsBeingRemoved() {
		
	}
	
	/**
	 * Every pair compares equal unless a subclass overrides this.
	 */
	@Override
	public int compareTo(BaseObject another) {
		return 0;
	}
	
	public void handleDownloadedFile(Download _download){
		
	}
	
	/**
	 * Writes 1 for true and 0 for false, which matches how the cursor reader turns integers back
	 * into booleans.
	 */
	protected int getDatabaseBooleanValue(boolean _boolean){
		return _boolean ? 1 : 0;
	}
	
}
