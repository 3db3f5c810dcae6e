// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
}
