/*
 * Robolectric tests of CuHttp's requests for a signed-in user. When the server rejects the token,
 * the user is signed out. Each request carries the stored token, the user name and the device
 * language. Errors and the SAP toast are handled as the tests expect. Answers are collected in a
 * list field, and one test takes a request off a stopped Volley queue so that an error can be
 * delivered to it by hand. After a test points the host elsewhere, TestSupport.server restores the
 * shared server.
 */
package com.hyphenate.curtainups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.ui.MainActivity;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.MySingleton;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Job 14: CuHttp and CuJsonRequest against the server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    /**
     * Callback answers in the order they arrive; JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void aRejectedTokenSignsOut() {
        MainActivity main = TestSupport.signIn("carol", "carol123");
        // Replacing the stored token with one the server does not know gets the me tab's request
        // rejected, which is expected to sign the user out.
        SharedPreferenceUtils.getInstance(main).setValue("authToken", "stolen");
        TestSupport.click(main.findViewById(R.id.btn_tab_me));
        TestSupport.idleUntil(() -> EMClient.getInstance().getCurrentUser() == null);
    }

    @Test
    public void requestsCarryTokenUserAndLang() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        Map<String, String> seen = new HashMap<>();
        // An HTTPS server on a free port that records the headers and body of each request and
        // answers {"ok":1}.
        HttpsServer capture = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.setHttpsConfigurator(new HttpsConfigurator(serverSsl()));
        capture.createContext("/", exchange -> {
            seen.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            seen.put("Username", exchange.getRequestHeaders().getFirst("Username"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        capture.start();
        try {
            // Points the app's host at the capturing server for this one request.
            System.setProperty("curtainups.host", "localhost:" + capture.getAddress().getPort());
            new CuHttp(main).HttpRequest(Request.Method.POST, new JSONObject().put("x", 1), "echo", answers::add);
            TestSupport.idleUntil(() -> !answers.isEmpty());
        } finally {
            // The server is stopped and the host reset to the shared server even when the wait
            // fails, so later tests are not sent here.
            capture.stop(0);
            TestSupport.server();
        }
        // The Authorization header is the stored auth token as it is, with no prefix.
        assertEquals(SharedPreferenceUtils.getInstance(main).getStringValue("authToken", ""), seen.get("Authorization"));
        assertEquals("alice", seen.get("Username"));
        JSONObject sent = new JSONObject(seen.get("body"));
        assertEquals(1, sent.getInt("x"));
        // The fields sent are kept, and a lang field with the default locale's language code is
        // added.
        assertEquals(java.util.Locale.getDefault().getLanguage(), sent.getString("lang"));
    }

    @Test
    public void errorsShowTheirDescriptionAndA200ErrorAnswersNull() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        // The server refuses eventStatus with an empty body; the error's description is toasted
        // and the callback is not run.
        new CuHttp(main).HttpRequest(Request.Method.POST, new JSONObject(), "eventStatus", answers::add, new ProgressDialog(main));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("missing field: "));
        assertTrue(answers.isEmpty());

        Request<?> request = queued(main);
        assertTrue(request.getTimeoutMs() > 0); // a server that never answers is given up on
        // An error that wraps a 200 response with no body is expected to reach the callback once,
        // with null.
        request.deliverError(new VolleyError(new NetworkResponse(200, new byte[0], false, 0, new ArrayList<>())));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        ShadowToast.reset();
        // A count of 0 shows no toast, while 5 shows a toast ending in +5.
        CuHttp.showSAP(new JSONObject().put("saps", 0), main);
        assertNull(ShadowToast.getTextOfLatestToast());
        CuHttp.showSAP(new JSONObject().put("saps", 5), main);
        assertEquals("社交活跃度+5", ShadowToast.getTextOfLatestToast());
    }

    /** Queues a request on a stopped queue and hands it back, so its listeners can be driven. */
    private Request<?> queued(Activity activity) throws Exception {
        // MySingleton's queue is private, so it is read by reflection.
        Field field = MySingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(MySingleton.getInstance(activity));
        // Stopping the queue keeps the next request from being dispatched, so it stays queued.
        queue.stop();
        new CuHttp(activity).HttpRequest(Request.Method.GET, new JSONObject(), "sap", answers::add);
        List<Request<?>> found = new ArrayList<>();
        // The filter adds each queued request to found and returns false, so nothing is cancelled;
        // the last request collected is the one returned.
        queue.cancelAll(r -> found.add(r) && false);
        return found.get(found.size() - 1);
    }

    /**
     * Builds a TLS context from the PKCS12 file named by the stubserver.keystore property, with
     * one password for both the store and its key.
     */
    private static SSLContext serverSsl() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source leave the JDK defaults in place; only the
        // server's own key is supplied.
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
