/*
 * Packs the fields set through the with methods into the bit layout of a version 1 consent record
 * and returns the result as bytes. build() writes each field, most significant bit first, at a
 * running offset in a BitSet through write(). Purposes are set as single bits, and range entries
 * write themselves and return the new offset. The bits are then copied into a byte array padded to
 * whole bytes. The BitSet and offset are builder state reset at the start of build(), so one
 * builder can build again.
 */
package co.dorlerio.ads.iab.gdpr.consent.implementation.v1;

import co.dorlerio.ads.iab.gdpr.Purpose;
import co.dorlerio.ads.iab.gdpr.consent.VendorConsent;
import co.dorlerio.ads.iab.gdpr.consent.range.RangeEntry;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a version 1 consent record. Times are epoch milliseconds and are stored in deciseconds;
 * the CMP ID, CMP version and consent screen are 0. Only the range encoding (type 1) writes a
 * vendor section.
 */
public class VendorConsentBuilder {

    private long consentRecordCreatedOn;
    private long consentRecordLastUpdatedOn;
    private Set<Purpose> allowedPurposes = new HashSet<>();
    private List<RangeEntry> rangeEntries = new ArrayList<>();
    private int vendorEncodingType;
    private boolean defaultConsent;
    private String consentLanguage;
    private int vendorListVersion;
    private int maxVendorId;

    /**
     * Scratch state for build(): the bits written so far and the index of the next bit to write.
     */
    private final BitSet bits = new BitSet();
    private int offset;

    public VendorConsentBuilder withConsentRecordCreatedOn(final long consentRecordCreatedOn) {
        this.consentRecordCreatedOn = consentRecordCreatedOn;
        return this;
    }

    public VendorConsentBuilder withConsentRecordLastUpdatedOn(final long consentRecordLastUpdatedOn) {
        this.consentRecordLastUpdatedOn = consentRecordLastUpdatedOn;
        return this;
    }

    public VendorConsentBuilder withAllowedPurposes(final Set<Purpose> allowedPurposes) {
        this.allowedPurposes = allowedPurposes;
        return this;
    }

    public VendorConsentBuilder withRangeEntries(final List<RangeEntry> rangeEntries) {
        this.rangeEntries = rangeEntries;
        return this;
    }

    public VendorConsentBuilder withVendorEncodingType(final int vendorEncodingType) {
        this.vendorEncodingType = vendorEncodingType;
        return this;
    }

    public VendorConsentBuilder withDefaultConsent(final boolean defaultConsent) {
        this.defaultConsent = defaultConsent;
        return this;
    }

    /**
     * @param consentLanguage two capital letters, e.g. "EN"
     */
    public VendorConsentBuilder withConsentLanguage(final String consentLanguage) {
        this.consentLanguage = consentLanguage;
        return this;
    }

    public VendorConsentBuilder withVendorListVersion(final int vendorListVersion) {
        this.vendorListVersion = vendorListVersion;
        return this;
    }

    public VendorConsentBuilder withMaxVendorId(final int maxVendorId) {
        this.maxVendorId = maxVendorId;
        return this;
    }

    public VendorConsent build() {
        bits.clear();
        offset = 0;
        write(1, 6); // version
        // Epoch milliseconds become deciseconds in 36 bits: 1,500,000,000,000 ms becomes
        // 15,000,000,000, well under 2^36 (about 68.7 billion).
        write(consentRecordCreatedOn / 100, 36);
        write(consentRecordLastUpdatedOn / 100, 36);
        write(0, 12); // CMP ID
        write(0, 12); // CMP version
        write(0, 6); // consent screen
        // Each letter is stored as its distance from 'A', so "EN" gives 4 and 13; consentLanguage
        // must be set and hold at least two characters before build().
        write(consentLanguage.charAt(0) - 'A', 6);
        write(consentLanguage.charAt(1) - 'A', 6);
        write(vendorListVersion, 12);
        // Purpose 1 is the first of the 24 purpose bits.
        for (Purpose purpose : allowedPurposes) {
            // The purpose field starts at bit 132 (6+36+36+12+12+6+6+6+12), so purpose 1 sets bit
            // 132 and purpose 24 sets bit 155; an id outside 1 to 24 would land in a neighbouring
            // field.
            bits.set(offset + purpose.getId() - 1);
        }
        // The offset is advanced by the whole field rather than written, because its bits were set
        // directly above; it is now 156.
        offset += 24;
        write(maxVendorId, 16);
        write(vendorEncodingType, 1);
        // With type 0 nothing follows, so the record ends at bit 173.
        if (vendorEncodingType == 1) {
            write(defaultConsent ? 1 : 0, 1);
            write(rangeEntries.size(), 12);
            for (RangeEntry entry : rangeEntries) {
                // Each entry returns where the next one begins; a SingleRangeEntry takes 17 bits.
                offset = entry.appendTo(bits, offset);
            }
        }

        // Rounds the bit count up to whole bytes: 173 bits give (173+7)/8 = 22 bytes, and the last
        // 3 bits stay zero.
        final byte[] bytes = new byte[(offset + 7) / 8];
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            // Bit i goes to byte i/8, most significant bit first: bit 132 sets 0x08 in byte 16.
            bytes[i / 8] |= 0x80 >> (i % 8);
        }
        // The record returns this same array on every toByteArray call.
        return new VendorConsent() {
            @Override
            public byte[] toByteArray() {
                return bytes;
            }
        };
    }

    /**
     * Writes the low size bits of value, highest first, and drops any higher bits; write(4, 6)
     * stores 000100.
     */
    private void write(final long value, final int size) {
        for (int i = 0; i < size; i++) {
            bits.set(offset + i, ((value >> (size - 1 - i)) & 1) == 1);
        }
        offset += size;
    }
}
