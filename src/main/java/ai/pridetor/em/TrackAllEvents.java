/*
 * Builds analytics events for screens, custom app actions and taps, stamps each with
 * Pridetor.getUID() and hands it to Pridetor.addEventInQueue. Static fields carry state between
 * calls. The Activity and Fragment screen loggers store the current screen name, which
 * trackAppEvent later attaches. logClickEvent keeps the touch-down point, the time and a pending
 * flag across the DOWN, MOVE and UP calls of one gesture. An UP is sent as a tap only when it
 * comes within 1000 ms of DOWN without a drag beyond 15 dp; otherwise it is sent as MOVE.
 */
package ai.pridetor.em;

import ai.pridetor.Pridetor;
import ai.pridetor.data.model.AppEvent;
import ai.pridetor.data.model.ClickEvent;
import ai.pridetor.data.model.ScreenChangeEvent;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

public class TrackAllEvents {



    /**
     * Written only by the Activity and Fragment overloads of logScreenEvent; null until one of
     * them runs.
     */
    public static String screenName;
    public static int touchDownX;
    public static int touchDownY;
    public static long touchDownTime;
    public static boolean clickPending;

    /**
     * Returns clickPending: set on DOWN, cleared by a drag past 15 dp.
     */
    public static boolean getClickStatus(){
        return clickPending;
    }

    // name of the last tracked screen
    public static String getScreenName(){
        return screenName;
    }


    //app event
    public static void trackAppEvent(String evData) {
        AppEvent appEvent = new AppEvent(Pridetor.getUID(),
                new AppEvent.EventData(screenName+"",evData+""));
        Pridetor.addEventInQueue(appEvent);
    }

    // track android screen
    public static void logScreenEvent(Activity activity, String screenName) {
        String name;
        if (activity.getLocalClassName() != null) {
            name = activity.getLocalClassName();
        } else {
            name = activity.getClass().getSimpleName();
        }

        // The parameter shadows this field, so the class prefix is needed to store the derived
        // name rather than the caller's label.
        TrackAllEvents.screenName = name;

        ScreenChangeEvent screenChangeEvent = new ScreenChangeEvent(Pridetor.getUID(),
                new ScreenChangeEvent.EventData(name, screenName + ""));

        Pridetor.addEventInQueue(screenChangeEvent);
    }

    // track android fragment
    public static void logScreenEvent(Fragment fragment, String screenName) {
        String name = fragment.getClass().getSimpleName();

        TrackAllEvents.screenName = name;

        ScreenChangeEvent screenChangeEvent = new ScreenChangeEvent(Pridetor.getUID(),
                new ScreenChangeEvent.EventData(name, screenName + ""));
        Pridetor.addEventInQueue(screenChangeEvent);
    }

    // track a screen by name only
    public static void logScreenEvent(String screenName) {
        // Unlike the other overloads, this one leaves the stored screen name unchanged and uses
        // "App" as the name.
        ScreenChangeEvent screenChangeEvent = new ScreenChangeEvent(Pridetor.getUID(),
                new ScreenChangeEvent.EventData("App", screenName+""));
        Pridetor.addEventInQueue(screenChangeEvent);
    }


    //track click event
    public static void logClickEvent(MotionEvent event, Context context) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        long currentTime;
        long timeDifference;
        // Other actions, such as cancel, change no state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = touchX;
                touchDownY = touchY;
                clickPending = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if(clickPending){
                    float diffX = touchDownX - event.getX();
                    float diffY = touchDownY - event.getY();

                    float distance = (float) Math.sqrt(diffX * diffX + diffY * diffY);
                    float density = context.getResources().getDisplayMetrics().density;
                    // Dividing by density makes the threshold device-independent. At density 2.0,
                    // moving 30 px from the down point is 15 dp and keeps the tap pending, while
                    // 32 px is 16 dp and clears it.
                    float distanceInDp = distance / density;
                    int minDraggingDistance = 15;

                    if (distanceInDp > minDraggingDistance) {
                        clickPending = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                currentTime = System.currentTimeMillis();
                timeDifference = currentTime - touchDownTime;
                DeviceCoordinate deviceCoordinate = DeviceCoordinate.getInstance(context);
                // Requests a new accelerometer sample; the coordinates sent below are the values
                // stored before this call.
                deviceCoordinate.start();
                int maxClickDuration = 1000;

                // For example, DOWN at 0 ms and UP at 800 ms without a long drag sends ACTION_UP,
                // while UP at 1200 ms sends MOVE. Both record the down point, not the up point.
                if (timeDifference < maxClickDuration && clickPending) {
                    ClickEvent clickEvent = new ClickEvent(Pridetor.getUID(),
                            new ClickEvent.EventData(DeviceCoordinate.getDeviceOrientation(context), "ACTION_UP",
                                    new ClickEvent.GyroscopCord(DeviceCoordinate.X+"", DeviceCoordinate.Y+"", DeviceCoordinate.Z+""),
                                    new ClickEvent.DisplayCord(touchDownX + "", touchDownY + "")));
                    Pridetor.addEventInQueue(clickEvent);
                } else {
                    ClickEvent clickEvent = new ClickEvent(Pridetor.getUID(),
                            new ClickEvent.EventData(DeviceCoordinate.getDeviceOrientation(context), "MOVE",
                                    new ClickEvent.GyroscopCord(DeviceCoordinate.X+"", DeviceCoordinate.Y+"", DeviceCoordinate.Z+""),
                                    new ClickEvent.DisplayCord(touchDownX + "", touchDownY + "")));
                    Pridetor.addEventInQueue(clickEvent);

                }
                break;
        }
    }
}
