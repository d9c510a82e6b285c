package d6;

import com.google.android.play.core.install.InstallState;

/**
 * Stand-in for the store's install state listener (no store here).
 */
public interface b_2 {
    void g(InstallState state);
}
