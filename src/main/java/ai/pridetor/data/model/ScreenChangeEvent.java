package ai.pridetor.data.model;

/**
 * A screen ("screen_change"): the activity, fragment or "App" name and the step the caller gave.
 */
public class ScreenChangeEvent extends Event {
    public final EventData data;

    public ScreenChangeEvent(String uid, EventData data) {
        super("screen_change", uid);
        this.data = data;
    }

    public static class EventData {
        public final String screen;
        public final String event;

        public EventData(String screen, String event) {
            this.screen = screen;
            this.event = event;
        }
    }
}
