/*
 * Starts from ResponseMessage's default instance; the access argument is not used.
 */
package unnamed;

public final class ResponseBuilder extends MessageBuilder implements MessageLike {
    public ResponseBuilder(ResponseAccess access) {
        super(ResponseMessage.getDefaultInstance());
    }
}
