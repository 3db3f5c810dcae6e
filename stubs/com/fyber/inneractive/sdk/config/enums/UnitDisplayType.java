// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
package com.fyber.inneractive.sdk.config.enums;

public enum UnitDisplayType {
    BANNER("banner"), MRECT("mrect"), INTERSTITIAL("interstitial"), REWARDED("rewarded");

    private final String value;

    UnitDisplayType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
