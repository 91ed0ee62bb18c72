/*
 * An immutable set of three hosts, each paired with its flag: every field is final and set once in
 * the constructor, and each getter returns its field as given. No method changes an instance after
 * it is built.
 */
package config;

/**
 * The hosts a remote config is fetched from (primary, secondary, tertiary) and, for each, whether
 * it keeps per-channel copies.
 */
public class LoadParams {
    private final String primaryHost;
    private final boolean primaryChannelEnabled;
    private final String secondaryHost;
    private final boolean secondaryChannelEnabled;
    private final String tertiaryHost;
    private final boolean tertiaryChannelEnabled;

    /**
     * Arguments alternate host and flag in primary, secondary, tertiary order. Swapping two hosts
     * or two flags still compiles, so callers must keep that order. No host is checked, so a null
     * or empty one is stored and returned as is.
     */
    public LoadParams(String primaryHost, boolean primaryChannelEnabled, String secondaryHost,
                      boolean secondaryChannelEnabled, String tertiaryHost, boolean tertiaryChannelEnabled) {
        this.primaryHost = primaryHost;
        this.primaryChannelEnabled = primaryChannelEnabled;
        this.secondaryHost = secondaryHost;
        this.secondaryChannelEnabled = secondaryChannelEnabled;
        this.tertiaryHost = tertiaryHost;
        this.tertiaryChannelEnabled = tertiaryChannelEnabled;
    }

    public String getPrimaryHost() {
        return primaryHost;
    }

    public boolean isPrimaryChannelEnabled() {
        return primaryChannelEnabled;
    }

    public String getSecondaryHost() {
        return secondaryHost;
    }

    public boolean isSecondaryChannelEnabled() {
        return secondaryChannelEnabled;
    }

    public String getTertiaryHost() {
        return tertiaryHost;
    }

    public boolean isTertiaryChannelEnabled() {
        return tertiaryChannelEnabled;
    }
}
