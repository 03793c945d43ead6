package co.dorlerio.ads.iab.gdpr.consent;

/**
 * A vendor consent record of the IAB consent string format.
 */
public interface VendorConsent {

    /**
     * @return the record's bits, most significant bit first, padded with zero bits to whole bytes
     */
    byte[] toByteArray();
}
