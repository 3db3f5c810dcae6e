// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The events a session counts.
package com.fyber.inneractive.sdk.cache.session.enums;

public enum a {
    IMPRESSION
}
