/*
 * Static helpers around a PermissionDialog: hasPermission checks permissions, requestPermission
 * shows the rationale and then asks the system, and handleResult takes the system's answer from
 * the requester and reports it through Callback. The negative button reports only to a host that
 * implements Callback; other hosts receive nothing.
 */
package permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks them, asks for them behind a rationale dialog and hands the results
 * to the requester's Callback.
 */
public final class PermissionHelper {

    /** Receives the outcome of a request, by request code. */
    public interface Callback {
        void onPermissionsGranted(int requestCode, List<String> permissions);

        void onPermissionsDenied(int requestCode, List<String> permissions);
    }

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String... permissions) {
        // Every permission must be granted; an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the rationale; the positive button asks the system, the negative one reports the
     * permissions denied.
     */
    @SuppressWarnings("deprecation")
    public static void requestPermission(final PermissionDialog request) {
        // setCancelable(false) keeps the back key or an outside tap from closing the rationale, so
        // one of the two buttons decides.
        new AlertDialog.Builder(request.hostActivity(), request.theme)
                .setMessage(request.rationale)
                .setCancelable(false)
                .setPositiveButton(request.positiveText, (dialog, which) -> {
                    if (request.fragment != null) {
                        // A fragment asks through its own requestPermissions so that the result
                        // reaches the fragment; this call is deprecated, hence the suppression
                        // above.
                        request.fragment.requestPermissions(request.permissions, request.requestCode);
                    } else {
                        ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
                    }
                })
                .setNegativeButton(request.negativeText, (dialog, which) -> {
                    Object target = request.callbackTarget();
                    if (target instanceof Callback) {
                        ((Callback) target).onPermissionsDenied(request.requestCode, Arrays.asList(request.permissions));
                    }
                })
                .show();
    }

    /** Splits a system result into granted and denied permissions and reports each non-empty part. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Callback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied, as when grantResults comes
            // back shorter than permissions.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // For CAMERA and RECORD_AUDIO with results [GRANTED], CAMERA goes to onPermissionsGranted
        // and RECORD_AUDIO then goes to onPermissionsDenied; the callback must not be null.
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
