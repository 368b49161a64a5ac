package CROSS.global.db;

/**
 * This item is used solely as a data object (like a struct in C/Pascal....)
 *
 */
public class ReturnLangIDs {

    /** An array for all of the possible language IDs. */
    @SuppressWarnings("WeakerAccess")
    public byte[] lang_ids;
}
