// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// A session's counters.
package com.fyber.inneractive.sdk.cache.session;

import org.json.JSONException;
import org.json.JSONObject;

public class e {
    public int impressions;
    public int clicks;

    /** The counters as JSON: the impressions and the clicks, each where its flag asks for it. */
    public JSONObject a(boolean withImpressions, boolean withClicks) throws JSONException {
        JSONObject json = new JSONObject();
        if (withImpressions) {
            json.put("impressions", impressions);
        }
        if (withClicks) {
            json.put("clicks", clicks);
        }
        return json;
    }
}
