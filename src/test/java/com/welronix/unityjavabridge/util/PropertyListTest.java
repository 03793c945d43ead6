/*
 * Reads a binary property list made outside this code and checks each type it holds, then writes
 * what was read and reads it back. The file loader and the PropertyList stream constructor must
 * both yield the same contents. PropertyListWriter output fed to the byte-array constructor must
 * match too, along with an added float and null.
 */
package com.welronix.unityjavabridge.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyListTest {
    // sample.bplist was written by python3's plistlib (FMT_BINARY); this is its date object.
    static final byte[] DATE = {0x33, 0x41, (byte) 0xc2, 0x38, (byte) 0xaf, 0x60, 0, 0, 0};

    /**
     * assertEquals compares boxed objects with equals, so 7, 300, 70000 and -2 only match Integer
     * values and 5000000000L only a Long.
     */
    static void check(Dictionary d) {
        assertEquals(7, d.get("i1"));
        assertEquals(300, d.get("i2"));
        assertEquals(70000, d.get("i4"));
        assertEquals(5000000000L, d.get("i8"));
        assertEquals(-2, d.get("neg"));
        assertEquals(2.5, d.get("real"));
        assertEquals(Instant.parse("2020-05-17T12:00:00Z").toEpochMilli(), d.getDate("date").getTime());
        assertArrayEquals(new byte[] {0, 1, (byte) 0xfe, (byte) 0xff}, d.getData("data"));
        assertEquals("a long ascii string", d.get("ascii"));
        assertEquals("h\u00e9llo \u2713", d.get("utf16"));
        assertEquals(Boolean.TRUE, d.get("yes"));
        assertEquals(Boolean.FALSE, d.get("no"));
        assertEquals(Arrays.asList(1, "two", Arrays.asList(3.0)), d.get("list"));
        assertEquals("v", d.getDictionary("dict", false).getString("k"));
    }

    /**
     * Tries each start offset in turn; an empty part matches at offset 0.
     */
    static boolean contains(byte[] bytes, byte[] part) {
        for (int i = 0; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) return true;
        }
        return false;
    }

    @Test
    public void readsOutsidePlistAndWritesWhatItReads() throws Exception {
        // The resource must sit on disk as a plain file, since new File(URI) rejects a URI that is
        // not a file URI.
        File file = new File(getClass().getResource("/plist/sample.bplist").toURI());
        Dictionary read = Dictionary.getDictionaryWithContentsOfFile(file);
        check(read);
        check((Dictionary) new PropertyList(new FileInputStream(file), true).getRootObject());

        read.putFloat("float", 1.25f);
        read.putObject("none", null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertyListWriter.writeObjectToStream(read, out);
        Dictionary back = (Dictionary) new PropertyList(out.toByteArray()).getRootObject();
        check(back);
        // The float must come back as a Float, not widened to a Double.
        assertEquals(1.25f, back.get("float"));
        // containsKey tells a stored null apart from a missing key.
        assertTrue(back.containsKey("none") && back.get("none") == null);
        // The written date must carry the same bytes as the one in the file.
        assertTrue(contains(Files.readAllBytes(file.toPath()), DATE) && contains(out.toByteArray(), DATE));
    }
}
