/*
 * Tests two parts of the ad SDK by setting their fields directly. The first reads the content
 * array built by new f().a() and expects four types with set subTypes and no impressions. The
 * second uses the banner helper to wire a controller b around an AdView. It then calls
 * a(container), t() and destroy() in turn and checks the container's child, the values of f() and
 * p(), and the entries in the reported list.
 */
package com.fyber.inneractive.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.cache.session.f;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.config.y;
import com.fyber.inneractive.sdk.dv.banner.a;
import com.fyber.inneractive.sdk.dv.banner.b;
import com.fyber.inneractive.sdk.flow.j;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two classes of the ad SDK: the session report and the banner controller. */
@RunWith(RobolectricTestRunner.class)
public class AdFragmentsTest {
    @Test
    public void theSessionReportListsEveryTypeButNone() throws Exception {
        // Each entry's type is mapped to its subType, and every entry must show zero impressions
        // under session_data.
        JSONArray content = new f().a().getJSONArray("content");

        Map<String, String> subTypes = new HashMap<>();
        for (int i = 0; i < content.length(); i++) {
            JSONObject session = content.getJSONObject(i);
            subTypes.put(session.getString("type"), session.getString("subType"));
            assertEquals(0, session.getJSONObject("session_data").getInt("impressions"));
        }
        // The count of four means banner, mrect, interstitial and rewarded are the only types
        // listed.
        assertEquals(4, content.length());
        assertEquals("display", subTypes.get("banner"));
        assertEquals("display", subTypes.get("mrect"));
        assertEquals("video", subTypes.get("interstitial"));
        assertEquals("video", subTypes.get("rewarded"));
    }

    /**
     * Builds the object graph by hand. The AdView of the given size goes in content field i, a new
     * dv.f in field b, and a config y in field d, whose nested y.a holds the unit type. The
     * controller's field b then holds the content.
     */
    private static b banner(UnitDisplayType unitType, AdSize size) {
        AdView view = new AdView(RuntimeEnvironment.getApplication());
        view.setAdSize(size);
        a content = new a();
        content.i = view;
        content.b = new com.fyber.inneractive.sdk.dv.f();
        y config = new y();
        config.c = new y.a();
        config.c.b = unitType;
        content.d = config;
        b controller = new b();
        controller.b = content;
        return controller;
    }

    @Test
    public void aBannerIsRenderedIntoItsContainerAndReportedOnce() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        b controller = banner(UnitDisplayType.MRECT, AdSize.MEDIUM_RECTANGLE);
        AdView view = (AdView) controller.b.i;

        // While field a is null the container stays empty. Once a holds a string, the same AdView
        // is added, and the content's field h points back to the controller.
        controller.a(container);
        assertEquals(0, container.getChildCount());

        controller.a = "spot";
        controller.a(container);
        assertSame(view, container.getChildAt(0));
        assertSame(controller, controller.b.h);
        assertTrue(controller.a((View) container));
        // For MEDIUM_RECTANGLE, f() and p() give the AdSize width 300 and height 250.
        assertEquals(300, controller.f());
        assertEquals(250, controller.p());

        // After t() the view leaves the container and a(View) is false. The next a(container) call
        // adds no second impression, so reported keeps exactly one entry.
        controller.t();
        assertEquals(0, container.getChildCount());
        assertFalse(controller.a((View) container));
        controller.a(container);
        assertEquals(Arrays.asList("IMPRESSION RECTANGLE_DISPLAY"), controller.reported);

        controller.destroy();
        // After destroy() the container is empty, field b is null, and both sizes read 0.
        assertEquals(0, container.getChildCount());
        assertNull(controller.b);
        assertEquals(0, controller.f());
        assertEquals(0, controller.p());
    }

    @Test
    public void otherUnitsAreReportedAsBannersAndOnlyAdViewContentIsTaken() {
        b controller = banner(UnitDisplayType.BANNER, AdSize.BANNER);
        controller.a = "spot";
        controller.a(new FrameLayout(RuntimeEnvironment.getApplication()));

        // A BANNER unit is reported as BANNER_DISPLAY, not with the rectangle name.
        assertEquals(Arrays.asList("IMPRESSION BANNER_DISPLAY"), controller.reported);
        // The Object overload returns true for a dv.a instance and false for a flow.j one.
        assertTrue(controller.a(new com.fyber.inneractive.sdk.dv.a()));
        assertFalse(controller.a(new j()));
    }
}
