/*
 * Edits a RequestMessage through its static setters, calling ensureMutable before each write and
 * returning this for chaining.
 */
package unnamed;

public final class RequestBuilder extends MessageBuilder implements MessageLike {
    public RequestBuilder(RequestAccess access) {
        super(RequestMessage.getDefaultInstance());
    }

    public final RequestBuilder setPayload(RequestPayload type) {
        this.ensureMutable();
        RequestMessage.setPayload((RequestMessage) this.instance, type);
        return this;
    }

    public final RequestBuilder resetCount(int value) {
        this.ensureMutable();
        // Stores 0; the value argument is not used.
        RequestMessage.setCount((RequestMessage) this.instance, 0);
        return this;
    }
}
