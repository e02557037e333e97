package ai.pridetor.data.model;

import ai.pridetor.utils.Utils;

/**
 * Base of every queued event. "ev" names the type (click, screen_change, location, call,
 * app_event), which EventAdapter reads to pick the subclass when the queue is read back.
 */
public class Event {
    public final String ev;
    public final String uid;
    public final String ts;

    public Event(String ev, String uid) {
        this.ev = ev;
        this.uid = uid;
        this.ts = Utils.getTimestamp();
    }
}
