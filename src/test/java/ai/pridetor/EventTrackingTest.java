/*
 * Robolectric tests of what the SDK queues: activity and fragment lifecycle steps, named screens,
 * app open, background, foreground and close events with their delay, and taps versus drags or
 * long presses with accelerometer readings and orientation. The call-state listener is checked
 * through the token request body. queued() renders each queued event as a string, so each test
 * compares ordered string lists. Time moves by idling the main looper by hand. The app and
 * takeRequest used here are inherited from ServerTestBase.
 */
package ai.pridetor;

import ai.pridetor.data.model.AppEvent;
import ai.pridetor.data.model.ClickEvent;
import ai.pridetor.data.model.Event;
import ai.pridetor.data.model.ScreenChangeEvent;
import ai.pridetor.em.DeviceCoordinate;
import ai.pridetor.em.TrackAllEvents;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventTrackingTest extends ServerTestBase {

    /** The test manifest declares no theme for it, so it sets an AppCompat one itself. */
    public static class Shop extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            // Set before super.onCreate so the theme is already in place when AppCompat sets up
            // the window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(state);
        }
    }

    /** A fragment with a view and a headless child fragment of its own. */
    public static class Cart extends Fragment {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // Adds the headless child "item" through Cart's own child manager, so its lifecycle
            // runs nested inside Cart's.
            getChildFragmentManager().beginTransaction().add(new Item(), "item").commit();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare view is enough to make the lifecycle include the View Created and View
            // Destroyed steps.
            return new View(inflater.getContext());
        }
    }

    /**
     * Returns no view, so only steps without a view, such as Attached and Detached, are checked
     * for it.
     */
    public static class Item extends Fragment {}

    /** Queued events starting with prefix, as "screen step", "APP screen event", "action x,y ax,ay,az orientation". */
    static List<String> queued(String prefix) {
        List<String> out = new ArrayList<>();
        // Reads the live queue of the SDK's shared EventQueueManager in order and picks a format
        // by each event's runtime class.
        for (Event e : Pridetor.eventQueueManager.queue) {
            if (e instanceof ScreenChangeEvent) {
                out.add(((ScreenChangeEvent) e).data.screen + " " + ((ScreenChangeEvent) e).data.event);
            } else if (e instanceof AppEvent) {
                out.add("APP " + ((AppEvent) e).data.screen + " " + ((AppEvent) e).data.event);
            } else {
                // Any event that is neither a screen change nor an app event is cast to
                // ClickEvent.
                ClickEvent.EventData d = ((ClickEvent) e).data;
                // For example, a tap at 30,40 before any sensor sample renders as "ACTION_UP 30,40
                // 0,0,0 Portrait".
                out.add(d.action + " " + d.displayCord.x + "," + d.displayCord.y + " " + d.gyroscopCord.x + ","
                        + d.gyroscopCord.y + "," + d.gyroscopCord.z + " " + d.orientation);
            }
        }
        // Filtering after formatting keeps queue order; the prefix "" keeps every event.
        out.removeIf(s -> !s.startsWith(prefix));
        return out;
    }

    static List<String> steps(String prefix, String... steps) {
        List<String> out = new ArrayList<>();
        // For example, steps("Cart Fragment ", "Attached") gives ["Cart Fragment Attached"].
        for (String step : steps) out.add(prefix + step);
        return out;
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks posted on it that fall due, which
        // lets a test step across the background window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MotionEvent touch(int action, float x, float y) {
        // A single-pointer event with downTime and eventTime 0 and no meta state; only the action
        // and coordinates vary.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void activityStepsAndNamedScreensAreQueued() {
        // Configured before the activity exists, so every lifecycle step below reaches the queue.
        Pridetor.configure(app, true, "k");
        // Each step queues a screen event named after the activity's class without its package, so
        // the nested class shows as "EventTrackingTest$Shop".
        Robolectric.buildActivity(Shop.class).setup().pause().stop().destroy();
        TrackAllEvents.logScreenEvent("Checkout");

        assertEquals(steps("EventTrackingTest$Shop Activity ", "Created", "Started", "Resumed", "Paused", "Stopped",
                "Destroyed"), queued("EventTrackingTest$Shop "));
        // logScreenEvent queues a screen-change event with the screen "App" and the given name as
        // its step, unlike the upper-case "APP" app events.
        assertEquals(Arrays.asList("App Checkout"), queued("App "));
        // Only activity and fragment steps name the screen that later app events report.
        assertEquals("EventTrackingTest$Shop", TrackAllEvents.getScreenName());
    }

    @Test
    public void everyFragmentStepIsQueuedIncludingChildFragments() {
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
        // Configured after the activity started, so only fragment steps reach the queue (20 would send a batch).
        Pridetor.configure(app, true, "k");
        // Registers the fragment callbacks on this activity by hand, because the activity was
        // created before configure.
        PridetorFragmentLifecycleCallbacks.trackFragmentChange(shop);
        Cart cart = new Cart();
        // commitNow runs the add at once, so every step up to Resumed is queued before the
        // removal.
        shop.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cart).commitNow();
        shop.getSupportFragmentManager().beginTransaction().remove(cart).commitNow();

        // Ten steps in order; the view steps appear because Cart returns a view.
        assertEquals(steps("Cart Fragment ", "Attached", "Created", "View Created", "Started", "Resumed", "Paused",
                "Stopped", "View Destroyed", "Destroyed", "Detached"), queued("Cart "));
        // Registered recursively: the child fragment's steps are queued too.
        assertTrue(queued("Item ").containsAll(steps("Item Fragment ", "Attached", "Detached")));
    }

    @Test
    public void appEventsFollowActivitiesWithTheBackgroundDelay() {
        Pridetor.configure(app, true, "k");
        ActivityController<Shop> shop = Robolectric.buildActivity(Shop.class).setup();
        // The pause starts the window in which a resume cancels the BACKGROUND event.
        shop.pause();
        idle(400);
        // Resumed at 400 ms, inside the 500 ms window, so no BACKGROUND and no FOREGROUND are
        // queued.
        shop.resume();
        idle(1000);
        String screen = "APP EventTrackingTest$Shop ";
        // A resume within 500 ms of the pause cancels the BACKGROUND.
        assertEquals(steps(screen, "OPEN"), queued("APP "));

        shop.pause();
        // A full 500 ms passes, so BACKGROUND is queued here.
        idle(500);
        shop.resume();
        // The resume queues FOREGROUND, and this pause opens a new window that the next idle lets
        // run out.
        shop.pause();
        idle(500);
        shop.stop();
        // A stopped activity is still alive: CLOSED waits for the last one's destroy, and the next
        // activity opens the app again.
        assertEquals(steps(screen, "OPEN", "BACKGROUND", "FOREGROUND", "BACKGROUND"), queued("APP "));
        shop.destroy();
        // create() alone is enough to queue the new OPEN.
        Robolectric.buildActivity(Shop.class).create();
        assertEquals(steps(screen, "OPEN", "BACKGROUND", "FOREGROUND", "BACKGROUND", "CLOSED", "OPEN"), queued("APP "));
    }

    @Test
    public void tapsQueueActionUpAndDragsOrLongPressesQueueMove() throws InterruptedException {
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get(); // before configure: no screen events
        Pridetor.configure(app, true, "k");
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A fake accelerometer, so that the SDK's listener has a sensor to receive readings from.
        sensors.addSensor(accelerometer);
        View button = new View(shop);
        shop.setContentView(button);
        // An array so that the lambda can count clicks.
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        Pridetor.trackClickEvent(button);
        // The density turns the 15 and 16 dp thresholds into pixels for the moves below.
        float dp = app.getResources().getDisplayMetrics().density;

        // Each tap starts the accelerometer; its first reliable sample serves the next click.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 40));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 31, 41));
        // The view posts its click on ACTION_UP, so the looper must run before the count is
        // checked.
        idle(0);
        assertEquals(1, clicks[0]); // tracking leaves the button's own click working
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9f, 9f, 9f})
                .setAccuracy(SensorManager.SENSOR_STATUS_UNRELIABLE).build()); // skipped
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, 9.8f, 1.25f})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        // After one reliable sample, the listener has unregistered itself.
        assertFalse(sensors.hasListener(DeviceCoordinate.instance));

        // A 15 dp wobble is still a tap; 16 dp is a drag.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + 15 * dp, 20));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10 + 15 * dp, 20));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + 16 * dp, 20));
        // A move past the threshold makes this a drag, recorded as MOVE at the down point 10,20.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10 + 16 * dp, 20));
        Pridetor.trackClickEvent(); // no click pending after a drag: nothing queued
        // A press of 1000 ms is no longer a tap.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
        Thread.sleep(1100); // the SDK reads System.currentTimeMillis(), which Robolectric leaves real
        // Held too long to be a tap, so it is recorded as MOVE at the down point 5,6.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 6));

        // Switches to landscape, which later clicks record as their orientation.
        RuntimeEnvironment.setQualifiers("+land");
        // The MotionEvent overload tracks a touch without any view.
        Pridetor.trackClickEvent(touch(MotionEvent.ACTION_DOWN, 7, 8));
        Pridetor.trackClickEvent(touch(MotionEvent.ACTION_UP, 7, 8));
        Pridetor.trackClickEvent(); // the tap left a click pending

        String reading = " 0.5,9.8,1.25 ";
        // Taps record the down point, so it reads 30,40 and not 31,41. The first click shows 0,0,0
        // because no sample had arrived yet, and every later click reuses the one reading
        // 0.5,9.8,1.25.
        assertEquals(Arrays.asList("ACTION_UP 30,40 0,0,0 Portrait", "ACTION_UP 10,20" + reading + "Portrait",
                "MOVE 10,20" + reading + "Portrait", "MOVE 5,6" + reading + "Portrait",
                "ACTION_UP 7,8" + reading + "Landscape", "View 0,0" + reading + "Landscape"), queued(""));
    }

    @Test
    public void callStateListenerStoresEachStateForThePayloadAndUnregisters() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The shadow's list of registered TelephonyCallbacks, read by reflection so that register
        // and unregister can be observed.
        List<?> registered = ReflectionHelpers.getField(telephony, "telephonyCallbackRegistrations");
        PridetorCallStateListener listener = new PridetorCallStateListener(app);
        listener.unregister(); // before register: nothing to remove, no failure

        listener.register();
        assertEquals(1, registered.size());
        assertTrue(registered.get(0) instanceof TelephonyCallback.CallStateListener);
        // CALL_STATE_OFFHOOK is 2 in TelephonyManager, which is the value asserted below.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Runs the main looper so that the callback is delivered and the state is stored.
        idle(0);
        // Configuring sends the token request, and its body carries the stored call state.
        Pridetor.configure(app, true, "k");
        assertEquals("2", JsonParser.parseString(takeRequest("/token").getBody().readUtf8())
                .getAsJsonObject().get("call_status").getAsString());
        listener.unregister();
        // Unregistering removes the callback from the telephony manager.
        assertTrue(registered.isEmpty());
    }
}
