/*
 * Static helpers that turn the loosely typed values produced by PropertyList into Java types,
 * returning the caller's default when a value is absent or cannot be converted. Each converter
 * checks Number, Boolean and Date first, then falls back to parsing the value's trimmed text. This
 * lets callers read a field without knowing how it was stored.
 */
package com.welronix.unityjavabridge.util;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PropertyListFetcher {
	
	
	private static final Dictionary readerDictionary = new Dictionary();
	
	private PropertyListFetcher() {}
	
	private static final boolean isNumeric(char num) {
		return (num >='0' && num <= '9') || (num == '.') || (num == '-');
	}
	
	/**
	 * Decides from the first non-blank character, ignoring case: "Yes", "true" and "7" give true,
	 * while "0", "false" and "no" give false. Anything else, such as "-1", "maybe" or blank text,
	 * keeps the default. Non-strings go through toString, so Boolean.TRUE yields true.
	 */
	public static boolean convertToBoolean(Object value, boolean defaultValue) {
		boolean result = defaultValue;

		if (value != null) {
			String value_str = value.toString().trim();
			if (value_str.length() != 0) {
				char firstChar = Character.toLowerCase(value_str.charAt(0));
				if ((firstChar >= '1' && firstChar <= '9') || firstChar == 'y' || firstChar == 't') {
					result = true;
				} else if (firstChar == '0' || firstChar == 'f' || firstChar == 'n') {
					result = false;
				}
			}
		}

		return result;
	}
	
	public static int convertToInt(Object value, int defaultValue) {
		int intValue = defaultValue;
		
		// Numbers are truncated by intValue, so 3.9 becomes 3. A Date gives its epoch milliseconds
		// cut to 32 bits. Text that fails to parse, such as "3.5", keeps the default.
		if (value instanceof Number) {
			intValue = ((Number)value).intValue();
		} else if (value instanceof Boolean) {
			intValue = ((Boolean)value).booleanValue() ? 1 : 0;
		} else if (value instanceof Date) {
			intValue = (int)((Date)value).getTime();
		} else if (value != null) {
			String value_str = value.toString();
			try {
				intValue = Integer.parseInt(value_str.trim());
			} catch (NumberFormatException e) {
			}
		}
		
		return intValue;
	}
	
	/**
	 * Same order of checks as convertToInt, but without narrowing to int.
	 */
	public static long convertToLong(Object value, long defaultValue) {
		long longValue = defaultValue;
		
		if (value instanceof Number) {
			longValue = ((Number)value).longValue();
		} else if (value instanceof Boolean) {
			longValue = ((Boolean)value).booleanValue() ? 1 : 0;
		} else if (value instanceof Date) {
			longValue = ((Date)value).getTime();
		} else if (value != null) {
			String value_str = value.toString();
			try {
				longValue =  Long.parseLong(value_str.trim());
			} catch (NumberFormatException e) {
			}
		}
		return longValue;
	}
	
	/**
	 * A Date gives epoch milliseconds as a float, and text such as "1e3" parses to 1000.
	 */
	public static float convertToFloat(Object value, float defaultValue) {
		float floatValue = defaultValue;
		
		if (value instanceof Number) {
			floatValue = ((Number)value).floatValue();
		} else if (value instanceof Boolean) {
			floatValue = ((Boolean)value).booleanValue() ? 1 : 0;
		} else if (value instanceof Date) {
			floatValue = ((Date)value).getTime();
		} else if (value != null) {
			String value_str = value.toString();
			try {
				floatValue = Float.parseFloat(value_str.trim());
			} catch (NumberFormatException e) {
			}
		}
		return floatValue;
	}
	
	/**
	 * Same checks as convertToFloat, with double precision.
	 */
	public static double convertToDouble(Object value, double defaultValue) {
		double doubleValue = defaultValue;
		
		if (value instanceof Number) {
			doubleValue = ((Number)value).doubleValue();
		} else if (value instanceof Boolean) {
			doubleValue = ((Boolean)value).booleanValue() ? 1 : 0;
		} else if (value instanceof Date) {
			doubleValue = ((Date)value).getTime();
		} else if (value != null) {
			String value_str = value.toString();
			try {
				doubleValue = Double.parseDouble(value_str.trim());
			} catch (NumberFormatException e) {
			}
		}
		return doubleValue;
	}
	
	public static String convertToString(Object value, String defaultValue) {
		// An empty string counts as missing, so the default is returned.
		if (value instanceof String && ((String)value).length() == 0) {
			value = null;
		}
		
		if (value != null) {
			return value.toString();
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * An empty list yields the default, and any other non-list value is wrapped in a
	 * single-element immutable list. Elements are not checked against T here.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> convertToList(Object value, List<T> defaultValue) {
		List<T> result = defaultValue;
		try {
			if (value != null) {
				if (value instanceof List) {
					result = (List<T>)value;
					if (result.size() == 0) {
						result = defaultValue;
					}
				} else {
					result = Collections.singletonList((T)value);
				}
			}
		} catch (ClassCastException e) {
			
		}
		return result;
	}
	
	public static Date convertToDate(Object value, Date defaultValue) {
		Date result = defaultValue;
		if (value != null) {
			if (value instanceof Date) {
				result = (Date)value;
			} else {
				// Non-Date values are read as milliseconds since 1970 through convertToLong.
				// Long.MIN_VALUE signals failure, so a value equal to it also leaves the default.
				long time = convertToLong(value, Long.MIN_VALUE);
				if (time != Long.MIN_VALUE) {
					result = new Date(time);
				}
			}

		}
		return result;
	}
	
	public static byte[] convertToData(Object value, byte[] defaultValue) {
		byte[] result = defaultValue;
		if (value != null) {
			if (value instanceof byte[]) {
				result = (byte[])value;
			} else {
				// A value that is neither byte[] nor String yields null rather than the default.
				// Strings are encoded with the platform default charset.
				result = null;
				if (value instanceof String) {
					result = ((String)value).getBytes();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a Dictionary unchanged, wraps a raw Map such as the ones built in useRawMaps mode,
	 * and otherwise returns the default.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Dictionary convertToDictionary(Object value, Dictionary defaultValue) {
		Dictionary result = defaultValue;
		if (value instanceof Dictionary) {
			result = (Dictionary)value;
		} else if (value instanceof Map) {
			result = new Dictionary((Map)value);
		}
		return result;
	}
	
}
