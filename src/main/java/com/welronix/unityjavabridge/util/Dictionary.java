package com.welronix.unityjavabridge.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A String-keyed map with typed getters and setters, delegating to an internal Map storage.
 */
public class Dictionary implements Map<String,Object>
{
	private static final String TAG = "Dictionary";
	
	/**
	 * An empty dictionary.  This is essentially an immutable Dictionary, since its storage is an {@code unmodifiableMap}.
	 * This is intended to be used where a dictionary is needed, but you know that it will be empty.
	 */
	public static final Dictionary EMPTY_DICTIONARY = new Dictionary(Collections.<String,Object>unmodifiableMap(new HashMap<String,Object>()))
	{
		@Override
		public void setStorage(Map<String, Object> storage)
		{
			// Shared, unmodifiable instance; swapping its storage would change what every caller
			// of getDictionary sees.
			throw new UnsupportedOperationException("Cannot set the storage on the empty dictionary");
		}
	};
	
	/**
	 * Null.NULL may be stored here in place of null; get turns it back into null.
	 */
	protected Map<String,Object> storage;
	
	/**
	 * Construct a new dictionary that's a copy of another one.  Modifications to the copy will not affect
	 * the original.
	 * 
	 * @param copy the Dictionary to copy.
	 */
	public Dictionary(Dictionary copy)
	{
		// Shallow copy: nested maps, lists and arrays are still shared with the original.
		this(new HashMap<String,Object>(copy.getStorage()));
	}
	
	/**
	 * Keeps the given map rather than copying it, so changes go both ways.
	 */
	protected Dictionary(Map<String,Object> storage)
	{
		this.storage = storage;
	}
	
	public static Dictionary wrap(Map<String,Object> storage)
	{
		return new Dictionary(storage);
	}
	
	/**
	 * Construct an empty dictionary.
	 */
	public Dictionary()
	{
		this(new HashMap<String,Object>());
	}
	
	/**
	 * Construct an empty dictionary with an expected size.
	 * @param sizeGuess the number of items you expect to put into this dictionary.
	 */
	public Dictionary(int sizeGuess)
	{
		this(new HashMap<String,Object>(sizeGuess));
	}
	
	/**
	 * Construct a Dictionary from a plist using the contents of a file.  If something
	 * goes wrong, this will return null.
	 * 
	 * @param file the File from which to construct the dictionary
	 * 
	 * @return a Dictionary instance containing properties, or null if there was an error parsing the file.
	 */
	public static Dictionary getDictionaryWithContentsOfFile(File file)
	{
		Dictionary dict = null;
		try
		{
			InputStream inputStream = new FileInputStream(file);
			PropertyList plist = null;
			// A stream returned by a constructor is never null, so this branch always runs.
			if (inputStream != null)
			{
				plist = new PropertyList(inputStream, false);
			}
			if (plist != null)
			{
				Object root = plist.getRootObject();
				if (root instanceof Dictionary)
				{
					dict = (Dictionary)root;
				}
				else
				{
					Log.w(TAG, "File " + file.getName() + " does not contain a Dictionary as its root object");
					dict = null;
				}
			}
		}
		catch (IOException e)
		{
			//Ignore
		}
		
		return dict;
	}
	
	public Map<String,Object> getStorage()
	{
		return storage;
	}

	/**
	 * Sets the storage map for this Dictionary.  There is typically no reason for client code to call this.  (And it should
	 * rarely, if ever, be overridden, either.)
	 * 
	 * @param storage the new storage map
	 */
	public void setStorage(Map<String, Object> storage)
	{
		this.storage = storage;
	}
	
	/**
	 * Get a boolean value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToBoolean}
	 * called on it.  If that value is null (or not present), {@code false} will be return.
	 * 
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a boolean, or {@code false} if not present
	 */
	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}
	
	/**
	 * Get a boolean value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToBoolean}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 * 
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a boolean, or {@code defaultValue} if not present
	 */
	public boolean getBoolean(String key, boolean defaultValue)
	{
		return PropertyListFetcher.convertToBoolean(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a Boolean.
	 */
	public void putBoolean(String key, boolean value)
	{
		storage.put(key, value);
	}

	/**
	 * The same as {@code getLong(key)}, but cast to a byte.
	 * See {@link #getByte(String, byte)}
	 */
	public byte getByte(String key)
	{
		return getByte(key, (byte)0);
	}
	
	/**
	 * The same as {@code getLong(key, defaultValue)}, but cast to a byte.
	 */
	public byte getByte(String key, byte defaultValue)
	{
		return (byte)PropertyListFetcher.convertToLong(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a Byte.
	 */
	public void putByte(String key, byte value)
	{
		storage.put(key, value);
	}

	/**
	 * The same as {@code getLong(key)}, but cast to a short.
	 * See {@link #getShort(String, short)}
	 */
	public short getShort(String key)
	{
		return getShort(key, (short)0);
	}
	
	/**
	 * The same as {@code getLong(key, defaultValue)}, but cast to a short.
	 */
	public short getShort(String key, short defaultValue)
	{
		return (short)PropertyListFetcher.convertToLong(get(key), defaultValue);
	}

	/**
	 * Put {@code value} under {@code key} as a Short.
	 */
	public void putShort(String key, short value)
	{
		storage.put(key, value);
	}

	/**
	 * The same as {@code getInt(key, 0)}.
	 * See {@link #getInt(String, int)}
	 */
	public int getInt(String key)
	{
		return getInt(key, 0);
	}
	
	/**
	 * Get an int value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToInt}
	 * called on it.
	 */
	public int getInt(String key, int defaultValue)
	{
		return PropertyListFetcher.convertToInt(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as an Integer.
	 */
	public void putInt(String key, int value)
	{
		storage.put(key, value);
	}

	/**
	 * The same as {@code getLong(key, 0)}.
	 * See {@link #getLong(String, long)}
	 */
	public long getLong(String key)
	{
		return getLong(key, 0);
	}
	
	/**
	 * Get a long value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToLong}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 * 
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a long, or {@code defaultValue} if not present
	 */
	public long getLong(String key, long defaultValue)
	{
		return PropertyListFetcher.convertToLong(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key}, as an Integer if it fits in the int range, otherwise as a Long.
	 */
	public void putLong(String key, long value)
	{
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
		{
			storage.put(key, (int)value);
		}
		else
		{
			storage.put(key, value);
		}
	}

	/**
	 * The same as {@code getFloat(key, 0)}.
	 * See {@link #getFloat(String, float)}
	 */
	public float getFloat(String key)
	{
		return getFloat(key, 0);
	}
	
	/**
	 * Get a float value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToFloat}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a float, or {@code defaultValue} if not present
	 */
	public float getFloat(String key, float defaultValue)
	{
		return PropertyListFetcher.convertToFloat(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a Float.
	 */
	public void putFloat(String key, float value)
	{
		storage.put(key, value);
	}

	/**
	 * See {@link #getDouble(String, double)}
	 */
	public double getDouble(String key)
	{
		return getDouble(key, 0);
	}
	
	/**
	 * Get a double value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToDouble}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a double, or {@code defaultValue} if not present
	 */
	public double getDouble(String key, double defaultValue)
	{
		return PropertyListFetcher.convertToDouble(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a Double.
	 */
	public void putDouble(String key, double value)
	{
		storage.put(key, value);
	}

	/**
	 * Get a String value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToString}
	 * called on it.  If that value is null (or not present), {@code null} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a String, or {@code null} if not present
	 */
	public String getString(String key)
	{
		return getString(key, null);
	}
	
	/**
	 * Get a String value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToString}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a String, or {@code defaultValue} if not present
	 */
	public String getString(String key, String defaultValue)
	{
		return PropertyListFetcher.convertToString(get(key), defaultValue);
	}

	/**
	 * Put {@code value} under {@code key} as a String.
	 */
	public void putString(String key, String value)
	{
		storage.put(key, value);
	}
	
	/**
	 * Get a List<T> value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToList}
	 * called on it.  If that value is null (or not present), {@code null} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a List, or {@code null} if not present
	 */
	public <T> List<T> getList(String key)
	{
		return getList(key, null);
	}
	
	/**
	 * Get a List<T> value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToList}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a List, or {@code defaultValue} if not present
	 */
	public <T> List<T> getList(String key, List<T> defaultValue)
	{
		return PropertyListFetcher.convertToList(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a List instance.  Note that this uses a generic wildcard (i.e. '?') to allow the
	 * value being put to contain mixed data types.  This is opposed to {@code getList}, which will attempt to pull a List<T> for
	 * a specific T.
	 */
	public void putList(String key, List<?> value)
	{
		storage.put(key, value);
	}
	
	/**
	 * Get a Date value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToDate}
	 * called on it.  If that value is null (or not present), {@code null} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a Date, or {@code null} if not present
	 */
	public Date getDate(String key)
	{
		return getDate(key, null);
	}
	
	/**
	 * Get a Date value from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToDate}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a Date, or {@code defaultValue} if not present
	 */
	public Date getDate(String key, Date defaultValue)
	{
		return PropertyListFetcher.convertToDate(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a Date instance.
	 */
	public void putDate(String key, Date value)
	{
		storage.put(key, value);
	}
	
	/**
	 * Get a binary blob (as a byte[]) from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToData}
	 * called on it.  If that value is null (or not present), {@code null} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a byte[], or {@code null} if not present
	 */
	public byte[] getData(String key)
	{
		return getData(key, null);
	}
	
	/**
	 * Get a binary blob (as a byte[]) from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToData}
	 * called on it.  If that value is null (or not present), {@code defaultValue} will be return.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key} converted to a byte[], or {@code defaultValue} if not present
	 */	
	public byte[] getData(String key, byte[] defaultValue)
	{
		return PropertyListFetcher.convertToData(get(key), defaultValue);
	}
	
	/**
	 * Put {@code value} under {@code key} as a byte[].
	 */
	public void putData(String key, byte[] value)
	{
		storage.put(key, value);
	}
	
	/**
	 * Get a generic Object from this dictionary.  The object will not be altered in any way, but just pulled as-is. 
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key}, or {@code null} if not present
	 */
	public Object getObject(String key)
	{
		return getObject(key, null);
	}
	
	/**
	 * Get a generic Object from this dictionary.  The object will not be altered in any way, but just pulled as-is.  If that value
	 * is null (or not present), {@code defaultValue} will be returned.
	 *  
	 * @param key the key whose value you want
	 * 
	 * @return the value at {@code key}, or {@code defaultValue} if not present
	 */
	public Object getObject(String key, Object defaultValue)
	{
		Object ret = get(key);
		if (ret == null)
		{
			ret = defaultValue;
		}
		
		return ret;
	}
		
	/**
	 * Put {@code value} under {@code key} as an Object instance.
	 */
	public void putObject(String key, Object value)
	{
		storage.put(key, value);
	}
	
	/**
	 * Get a Dictionary from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToDictionary}
	 * called on it.  {@link #EMPTY_DICTIONARY} will be returned if there is nothing under {@code key}
	 * 
	 * @param key the key whose value you want
	 * 
	 * @return the (maybe empty) dictionary found under {@code key}.
	 */
	public Dictionary getDictionary(String key)
	{
		return getDictionary(key, true);
	}

	/**
	 * Get a Dictionary from this dictionary.  The object at {@code key} will have {@code PropertyListFetcher.convertToDictionary}
	 * called on it.
	 * 
	 * @param key the key whose value you want
	 * @param returnEmptyDictionaryIfNotFound if this is true, {@link #EMPTY_DICTIONARY} will be returned if there is nothing under {@code key}  Otherwise, {@code null} will be returned if there is nothing under {@code key}
	 * 
	 * @return the dictionary found under {@code key}, or (if {@code returnEmptyDictionaryIfNotFound} is {@code true}) an empty dictionary.
	 */
	public Dictionary getDictionary(String key, boolean returnEmptyDictionaryIfNotFound)
	{
		// EMPTY_DICTIONARY is returned as the default, so callers must not write into the result.
		return PropertyListFetcher.convertToDictionary(get(key), returnEmptyDictionaryIfNotFound ? EMPTY_DICTIONARY : null);
	}
	
	public void putDictionary(String key, Dictionary value)
	{
		if(value != null){
			// Stores the backing map rather than the wrapper, so later changes to value show up
			// here; a null value is ignored and leaves any old entry in place.
			storage.put(key, value.getStorage());
		}
	}
	
	/**
	 * Get the {@link Dictionary} from this dictionary whose key path matches {@code key}.
	 * 
	 * {@code key} may be a dotted path (e.g. Dictionaries may be nested for this object).
	 * To get the Dictionary under "a.b" for the top-level dictionary, include in storage: {@code {a={b={}}}}
	 * Then if you call {@code getChildDictionary("a.b")}, you'll get the inner dictionary.
	 * 
	 * @param key the dictionary to return.
	 * @param returnEmptyDictionaryIfNotFound if this value is {@code true}, then no {@code null} values will be returned.
	 * @return the dictionary at {@code key}, the empty dictionary, or {@code null} depending on the value of {@code returnEmptyDictionaryIfNotFound}
	 */
	public Dictionary getChildDictionary(String key, boolean returnEmptyDictionaryIfNotFound)
	{
		Object value = getValueForKeyPath(key);
		return PropertyListFetcher.convertToDictionary(value, returnEmptyDictionaryIfNotFound ? EMPTY_DICTIONARY : null);
	}

	/**
	 * Get a value for a key, which may be multi-level (i.e. {@code "a.b.c"} might be a valid key for this dictionary).
	 * The full key is tried first; otherwise the part before the first dot names a child dictionary, which
	 * is searched with the rest of the path.
	 * 
	 * The caller is responsible for providing the proper return type to avoid {@code ClassCastExceptions}
	 * 
	 * @param key the key path to look up
	 * @return an Object whose true value is {@code T}.  {@code null} is returned if there is no object at the given key path.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValueForKeyPath(String key)
	{
		Object ret = null;
		if (key != null)
		{
			// The whole key is tried first, so a literal "a.b" entry wins over a nested a → b.
			ret = get(key);
			if (ret == null)
			{
				int seperator = key.indexOf('.');
				if(seperator >= 0){
					//It has a dot in it, try the dictionary under this name.
					String dictionaryName = key.substring(0, seperator).intern();

					Dictionary dict = getDictionary(dictionaryName, false);
					if (dict != null)
					{
						ret = dict.getValueForKeyPath(key.substring(seperator + 1).intern());
					}
					else
					{
						ret = null;
					}
				}
			}
		}
		
		return (T)ret;
	}
	
	/* And the methods for the Map interface, delegating to the internal Map storage. */

	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear()
	{
		storage.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key)
	{
		return storage.containsKey(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value)
	{
		return storage.containsValue(value);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#entrySet()
	 */
	public Set<Entry<String, Object>> entrySet()
	{
		return storage.entrySet();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key)
	{
		Object ret = storage.get(key);
		// A stored Null.NULL reads as null, so containsKey can be true while get returns null.
		if (ret == Null.NULL)
		{
			ret = null;
		}
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty()
	{
		return storage.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set<String> keySet()
	{
		return storage.keySet();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(String key, Object value)
	{
		return storage.put(key, value);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map<? extends String, ? extends Object> map)
	{
		storage.putAll(map);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key)
	{
		return storage.remove(key);
	}

	/**
	 * Overload for String keys, which are the only keys stored.
	 */
	public Object remove(String key)
	{
		return storage.remove(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size()
	{
		return storage.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection<Object> values()
	{
		return storage.values();
	}
	
	/**
	 * Creates a dictionary from a sequence of alternating values and keys, in that order.  For example:
	 * 
	 * <pre>
	 * Dictionary.dictionaryWithObjectsAndKeys(value1, key1, value2, key2, ...);
	 * </pre>
	 * 
	 * The keys must be Strings; the values may be any objects.
	 * 
	 * @param objectsAndKeys the objects and keys for the dictionary
	 * @return a new {@code Dictionary} mapping keys to values.
	 * @throws IllegalArgumentException if there are not an even number of elements in the array (i.e. at least one value is missing a key)
	 */
	public static Dictionary dictionaryWithObjectsAndKeys(Object ... objectsAndKeys)
	{
		// An odd count means the last value has no key.
		if((objectsAndKeys.length & 1) != 0)
		{
			throw new IllegalArgumentException("Must provide a key for each value (got " + objectsAndKeys.length + " objects)");
		}
		
		HashMap<String,Object> table = new HashMap<String,Object>(objectsAndKeys.length / 2);
		for(int i = 0; i < objectsAndKeys.length; i+=2){
			// Keys follow their values; a key that is not a String throws ClassCastException, and
			// a repeated key keeps its last value.
			table.put((String)objectsAndKeys[i+1], objectsAndKeys[i]);
		}
		
		return new Dictionary(table);
	}
	
	private boolean needsQuotes(String s)
	{
		// Quoting only covers spaces and '='; quotes or newlines inside text are written as they
		// are.
		if(s.contains(" ") || s.contains("=")) return true;
		return false;
	}

	@Override
	public String toString()
	{
		// Starts with Object's class@hash form, since Dictionary does not override AbstractMap.
		StringBuffer string = new StringBuffer(super.toString());
		string.append(" = {");
		if(size() > 0)
		{
			Set<Entry<String, Object>> entries = entrySet();
			for (Entry<String, Object> entry : entries) 
			{
				String key = entry.getKey();
				boolean keyNeedsQuotes = needsQuotes(key);
				if(keyNeedsQuotes)
				{
					string.append("\n    \"");
				}
				else
				{
					string.append("\n    ");
				}
				
				string.append(key);
				if(keyNeedsQuotes)
				{
					string.append("\" = ");
				}
				else
				{
					string.append(" = ");
				}
				
				Object value = entry.getValue();
				boolean valueNeedsQuotes = (value instanceof String && needsQuotes((String)value));
				if(valueNeedsQuotes)
				{
					string.append("\"");
					string.append((String)value);
					string.append("\";");
				}
				else
				{
					string.append(value);
					string.append(";");
				}
			}
			
			string.append("\n");
		}
		string.append("}");
		
		return string.toString();
	}

	@Override
	public boolean equals(Object o)
	{
		// Comparing with a plain Map checks storage only, so the reverse comparison of Map with
		// Dictionary may not agree.
		return (o instanceof Dictionary) ? storage.equals(((Dictionary)o).storage) : storage.equals(o);
	}

	@Override
	public int hashCode()
	{
		return storage.hashCode();
	}
}
