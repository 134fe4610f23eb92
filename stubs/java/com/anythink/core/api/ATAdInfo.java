// Stand-in for the ad SDK's ATAdInfo: the description of a loaded or shown ad that the app reads.
// Every ad here comes from the stand-in itself, so the network, source, type and price it
// reports are the stand-in's own constants below, not those of any real ad network.
package com.anythink.core.api;

public class ATAdInfo {
    /** The stand-in is its own ad network, with no real network's firm id. */
    public static final int STAND_IN_NETWORK_FIRM_ID = 0;
    public static final String STAND_IN_SOURCE_ID = "stand-in";
    public static final String STAND_IN_NETWORK_TYPE = "stand-in";
    /** Neither of the source types the app treats apart (1 and 3). */
    public static final int STAND_IN_SOURCE_AD_TYPE = 0;
    /** Nothing is paid for a stand-in ad. */
    public static final double STAND_IN_ECPM = 0.0;
    public static final String STAND_IN_ECPM_PRECISION = "exact";

    private final String placementId;
    private final String format;

    public ATAdInfo(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    public int getNetworkFirmId() { return STAND_IN_NETWORK_FIRM_ID; }

    public String getAdsourceId() { return STAND_IN_SOURCE_ID; }

    /** The stand-in has a single source, so its index in the placement's waterfall is 0. */
    public int getAdsourceIndex() { return 0; }

    public int getAdSourceAdType() { return STAND_IN_SOURCE_AD_TYPE; }

    public String getAdNetworkType() { return STAND_IN_NETWORK_TYPE; }

    public double getEcpm() { return STAND_IN_ECPM; }

    public String getEcpmPrecision() { return STAND_IN_ECPM_PRECISION; }

    /** The kind of ad: rewarded video, interstitial or native. */
    public String getFormat() { return format; }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + placementId + ", format=" + format + ", source=" + STAND_IN_SOURCE_ID + "}";
    }
}
