package co.dorlerio.ads.iab.gdpr.consent.range;

import java.util.BitSet;

/**
 * One entry of a consent record's vendor range section.
 */
public interface RangeEntry {

    /**
     * Writes this entry into bits at offset, most significant bit first.
     *
     * @return the offset just after the entry
     */
    int appendTo(BitSet bits, int offset);
}
