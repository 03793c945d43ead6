/*
 * Records a user's data-consent choice and reads it back. Opt-in and opt-out both go through
 * storeDataConsentResult, which writes an internal state key and a set of IAB consent keys to the
 * default SharedPreferences in one editor. Part of that data is a base64 consent string built by
 * getBase64ConsentString with VendorConsentBuilder and VendorConsentEncoder. getServiceTermsState
 * later reads only the internal state key.
 */
package co.dorlerio.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.dorlerio.ads.iab.gdpr.Purpose;
import co.dorlerio.ads.iab.gdpr.consent.VendorConsent;
import co.dorlerio.ads.iab.gdpr.consent.VendorConsentEncoder;
import co.dorlerio.ads.iab.gdpr.consent.implementation.v1.VendorConsentBuilder;
import co.dorlerio.ads.iab.gdpr.consent.range.RangeEntry;
import co.dorlerio.ads.iab.gdpr.consent.range.SingleRangeEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnhanceAds {

    private static final String version = "0.0.3";

    /**
     * @return the version
     */
    public static final String getVersion() {
        return version;
    }

    /**
     * These purpose ids are the same two purposes that getBase64ConsentString grants on opt-in,
     * STORAGE_AND_ACCESS (1) and AD_SELECTION (3).
     */
    public static int[] getIABPurposeConsentIDs() { return new int[]{ 1, 3 }; }

    public static int getIABVendorId() { return 82; }

    public static ServiceTermsState getServiceTermsState(Context context) {
        // The application context is used so that every caller reaches the same default
        // preferences file, whatever context it passes in.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String value = preferences.getString("ENH_IABConsent_state", "");
        // A missing key gives the empty default, and any value other than these two exact strings
        // maps to UNKNOWN.
        return value.equals("OPTED_IN") ? ServiceTermsState.OPTED_IN : (value.equals("OPTED_OUT")
                ? ServiceTermsState.OPTED_OUT : ServiceTermsState.UNKNOWN);
    }

    public static void serviceTermsOptIn(Context context) {
        storeDataConsentResult(context, true);
    }

    public static void serviceTermsOptOut(Context context) {
        storeDataConsentResult(context, false);
    }

    /**
     * Used for storing IAB Data Consent results on the application's preferences.
     *
     * @param optIn         result of the Data Consent opt-in question
     */
    private static void storeDataConsentResult(Context context, boolean optIn) {
        Context localContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(localContext);
        // Store Data Consent state
        String stateString = optIn ? "OPTED_IN" : "OPTED_OUT";
        // The subject-to-GDPR flag is written as "1" for both choices.
        String gdprString = "1";

        String base64ConsentString = getBase64ConsentString(optIn);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ENH_IABConsent_state", stateString);

        // IAB Mediation data
        editor.putString("IABConsent_SubjectToGDPR", gdprString);
        editor.putString("IABConsent_ConsentString", base64ConsentString);
        editor.putBoolean("IABConsent_CMPPresent", false);
        // The vendor list always ends in 1 after a run of zeros, and opt-out stores a single "0".
        editor.putString("IABConsent_ParsedVendorConsents", optIn ? "0000000000000000000000000000000000000000000000000000000000000000000000000000000001" : "0");
        // The purpose flags read one position per purpose, so "101" marks purposes 1 and 3,
        // matching getIABPurposeConsentIDs.
        editor.putString("IABConsent_ParsedPurposeConsents", optIn ? "101" : "000");

        // commit writes to storage synchronously before returning, so all keys are saved together
        // in a single write.
        editor.commit();
    }

    private static String getBase64ConsentString(boolean optedIn) {
        // Purpose Consents
        Set<Purpose> allowedPurposes = new HashSet<>();
        // On opt-out, both the purpose set and the vendor list stay empty, so the encoded string
        // grants nothing.
        if (optedIn) {
            allowedPurposes.add(Purpose.STORAGE_AND_ACCESS);
            allowedPurposes.add(Purpose.AD_SELECTION);
        }

        // Vendor Consents
        List<RangeEntry> vendorList = new ArrayList<>();
        if (optedIn) {
            vendorList.add(new SingleRangeEntry(EnhanceAds.getIABVendorId()));
        }


        // Both the created and last-updated times get the same timestamp, so every stored choice
        // looks like a brand-new record.
        long now = System.currentTimeMillis();
        // Range encoding is selected, and default consent is false, so only vendors in range
        // entries count as consented. The maximum vendor id equals the single vendor id this class
        // grants.
        VendorConsent vendorConsent = new VendorConsentBuilder()
                .withConsentRecordCreatedOn(now)
                .withConsentRecordLastUpdatedOn(now)
                .withAllowedPurposes(allowedPurposes)
                .withRangeEntries(vendorList)
                .withVendorEncodingType(1) // Use RangeSection for 1; BitSection for 0
                .withDefaultConsent(false)
                .withConsentLanguage("EN")
                .withVendorListVersion(131)
                .withMaxVendorId(EnhanceAds.getIABVendorId())
                .build();
        return VendorConsentEncoder.toBase64String(vendorConsent);
    }

    public enum ServiceTermsState { OPTED_IN, OPTED_OUT, UNKNOWN }

    private static void logDebug(String message) { Log.d("EnhanceAds", message); }
}
