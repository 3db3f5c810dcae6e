// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The content of an ad rendered from a Google ad view.
package com.fyber.inneractive.sdk.dv;

public class a extends com.fyber.inneractive.sdk.flow.j {
}
