package ai.pridetor.data.model;

/**
 * A phone call ("call"). It carries no data of its own.
 */
public class CallEvent extends Event {

    public CallEvent(String uid) {
        super("call", uid);
    }
}
