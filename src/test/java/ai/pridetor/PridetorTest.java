/*
 * Robolectric tests of the Pridetor entry points against the mock server from ServerTestBase. They
 * cover configure's key checks and signed headers, storage and refresh of the token, batching and
 * flushing of the event queue, transaction posts, geocoded location and the stored queue. Requests
 * are sent from background executors and answers arrive on other threads. The tests therefore wait
 * with takeRequest, take or await, and check outcomes through the stored token, the queue and the
 * "Pridetor" log tag. Geocoding is answered by PlaceGeocoder for every test in the class.
 */
package ai.pridetor;

import ai.pridetor.data.model.AppEvent;
import ai.pridetor.data.model.CallEvent;
import ai.pridetor.data.model.ClickEvent;
import ai.pridetor.data.model.Event;
import ai.pridetor.data.model.LocationInfo;
import ai.pridetor.data.model.ScreenChangeEvent;
import ai.pridetor.em.EventQueueManager;
import ai.pridetor.utils.Constants;
import ai.pridetor.utils.Utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = PridetorTest.PlaceGeocoder.class)
public class PridetorTest extends ServerTestBase {

    /** One place for every lookup: ShadowGeocoder answers per instance, the SDK makes one per lookup. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Every lookup returns the same single Pune address, whatever coordinates are given.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setLocality("Pune");
            a.setAdminArea("Maharashtra");
            a.setCountryName("India");
            a.setAddressLine(0, "1 MG Road");
            a.setPostalCode("411001");
            return List.of(a);
        }
    }

    /**
     * Computes what the tests expect as X-Signature: HMAC-SHA256 of the endpoint name (such as
     * "token" or "user_events") keyed with the secret key's UTF-8 bytes, then Base64.
     */
    static String sign(String name, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(name.getBytes(UTF_8)));
    }

    static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    String token() {
        return SessionManager.getInstance(app).getUserToken();
    }

    /**
     * Counts captured log lines under the "Pridetor" tag that contain the text. Logs pile up
     * during a test, so callers compare against earlier counts where needed.
     */
    static long logged(String text) {
        return ShadowLog.getLogsForTag("Pridetor").stream().filter(l -> l.msg.contains(text)).count();
    }

    /** The first request to each path, in any order (each sender has its own executor). */
    Map<String, RecordedRequest> take(String... paths) throws InterruptedException {
        Map<String, RecordedRequest> seen = new HashMap<>();
        while (!seen.keySet().containsAll(List.of(paths))) {
            RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no request to " + List.of(paths), r);
            seen.putIfAbsent(r.getPath(), r);
        }
        return seen;
    }

    /**
     * Configures in live mode and waits until the first token answer ("token-1") is stored.
     */
    void configured(String key) throws InterruptedException {
        Pridetor.configure(app, false, key);
        await(() -> "token-1".equals(token()));
    }

    @Test
    public void configureSendsSignedFingerprintAndStoresTokenOnce() throws Exception {
        // A null key is refused, and no instance is created.
        assertThrows(RuntimeException.class, () -> Pridetor.configure(app, true, null));
        assertNull(Pridetor.instance);

        Pridetor.configure(app, true, "key-1");
        RecordedRequest r = takeRequest("/token");
        assertEquals(app.getPackageName(), r.getHeader("X-Package-Name"));
        // The secret key travels as plain Base64 of its bytes, separately from the HMAC signature.
        assertEquals(Base64.getEncoder().encodeToString("key-1".getBytes(UTF_8)),
                r.getHeader("X-Secret-Key"));
        assertEquals(sign("token", "key-1"), r.getHeader("X-Signature"));
        JsonObject fp = body(r);
        assertTrue(fp.has("android_id") && fp.has("s_apps") && fp.has("app_tamper_data"));
        await(() -> "token-1".equals(token()));
        // The second argument true puts the SDK in sandbox mode.
        assertTrue(Constants.SANDBOX);
        assertEquals(Pridetor.instance.versionCode,
                SessionManager.getInstance(app).preferences.getLong("version_code", -1));

        // A second configure is ignored: the instance, the sandbox flag and the first key all stay
        // as they were.
        Pridetor first = Pridetor.instance;
        Pridetor.configure(app, false, "key-2");
        assertSame(first, Pridetor.instance);
        assertTrue(Constants.SANDBOX);
        assertEquals("key-1", Pridetor.getInstance().getSecretKey());
    }

    @Test
    public void configurationOverloadNeedsKeyAndSendsIt() throws Exception {
        // The builder overload refuses both null and an empty key.
        for (String bad : new String[]{null, ""}) {
            PridetorConfiguration c = new PridetorConfiguration.Builder().secretKey(bad).build();
            assertThrows(RuntimeException.class, () -> Pridetor.configure(app, c));
            assertNull(Pridetor.instance);
        }
        Pridetor.configure(app, new PridetorConfiguration.Builder().secretKey("key-2").build());
        RecordedRequest r = takeRequest("/token");
        assertEquals(Base64.getEncoder().encodeToString("key-2".getBytes(UTF_8)), r.getHeader("X-Secret-Key"));
        assertEquals(sign("token", "key-2"), r.getHeader("X-Signature"));
        assertTrue(body(r).has("android_id"));
        assertFalse(Constants.SANDBOX);
    }

    @Test
    public void tokenExpiredOnEventsBringsNewTokenOtherRefusalDoesNot() throws Exception {
        configured("key-4");
        assertEquals("token-1", Pridetor.getRequestToken());
        // Prepares the answer for any later token request, so a refresh would store "token-2".
        answer("/token", "{\"status\":200,\"message\":\"ok\",\"data\":{\"astk\":\"token-2\"}}");

        // A 403 whose message is not "Token Expired" is only logged as access denied and starts no
        // token request.
        answer("/user_events", "{\"status\":403,\"message\":\"Unknown token\"}");
        Pridetor.addEventInQueue(new CallEvent("u"));
        Pridetor.flush();
        assertEquals("token-1", takeRequest("/user_events").getHeader("X-Request-Token"));
        await(() -> logged("Access Denied >> Unknown token") == 1);
        assertEquals(0, logged("Token Expired >>"));

        // Only the "Token Expired" message starts a new /token request, whose answer replaces the
        // stored token.
        answer("/user_events", "{\"status\":403,\"message\":\"Token Expired\"}");
        Pridetor.addEventInQueue(new CallEvent("u"));
        Pridetor.flush();
        takeRequest("/token");
        await(() -> "token-2".equals(token()));
    }

    @Test
    public void loginTokenSendsLocationAndFlushesEvents() throws Exception {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.android.vending");
        configured("key-5");
        // Consumes the token request sent by configure, so that take() below sees the one sent for
        // login.
        takeRequest("/token");
        Pridetor.addEventInQueue(new CallEvent("u-5"));
        // The current token is returned at once. The login request with the token and location,
        // and the flush of the one queued event, follow in the background.
        assertEquals("token-1", Pridetor.getRequestTokenForLogin(18.52, 73.85));

        Map<String, RecordedRequest> r = take("/user_events", "/token");
        assertEquals(1, body(r.get("/user_events")).getAsJsonArray("events").size());
        JsonObject payload = body(r.get("/token"));
        assertEquals("token-1", payload.get("token").getAsString());
        assertEquals("1", payload.get("is_from_playStore").getAsString()); // its own probe, not detect_frida's
        // The location object keeps a fixed key order, and the coordinates are in the order lat,
        // lng.
        assertEquals("{\"country\":\"India\",\"region\":\"Maharashtra\",\"city\":\"Pune\",\"ll\":[18.52,73.85]}",
                payload.get("loc").toString());
    }

    @Test
    public void deviceFingerprintsIsStoredPayloadWithLocationWithoutAppLists() throws Exception {
        configured("key-6");
        JsonObject sent = body(takeRequest("/token"));
        assertTrue(sent.has("s_apps") && sent.has("u_apps"));

        String encoded = Pridetor.getDeviceFingerprints(1.5, 2.5);
        JsonObject fp = JsonParser.parseString(
                new String(Base64.getDecoder().decode(encoded), UTF_8)).getAsJsonObject();
        assertEquals("{\"country\":\"India\",\"region\":\"Maharashtra\",\"city\":\"Pune\",\"ll\":[1.5,2.5]}",
                fp.remove("loc").toString());
        sent.remove("s_apps");
        sent.remove("u_apps");
        // The wire form drops the payload's null values (Gson's default), so compare it that way.
        assertEquals(sent, JsonParser.parseString(new Gson().toJson(fp)));
    }

    @Test
    public void transactionCarriesTokenAndUserAndHandlesHighChallenge() throws Exception {
        configured("key-7");
        Pridetor.setUID("user-7");
        // The transaction answer is a high-severity challenge, which the SDK should log once.
        answer("/transaction", "{\"status\":\"challenge\",\"severity\":\"high\",\"message\":\"never issued\"}");
        Pridetor.trackTransactionEvent(JsonParser.parseString("{\"amount\":\"250\"}").getAsJsonObject());

        RecordedRequest r = takeRequest("/transaction");
        assertEquals(sign("transaction", "key-7"), r.getHeader("X-Signature"));
        JsonObject sent = body(r);
        assertEquals("250", sent.get("amount").getAsString());
        // The transaction body gets the current token and the user ID set by setUID added to the
        // caller's fields.
        assertEquals("token-1", sent.get("request_token").getAsString());
        assertEquals("user-7", sent.get("user_id").getAsString());
        await(() -> logged("HIGH severity challenge detected") == 1);
    }

    @Test
    public void queueSendsFullBatchAndFlushSendsRest() throws Exception {
        configured("key-12");
        // Adding the twentieth event sends the batch without a flush.
        for (int i = 0; i < 20; i++) {
            Pridetor.addEventInQueue(new CallEvent("u" + i));
        }
        RecordedRequest r = takeRequest("/user_events");
        assertEquals("token-1", r.getHeader("X-Request-Token"));
        assertEquals(sign("user_events", "key-12"), r.getHeader("X-Signature"));
        JsonArray events = body(r).getAsJsonArray("events");
        assertEquals(20, events.size());
        assertEquals("u19", events.get(19).getAsJsonObject().get("uid").getAsString());

        // If this flush sent an empty batch, the takeRequest below would read it and the size
        // check of 1 would fail.
        Pridetor.flush(); // empty queue: no request
        TimeZone zone = TimeZone.getDefault();
        // Changes the default zone and clears the cached formatter, so that the next timestamp
        // formats under Asia/Kolkata.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Utils.dateFormat = null;
        try {
            Pridetor.addEventInQueue(new CallEvent("late"));
        } finally {
            TimeZone.setDefault(zone);
        }
        Pridetor.flush();
        events = body(takeRequest("/user_events")).getAsJsonArray("events");
        assertEquals(1, events.size());
        assertEquals("late", events.get(0).getAsJsonObject().get("uid").getAsString());
        // The stamp is UTC, as its "Z" says, whatever the device's zone.
        Instant stamp = Instant.parse(events.get(0).getAsJsonObject().get("ts").getAsString());
        assertTrue(Duration.between(stamp, Instant.now()).abs().getSeconds() < 60);
    }

    @Test
    public void locationLogEventHasGeocodedNames() {
        // Before any trackLocation, every field of the location is an empty string.
        LocationInfo none = Pridetor.locationLogEvent(app);
        assertEquals(List.of("", "", "", "", "", "", ""),
                List.of(none.lat, none.lng, none.city, none.state, none.country, none.addressLine, none.postalCode));
        Pridetor.setUID("u-13");
        Pridetor.trackLocation(18.52, 73.85);
        LocationInfo info = Pridetor.locationLogEvent(app);
        assertEquals(List.of("18.52", "73.85", "Pune", "Maharashtra", "India", "1 MG Road", "411001"),
                List.of(info.lat, info.lng, info.city, info.state, info.country, info.addressLine, info.postalCode));
        assertEquals("u-13", info.uid);
    }

    @Test
    public void uidInEventsLanguagesInNextFingerprintDestroyAllowsNewConfigure() throws Exception {
        // The UID is set before configure and must still appear on events queued afterwards.
        Pridetor.setUID("u-14");
        configured("key-14");
        takeRequest("/token");
        // Languages added after the first fingerprint are sent only in the fingerprint of the next
        // configure.
        Pridetor.addApplicationLanguages("en,mr");
        Pridetor.destroy(app);
        Pridetor.configure(app, false, " key-14b ");
        RecordedRequest r = takeRequest("/token");
        assertEquals("en,mr", body(r).get("app_ln").getAsString());
        // The key is used exactly as given, surrounding spaces included, for both the signature
        // and getSecretKey.
        assertEquals(sign("token", " key-14b "), r.getHeader("X-Signature"));
        assertEquals(" key-14b ", Pridetor.getInstance().getSecretKey());

        // The destroyed instance's callbacks no longer report: one activity gives one OPEN.
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(1, Pridetor.eventQueueManager.queue.stream()
                .filter(e -> e instanceof AppEvent && ((AppEvent) e).data.event.equals("OPEN")).count());
        Pridetor.flush();
        JsonArray events = body(takeRequest("/user_events")).getAsJsonArray("events");
        assertTrue(events.size() >= 2);
        events.forEach(e -> assertEquals("u-14", e.getAsJsonObject().get("uid").getAsString()));
    }

    @Test
    public void storedQueueReadsBackAsEventClasses() {
        // Each add stores the queue, so a new manager reads the five events back in order with
        // their concrete classes.
        EventQueueManager stored = new EventQueueManager(app);
        stored.add(new ClickEvent("u", new ClickEvent.EventData("Portrait", "ACTION_UP",
                new ClickEvent.GyroscopCord("1", "2", "3"), new ClickEvent.DisplayCord("4", "5"))));
        stored.add(new ScreenChangeEvent("u", new ScreenChangeEvent.EventData("Main", "Activity Created")));
        stored.add(new AppEvent("u", new AppEvent.EventData("Main", "OPEN")));
        stored.add(new LocationInfo("1.0", "2.0", "Pune", "Maharashtra", "India", "1 MG Road", "411001"));
        stored.add(new CallEvent("u"));

        List<Event> back = new EventQueueManager(app).queue;
        assertEquals(List.of(ClickEvent.class, ScreenChangeEvent.class, AppEvent.class, LocationInfo.class,
                CallEvent.class), back.stream().map(Object::getClass).toList());
        assertEquals("3", ((ClickEvent) back.get(0)).data.gyroscopCord.z);
        assertEquals("Pune", ((LocationInfo) back.get(3)).city);

        // A stored item that matches no event class leaves the reloaded queue empty instead of
        // failing.
        SessionManager.getInstance(app).preferences.edit().putString(EventQueueManager.QUEUE_KEY, "[{\"x\":1}]").commit();
        assertTrue(new EventQueueManager(app).queue.isEmpty());
    }

    @Test
    public void failedTokenRequestsLeaveNoTokenAndDoNotCrash() throws Exception {
        // Three ways the token request can fail: an HTTP 500, an empty body, and a JSON refusal
        // with status 401.
        MockResponse[] failures = {new MockResponse().setResponseCode(500),
                new MockResponse().setBody(""),
                new MockResponse().setBody("{\"status\":401,\"message\":\"bad key\"}")};
        for (MockResponse failure : failures) {
            answers.put("/token", failure);
            // The count before each try is taken so the wait can look for one new log line, even
            // though lines from earlier tries remain.
            long before = logged("Token response is null or incomplete");
            Pridetor.configure(app, false, "key-e");
            takeRequest("/token");
            await(() -> logged("Token response is null or incomplete") > before);
            assertNull(token());
            // destroy between tries lets the next configure run again.
            Pridetor.destroy(app);
        }
        // Only the 401 body carries a message, so the API error is logged exactly once.
        assertEquals(1, logged("Device Info API Error >> bad key"));

        // With the server stopped the request cannot connect. This is the fourth failure, and
        // getRequestToken then returns the text "null".
        server.shutdown();
        Pridetor.configure(app, false, "key-e");
        await(() -> logged("Token response is null or incomplete") == 4);
        assertEquals("null", Pridetor.getRequestToken());
        assertNull(token());
    }
}
