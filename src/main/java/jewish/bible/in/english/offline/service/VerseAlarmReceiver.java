/*
 * On each alarm, picks a verse: either the daily one from the database or, for the "Remember"
 * Action, the first verse of the last chapter read. It rearranges that verse into the stored
 * eight-entry layout and posts a notification titled with book, chapter and verse. An empty verse
 * list ends the work with nothing saved or posted.
 */
package jewish.bible.in.english.offline.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import app.bible.notification.NotificationHelper;
import app.bible.storage.AppSettings;
import app.bible.storage.BibleDatabase;

/**
 * Receives the daily-verse and reminder alarms: saves the verse the screens open ("dailyVerse" or
 * "rememberVerse": 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 6 unused,
 * 7 background) and posts the notification that opens the app with the matching Action.
 */
public class VerseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings settings = AppSettings.INSTANCE;
        BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());
        if (!database.isOpen()) {
            database.openDatabase();
        }
        boolean remember = "Remember".equals(intent.getStringExtra("Action"));
        ArrayList<String> verse = remember ? lastChapter(context, database) : database.getDailyVerse();
        if (verse.isEmpty()) {
            return;
        }
        // The database lists numero, libro, capitulo, book name and text.
        int bookId = Integer.parseInt(verse.get(1));
        // For the verse ["1", "1", "1", "Genesis", text], the saved list starts with Genesis's
        // chapter count, then text, "1", "Genesis", "1", "1".
        ArrayList<String> saved = new ArrayList<>(Arrays.asList(String.valueOf(database.getChapterCount(bookId)),
                verse.get(4), verse.get(1), verse.get(3), verse.get(0), verse.get(2), "",
                String.valueOf(settings.getShareImageStyle(context))));
        settings.saveStringList(context, remember ? "rememberVerse" : "dailyVerse", saved);
        // The same example gives the title "Genesis 1:1".
        String title = verse.get(3) + " " + verse.get(2) + ":" + verse.get(0);
        NotificationHelper.INSTANCE.showNotification(context, title, verse.get(4), "", remember ? "Remember" : "Daily", "");
    }

    /** The first verse of the chapter read last, or of Genesis 1 before any reading. */
    private ArrayList<String> lastChapter(Context context, BibleDatabase database) {
        SharedPreferences prefs = AppSettings.INSTANCE.getPreferences(context);
        // Falls back to book id 1 and chapter "1". The chapter is read from the "last" plus book
        // name key that ChapterPickerHelper writes.
        int bookId = prefs.getInt("lastBook", 1);
        String bookName = database.getBookNameById(bookId);
        String chapter = prefs.getString("last" + bookName, "1");
        ArrayList<String> verse = new ArrayList<>();
        // Returns an empty list when no row matches, which makes onReceive stop; the stored
        // chapter string must parse as an int.
        try (Cursor cursor = database.getVerse(database.getBookNumber(bookId), Integer.parseInt(chapter), 1)) {
            if (cursor != null && cursor.moveToFirst()) {
                verse.addAll(Arrays.asList("1", String.valueOf(bookId), chapter, bookName,
                        cursor.getString(cursor.getColumnIndexOrThrow("texto"))));
            }
        }
        return verse;
    }
}
