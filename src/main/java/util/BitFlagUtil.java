package util;

public class BitFlagUtil {

    /**
     * True when any bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
