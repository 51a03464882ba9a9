/*
 * Holds a callback with its delay, an elapsed count that starts at zero, and any payload, all in
 * public fields.
 */
package unnamed;

public final class Message {
    public int delay;
    public int elapsed;
    public Callback handler;
    public Object payload;

    public Message(Callback handler, int delay, Object payload) {
        this.payload = payload;
        this.handler = handler;
        this.delay = delay;
        elapsed = 0;
    }
}
