/*
 * Serializes a graph of Maps, Lists, Dictionary values and scalar values into the binary property
 * list format, and renders the same kinds of values as XML text through static helpers. The
 * constructor flattens the graph breadth-first into the objects array. Containers get one entry
 * each time they occur, while scalars are shared through globalObjectTable. writeToStream then
 * writes the header, every object in index order, the offset table and the trailer. writeReference
 * depends on containers being referenced in the same order the constructor appended them, and
 * currentOffset and writtenCount are never reset, so each instance writes once.
 */
package com.welronix.unityjavabridge.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyListWriter {
  /**
   * Milliseconds subtracted from each Date's getTime() before it is stored as seconds.
   */
  private static final long DATE_OFFSET = 978307200000L;
  private static final Null NULL = Null.NULL;

  /**
   * Eight-byte scratch area shared by the header, trailer, writeLong and writeInt.
   */
  private byte buffer[] = new byte[8];
  private int objectCount;
  private long[] offsetTable;
  private int referenceSize;
  /**
   * Index of the next container writeReference expects; it starts at 1 because the root sits at
   * index 0 and no reference points to it.
   */
  private int writtenCount = 1;
  /**
   * Maps each canonical scalar to its single index in objects, so equal scalars are written once.
   */
  private Map<Object, Integer> globalObjectTable = new HashMap<Object, Integer>();
  private Object[] objects = new Object[8];
  /**
   * Byte position in the output, starting after the eight-byte header; after the last object it
   * equals the offset table's position.
   */
  private long currentOffset = 8;

  public static void writeObjectToStream (Object object, OutputStream out) throws IOException {
    PropertyListWriter writer = new PropertyListWriter(object);
    writer.writeToStream(out);
  }
  
  public PropertyListWriter (Object root) {
    appendObject(root);
    // objectCount grows inside the loop, so containers appended while scanning are scanned in
    // turn, giving breadth-first order.
    for (int i = 0; i < objectCount; i++) {
      collectObjects(objects[i]);
    }
  }
  
  private void appendObject (Object o) {
    // Capacity doubles when full; it starts at 8, so the doubled size is never zero.
    if (objects.length == objectCount) {
      Object[] newObjects = new Object[objectCount * 2];
      System.arraycopy(objects, 0, newObjects, 0, objectCount);
      objects = newObjects;
    }
    Object canonical = o;
    if (o instanceof Dictionary ) {
      canonical = canonicalize(o);
    }
    objects[objectCount] = canonical;
    objectCount++;
  }
  
  private void appendObjectIfNecessary (Object o) {
    // Containers are always appended without deduplication, so a List that appears twice gets two
    // entries, one for each reference that will point to it.
    if (o instanceof Map ||
        o instanceof List ||
        o instanceof Dictionary) {
      appendObject(o);
    } else {
      // Integral values are canonicalized first so that Long 5 and Integer 5 share one table
      // entry.
      if (o instanceof Long ||
          o instanceof Integer ||
          o instanceof Short||
          o instanceof Byte) {
        o = canonicalize(o);
      } else if (o instanceof Float ||
          o instanceof Double ||
          o instanceof Date ||
          o instanceof byte[] ||
          o instanceof String ||
          o instanceof Boolean) {
        // Stored as is
      } else if (o == null || o instanceof Null ) {
        o = NULL;
      } else {
        // Unsupported types fail here, during construction, before any byte is written.
        throw new IllegalArgumentException("Object " + o + " cannot be stored in a plist.");
      }
      if (globalObjectTable.get(o) == null) {
        globalObjectTable.put(o, objectCount);
        appendObject(o);
      }
    }
  }
  
  /**
   * Dictionary is replaced by its storage, null by NULL, and Long, Short or Byte by Integer when
   * the value fits. For example, 5L becomes Integer 5, while 1L << 40 stays a Long.
   */
  private Object canonicalize(Object o) {
    if (o instanceof Dictionary) {
      o = ((Dictionary)o).getStorage();
    } else if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
      // Throw ints around if possible for the sake of canonicalizing
      if (!(o instanceof Integer)) {
        long value;
        if (o instanceof Long) value = (Long)o;
        else if (o instanceof Short) value = (Short) o;
        else value = (Byte) o;
        
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
          o = new Integer((int) value);
        }
      } 

    } else if (o == null) {
      o = NULL;
    }
    return o;
  }
  
  private void collectObjects (Object o) {
    // Keys are appended before values, matching the order writeObject emits map references. Both
    // passes rely on keySet iterating in the same order.
    if (o instanceof Map) {
      Map table = (Map)o;
      for (Object key : table.keySet()) {
        appendObjectIfNecessary(key);
      }
      
      for (Object key : table.keySet()) {
        appendObjectIfNecessary(table.get(key));
      }
    }  else if (o instanceof List) {
      List list = (List)o;
      for (Object obj : list) {
        appendObjectIfNecessary(obj);
      }
    }
  }
  
  public void writeToStream (OutputStream out) throws IOException {
    buffer[0] = 'b';
    buffer[1] = 'p';
    buffer[2] = 'l';
    buffer[3] = 'i';
    buffer[4] = 's';
    buffer[5] = 't';
    buffer[6] = '0';
    buffer[7] = '0';
    
    out.write(buffer, 0, 8);
    
    offsetTable = new long[objectCount];
    // References are sized to the largest index. For example, 300 objects give index 299, which
    // needs two bytes.
    referenceSize = getBytesNeededForInt(objectCount - 1);
    for (int i = 0; i < objectCount; i++) {
      writeObject(out, i);
    }
    // Offsets only grow, so the last one is the largest and fixes the width of every entry.
    int offsetSize = getBytesNeededForInt(offsetTable[objectCount - 1]);
    for (int i = 0; i < objectCount; i++) {
      writeLong(out, offsetTable[i], offsetSize);
    }
    // Trailer: six zero bytes, the offset and reference widths, then the object count, root index
    // 0 and the offset table position, each as eight bytes.
    buffer[0] = 0;
    buffer[1] = 0;
    buffer[2] = 0;
    buffer[3] = 0;
    buffer[4] = 0;
    buffer[5] = 0;
    buffer[6] = (byte)offsetSize;
    buffer[7] = (byte)referenceSize;
    out.write(buffer, 0, 8);
    writeLong(out, objectCount, 8);
    // Root object
    writeLong(out, 0, 8);
    // Offset table offset
    writeLong(out, currentOffset, 8);
    
  }
  
  /**
   * The do-while makes 0 need one byte. For example, 299 shifts to 1 and then 0, so it needs two
   * bytes; a negative value needs eight because >>> shifts in zeros.
   */
  private int getBytesNeededForInt (long count) {
    int bytes = 0;
    do {
      bytes++;
      count >>>= 8;
    } while (count != 0);
    return bytes;
  }
  
  
  /**
   * For the powers of two it receives from writeVariableLengthLong, the lowest set bit is the
   * exponent; for example, 8 gives 3.
   */
  private static int log2 ( int n )
  {
      // Index of the lowest set bit
      for ( int i = 0; i < 31; i ++ )
      {
          if ((n >> i & 1) != 0)
          {
              return i;
          }
      }
      return Integer.MIN_VALUE;
  }
  
  private static int nextPowerOfTwo(int a)
  {
      int b= 0x1;
      if (a < 2) b = 1;
      else {
      // Smears the highest set bit of a-1 into all lower bits, then adds one. For example, 3
      // becomes 2, then 3, then 4.
      b = a - 1;
      b |= b >> 1;
      b |= b >> 2;
      b |= b >> 4;
      b |= b >> 8;
      b |= b >> 16;
      b++;
      }
      return b;
  }
  
  /**
   * Writes an integer marker whose low nibble is the log2 of the byte width, followed by the value
   * in that many bytes. For example, 300 needs two bytes, so it writes 0x11, 0x01, 0x2C and
   * advances four bytes.
   */
  private void writeVariableLengthLong (OutputStream out, long value) throws IOException {
    int length = getBytesNeededForInt(value);
    length = nextPowerOfTwo(length);
    int exponent = log2(length) & 0xf;
    out.write(exponent | 0x10);
    writeLong(out, value, length);
    currentOffset += length + 1;
  }
  
  private void writeObject (OutputStream out, int i) throws IOException {
    // The offset is recorded before any byte is written, so it points at this object's marker.
    offsetTable[i] = currentOffset;
    Object o = objects[i];
    // Identity comparison works because canonicalize and appendObjectIfNecessary map every null
    // and Null to the one NULL instance.
    if (o == NULL) {
      out.write(0);
      currentOffset++;
    } else if (o.equals(Boolean.FALSE)) {
      out.write(0x08);
      currentOffset++;
    } else if (o.equals(Boolean.TRUE)) {
      out.write(0x09);
      currentOffset++;
    } else if (o instanceof Integer || o instanceof Long) {
      long value;
      if (o instanceof Integer) {value = (Integer)o;}
      else {value = (Long) o;}
      writeVariableLengthLong(out, value);
    } else if (o instanceof Float) {
      out.write(0x22);
      int value = Float.floatToIntBits((Float)o);
      writeInt(out, value);
      currentOffset += 5;
    } else if (o instanceof Double) {
      out.write(0x23);
      long value = Double.doubleToLongBits((Double) o);
      writeLong(out, value, 8);
      currentOffset += 9;
    } else if (o instanceof Date) {
      out.write(0x33);
      long ms = ((Date)o).getTime() - DATE_OFFSET;
      double seconds = ms / 1000.0;
      long value = Double.doubleToLongBits(seconds);
      writeLong(out, value, 8);
      currentOffset += 9;
    } else if (o instanceof byte[]) {
      // Lengths up to 14 fit in the marker's low nibble; longer ones set it to 0xf and follow with
      // an integer. For example, 20 bytes give 0x4F, 0x10, 0x14 and then the data.
      int length = ((byte[])o).length;
      int lengthField = length;
      if (lengthField > 0xf) lengthField = 0xf;
      out.write(0x40 | lengthField);
      currentOffset++;
      if (lengthField == 0xf) {
        writeVariableLengthLong(out, length);
      }
      out.write((byte[])o);
      currentOffset += length;
    } else if (o instanceof String) {
      // Check if it's ASCII
      String s = (String)o;
      byte[] ascii = s.getBytes("US-ASCII");
      // Characters that US-ASCII cannot encode become replacement bytes, so the round trip differs
      // from s exactly when the string is not pure ASCII.
      if (s.equals(new String(ascii, "US-ASCII"))) {

        int lengthFlag = ascii.length;
        if (lengthFlag > 0xf) lengthFlag = 0xf;
        out.write(0x50 | lengthFlag);
        currentOffset++;
        if (lengthFlag == 0xf) {
          writeVariableLengthLong(out, ascii.length);
        }
        out.write(ascii);
        currentOffset += ascii.length;


      } else { // It's not, there's no recourse but UTF-16BE
        byte[] utf16 = s.getBytes("UTF-16BE");
        
        // The count is in UTF-16 code units, not bytes, while the offset still advances by the
        // byte length.
        int lengthFlag = utf16.length / 2;
        if (lengthFlag > 0xf) lengthFlag = 0xf;
        out.write(0x60 | lengthFlag);
        currentOffset++;
        if (lengthFlag == 0xf) {
          writeVariableLengthLong(out, utf16.length / 2);
        }
        out.write(utf16);
        currentOffset += utf16.length;
      }
     
    } else if (o instanceof List) {
      List list = (List)o;
      int count = list.size();
      int lengthFlag = count;
      if (lengthFlag > 0xf) lengthFlag = 0xf;
      out.write(0xa0 | lengthFlag);
      currentOffset++;
      if (lengthFlag == 0xf) {
        writeVariableLengthLong(out, count);
      }
      for (Object obj : list) {
        writeReference(out, obj);
      }
      
    } else if (o instanceof Map) {
      Map table = (Map)o;      
      int lengthFlag = table.size();
      if (lengthFlag > 0xf) lengthFlag = 0xf;
      out.write(0xd0 | lengthFlag);
      currentOffset++;
      if (lengthFlag == 0xf) {
        writeVariableLengthLong(out, table.size());
      }
      // A dictionary is written as all key references followed by all value references, in the
      // same order collectObjects appended them.
      for (Object key : table.keySet()) {
        writeReference(out, key);
      }
      for (Object key : table.keySet()) {
        writeReference(out, table.get(key));
      }
    } else {
      throw new RuntimeException("Bad object in table.");
    }
  }
  
  private void writeReference (OutputStream out, Object o) throws IOException {
    // Every reference takes exactly referenceSize bytes, so the offset can be advanced up front.
    currentOffset += referenceSize;
        
    if (o instanceof Dictionary) {
      o = canonicalize(o);
    }
    
    if (o instanceof Map || o instanceof List) {
      // Containers are referenced once each, in append order, so the next container must sit at
      // writtenCount.
      if (objects[writtenCount] != o) {
        throw new RuntimeException("This code is broken - reference index doesn't actually reference expected object");
      }
      writeLong(out, writtenCount, referenceSize);
      writtenCount++;
    } else {
      o = canonicalize(o);
      int reference = globalObjectTable.get(o);
      if (!objects[reference].equals(o)) {
        throw new RuntimeException("This code is broken - reference index doesn't actually reference expected object");      
      }
      writeLong(out, reference, referenceSize);
      // Scalars sit between containers in objects, so writtenCount skips past them. For example,
      // with root {"a": list}, "a" is at 1 and the list at 2; referencing "a" moves writtenCount
      // to 2.
      if (reference >= writtenCount) writtenCount = reference + 1;
    }
  
  }

  private void writeLong (OutputStream out, long value, int bytes) throws IOException {
    // The cases fall through, filling buffer from index 8-bytes to 6, and then the low byte goes
    // into index 7. The low-order bytes are written big-endian, and any higher bytes are dropped.
    // For example, bytes 2 writes buffer[6..7].
    switch (bytes) {
      case 8: buffer[0] = (byte)((value & 0xff00000000000000L) >>> 56);
      case 7: buffer[1] = (byte)((value & 0x00ff000000000000L) >>> 48);
      case 6: buffer[2] = (byte)((value & 0x0000ff0000000000L) >>> 40);
      case 5: buffer[3] = (byte)((value & 0x000000ff00000000L) >>> 32);
      case 4: buffer[4] = (byte)((value & 0x00000000ff000000L) >>> 24);
      case 3: buffer[5] = (byte)((value & 0x0000000000ff0000L) >>> 16);
      case 2: buffer[6] = (byte)((value & 0x000000000000ff00L) >>> 8);
      case 1: break;
      default: throw new IllegalArgumentException("invalid number of bytes ("+bytes+") in long.");
    }
    buffer[7] = (byte)((value & 0x00000000000000ffL));
    out.write(buffer, 8 - bytes, bytes);
  }
  
  private void writeInt (OutputStream out, int value) throws IOException {
    // Writes big-endian into the first four bytes of the shared buffer.
    buffer[0] = (byte)(value >>> 24);
    buffer[1] = (byte)(value >>> 16);
    buffer[2] = (byte)(value >>> 8);
    buffer[3] = (byte)(value & 0xff);
    out.write(buffer, 0, 4);
  }

  @Deprecated
  public static String getXMLPropertyList (Object o) {
    // Wraps a single fragment in the XML declaration, DOCTYPE and plist element.
    StringBuffer buffer = new StringBuffer(
          "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
        + "<plist version=\"1.0\">\n");
    buffer.append(getXMLFragment(o));
    buffer.append("</plist>");
    return buffer.toString();
  }
  
  @Deprecated
  public static String getXMLFragment (Object o) {
    String s;
    if (o instanceof Boolean) {
      // Types with no branch here, such as Date, null or byte[], produce an empty string.
      s = (o == Boolean.TRUE ? "<true />" : "<false />");
    } else {
    StringBuffer buffer = new StringBuffer();
    if (o instanceof Integer) {
      int value = (Integer)o;
      buffer.append("<integer>");
      buffer.append(value);
      buffer.append("</integer>");
    } else if (o instanceof Long) {
      long value = (Long)o;
      buffer.append("<integer>");
      buffer.append(value);
      buffer.append("</integer>");
    } else if (o instanceof Float) {
      float value = (Float)o;
      buffer.append("<real>");
      buffer.append(value);
      buffer.append("</real>");
    } else if (o instanceof Double) {
      double value = (Double) o;
      buffer.append("<real>");
      buffer.append(value);
      buffer.append("</real>");
    } else if (o instanceof String) {
      buffer.append("<string>");
      buffer.append(escapeXML((String)o));
      buffer.append("</string>");
    } else if (o instanceof byte[]) {
      // Byte arrays are not written
    } else if (o instanceof List) {
      buffer.append("<array>\n");
      List list = (List)o;
      for (Object obj : list) {
        buffer.append(getXMLFragment(obj));
        buffer.append("\n");
      }
      buffer.append("</array>");
      
    } else if (o instanceof Map) {
      buffer.append("<dict>\n");
      Map table = (Map)o;
      for (Object key : table.keySet()) {
        buffer.append("<key>");
        // Keys of any type are turned into text with String.valueOf.
        buffer.append(escapeXML(String.valueOf(key)));
        buffer.append("</key>\n");
        buffer.append(getXMLFragment(table.get(key)));
        buffer.append("\n");
      }
      buffer.append("</dict>");
    } else if (o instanceof Dictionary) {
      buffer.append(getXMLFragment(((Dictionary)o).getStorage()));
    }
    s = buffer.toString();
    }
    return s;
  }

  // Escapes the characters that would break the XML markup
  private static String escapeXML (String text) {
    // The ampersand is replaced first, so the entities added for < and > are not escaped a second
    // time.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
