/*
 * Checks what EnhanceAds writes to the game's default shared preferences on opt-in and opt-out:
 * the stored state, the IAB-named flags, the vendor and purpose strings, and a consent string that
 * one test decodes bit by bit from URL-safe Base64.
 */
package co.dorlerio.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welronix.unityjavabridge.UnityPlayerNativeActivity;

import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnhanceAdsTest {
    private Activity game;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(game);
    }

    @Test
    public void optInAndOptOutStoreConsent() {
        EnhanceAds.serviceTermsOptIn(game);
        // Opting in stores 82 vendor flags with only the last set, and a purpose string with its
        // first and third characters set; opting out stores zeros only.
        assertStored("OPTED_IN", "0".repeat(81) + "1", "101");
        assertEquals(EnhanceAds.ServiceTermsState.OPTED_IN, EnhanceAds.getServiceTermsState(game));
        EnhanceAds.serviceTermsOptOut(game);
        assertStored("OPTED_OUT", "0", "000");
        assertEquals(EnhanceAds.ServiceTermsState.OPTED_OUT, EnhanceAds.getServiceTermsState(game));
    }

    private void assertStored(String state, String vendors, String purposes) {
        assertEquals(state, prefs.getString("ENH_IABConsent_state", null));
        assertEquals("1", prefs.getString("IABConsent_SubjectToGDPR", null));
        assertFalse(prefs.getBoolean("IABConsent_CMPPresent", true));
        assertEquals(vendors, prefs.getString("IABConsent_ParsedVendorConsents", null));
        assertEquals(purposes, prefs.getString("IABConsent_ParsedPurposeConsents", null));
    }

    @Test
    public void stateIsUnknownForNothingOrOtherText() {
        assertEquals(EnhanceAds.ServiceTermsState.UNKNOWN, EnhanceAds.getServiceTermsState(game));
        prefs.edit().putString("ENH_IABConsent_state", "MAYBE").commit();
        assertEquals(EnhanceAds.ServiceTermsState.UNKNOWN, EnhanceAds.getServiceTermsState(game));
    }

    private byte[] bytes;
    private int pos;

    /**
     * Reads n bits, most significant first, from bytes at the bit index pos and advances pos; with
     * bytes[0] = 0b00000100 and pos = 0, read(6) takes 000001 and returns 1.
     */
    private long read(int n) {
        long v = 0;
        for (int i = 0; i < n; i++, pos++) {
            v = v << 1 | (bytes[pos / 8] >> (7 - pos % 8) & 1);
        }
        return v;
    }

    @Test
    public void consentStringDecodesBitByBit() {
        for (boolean optIn : new boolean[] {true, false}) {
            // Both bounds are in tenths of a second, the unit of the 36-bit timestamps, so the
            // created time must fall between them.
            long before = System.currentTimeMillis() / 100;
            if (optIn) EnhanceAds.serviceTermsOptIn(game); else EnhanceAds.serviceTermsOptOut(game);
            long after = System.currentTimeMillis() / 100;
            String text = prefs.getString("IABConsent_ConsentString", null);
            // The text must hold no '+', '/', '=' or whitespace, that is URL-safe Base64 without
            // padding.
            assertFalse(text.matches(".*[+/=\\s].*"));
            bytes = Base64.getUrlDecoder().decode(text);
            pos = 0;
            assertEquals(1, read(6));
            long created = read(36);
            assertTrue(created >= before && created <= after);
            assertEquals(created, read(36));
            assertEquals(0, read(12 + 12 + 6));
            assertEquals('E' - 'A', read(6));
            assertEquals('N' - 'A', read(6));
            assertEquals(131, read(12));
            // The first stored purpose lands in the top bit of this 24-bit field, so "101" becomes
            // 0b101 << 21; the 82 that follows matches the length of the vendor string.
            assertEquals(optIn ? 0b101L << 21 : 0, read(24));
            assertEquals(82, read(16));
            assertEquals(1, read(1));
            assertEquals(0, read(1));
            assertEquals(optIn ? 1 : 0, read(12));
            // The single entry is a 0 bit and the 16-bit id 82, the position of the only '1' in
            // the vendor string.
            if (optIn) {
                assertEquals(0, read(1));
                assertEquals(82, read(16));
            }
            // The string must be just as many bytes as the bits need, and the leftover padding
            // bits must all be zero.
            assertEquals((pos + 7) / 8, bytes.length);
            assertEquals(0, read(bytes.length * 8 - pos));
        }
    }
}
