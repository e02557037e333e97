/*
 * Holds one click event: the constructor passes the "click" tag and uid to Event, which stamps the
 * time, and wraps the orientation, action, sensor reading and touch position in final fields set
 * once.
 */
package ai.pridetor.data.model;

/**
 * A tap or drag ("click"), with the device orientation, the motion sensor reading and the
 * touch-down position, all as strings.
 */
public class ClickEvent extends Event {
    public final EventData data;

    public ClickEvent(String uid, EventData data) {
        super("click", uid);
        this.data = data;
    }

    public static class EventData {
        public final String orientation;
        public final String action;
        public final GyroscopCord gyroscopCord;
        public final DisplayCord displayCord;

        /**
         * No argument is checked, so any field, including either coordinate holder, may be null
         * and goes into the event as given.
         */
        public EventData(String orientation, String action, GyroscopCord gyroscopCord, DisplayCord displayCord) {
            this.orientation = orientation;
            this.action = action;
            this.gyroscopCord = gyroscopCord;
            this.displayCord = displayCord;
        }
    }

    public static class GyroscopCord {
        public final String x;
        public final String y;
        public final String z;

        public GyroscopCord(String x, String y, String z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static class DisplayCord {
        public final String x;
        public final String y;

        /**
         * Coordinates stay strings, so their format and units are whatever the caller produced.
         */
        public DisplayCord(String x, String y) {
            this.x = x;
            this.y = y;
        }
    }
}
