// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The session of an ad rendered from a Google ad view.
package com.fyber.inneractive.sdk.dv;

public class f extends com.fyber.inneractive.sdk.response.e {
}
