/*
 * Turns JSON into the matching Event subclass by reading its "ev" field, then parses it with a
 * plain Gson instance.
 */
package ai.pridetor.em;

import ai.pridetor.data.model.AppEvent;
import ai.pridetor.data.model.CallEvent;
import ai.pridetor.data.model.ClickEvent;
import ai.pridetor.data.model.Event;
import ai.pridetor.data.model.LocationInfo;
import ai.pridetor.data.model.ScreenChangeEvent;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class EventAdapter implements JsonDeserializer<Event> {
    /**
     * Has no adapter registered, so parsing with it, even as Event.class, never calls back into
     * this deserializer.
     */
    public static final Gson gson = new Gson();

    @Override
    public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if(typeOfT.equals(Event.class)) {
            // Requires a JSON object with an "ev" string. For example, "ev":"click" yields a
            // ClickEvent, while an unknown value keeps Event.
            String eventType = json.getAsJsonObject().get("ev").getAsString();
            typeOfT = switch (eventType) {
                case "click" -> ClickEvent.class;
                case "screen_change" -> ScreenChangeEvent.class;
                case "location" -> LocationInfo.class;
                case "call" -> CallEvent.class;
                case "app_event" -> AppEvent.class;
                default -> typeOfT;
            };
        }
        return gson.fromJson(json, typeOfT);
    }
}
