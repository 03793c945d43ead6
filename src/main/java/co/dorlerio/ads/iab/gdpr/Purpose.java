/*
 * Lists the numbered consent purposes, each holding its numeric id. getId gives the number for an
 * enum value, and valueOf(int) maps a number back to its value.
 */
package co.dorlerio.ads.iab.gdpr;

public enum Purpose {
    /**
     * 1. Information storage and access.
     */
    STORAGE_AND_ACCESS(1),
    /**
     * 2. Personalisation.
     */
    PERSONALIZATION(2),
    /**
     * 3. Ad selection, delivery and reporting.
     */
    AD_SELECTION(3),
    /**
     * 4. Content selection, delivery and reporting.
     */
    CONTENT_DELIVERY(4),
    /**
     * 5. Measurement.
     */
    MEASUREMENT(5),
    /**
     * This value is the fallback that valueOf(int) returns for any id outside 1 to 5.
     */
    UNDEFINED(-1);

    private final int id;

    Purpose(final int id) {
        this.id = id;
    }

    /**
     * This overloads the enum's built-in valueOf(String). For example, 3 returns AD_SELECTION,
     * while 0 or -1 returns UNDEFINED.
     */
    public static Purpose valueOf(final int id) {

        Purpose purpose;

        switch (id) {
            case 1:
                purpose = STORAGE_AND_ACCESS;
                break;
            case 2:
                purpose = PERSONALIZATION;
                break;
            case 3:
                purpose = AD_SELECTION;
                break;
            case 4:
                purpose = CONTENT_DELIVERY;
                break;
            case 5:
                purpose = MEASUREMENT;
                break;
            default:
                purpose = UNDEFINED;
        }
        return purpose;
    }

    public int getId() {
        return this.id;
    }
}
