// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The base of an ad's content; a() lets it go.
package com.fyber.inneractive.sdk.flow;

public class j {
    public void a() {
    }
}
