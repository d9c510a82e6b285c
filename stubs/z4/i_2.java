package z4;

/**
 * Stand-in for the messaging SDK's task (no messaging service here): it is already complete, with
 * a result or an exception.
 */
public class i_2<T> {
    private final T result;
    private final Exception exception;

    public i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Adds a completion listener, called at once. */
    public i_2<T> c(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** Successful. */
    public boolean o() {
        return exception == null;
    }

    /** Exception. */
    public Exception j() {
        return exception;
    }

    /** Result. */
    public T k() {
        return result;
    }
}
