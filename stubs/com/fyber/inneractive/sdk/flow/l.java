// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// The base of an ad's controller: its spot (a_9), its content (b_3) and the session events it reports,
// kept in reported so that a run can read them.
package com.fyber.inneractive.sdk.flow;

import com.fyber.inneractive.sdk.cache.session.enums.a_2;
import com.fyber.inneractive.sdk.cache.session.enums.b;

import java.util.ArrayList;
import java.util.List;

public abstract class l<T extends j, L> {
    public Object a_9;
    public T b_3;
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
    public void a(a_2 event, b sessionType) {
        reported.add(event + " " + sessionType);
    }

    public void destroy() {
        a_9 = null;
        b_3 = null;
        session = null;
    }
}
