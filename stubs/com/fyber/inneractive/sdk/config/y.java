// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// A unit's configuration, with its display settings in c.
package com.fyber.inneractive.sdk.config;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;

public class y implements z {
    public a c;

    public static class a {
        public UnitDisplayType b;
    }
}
