/*
 * Immutable request built by its Builder and read by PermissionHelper through package-private
 * fields. Each Builder constructor sets exactly one of activity and fragment and leaves the other
 * null, and hostActivity and callbackTarget pick whichever is present. Text fields left unset stay
 * null, and theme stays 0.
 */
package permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * A runtime permission request: its host (an activity or a fragment), request code, permissions
 * and the texts and theme of the rationale shown before the system dialog.
 */
public class PermissionDialog {
    final Activity activity;
    final Fragment fragment;
    final int requestCode;
    final String[] permissions;
    final String rationale;
    final String positiveText;
    final String negativeText;
    final int theme;

    private PermissionDialog(Builder builder) {
        activity = builder.activity;
        fragment = builder.fragment;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        rationale = builder.rationale;
        positiveText = builder.positiveText;
        negativeText = builder.negativeText;
        theme = builder.theme;
    }

    Activity hostActivity() {
        // For a fragment, requireActivity throws if the fragment is not attached at the time of
        // the call.
        return activity != null ? activity : fragment.requireActivity();
    }

    Object callbackTarget() {
        // The fragment wins when present, since the request is then sent through the fragment and
        // its result comes back to the fragment rather than the activity.
        return fragment != null ? fragment : activity;
    }

    /** Builds a request for an activity or a fragment. */
    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final int requestCode;
        private final String[] permissions;
        private String rationale;
        private String positiveText;
        private String negativeText;
        private int theme;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.fragment = null;
            this.requestCode = requestCode;
            // The varargs array is stored as given, not copied, so changing it later changes the
            // request; an empty list is accepted.
            this.permissions = permissions;
        }

        public Builder(Fragment fragment, int requestCode, String... permissions) {
            this.activity = null;
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * The setters return this for chaining, and none of them is required before build.
         */
        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
