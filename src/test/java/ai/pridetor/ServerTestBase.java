/*
 * Base class for the SDK tests. Before each test it resets the SDK's static state and starts a
 * MockWebServer that answers by path from the answers map. The time address returns the current
 * UTC time, and the live and sandbox base URLs both point at the server. Subclasses replace
 * answers with answer() or by writing to the map, then wait with takeRequest and await. The server
 * is shut down after each test.
 */
package ai.pridetor;

import ai.pridetor.em.DeviceCoordinate;
import ai.pridetor.utils.Constants;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh SDK (its static state cleared) and a MockWebServer playing the SDK's
 * server: answers by path from {@link #answers}, the time address answering the current UTC time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    public final MockWebServer server = new MockWebServer();
    /**
     * A concurrent map, because the dispatcher reads it on the server's thread while tests change
     * it.
     */
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    public Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Static fields last beyond a single test, so each is set back to its starting value
        // before the next configure.
        Pridetor.instance = null;
        Pridetor.deviceLogs = null;
        Pridetor.uid = null;
        Pridetor.locationEvent = null;
        Pridetor.appLanguages = "";
        SessionManager.instance = null;
        DeviceCoordinate.instance = null;
        DeviceCoordinate.X = DeviceCoordinate.Y = DeviceCoordinate.Z = "0";
        Constants.SANDBOX = false;
        Constants.SECRET_KEY = null;
        answer("/token", "{\"status\":200,\"message\":\"ok\",\"data\":{\"astk\":\"token-1\"}}");
        answer("/user_events", "{\"status\":200,\"message\":\"logged\"}");
        answer("/transaction", "{\"status\":\"allow\",\"message\":\"ok\"}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/time")) {
                    // The time is formatted with microseconds and a numeric offset, for example
                    // 2000-01-01T00:00:00.000000+00:00.
                    return new MockResponse().setBody("{\"datetime\":\"" + OffsetDateTime.now(ZoneOffset.UTC)
                            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx")) + "\"}");
                }
                MockResponse answer = answers.get(request.getPath());
                // Paths without an answer get 404, which tests use to make a probe fail.
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Both URLs point at the server, so sandbox and live configure reach the same mock.
        Constants.BASE_URL_LIVE = Constants.BASE_URL_SANDBOX = server.url("/").toString();
        Constants.TIME_SERVER_URL = server.url("/time").toString();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /**
     * Replaces any earlier answer for the path, and applies to each request to it from then on.
     */
    public void answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    /** The next request to that path, skipping the others; fails after five seconds. */
    public RecordedRequest takeRequest(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue("no request to " + path, request != null);
        } while (!request.getPath().equals(path));
        return request;
    }

    /** Runs the main looper until the condition holds: answers arrive on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. Each round idles the main looper so
        // that results posted to the main thread get handled.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
