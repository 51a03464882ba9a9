package unnamed;

public final class Message {
    public int code;
    public int state;
    public Callback handler;
    public Object payload;

    public Message(Callback handler, int code, Object payload) {
        this.payload = payload;
        this.handler = handler;
        this.code = code;
        state = 0;
    }
}
