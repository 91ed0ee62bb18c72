/*
 * String resource ids; the bottom view formats stringPolicyFormat with the stringPolicyLink text.
 */
package privacy.policy;

public final class StringIds {
    public static final int stringBody = 2131755234;
    public static final int stringCommon = 2131755783;
    public static final int stringPolicyFormat = 2131755787;
    public static final int stringPolicyLink = 2131755788;
}
