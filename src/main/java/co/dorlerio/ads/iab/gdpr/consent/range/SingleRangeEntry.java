package co.dorlerio.ads.iab.gdpr.consent.range;

import java.util.BitSet;

/**
 * A range entry that names one vendor.
 */
public class SingleRangeEntry implements RangeEntry {

    private final int vendorId;

    public SingleRangeEntry(final int vendorId) {
        this.vendorId = vendorId;
    }

    @Override
    public int appendTo(final BitSet bits, final int offset) {
        // A 0 bit marks a single vendor, followed by its 16-bit ID.
        for (int i = 0; i < 16; i++) {
            // The marker bit is never written. It reads 0 only because build() clears the set
            // first. Only the low 16 bits of vendorId are kept.
            bits.set(offset + 1 + i, ((vendorId >> (15 - i)) & 1) == 1);
        }
        // 1 marker bit plus 16 ID bits.
        return offset + 17;
    }
}
