/*
 * Tests the app's HTTP calls against a CloudServer. setUp points SpriteConfig's host, port and
 * derived domain strings at that server, clears the Cache and reinitialises ServerConnection with
 * this test's application. call and callFailing pass one Outcome as both success and error
 * listener, then drive the main looper until it is answered, returning the value or the error. One
 * test also listens on the Volley queue to capture PUT bodies as they are queued.
 */
package com.teldevio.home.serverAPI;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.UpdateResult;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.VolleyUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        SpriteConfig.web = "127.0.0.1";
        // The port is read back from the server instead of being fixed.
        SpriteConfig.httpPort = String.valueOf(cloud.port());
        SpriteConfig.domain = "http://" + SpriteConfig.web + ":" + SpriteConfig.httpPort;
        SpriteConfig.apiDomain = SpriteConfig.domain + "/api";
        Cache.clearCache();
        // WebAPI.initServerAPI runs once per process, so UserPF would keep the first test's context
        ServerConnection.initConnection(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Cache.clearCache();
        cloud.stop();
    }

    @Test
    public void signupThenLoginLoadsIndexAndStoresToken() throws Exception {
        User signed = call(o -> User.signup("ann", "pw-ann", "ann@example.com", o, o));
        // Taken just before login: the stored expiry must be 30 days later, 2,592,000,000 ms,
        // within a minute either way.
        long before = System.currentTimeMillis();
        UpdateResult result = call(o -> User.login("ann", "pw-ann", "1.0", o, o));

        assertFalse(result.need_update);
        assertEquals(signed.id, Cache.getUser().id);
        assertEquals("ann@example.com", Cache.getUser().email);
        assertTrue(Cache.getDeviceGroups().isEmpty());
        assertFalse(ServerConnection.UserPF.readAccessToken().isEmpty());
        // SimpleDateFormat parses in the default time zone, the same zone as
        // System.currentTimeMillis compared through Date.
        long expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ServerConnection.UserPF.readExpiresDate()).getTime();
        assertEquals(before + 30L * 24 * 3600 * 1000, expires, 60 * 1000);
    }

    @Test
    public void serverErrorEnvelopeReachesErrorListenerAsSpriteException() {
        call(o -> User.signup("cal", "pw-cal", "cal@example.com", o, o));
        // Raising the server's minimum version above the 1.9 this login sends makes it answer with
        // an error envelope, which must reach the error listener as a SpriteException with code
        // 1011 and the server's message.
        cloud.minVersion = "2.0";

        VolleyError error = callFailing(o -> User.login("cal", "pw-cal", "1.9", o, o));

        assertTrue(error instanceof SpriteException);
        assertEquals(1011, ((SpriteException) error).getCode());
        assertTrue(error.getMessage(), error.getMessage().contains("update your APP"));
    }

    @Test
    public void groupUpdateSendsOnlyTheChangedFieldAndServerKeepsTheRest() throws Exception {
        call(o -> User.signup("bob", "pw-bob", "bob@example.com", o, o));
        call(o -> User.login("bob", "pw-bob", "1.0", o, o));
        Device device = new Device();
        device.name = "Backyard";
        device.serial = "SPR0001";
        device.version = "1.0";
        device.sw_version = "1.0";
        device.model = "SPRITE-8";
        device.zone_num = 8;
        call(o -> device.save(o, o));
        List<String> puts = new ArrayList<>();
        // Added after signup, login and save, so only the group update's PUTs are recorded; each
        // body is copied when the request is queued.
        VolleyUtil.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getMethod() == Request.Method.PUT)
                puts.add(new String(((JsonRequest<?>) request).getBody()));
        });

        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        assertEquals("Backyard", group.name);
        group.setting.address.city = "Fresno";
        call(o -> group.update(o, o));
        // Clearing the Cache before loadIndex makes the reloaded group come only from the server,
        // so matching name and setting show the server kept the fields the PUT left out.
        Cache.clearCache();
        call(o -> WebAPI.loadIndex(group.id, o, o));

        assertEquals(1, puts.size());
        JSONObject body = new JSONObject(puts.get(0));
        assertEquals(1, body.length());
        // active_windows is always sent whole next to the changed part of the setting
        assertEquals(2, body.getJSONObject("setting").length());
        assertEquals("{\"city\":\"Fresno\"}", body.getJSONObject("setting").getJSONObject("address").toString());
        CurrentDeviceGroup reloaded = CurrentDeviceGroup.getCurrent();
        assertEquals(group.name, reloaded.name);
        assertEquals(group.setting.toJson(), reloaded.setting.toJson());
    }

    /** Runs an app call with one object as both its listeners and waits for its success. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Outcome> request) {
        Outcome outcome = new Outcome();
        request.accept(outcome);
        outcome.await();
        // An error answer fails the test with the VolleyError as its cause.
        if (outcome.error != null) throw new AssertionError("error listener: " + outcome.error, outcome.error);
        return (T) outcome.value;
    }

    private static VolleyError callFailing(Consumer<Outcome> request) {
        Outcome outcome = new Outcome();
        request.accept(outcome);
        outcome.await();
        if (outcome.error == null) fail("success listener reached, error expected");
        return outcome.error;
    }

    @SuppressWarnings("rawtypes")
    private static class Outcome implements Response.Listener, Response.ErrorListener {
        /**
         * Set last in both callbacks, after value or error, so await sees the result once answered
         * is true.
         */
        volatile boolean answered;
        Object value;
        VolleyError error;

        @Override
        public void onResponse(Object response) {
            value = response;
            answered = true;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
            answered = true;
        }

        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!answered && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // Sleeps only while still unanswered, giving the network threads 20 ms before the
                // next idle.
                if (!answered) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            assertTrue("no answer within 10 s", answered);
        }
    }
}
