/*
 * Reports a coroutine exception after passing the context's exception-handler element to
 * ElementUtils.consume. If that call throws, the report carries both failures.
 */
package unnamed;

public abstract class CoroutineExceptionsKt {
    public static final void handleCoroutineException(W7 coroutineContext, Throwable exception) {
        try {
            ElementUtils.consume(coroutineContext.e(HandlerKeys.EXCEPTION_HANDLER));
        } catch (Throwable handlerException) {
            // A failure while handling is reported together with the original exception.
            CoroutineReporter.report(coroutineContext, combineExceptions(exception, handlerException));
            return;
        }
        CoroutineReporter.report(coroutineContext, exception);
    }

    public static final Throwable combineExceptions(Throwable exception, Throwable handlerException) {
        // The same object is returned unchanged, so an exception is never wrapped around itself;
        // otherwise the handler failure becomes the cause and the original is added as suppressed.
        if (exception == handlerException) {
            return exception;
        }
        RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
        ThrowableUtils.addSuppressedException(runtimeException, exception);
        return runtimeException;
    }
}
