/*
 * Checks two helpers from the base library. HookInspect.isHooked turns true once a known hooking
 * framework's installer package is installed. NetWorkHelper.makeHttpPostRequest is tested against
 * a local HTTP server. The three requests run one at a time, and each waits for its answer, so the
 * answers list follows the order of the requests.
 */
package com.plugins.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseToolsTest {
    @Test
    public void hookInspectFindsAnInstalledHookingFramework() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With no such package installed, a freshly built activity is not reported as hooked.
        assertFalse(HookInspect.isHooked(activity));

        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        // Installing only a PackageInfo with this package name through the Robolectric package
        // manager is enough to flip the result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xposed);

        assertTrue(HookInspect.isHooked(activity));
    }

    @Test
    public void postSendsTheJsonAndAnswersWithTheBodyOrTheFailure() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> received = new ArrayList<>();
        // /config records the raw request body and answers 200 with fixed JSON. /missing answers
        // 500 with no body, which is what the length -1 means.
        server.createContext("/config", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"inAppProductInfo\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<String> answers = new ArrayList<>();
            NetWorkListener listener = new NetWorkListener() {
                @Override
                public void onRequestSuccess(String info) {
                    answers.add("ok " + info);
                }

                @Override
                public void onRequestFailed(int code, String msg) {
                    answers.add("failed " + code);
                }
            };
            NetWorkHelper.makeHttpPostRequest(null, base + "/config", new JSONObject().put("_cloudApiVersion", 4), listener);
            await(answers, 1);
            NetWorkHelper.makeHttpPostRequest(null, base + "/missing", new JSONObject(), listener);
            await(answers, 2);
            // A request to the log1 address gets no HTTP status, and the listener sees code -1
            // instead of a server code.
            NetWorkHelper.makeHttpPostRequest(null, NetWorkHelper.log1("GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI="), new JSONObject(), listener);
            await(answers, 3);

            assertEquals("{\"_cloudApiVersion\":4}", received.get(0));
            assertEquals("ok {\"inAppProductInfo\":[]}", answers.get(0));
            assertEquals("failed 500", answers.get(1));
            assertEquals("failed -1", answers.get(2));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, and idles the main looper so posted
     * callbacks can run. It stops early once count answers exist and never fails itself, so a
     * timeout shows up as a failed assert.
     */
    private static void await(List<String> answers, int count) throws InterruptedException {
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
