/*
 * Holds one session record for each session type except NONE. It serializes them into a JSON
 * object whose content array has one entry per type, giving its type value, its subType and its
 * session data.
 */
package com.fyber.inneractive.sdk.cache.session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class f
{
	public HashMap<com.fyber.inneractive.sdk.cache.session.enums.b, e> a = new HashMap<com.fyber.inneractive.sdk.cache.session.enums.b, e>() {
		{
			for (com.fyber.inneractive.sdk.cache.session.enums.b
					sessionType : com.fyber.inneractive.sdk.cache.session.enums.b.values()) {
				if (sessionType != com.fyber.inneractive.sdk.cache.session.enums.b.NONE) {
					put(sessionType, new e());
				}
			}
		}
	};

	public JSONObject a()
	{
		JSONObject collection = new JSONObject();
		try
		{
			JSONArray content = new JSONArray();

			for (Map.Entry<com.fyber.inneractive.sdk.cache.session.enums.b, e> session : a.entrySet())
			{
				com.fyber.inneractive.sdk.cache.session.enums.b sessionType = session.getKey();
				// A failure while building one entry drops only that entry; the others still go
				// into the array.
				try
				{
					JSONObject currSession = new JSONObject();

					currSession.put("type", sessionType.a.value());
					String sessionSubType = "display";
					// subType is video for any session type whose constant name contains "video"
					// in any case, and display otherwise.
					if (sessionType.name().toLowerCase().contains("video")) {
						sessionSubType = "video";
					}
					currSession.put("subType", sessionSubType);
					currSession.put("session_data", session.getValue().a( true, true ));
					
					content.put(currSession);
				}
				catch (Exception e) {}
			}
			
			collection.put("content", content);
		}
		catch (Exception e) {}

		return collection;
	}
}
