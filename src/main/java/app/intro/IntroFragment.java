/*
 * Shows one slide of an intro pager, picking its title, description, image and background by the
 * position passed to create, and drives the permission prompt tied to that slide. Tapping the
 * image or the action link runs handleItemAction. Depending on the slide's title id, that asks for
 * the phone-state permission, asks for the overlay permission, opens an autostart settings screen
 * or opens a vendor permission editor. When a slide becomes visible, the fragment first acts on
 * the title id that was in the application's session state when it was created, then stores its
 * own title id there for a fragment created later to read in onCreate. Permission results come
 * back through PermissionHelper and only log events and show a toast.
 */
package app.intro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.R;

import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;

import permission.PermissionHelper;

public class IntroFragment extends Fragment implements PermissionHelper.Callback {
    // Parallel arrays of titles, descriptions, images and backgrounds, one entry per slide
    private static final int[] titleResIds = {
            R.string.tabrahamTznxr,
            R.string.dzfyupDarkne,
            R.string.bbroughtHands,
            R.string.damminadTravai,
            R.string.yrtjSeaso,
            R.string.gtrembBondage,
            R.string.nspokeAmhf,
    };

    /**
     * All four arrays must have the same length, seven, because position indexes each of them
     * directly; the fifth and sixth entries here reuse one description string.
     */
    private static final int[] descriptionResIds = {
            R.string.emaimedLord,
            R.string.puegqWonderf,
            R.string.rbeheldThumm,
            R.string.fpillarsGbzrd,
            R.string.tedkFrien,
            R.string.tedkFrien,
            R.string.unumberWhereof,
    };

    private static final int[] imageResIds = {
            R.drawable.jatsn_phsgf,
            R.drawable.chambe_itsel,
            R.drawable.succot_noqs,
            R.drawable.israe_answer,
            R.drawable.gqyhn_wherefo,
            R.drawable.repair_there,
            R.drawable.eqnj_rescu,
    };

    /**
     * Every slide uses the same background drawable, so the per-position lookup in onViewCreated
     * always yields it.
     */
    private static final int[] backgroundResIds = {
            R.drawable.strengt_bullo,
            R.drawable.strengt_bullo,
            R.drawable.strengt_bullo,
            R.drawable.strengt_bullo,
            R.drawable.strengt_bullo,
            R.drawable.strengt_bullo,
            R.drawable.strengt_bullo,
    };

    // Static factory
    public static IntroFragment create(int position, int totalPages) {
        // The values go into the arguments bundle rather than fields so they survive the system
        // recreating the fragment; onCreate reads the position back under the same key.
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", totalPages);
        fragment.setArguments(args);
        return fragment;
    }

    // Small static handler to avoid leaks
    private static class IntroHandler extends Handler {
        private final WeakReference<IntroFragment> fragmentRef;
        public IntroHandler(IntroFragment fragment) { this.fragmentRef = new WeakReference<>(fragment); }
    }

    /**
     * Index into the four slide arrays, read from the arguments in onCreate; stays 0 when no
     * arguments were set.
     */
    private int position;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Title string id read from the application's session state in onCreate; setUserVisibleHint
     * passes it to handlePermissionItem, and 0 matches none of its branches.
     */
    private int slideKind = 0;
    private Runnable pendingRunnable;
    private final IntroHandler handler = new IntroHandler(this);
    /**
     * Captured in onCreate; the methods below use this field for prefs, the package manager,
     * drawables and toasts instead of calling getContext again.
     */
    private Context context;
    /**
     * Font size step from preferences, 0 until onCreate loads it; onResume turns it into a scale
     * factor.
     */
    private int fontSize;
    private final AppSettings settingsManager = AppSettings.INSTANCE;
    /**
     * Null when onCreate found no context, which is why the permission branches check it before
     * writing flags.
     */
    private SharedPreferences prefs;

    /**
     * Only asks when READ_PHONE_STATE is not yet granted; request code 35 is what
     * onPermissionsGranted and onPermissionsDenied match to log the State events.
     */
    private void requestPhonePermission() {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            PermissionHelper.requestPermission(settingsManager.buildPermissionRequest(
                    context,
                    this,
                    35,
                    Manifest.permission.READ_PHONE_STATE
            ));
        }
    }

    /**
     * Dispatches on a slide title id: bbroughtHands asks for phone state, damminadTravai for the
     * overlay permission, yrtjSeaso opens an autostart screen and gtrembBondage a vendor
     * permission editor; any other id, including dzfyupDarkne and 0, does nothing.
     */
    private void handlePermissionItem(int titleRes) {
        if (titleRes == R.string.bbroughtHands) {
            requestPhonePermission();
        } else if (titleRes == R.string.damminadTravai) {
            settingsManager.requestOverlayPermission(context, this);
        } else if (titleRes == R.string.yrtjSeaso) {
            // Tries each candidate intent in order and opens only the first one the package
            // manager can resolve; with none resolvable, or an empty array, nothing is opened or
            // saved.
            Intent[] intentsToTry = settingsManager.autostartIntents;
            for (Intent intent : intentsToTry) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    // The same fact is saved in two stores: an int flag in the settings
                    // preferences when they were loaded, and a boolean in the default shared
                    // preferences.
                    if (prefs != null) prefs.edit().putInt("chinesePermission", 1).apply();
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("pref_perm_autostart", true)
                            .apply();
                    // Stops after the first launched screen so only one settings activity is
                    // pushed.
                    break;
                }
            }
        } else if (titleRes == R.string.gtrembBondage) {
            // The explicit component plus the package-name extra target the system permission
            // editor for this app; on devices without that activity resolveActivity returns null.
            Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miuiIntent.putExtra("extra_pkgname", context.getPackageName());
            // As with autostart, nothing opens and no flag is saved when the intent does not resolve.
            if (context.getPackageManager().resolveActivity(miuiIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) return;
            startActivity(miuiIntent);
            if (prefs != null) prefs.edit().putInt("xiaomiPermission", 1).apply();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("pref_perm_startinbg", true)
                    .apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) {
            prefs = settingsManager.getPreferences(context);
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.fharpsVessel)));
        }
        // Reads the title id stored by a previously visible slide; requireActivity throws if the
        // fragment is not attached at this point.
        slideKind = ((BreadOxp) requireActivity().getApplication()).getSessionState();
        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.ncjxs_xtazw, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued work is dropped, then 0 is written so a later fragment's onCreate reads an id
        // that handlePermissionItem ignores.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        slideKind = 0;
        ((BreadOxp) requireActivity().getApplication()).setSessionState(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the slide becomes visible and is not the first one; position 0 never
        // triggers a prompt or writes the session state.
        if (isVisibleToUser && position > 0) {
            // Order matters: the id read in onCreate is acted on before this slide's own id
            // overwrites the session state. Example: if onCreate read bbroughtHands, showing this
            // slide requests phone state, then stores this slide's title id.
            handlePermissionItem(slideKind);
            int titleRes = titleResIds[position];
            // Only these five title ids are recorded; for the first and last slides' titles the
            // session state keeps its previous value.
            if (titleRes == R.string.dzfyupDarkne) {
                ((BreadOxp) requireActivity().getApplication()).setSessionState(R.string.dzfyupDarkne);
            } else if (titleRes == R.string.bbroughtHands) {
                ((BreadOxp) requireActivity().getApplication()).setSessionState(R.string.bbroughtHands);
            } else if (titleRes == R.string.damminadTravai) {
                ((BreadOxp) requireActivity().getApplication()).setSessionState(R.string.damminadTravai);
            } else if (titleRes == R.string.yrtjSeaso) {
                ((BreadOxp) requireActivity().getApplication()).setSessionState(R.string.yrtjSeaso);
            } else if (titleRes == R.string.gtrembBondage) {
                ((BreadOxp) requireActivity().getApplication()).setSessionState(R.string.gtrembBondage);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending callbacks are removed so nothing queued runs while the slide is off screen.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // The scale is built as text: fontSize 5 gives "1.5f" and 1.5, fontSize 12 gives
            // "1.12f" and 1.12, and the default 0 gives 1.0; Float.parseFloat accepts the trailing
            // f, but a negative size would throw NumberFormatException.
            settingsManager.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every lookup below indexes the slide arrays with position, so a position outside 0 to 6
        // throws here.
        view.setBackground(ContextCompat.getDrawable(context, backgroundResIds[position]));
        TextView title = view.findViewById(R.id.kpursuerXvjq);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.pyoungSjnhp);
        title.setText(titleResIds[position]);
        description.setText(descriptionResIds[position]);
        image.setImageResource(imageResIds[position]);
        // The optional action link is hidden on the first slide and relabelled with poiyubBeauty
        // on the last; other slides keep the layout's own text.
        TextView actionLink = view.findViewById(R.id.jwordSanctua);
        if (actionLink != null) {
            int titleRes = titleResIds[position];
            if (titleRes == R.string.tabrahamTznxr) actionLink.setVisibility(View.GONE);
            else if (titleRes == R.string.nspokeAmhf) actionLink.setText(getText(R.string.poiyubBeauty));
        }
        if (actionLink != null) {
            actionLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link's current text decides the action, so only the relabelled
                    // last-slide link opens the opt-out dialog; every other link runs the slide's
                    // permission action.
                    if (actionLink.getText().toString().equals(context.getText(R.string.poiyubBeauty).toString())) {
                        // The dialog cannot be dismissed by back or outside taps; the negative
                        // button has a null listener and just closes it.
                        new AlertDialog.Builder(context, R.style.xherdmenWithh)
                                .setTitle(context.getString(R.string.fvhyfGxjma))
                                .setMessage(context.getString(R.string.hperisUdgbn))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.yneithHosts), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Stores the never-ask choice as a boolean when prefs were
                                        // loaded, then logs the click either way.
                                        if (prefs != null)
                                            prefs.edit()
                                                    .putBoolean("neverPermissions", true)
                                                    .apply();
                                        analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.vtzysgTnixa), null)
                                .show();
                    } else {
                        handleItemAction(position);
                    }
                }
            });
        }
        // The image is a second tap target that always runs the slide action, even on slides whose
        // link is hidden.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemAction(position);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 25 logs a Location denial and 35 a State denial; the toast is shown for
        // every code, including ones matched by neither branch.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.koliveyEvent)), Toast.LENGTH_LONG).show();
    }

    /**
     * Same dispatch as handlePermissionItem, but triggered by a tap with an explicit position, and
     * it also logs Overlay Granted when requestOverlayPermission returns true.
     */
    public void handleItemAction(int position) {
        // Clears any queued callback first so a delayed action cannot fire after this tap.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        int titleRes = titleResIds[position];
        if (titleRes == R.string.bbroughtHands) {
            requestPhonePermission();
        } else if (titleRes == R.string.damminadTravai) {
            if (settingsManager.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleRes == R.string.yrtjSeaso) {
            // Same first-resolvable-intent search as in handlePermissionItem, saving the same two
            // flags.
            Intent[] intentsToTry = settingsManager.autostartIntents;
            for (Intent intent : intentsToTry) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) prefs.edit().putInt("chinesePermission", 1).apply();
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("pref_perm_autostart", true)
                            .apply();
                    break;
                }
            }
        } else if (titleRes == R.string.gtrembBondage) {
            Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miuiIntent.putExtra("extra_pkgname", context.getPackageName());
            // As with autostart, nothing opens and no flag is saved when the intent does not resolve.
            if (context.getPackageManager().resolveActivity(miuiIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) return;
            startActivity(miuiIntent);
            if (prefs != null) prefs.edit().putInt("xiaomiPermission", 1).apply();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("pref_perm_startinbg", true)
                    .apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionHelper with this fragment as its Callback; the grant
        // and deny handlers here implement that callback.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only codes 25 and 35 are logged; unlike the denial path, no toast is shown on success.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning request code; on API 23 and up it rechecks overlay drawing and
        // shows the denial toast if it is still not allowed, while older releases skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.koliveyEvent)), Toast.LENGTH_LONG).show();
            }
        }
    }
}
