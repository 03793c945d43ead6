/*
 * Parses a binary property list (the "bplist00" format) held in memory into Java objects: Integer
 * or Long, Float or Double, Boolean, Date, byte[], String, List, and Dictionary or a raw Map, with
 * Null.NULL for the null marker. Every constructor gathers the bytes and calls init. init reads
 * the trailer and offset table, then builds the root through loadObject, which recurses through
 * arrays and dictionaries. Parsed objects are cached by id in loadedObjects, and every read helper
 * moves the shared offset cursor. With deferred loading, dictionary values become placeholders
 * that DeferredLoadHashMap realizes on first get, so the buffer and tables stay alive for later
 * reads.
 */
package com.welronix.unityjavabridge.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads Apple-style binary property lists.
 */
public class PropertyList {

    /**
     * Milliseconds from 1970-01-01 to 2001-01-01 GMT; plist dates count seconds from the latter.
     */
    private static final long DATE_OFFSET = 978307200000L;

    /**
     * Entire file contents; kept after construction only when loading is deferred.
     */
    private byte[] bytes;
    /**
     * Width in bytes of each object reference inside arrays and dictionaries, taken from the
     * trailer.
     */
    private int referenceSize;
    /**
     * Read cursor shared by every read helper, each of which advances it; loadObject resets it
     * from offsetTable, so any nested load moves it.
     */
    private int offset;
    /**
     * File position of each object, indexed by object id.
     */
    private long[] offsetTable;
    /**
     * Cache by object id; a non-null slot prevents reparsing, so an object referenced twice yields
     * one shared instance.
     */
    private Object[] loadedObjects;

    private Object root;
    private boolean deferObjectLoading;
    private boolean useRawMaps;
    /**
     * Reads the plist data from the given input stream.
     */
    public PropertyList(InputStream in) throws IOException {
    	this(in, false);
    }
    
    public PropertyList(InputStream in, boolean deferObjectLoading) throws IOException {
    	this(in, deferObjectLoading, false);
    }

    /**
     * Reads the stream to its end into a buffer that doubles when full, then parses it. For
     * example, a 20000-byte stream fills 16384 bytes, grows to 32768, then takes the remaining
     * 3616 before read returns -1. The stream is closed even if reading throws.
     */
    public PropertyList(InputStream in, boolean deferObjectLoading, boolean useRawMaps) throws IOException {
    	this.deferObjectLoading = deferObjectLoading;
    	this.useRawMaps = useRawMaps;
        byte[] buffer = new byte[16384];
        int offset = 0;
        try {
            while (true) {
                if (buffer.length == offset) {
                    byte[] newBuffer = new byte[buffer.length * 2];
                    System.arraycopy(buffer,0,newBuffer,0,offset);
                    buffer = newBuffer;
                }
                int read = in.read(buffer, offset, buffer.length - offset);
                if (read >= 0) {
                    offset += read;
                }
                if (read < 0) {
                    break;
                }
            }
        } finally {
            in.close();
        }
        init(buffer, offset);
    }
    
    /**
     * Reads exactly count bytes into a buffer of that size, stopping at count or at end of stream,
     * and throws if the stream ends first. useRawMaps stays false in this path.
     */
    public PropertyList(InputStream in, long count, boolean deferObjectLoading) throws IOException {
    	this.deferObjectLoading = deferObjectLoading;
        byte[] buffer = new byte[(int)count];
        long offset = 0;
        try {
            while (true) {
                int read = in.read(buffer, (int)offset, (int)(count - offset));
                if (read >= 0) {
                    offset += read;
                }

                if (read < 0 || offset >= count) {
                	break;
                }
            }
        } finally {
            in.close();
        }
        if (count != offset) {
        	throw new IOException("InputStream ended sooner than expected!");
        }
        
        init(buffer, count);
    }
    
    
    public PropertyList(byte[] bytes) throws IOException {
    	init(bytes, bytes.length);
    }
    
    /**
     * The trailer is located from length rather than from the array size, so bytes past length are
     * never treated as the trailer.
     */
    public PropertyList(byte[] bytes, long length, boolean deferObjectLoading) throws IOException  {
    	this.deferObjectLoading = deferObjectLoading;
    	init(bytes, length);
    }
    
    private void init(byte[] bytes, long length) throws IOException {
    	try {
    		this.bytes = bytes;
    		if (bytes[0] != 'b' || bytes[1] != 'p' || bytes[2] != 'l' || bytes[3] != 'i' || 
    			bytes[4] != 's' || bytes[5] != 't' || bytes[6] != '0' || bytes[7] != '0') {
    			throw new IOException("Unsupported file format.");
    		}

    		// The last 32 bytes form the trailer: six unused bytes, the offset width, the
    		// reference width, then three 8-byte big-endian values (object count, root id,
    		// offset-table position). 8 + length - 34 equals length - 26, the offset-width byte; a
    		// 100-byte file gives 74.
    		offset = (int)(8 + length - 34);
    		int offsetSize = bytes[offset++];
    		referenceSize = bytes[offset++];
    		long objectCount = readLong(8);
    		if (objectCount > Integer.MAX_VALUE) {
    			throw new IOException("Property lists with more than 2 billion objects are not supported.");
    		}

    		long rootID = readLong(8);
    		long offsetTableOffset = readLong(8);
    		offset = (int)offsetTableOffset;

    		this.offsetTable = readOffsetTable(offsetSize, (int)objectCount);
    		loadedObjects = new Object[(int)objectCount];
    		// Passing true makes the root a real object even when deferring.
    		root = loadObject((int)rootID, true);
    		// Without deferral the whole tree is built by now, so the buffer and tables are
    		// released; deferred placeholders still need them later.
    		if (!deferObjectLoading) {
    			this.bytes = null;
    			offsetTable = null;
    			loadedObjects = null;
    		}
    	} catch (IOException e) {
    		throw e;
    	} catch (Throwable e) {
    		throw new IOException("Unexpected exception while reading property list. File is most likely corrupt.");
    	}
    }

    /**
     * Gets the root object.
     */
    public Object getRootObject() {
        return root;
    }

    /**
     * Returns the object with this id, parsing it from its marker byte on first use. The high
     * nibble selects the type, and the low nibble usually holds a size, where 0x0f means the size
     * follows as an integer object. With loadDeferredLoadObject false, deferred mode returns a
     * placeholder for an unloaded id. With true, a real object is produced, and any cached
     * placeholder is realized.
     */
    private Object loadObject(int id, boolean loadDeferredLoadObject) throws IOException {
        if (loadedObjects[id] == null) {
        	if (deferObjectLoading && !loadDeferredLoadObject) {
        		loadedObjects[id] = deferredLoadObject(id);
        		return loadedObjects[id];
        	}
        	
            // Always jump to the object's own position, since nested loads leave offset elsewhere.
            offset = (int)offsetTable[id];
            int code = bytes[offset++];
            switch (code & 0xf0) {
            case 0: // 0000 etc.
                switch (code) {
                case 0: // 0000 0000: null
                	loadedObjects[id] = Null.NULL;
                    break;
                case 8: // 0000 1000: false
                    loadedObjects[id] = Boolean.FALSE;
                    break;
                case 9: // 0000 1001: true
                    loadedObjects[id] = Boolean.TRUE;
                    break;
                // The fill byte and unknown codes leave the slot null, so null is returned and a
                // later request parses the object again.
                case 15: // 0000 1111: fill byte for alignment
                    // ignore
                    break;
                default:
                    Log.w("Property List", "Unknown marker code in plist: " + code + ". Ignoring");
                    break;
                }
                break;
            case 0x10: // 0001 nnnn: integer
                // The low nibble is log2 of the byte count: 0x12 gives 2^2 = 4 bytes. Nibbles
                // above 3 ask for more than 8 bytes.
                int intLen = code & 0x0f;
                intLen = intPow(2, intLen);
                if (intLen > 8) {
                    Log.w("Property List", "Integers of size " + intLen
                                    + " are not supported. Treating as 0.");
                    loadedObjects[id] = new Integer(0);
                    break;
                }
                long lval = readLong(intLen);
                // readLong is unsigned for lengths under 8 and two's complement for 8. So a 4-byte
                // 0xFFFFFFFF is 4294967295 and becomes a Long, while an 8-byte all-ones value is
                // -1 and becomes an Integer.
                if (lval > Integer.MAX_VALUE || lval < Integer.MIN_VALUE) {
                    loadedObjects[id] = new Long(lval);
                } else {
                    loadedObjects[id] = new Integer((int)lval);
                }
                break;
            case 0x20: // 0010 nnnn: real
                // Marker 0x22 gives a 4-byte float and 0x23 an 8-byte double.
                int realLen = code & 0x0f;
                realLen = intPow(2, realLen);
                switch (realLen) {
                case 4:
                	int value = readInt();
                    loadedObjects[id] = new Float(Float.intBitsToFloat(value));
                    break;
                    
                case 8:
                    long longValue = readLong(8);
                    loadedObjects[id] = new Double(Double.longBitsToDouble(longValue));
                    break;
                    
                default:
                    Log.w("Property List", 
                    	"Reals of length " + realLen
                                    + " are not supported. Treating as 0.0f");
                    loadedObjects[id] = new Float(0.0f);
                }
                break;
            case 0x30: // 0011 nnnn: date
                if (code != 0x33) {
                	// Dates are always 8 bytes long; any other length falls back
                    // to the date offset itself.
                    Log.w("Property List", "Unsupported date length " + (code & 0x0f) 
                    		+ ". Treating as if January 1, 2001 00:00:00 GMT");
                    loadedObjects[id] = new Date(DATE_OFFSET);
                    break;
                }
                double seconds = Double.longBitsToDouble(readLong(8));

                // For example, 1.5 seconds becomes 1500 ms plus DATE_OFFSET; fractions below a
                // millisecond are truncated.
                long ms = (long)(seconds * 1000) + DATE_OFFSET;
                loadedObjects[id] = new Date(ms);

                break;
            case 0x40: // 0100 nnnn: data
                int dataLen = code & 0x0f;
                if (dataLen == 0x0f) {
                    // Next bytes are length
                    dataLen = (int)readVariableLengthLong();
                }
                byte[] data = new byte[dataLen];
                System.arraycopy(bytes, offset, data, 0, dataLen);
                offset += dataLen;
                loadedObjects[id] = data;
                break;
            case 0x50: // 0101 nnnn: ascii string
                dataLen = code & 0x0f;
                if (dataLen == 0x0f) {
                    // Next bytes are length
                    dataLen = (int)readVariableLengthLong();
                }
                loadedObjects[id] = new String(bytes, offset, dataLen, "US-ASCII");
                offset += dataLen;
                break;
            case 0x60: // 0110 nnnn: unicode string
                dataLen = code & 0x0f;
                if (dataLen == 0x0f) {
                    // Next bytes are length
                    dataLen = (int)readVariableLengthLong();
                }
                // The length counts UTF-16 units of two bytes each, so marker 0x63 reads 6 bytes.
                loadedObjects[id] = new String(bytes, offset, dataLen * 2, "UTF-16BE");
                offset += dataLen * 2;
                break;
            case 0x80: // 1000 nnnn: UID
                // not supported
                Log.w("Property List","UID in file - UIDs are not supported. Treating as 0");
                loadedObjects[id] = new Integer(0);
                break;
            case 0xa0: // 1010 nnnn: array
            case 0xc0: // 1100 nnnn: set
                // Arrays and sets both become a List, so set members keep file order.
                int elements = code & 0x0f;
                if (elements == 0x0f) {
                    // Next bytes are element count
                    elements = (int)readVariableLengthLong();
                }
                // All references are read before any element loads, because loading an element
                // moves offset away from this object's reference list.
                int[] elementIDs = new int[elements];
                for (int i = 0; i < elements; ++i) {
                    elementIDs[i] = (int)readLong(referenceSize);
                }
                List<Object>list = new ArrayList<Object>(elements);
                // Cached before its children load, so a child that refers back to this container
                // gets the same list instead of recursing endlessly.
                loadedObjects[id] = list;
                for (int i = 0; i < elements; ++i) {
                    list.add(loadObject(elementIDs[i], true));
                }
                break;
            case 0xd0: // 1101 nnnn: dict
                int size = code & 0x0f;
                if (size == 0x0f) {
                    // Next bytes are element count
                    size = (int)readVariableLengthLong();
                }
                // Layout: size key references followed by size value references.
                int[] keyIDs = new int[size];
                for (int i = 0; i < size; ++i) {
                    keyIDs[i] = (int)readLong(referenceSize);
                }
                int[] valueIDs = new int[size];
                for (int i = 0; i < size; ++i) {
                    valueIDs[i] = (int)readLong(referenceSize);
                }
                Map<String, Object> dictMap;
                if (deferObjectLoading) {
                	dictMap = new DeferredLoadHashMap(size);
                } else {
                	dictMap = new HashMap<String, Object>(size);
                }
                // Raw mode caches the map itself; otherwise it is wrapped in a Dictionary. Either
                // way it is cached before any child loads, as with arrays.
                if (!useRawMaps) {
                	loadedObjects[id] = new Dictionary(dictMap);
                } else {
                	loadedObjects[id] = dictMap;
                }
                
                // load the keys first
                for (int i = 0; i < size; ++i) {
                    // Keys are always loaded fully, because only real strings can become map keys.
                    loadObject(keyIDs[i], true);
                }
                // load the values next
                for (int i = 0; i < size; ++i) {
                	// Values are requested with false, so in deferred mode they stay placeholders
                	// until read.
                	loadObject(valueIDs[i], false);   
                }
                
                // now put em in the dictionary. We still need to look up the keys because we know they should
                // be string, but key ID could be pointing to something else, like NSNull. 
                String key;
                for (int i = 0; i < size; ++i) {
                	Object keyObj = loadedObjects[keyIDs[i]];
                	if (keyObj instanceof String) {
                		key = (String)keyObj;
                		// With repeated keys, the value listed last wins.
                		dictMap.put(key, loadedObjects[valueIDs[i]]);
                	}
                }
                
                break;
            default:
                Log.w("Property List", "Unsupported marker byte: " + code + ". Ignoring.");
            }
        } else if (loadDeferredLoadObject) {
        	Object obj = loadedObjects[id];
        	if (obj instanceof DeferredLoadObject) {
        		((DeferredLoadObject)obj).realize();
        	}
        }
        
        return loadedObjects[id];
    }

    private Object deferredLoadObject(final int id) {
		return new DeferredLoadObject(id);
	}
    
    /**
     * Computes a power by square-and-multiply. For intPow(2, 3), c becomes 2 (b=2), a squares to 4
     * (b=1), then c becomes 8.
     */
    private int intPow(int x, int pow) {
        int a = x, b = pow, c = 1;
        while (b != 0) {
            if (b % 2 == 0) {
                a *= a;
                b /= 2;
            } else {
                c *= a;
                b--;
            }
        }
        return c;
    }

    /**
     * Reads count entries of offsetSize bytes each, starting at the current offset.
     */
    private long[] readOffsetTable(int offsetSize, int count) throws IOException {
        long[] result = new long[count];
        for (int i = 0; i < count; ++i) {
            result[i] = readLong(offsetSize);
        }
        return result;
    }

    /**
     * Reads len bytes big-endian at offset and advances past them. Masking each byte with 0xff
     * stops sign extension, so lengths 1 to 7 give non-negative values, while length 8 fills all
     * 64 bits and can be negative. Other lengths throw, which init reports as a corrupt file.
     */
    private long readLong(int len) throws IOException {
    	long ret;
        switch (len) {
        case 1:
        	ret = (bytes[offset] & 0xffl);
            break;
        case 2:
            ret = ((bytes[offset] & 0xffl) << 8) |
                    (bytes[offset + 1] & 0xffl);
            break;
        case 3:
            ret = ((bytes[offset]& 0xffl) << 16) |
                     ((bytes[offset + 1] & 0xffl) << 8) |
                     (bytes[offset + 2] & 0xffl);
            break;
       case 4:
           ret = ((bytes[offset] & 0xffl) << 24) |
                     ((bytes[offset + 1] & 0xffl) << 16) |
                     ((bytes[offset + 2] & 0xffl) << 8) |
                     (bytes[offset + 3] & 0xffl);
            break;
        case 5:
            ret = ((bytes[offset] & 0xffl) << 32) |
                    ((bytes[offset + 1] & 0xffl) << 24) |
                    ((bytes[offset + 2] & 0xffl) << 16) |
                    ((bytes[offset + 3] & 0xffl) << 8) |
                    (bytes[offset + 4] & 0xffl);
           break;
        case 6:
            ret = ((bytes[offset] & 0xffl) << 40) |
                    ((bytes[offset + 1] & 0xffl) << 32) |
                    ((bytes[offset + 2] & 0xffl) << 24) |
                    ((bytes[offset + 3] & 0xffl) << 16) |
                    ((bytes[offset + 4] & 0xffl) << 8) |
                    (bytes[offset + 5] & 0xffl);
           break;
        case 7:
            ret = ((bytes[offset] & 0xffl) << 48) |
                    ((bytes[offset + 1] & 0xffl) << 40) |
                    ((bytes[offset + 2] & 0xffl) << 32) |
                    ((bytes[offset + 3] & 0xffl) << 24) |
                    ((bytes[offset + 4] & 0xffl) << 16) |
                    ((bytes[offset + 5] & 0xffl) << 8) |
                    (bytes[offset + 6] & 0xffl);
           break;
        case 8:
            ret = ((bytes[offset] & 0xffl) << 56) |
                    ((bytes[offset + 1] & 0xffl) << 48) |
                    ((bytes[offset + 2] & 0xffl) << 40) |
                    ((bytes[offset + 3] & 0xffl) << 32) |
                    ((bytes[offset + 4] & 0xffl) << 24) |
                    ((bytes[offset + 5] & 0xffl) << 16) |
                    ((bytes[offset + 6] & 0xffl) << 8) |
                    (bytes[offset + 7] & 0xffl);
            break;
        default:
            throw new IllegalArgumentException("readInteger: Unsupported length: " + len);
        }
        offset += len;
        return ret;
    }

    /**
     * Reads 4 big-endian bytes as the raw bits of a float and advances offset by 4.
     */
    private int readInt() throws IOException {
      	int ret = ((bytes[offset] & 0xff) << 24) |
        		((bytes[offset + 1] & 0xff) << 16) |
        		((bytes[offset + 2] & 0xff) << 8) |
        		(bytes[offset + 3] & 0xff);
       offset += 4;
        return ret;
    }

    /**
     * Reads a size stored as a whole integer object after a 0x0f nibble; bytes 0x10 0x14 give 20.
     * If the marker is not an integer or is wider than 8 bytes, it returns 0 after consuming only
     * the marker byte, so the caller builds an empty object.
     */
    private long readVariableLengthLong() throws IOException {
    	long ret = 0;
        // the length of a variable length integer is encoded in the header of the integer
        int code = bytes[offset++];
        if ((code & 0xf0) != 0x10) {
            // Not an int
            Log.w("Property List","Got an int that's not an int - assuming it's 0");
            return ret;
        }
        int intLen = code & 0x0f;
        intLen = intPow(2, intLen);
        if (intLen > 8) {
            // Can't handle this, should not attempt to parse it. Return 0.
            Log.w("Property List","Integer of size " + intLen
                            + " are not supported. Treating as 0.");
            return ret;
        }
        return readLong(intLen);
    }
    
	/**
	 * Placeholder for an unloaded dictionary value that holds only its object id.
	 */
	private class DeferredLoadObject {
		private int id;
		private Object actualObject;
		public DeferredLoadObject(int id) {
			this.id = id;
		}
		
		/**
		 * Parses the real object once and keeps it. It locks the enclosing PropertyList because
		 * loadObject shares offset and loadedObjects with all other loads. The slot is cleared
		 * first so loadObject parses the object instead of returning this placeholder, and then
		 * stores the real object there. On IOException, actualObject stays null and the error is
		 * logged, so the next call retries.
		 */
		public Object realize() {
			synchronized(PropertyList.this) {
				if (actualObject == null) {
					try {
						loadedObjects[id] = null;
						actualObject = loadObject(id, true);
					} catch (IOException e) {
						Log.e("Property List", "Caught an ioexception while realizing deferred load object " + id, e);
						e.printStackTrace();
					}
				}
			}
			return actualObject;
		}
	}
	
	/**
	 * Map used in deferred mode; its get swaps a placeholder for the realized object.
	 */
	private static class DeferredLoadHashMap extends HashMap<String, Object> {
		
		public DeferredLoadHashMap(int size) {
			super(size);
		}
		
		@Override
		public Object get(Object key) {
			Object result = super.get(key);
			if (result instanceof DeferredLoadObject) {
				result = ((DeferredLoadObject)result).realize();
				// Overwrites the entry for an existing key, so later gets skip realization.
				put((String)key, result);
			}
			
			return result;
		}

		/**
		 * Builds "{k=v, ...}" through get, so printing realizes every value. Replacing the value
		 * of an existing key is not a structural change, so iteration carries on. An empty map
		 * prints "{}".
		 */
		@Override
		public synchronized String toString() {
			Iterator<String> keys = keySet().iterator();
			String result = null;
			while(keys.hasNext()) {
				Object curKey = keys.next();
				Object next = get(curKey);
				if (result == null) {
					result = "{";
				} else {
					result += ", ";
				}
				result += curKey + "=" + next;
			}
			if (result == null) {
				result = "{";
			}
			result += "}";
			return result;
		}
		
		
	}
    
}
