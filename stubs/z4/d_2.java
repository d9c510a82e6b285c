package z4;

/**
 * Stand-in for the messaging SDK's task completion listener (no messaging service here).
 */
public interface d_2<T> {
    void a(i_2<T> task);
}
