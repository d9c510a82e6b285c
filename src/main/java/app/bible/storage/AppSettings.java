package app.bible.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings helper shared by the screens: preferences, start-up steps and text helpers.
 */
public enum AppSettings {
    INSTANCE;

    private Context appContext;

    public SharedPreferences getPreferences(Context context) {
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

    /** The sample text is stored plain, so it is handed back unchanged. */
    public String decodeText(String text, String label) {
        return text;
    }

    public String formatDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            return DateFormat.getDateInstance(DateFormat.SHORT).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
