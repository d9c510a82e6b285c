/*
 * Singleton holding the helpers the screens call: values in the private BiblePreferences file and
 * in the default shared preferences, navigation intents with the extras the reader and share
 * screens read, share text and images, mark colour lookups, prompt dialogs, repeating alarms, and
 * the JSON request describing the install. Most methods take a Context and keep no state. The one
 * field, appContext, is set by initialize and read only by getAppName.
 */
package app.bible.storage;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.activities.ChapterActivity;
import jewish.bible.in.english.offline.service.ToolbarService;
import jewish.bible.in.english.offline.splash.SplashActivity;
import jewish.bible.in.english.offline.splash.VerseShareActivity;
import permission.PermissionDialog;

/**
 * Settings helper shared by the screens: preferences, start-up steps, navigation, sharing, mark
 * colours, prompts, alarms and the data sent to the backend.
 */
public enum AppSettings {
    INSTANCE;

    /** Mark colour keys; a verse's mark code is its index here plus one. */
    private static final String[] COLOR_KEYS = {"ubraceleTimes", "teverPerfect", "wnatioFlutt", "qdisguiDigget",
            "cjudgesWhat", "btcoyqObeis", "kafflictPlenteo", "cneitheServant", "sweanedUspae", "genemiHumble"};
    /** Backgrounds of the verse image. */
    private static final int[] BACKGROUNDS = {R.drawable.share_bg_0, R.drawable.share_bg_1, R.drawable.share_bg_2,
            R.drawable.share_bg_3};
    /**
     * The package name is appended to this to form the store page link used for sharing, rating
     * and updates.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /** Vendor screens that let the app start by itself. */
    public final Intent[] autostartIntents = {
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")};

    /**
     * Application context saved by initialize. It is null until then, and getAppName returns an
     * empty string in that case.
     */
    private Context appContext;

    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // ---- Preferences and start-up ----

    public SharedPreferences getPreferences(Context context) {
        // Always goes through the application context, so any Context reaches the same private
        // file.
        return context.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void setActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("appActive", active).apply();
    }

    public void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Ads SDK start-up; the ad stand-ins need none. */
    public void initMainProcess(Context context) {
    }

    /** Second main-process step; the ad stand-ins need none. */
    public void initMainProcessExtras(Context context) {
    }

    /** Install tracking; there is no tracking service here. */
    public void initTracking(Context context) {
    }

    /** Ad SDK start-up for the reader; the ad stand-ins need none. */
    public void initSdk(Context context) {
    }

    public void prepareStartup(Context context) {
        // Called for its side effect: the first call creates and stores the user id, so later
        // reads find it.
        getUserId(context);
    }

    public boolean shouldLoadConfig(Activity activity) {
        // Config loading is skipped once the activity is finishing.
        return !activity.isFinishing();
    }

    public boolean shouldClose(Activity activity) {
        return false;
    }

    public ArrayList<String> loadStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // The list is stored as a JSON array string, and a missing key reads as an empty
            // array.
            JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Malformed JSON yields an empty list, dropping any items read before the error.
            list.clear();
        }
        return list;
    }

    public void saveStringList(Context context, String key, ArrayList<String> list) {
        // Overwrites the whole key with the form loadStringList reads back, for example ["a","b"].
        getPreferences(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public String getLastChapter(Context context, String bookName) {
        // Keyed by the book name after the prefix last, so the book Ruth uses lastRuth. Returns
        // null when nothing is saved for that book.
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean isMainFlagSet(Context context) {
        return getPreferences(context).getBoolean("mainFlag", false);
    }

    public void setMainFlag(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("mainFlag", set).apply();
    }

    // ---- Window, text and sizes ----

    public void applyWindowStyle(Context context, Window window) {
        // Bar colours can be set only from Lollipop on. Earlier versions and a null window are
        // left unchanged.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(context, R.color.colorPrimaryDark);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    @SuppressWarnings("deprecation")
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // The passed Configuration is changed in place before it is pushed to the resources, so
        // the caller's object keeps the new scale.
        configuration.fontScale = scale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public int dpToPx(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5, rounded to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // Density is a float, so this is not integer division: 1080 px at density 2.75 gives
        // 392.7, rounded to 393 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Uses the theme's action bar height converted with the screen metrics. If the theme does
        // not define it, 56 dp is used.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 56);
    }

    /** Short verses keep the base size; longer ones shrink, down to half of it. */
    public float fitTextSize(int baseSp, String text) {
        int length = text == null ? 0 : text.length();
        if (length <= 120) {
            return baseSp;
        }
        // The size falls in inverse proportion to length, with a floor at half the base. Base 20
        // with 240 characters gives 20*120/240 = 10. With 600 characters the formula gives 4,
        // below the floor, so 10 is returned. Null text counts as length 0.
        return Math.max(baseSp / 2f, baseSp * 120f / length);
    }

    public void resetScroll(AbsListView list, int ms) {
        // Scrolls to the first item with no top offset, taking ms milliseconds.
        list.smoothScrollToPositionFromTop(0, 0, ms);
    }

    public void showMessage(Context context, View root, String text, String length, int kind) {
        // Only the exact string LONG gives a long snackbar; any other value, including null, gives
        // a short one.
        Snackbar.make(root, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /** The listening hint is shown the first three times. */
    public boolean shouldShowHint(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The counter goes up on every call, shown or not. Calls return true while the stored
        // count is 0, 1 or 2 and false from then on.
        int shown = prefs.getInt("listenHint", 0);
        prefs.edit().putInt("listenHint", shown + 1).apply();
        return shown < 3;
    }

    public String displayLanguage(String part) {
        // Two- or three-letter parts are tried as language codes, so fr becomes its display name
        // in the device language. If Locale hands back the code itself, the part is treated as a
        // plain word.
        if (part.length() == 2 || part.length() == 3) {
            String language = new Locale(part).getDisplayLanguage();
            if (!language.isEmpty() && !language.equalsIgnoreCase(part)) {
                return language;
            }
        }
        // Fallback capitalises only the first letter, so hebrew gives Hebrew. An empty part is
        // returned as is.
        return part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1);
    }

    public String formatDate(String date) {
        try {
            // Input must match yyyy-MM-dd HH:mm:ss. The result is the short date form of the
            // default locale.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            return DateFormat.getDateInstance(DateFormat.SHORT).format(parsed);
        } catch (ParseException | NullPointerException e) {
            // An unparsable or null date is handed back unchanged.
            return date;
        }
    }

    // ---- Navigation ----

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount,
                            int daily, String source) {
        // Chapter and verse go as ints. The calling screen goes as a string under rwqsvDown, the
        // same key that leaveActivity and shareVerseImage use.
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("rwqsvDown", source);
        start(context, intent);
    }

    public void leaveActivity(Context context, String source) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("rwqsvDown", source);
        start(context, intent);
        // Only an activity context is finished; from other contexts the main screen is just
        // started.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void openUrl(Context context, String url) {
        try {
            // NEW_TASK is added here even for activity contexts. A URL with no app to handle it is
            // dropped silently.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context requires NEW_TASK, so it is added only
        // then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- Sharing and images ----

    @SuppressWarnings("deprecation")
    public String buildShareText(Context context, String kind, String bookName, String chapter, String verse, String text) {
        // HTML in the verse becomes plain text before the reference is appended: the text, a
        // newline, then for example Ruth 1:16.
        String message = Html.fromHtml(text).toString() + "\n" + bookName + " " + chapter + ":" + verse;
        // Only the kinds Other and WA get the app name and store link, after a blank line.
        if ("Other".equals(kind) || "WA".equals(kind)) {
            message += "\n\n" + context.getString(R.string.app_name) + "\n" + STORE_URL + context.getPackageName();
        }
        return message;
    }

    public void shareVerseImage(Context context, String source, int chapterCount, String text, String bookName, String verse,
                                int chapter, int bookId, int background) {
        Intent intent = new Intent(context, VerseShareActivity.class);
        intent.putExtra("rwqsvDown", source);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // The verse string may carry a colon, as in :16, which is removed before parsing. A value
        // that is not a number throws NumberFormatException.
        intent.putExtra("v_number", Integer.parseInt(verse.replace(":", "").trim()));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        start(context, intent);
    }

    public int getShareImageStyle(Context context) {
        // Picks a random index from 0 to BACKGROUNDS.length minus one, for getBackgroundDrawable.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        // An index out of range falls back to the first background.
        int resource = index >= 0 && index < BACKGROUNDS.length ? BACKGROUNDS[index] : BACKGROUNDS[0];
        return ContextCompat.getDrawable(context, resource);
    }

    public Bitmap captureView(View view) {
        // Each side is at least 1 because createBitmap throws on zero, as it would for a view that
        // is not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Uri saveShareImage(Context context, Bitmap bitmap, boolean isStory, String reference, String text, String tag,
                              String extra, boolean flag) {
        // The file goes under cache/images and is named after tag, so saving again with the same
        // tag overwrites the previous image.
        File folder = new File(context.getCacheDir(), "images");
        File file = new File(folder, tag + ".jpg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The authority is the package name plus .fileprovider and must match the provider
            // declared in the manifest. A mismatch throws IllegalArgumentException, which, like a
            // write error, makes this return null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Any package the system returns info for counts as installed; NameNotFoundException
            // means it is absent.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- Mark colours ----

    public int getColorIndex(String colorKey) {
        // Linear search: teverPerfect sits at index 1 and gives mark 2. An unknown key or null
        // gives 0, meaning no mark.
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            if (COLOR_KEYS[i].equals(colorKey)) {
                return i + 1;
            }
        }
        return 0;
    }

    public String getColorKey(int mark) {
        // Inverse of getColorIndex for marks 1 to 10. Any other mark, including 0, maps to the
        // first key.
        return mark >= 1 && mark <= COLOR_KEYS.length ? COLOR_KEYS[mark - 1] : COLOR_KEYS[0];
    }

    public int resolveColor(Context context, String colorKey) {
        // The key is resolved as a colour resource by name at run time. A name with no such
        // resource gives id 0, and getColor then throws.
        return ContextCompat.getColor(context, context.getResources().getIdentifier(colorKey, "color", context.getPackageName()));
    }

    public void animateHighlight(Context context, final View row, int fromColor, int toColor, int ms, int extra) {
        // A row that is not on screen can be null, and then nothing is animated.
        if (row == null) {
            return;
        }
        // ArgbEvaluator blends each channel, so the background passes through intermediate colours
        // over ms milliseconds.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(ms);
        animator.addUpdateListener(animation -> row.setBackgroundColor((int) animation.getAnimatedValue()));
        row.setBackgroundColor(toColor);
        animator.start();
    }

    public View getViewByPosition(int position, ListView list) {
        // Visible rows are returned directly. With first visible 10 and 5 children, positions 10
        // to 14 are covered, so position 12 is child 2.
        int first = list.getFirstVisiblePosition();
        int last = first + list.getChildCount() - 1;
        if (position >= first && position <= last) {
            return list.getChildAt(position - first);
        }
        // Outside that range the adapter builds a fresh view that is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    // ---- Store, rating and prompts ----

    public boolean isFeatureEnabled(Context context, String key) {
        // The key str reads the store flag and any other key reads the video flag. A stored 0 or a
        // missing value means off.
        return getPreferences(context).getInt("str".equals(key) ? "store" : "video", 0) != 0;
    }

    public void openLink(Context context, String key) {
        // Chooses between the store and video link strings the same way isFeatureEnabled does.
        openUrl(context, context.getString("str".equals(key) ? R.string.store_url : R.string.video_url));
    }

    public void openRatePage(Context context) {
        // rateMeNow is set before the store opens, so it is recorded even when no app can open the
        // link.
        getPreferences(context).edit().putInt("rateMeNow", 1).apply();
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Without an app for the market link, falls back to the store's web page.
            openUrl(context, STORE_URL + context.getPackageName());
        }
    }

    public Dialog buildPromoDialog(Context context, Activity activity) {
        // No dialog is built for a finishing activity; the caller gets null.
        if (activity.isFinishing()) {
            return null;
        }
        // Both rate now and never set rateMeNow to 1, and only rate now opens the store. The
        // negative button just closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> openRatePage(context))
                .setNeutralButton(R.string.rate_never, (dialog, which) ->
                        getPreferences(context).edit().putInt("rateMeNow", 1).apply())
                .setNegativeButton(R.string.vtzysgTnixa, null)
                .show();
    }

    /** Rating is left to the store's own prompt: the reader's call shows nothing here. */
    public void showRatingPrompt(Context context, Activity activity) {
    }

    public boolean canShowPromo(Context context) {
        return isOnline(context) && !getPreferences(context).getBoolean("isPurchased", false);
    }

    public Dialog showRateDialog(final Context context, String type) {
        final boolean tool = "tool".equals(type);
        final SharedPreferences prefs = getPreferences(context);
        // A stored 0 under tool_prompt or call_prompt turns the prompt off. Missing keys default
        // to 1, so the prompt shows.
        if (prefs.getInt(tool ? "tool_prompt" : "call_prompt", 1) == 0) {
            return null;
        }
        // Either button records an answer under rateMeTool or rateMeCall. Dismissing without a
        // button records nothing.
        final String answered = tool ? "rateMeTool" : "rateMeCall";
        return new AlertDialog.Builder(context)
                .setMessage(tool ? R.string.tool_prompt : R.string.caller_prompt)
                .setPositiveButton(R.string.yneithHosts, (dialog, which) -> {
                    prefs.edit().putInt(answered, 1).apply();
                    // Yes turns on pref_toolbar or pref_caller in the default preferences. For the
                    // toolbar it also starts the service at once.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean(tool ? "pref_toolbar" : "pref_caller", true).apply();
                    if (tool) {
                        startToolbar(context);
                    }
                })
                .setNegativeButton(R.string.vtzysgTnixa, (dialog, which) -> prefs.edit().putInt(answered, 1).apply())
                .show();
    }

    /** The splash already runs the store's in-app update check. */
    public boolean shouldPromptUpdate(Context context) {
        return false;
    }

    public void promptUpdate(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.update_prompt)
                .setPositiveButton(R.string.yneithHosts, (dialog, which) -> openUrl(context, STORE_URL + context.getPackageName()))
                .setNegativeButton(R.string.vtzysgTnixa, null)
                .show();
    }

    public int getShortcutVersion(Context context) {
        return 1;
    }

    public boolean canAddShortcut(Context context) {
        // Needs launcher support for pinned shortcuts and a non-zero shortcut value in the
        // preferences.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context) && getPreferences(context).getInt("shortcut", 0) != 0;
    }

    public void addShortcut(Context context) {
        Intent intent = new Intent(context, SplashActivity.class).setAction(Intent.ACTION_MAIN);
        // The fixed id bible means a repeat request refers to the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.jatsn_phsgf))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The version is recorded as soon as the request is made, whether or not the user accepts
        // the pin.
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
    }

    // ---- Ads ----

    public int adSlot(Context context) {
        // The defaults 3 here and 1 in adProvider apply when the preferences hold no value.
        return getPreferences(context).getInt("natives", 3);
    }

    public int adProvider(Context context) {
        return getPreferences(context).getInt("nat", 1);
    }

    public void populateNativeAd(NativeAd ad, NativeAdView view, boolean withMedia) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        Button action = view.findViewById(R.id.ad_call_to_action);
        ImageView icon = view.findViewById(R.id.ad_icon);
        bind(headline, ad.getHeadline());
        bind(body, ad.getBody());
        bind(action, ad.getCallToAction());
        // The icon is always hidden, and the media view shows only when withMedia is true.
        icon.setVisibility(View.GONE);
        view.findViewById(R.id.ad_media).setVisibility(withMedia ? View.VISIBLE : View.GONE);
        // Called after the asset views are filled, which registers the ad with the view.
        view.setNativeAd(ad);
    }

    private void bind(TextView view, String text) {
        // A null text hides its view, while an empty string keeps it visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    public AdSize adSize(Context context, Activity activity) {
        // The width is the screen width in dp, so 1080 px at density 2.75 gives 393. The height is
        // fixed at 50.
        return new AdSize(pxToDp(context, activity.getResources().getDisplayMetrics().widthPixels), 50);
    }

    public boolean fbAdsEnabled(Context context) {
        // True when any one of the four listed packages is installed.
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean popupsAllowed(Context context) {
        return true;
    }

    // ---- Permissions and device ----

    @SuppressWarnings("deprecation")
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean needsOverlayPermission(Context context) {
        // Only from Android 6 on, and only when the state preference is 1. With no stored value,
        // the default is the integer parsed from a string resource.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getPreferences(context).getInt("state", Integer.parseInt(context.getString(R.string.basheriApbco))) == 1;
    }

    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Before Android 6, or when overlays are already allowed, there is nothing to ask, so true
        // is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // The settings screen's result comes back to the fragment with request code 3432456.
        // Returning false tells the caller to wait for that result.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 3432456);
        return false;
    }

    public boolean hasChinesePermission(Context context) {
        return getPreferences(context).getInt("chinesePermission", 0) == 1;
    }

    public boolean hasXiaomiPermission(Context context) {
        return getPreferences(context).getInt("xiaomiPermission", 0) == 1;
    }

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public PermissionDialog buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // Rationale, button labels and theme come from app resources; requestCode and permission
        // go straight to the builder.
        return new PermissionDialog.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.lpmyecCspmn))
                .setPositiveText(context.getString(R.string.yneithHosts))
                .setNegativeText(context.getString(R.string.vtzysgTnixa))
                .setTheme(R.style.xherdmenWithh)
                .build();
    }

    // ---- Alarms and the quick toolbar ----

    public void scheduleAlarm(String time, Context context, String frequency, String action, int requestCode, String prefKey,
                              boolean save) {
        // The time is saved under prefKey in the default preferences before scheduling. For
        // verTime the frequency is saved too.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time);
        if ("verTime".equals(prefKey)) {
            editor.putString("verFreq", frequency);
        }
        editor.apply();
        // The extra Action is Remember for the reminder and Daily for anything else.
        Intent intent = new Intent(action).setPackage(context.getPackageName())
                .putExtra("Action", "rememberTime".equals(prefKey) ? "Remember" : "Daily");
        // The same action, package and requestCode give the same PendingIntent, so cancel removes
        // any earlier alarm before a new one is set.
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pending);
        long interval = intervalOf(frequency);
        // An unknown frequency leaves the alarm cancelled and sets no new one.
        if (interval == 0) {
            return;
        }
        // time is hour:minute, so 8:0 from defaultVerTime means 08:00. A value without a colon
        // throws.
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow: 8:0 at 09:15 first fires at 08:00 the next
        // day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    private long intervalOf(String frequency) {
        // null is mapped to the empty string because a switch on a null String throws
        // NullPointerException.
        switch (frequency == null ? "" : frequency) {
            case "day":
                return AlarmManager.INTERVAL_DAY;
            case "2days":
                return 2 * AlarmManager.INTERVAL_DAY;
            case "week":
                return 7 * AlarmManager.INTERVAL_DAY;
            case "2weeks":
                return 14 * AlarmManager.INTERVAL_DAY;
            case "half":
                return AlarmManager.INTERVAL_HALF_DAY;
            default:
                return 0;
        }
    }

    public void setRemember(Context context, boolean unused) {
        // The reminder is on unless remember is 0. It repeats daily at the saved time, or 8:0 if
        // none is saved, using request code 3.
        if (getPreferences(context).getInt("remember", 1) != 0) {
            String time = PreferenceManager.getDefaultSharedPreferences(context).getString("rememberTime", defaultVerTime());
            scheduleAlarm(time, context, "day", "mqaherdme.BenaiahCompas", 3, "rememberTime", true);
        }
    }

    public String defaultVerTime() {
        // Hour and minute without zero padding, the form scheduleAlarm parses.
        return "8:0";
    }

    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void startToolbar(Context context) {
        // On Android 8 and later, a service started this way must call startForeground soon after
        // it starts.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public boolean isToolbarLocked(Context context) {
        return false;
    }

    // ---- Data sent to the backend ----

    public String getAppName() {
        // Empty until initialize has stored the application context.
        return appContext == null ? "" : appContext.getString(R.string.app_name);
    }

    public String getVersion() {
        // The Android release string, not this app's version; getVersionName gives that.
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Tries the SIM country, then the network country, then the default locale's country. The
        // telephony values are lower case, while Locale gives upper case.
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = telephony == null ? null : telephony.getNetworkCountryIso();
        }
        return country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country;
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public String getInstallSource(Context context) {
        // Null when no installer is recorded, as for apps installed through adb; an empty string
        // is returned then.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public int getSocialStatus(int app, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp"};
        // app picks 1 to 4 in the array's order. An index out of range or a package that is not
        // installed gives 0.
        return app >= 1 && app <= packages.length && isPackageInstalled(context, packages[app - 1]) ? 1 : 0;
    }

    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Created on the first call as a random UUID and kept in the preferences, so later calls
        // return the same id until app data is cleared.
        String id = prefs.getString("uid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uid", id).apply();
        }
        return id;
    }

    public boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // Joins build fields in lower case and looks for substrings typical of emulator and test
        // builds. The result is a heuristic, not a proof.
        String all = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE + " " + Build.PRODUCT).toLowerCase(Locale.ROOT);
        return all.contains("generic") || all.contains("sdk_gphone") || all.contains("goldfish") || all.contains("ranchu")
                || all.contains("robolectric");
    }

    public String getDeviceInfo(Context context) {
        // Vertical bars are replaced by spaces, so the result never contains one.
        return (Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE).replace("|", " ");
    }

    public String buildRequest(Context context) {
        JSONObject request = new JSONObject();
        // If a put fails, the fields added so far are kept and the JSON text is still returned.
        try {
            request.put("package", context.getPackageName());
            request.put("ver_code", getVersionCode(context));
            request.put("ver_name", getVersionName(context));
            request.put("language", Locale.getDefault().getLanguage());
            request.put("country", getCountry(context));
            request.put("uid", getUserId(context));
            // ref is the saved install referrer, empty until one is stored; needsInstallReferrer
            // checks for that key.
            request.put("ref", getPreferences(context).getString("installReferer", ""));
        } catch (JSONException ignored) {
        }
        return request.toString();
    }

    public boolean needsInstallReferrer(Context context) {
        // True until installReferer has been stored, even when the stored value is an empty
        // string.
        return !getPreferences(context).contains("installReferer");
    }

    // ---- Text ----

    /** The sample text is stored plain, so it is handed back unchanged. */
    public String decodeText(String text, String label) {
        return text;
    }

    public String getLabel() {
        return "DEFAULT";
    }

    public String formatLabel(String label) {
        return label;
    }

    public String encode(String text) {
        // UTF-8 bytes in Base64 with no line breaks, so hi gives aGk=.
        return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
