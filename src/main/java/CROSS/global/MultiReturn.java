package CROSS.global;

/**
 * This is an all-public generic utility class that contains 1-3 Strings.
 * It is used for convenience when a method needs to return two, or three Strings
 * (because of the limitations on returning multiple items from
 * java methods).
 *
 */
public class MultiReturn {

    /**
     * Any String may be placed here.
     */
    public String s1;
    /**
     * Any String may be placed here.
     */
    public String s2;
    /**
     * Any String may be placed here.
     */
    public String s3;

}
