package ai.pridetor.data.model;

/**
 * An app state change ("app_event"): OPEN, FOREGROUND, BACKGROUND or CLOSED, with the last screen.
 */
public class AppEvent extends Event {
    public final EventData data;

    public AppEvent(String uid, EventData data) {
        super("app_event", uid);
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
