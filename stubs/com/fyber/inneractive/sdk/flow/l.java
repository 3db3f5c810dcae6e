// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The base of an ad's controller: its spot (a), its content (b) and the session events it reports,
// kept in reported so that a run can read them.
package com.fyber.inneractive.sdk.flow;

import com.fyber.inneractive.sdk.cache.session.enums.a;
import com.fyber.inneractive.sdk.cache.session.enums.b;

import java.util.ArrayList;
import java.util.List;

public abstract class l<T extends j, L> {
    public Object a;
    public T b;
    public boolean shown;
    public com.fyber.inneractive.sdk.dv.f session;
    public final List<String> reported = new ArrayList<>();

    /** Marks the ad as shown. */
    public void A() {
        shown = true;
    }

    /** Takes the session that the shown ad reports to. */
    public void b(com.fyber.inneractive.sdk.dv.f adSession) {
        session = adSession;
    }

    /** Reports a session event under a session type. */
    public void a(a event, b sessionType) {
        reported.add(event + " " + sessionType);
    }

    public void destroy() {
        a = null;
        b = null;
        session = null;
    }
}
