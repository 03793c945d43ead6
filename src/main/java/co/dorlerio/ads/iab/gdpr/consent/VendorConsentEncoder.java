package co.dorlerio.ads.iab.gdpr.consent;

import android.util.Base64;

/**
 * This class is responsible base64 encoding {@link VendorConsent}.
 */
public class VendorConsentEncoder {

    /**
     * Encodes {@link VendorConsent} as a base64 string.
     *
     * @param vendorConsent The VendorConsent that we wish to base64 encode.
     * @return base64 string of the VendorConsent
     */
    public static String toBase64String(final VendorConsent vendorConsent) {

        // URL-safe alphabet without padding or line breaks: '-' and '_' replace '+' and '/', and
        // no trailing '=' or line feed is added.
        return Base64.encodeToString(vendorConsent.toByteArray(), Base64.NO_PADDING |
                Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
