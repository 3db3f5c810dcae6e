// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// A banner's content: the ad view (i), its controller (h), whether its impression is still to be
// reported (j), its session (b) and its unit configuration (d).
package com.fyber.inneractive.sdk.dv.banner;

import com.fyber.inneractive.sdk.config.z;
import com.fyber.inneractive.sdk.response.e;

public class a extends com.fyber.inneractive.sdk.dv.a {
    public Object i;
    public b h;
    public boolean j = true;
    public e b;
    public z d;

    @Override
    public void a() {
        i = null;
        h = null;
    }
}
