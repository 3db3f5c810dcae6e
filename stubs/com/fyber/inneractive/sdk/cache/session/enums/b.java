// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The session types, each with the unit type it reports under.
package com.fyber.inneractive.sdk.cache.session.enums;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;

public enum b {
    NONE(null),
    BANNER_DISPLAY(UnitDisplayType.BANNER),
    RECTANGLE_DISPLAY(UnitDisplayType.MRECT),
    INTERSTITIAL_VIDEO(UnitDisplayType.INTERSTITIAL),
    REWARDED_VIDEO(UnitDisplayType.REWARDED);

    public final UnitDisplayType a;

    b(UnitDisplayType unitType) {
        this.a = unitType;
    }
}
