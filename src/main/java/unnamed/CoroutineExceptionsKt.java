package unnamed;

public abstract class CoroutineExceptionsKt {
    /**
     * The exception is always reported, either alone or wrapped with a handler failure.
     */
    public static final void handleCoroutineException(W7 coroutineContext, Throwable th) {
        try {
            ElementUtils.consume(coroutineContext.e(HandlerKeys.EXCEPTION_HANDLER));
        } catch (Throwable th2) {
            // A failure while handling is reported together with the original exception.
            CoroutineReporter.report(coroutineContext, combineExceptions(th, th2));
            return;
        }
        CoroutineReporter.report(coroutineContext, th);
    }

    public static final Throwable combineExceptions(Throwable th, Throwable th2) {
        // The same throwable is returned unwrapped so it never suppresses itself.
        if (th == th2) {
            return th;
        }
        RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
        // The handler failure becomes the cause, and the original is attached as suppressed.
        ThrowableUtils.addSuppressedException(runtimeException, th);
        return runtimeException;
    }
}
