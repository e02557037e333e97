package ai.pridetor.em;

import ai.pridetor.PridetorConfiguration;
import ai.pridetor.SessionManager;
import ai.pridetor.data.MainViewModel;
import ai.pridetor.data.model.Event;
import ai.pridetor.utils.PridetorLogger;
import ai.pridetor.utils.Utils;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the events in memory and mirrors them as JSON in the session preferences, so queued
 * events survive a restart. Events go to the server in one batch when the queue reaches the
 * configuration's defaultQueueSize, or on logEventsToServer().
 */
public class EventQueueManager {
    public static final String QUEUE_KEY = "event_queue";

    public final Context context;
    public final PridetorConfiguration configuration;
    public final List<Event> queue;

    public EventQueueManager(Context context) {
        this.context = context;
        this.configuration = new PridetorConfiguration();
        this.queue = loadQueue();
    }

    /**
     * Reads the stored queue back; EventAdapter turns each element into its class by "ev". An
     * unreadable value starts an empty queue.
     */
    public List<Event> loadQueue() {
        List<Event> events = null;
        String json = SessionManager.getInstance(context).preferences.getString(QUEUE_KEY, null);
        if (json != null) {
            try {
                events = Utils.getGsonInstance().fromJson(json, new TypeToken<ArrayList<Event>>(){}.getType());
            } catch (Exception e) {
                PridetorLogger.e("Stored event queue unreadable, starting empty", e);
            }
        }
        return events != null ? events : new ArrayList<>();
    }

    /**
     * Written as a plain list, so each element is serialized by its runtime class.
     */
    public void saveQueue() {
        SessionManager.getInstance(context).preferences.edit()
                .putString(QUEUE_KEY, Utils.getGsonInstance().toJson(queue)).apply();
    }

    /**
     * Drops the oldest event when the queue is full, then appends and saves; sends the batch once
     * defaultQueueSize is reached.
     */
    public synchronized void add(Event event) {
        if (queue.size() >= configuration.maxQueueSize()) {
            queue.remove(0);
        }
        queue.add(event);
        saveQueue();
        if (queue.size() >= configuration.defaultQueueSize()) {
            logEventsToServer();
        }
    }

    /**
     * Sends {"events":[...]} and clears the queue. The queue is cleared once the request is
     * handed over, so a failed send loses the batch.
     */
    public synchronized void logEventsToServer() {
        if (queue.isEmpty()) {
            return;
        }
        JsonObject body = new JsonObject();
        body.add("events", Utils.getGsonInstance().toJsonTree(queue));
        new MainViewModel((Application) context.getApplicationContext()).pushEvents(body);
        queue.clear();
        saveQueue();
    }
}
