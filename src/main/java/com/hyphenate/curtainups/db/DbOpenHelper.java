/*
 * Opens one SQLite database per signed-in chat user, named after that user, and hands the same
 * helper to every DAO until the signed-in user or the application context changes. When either
 * changes, the old helper is closed and a new one is built for the new user. onCreate builds the
 * contacts table, keyed by user name, and the invitation table, whose rows get an
 * auto-incrementing id.
 */
package com.hyphenate.curtainups.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.chat.EMClient;

/**
 * The signed-in user's own database ("<user>_curtainups.db"): contacts and invitation messages.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade is empty, so raising this number would leave existing tables exactly as they are.
     */
    private static final int DATABASE_VERSION = 1;
    static final String CONTACT_TABLE = "contacts";
    /**
     * Both tables name their user column "username".
     */
    static final String CONTACT_USERNAME = "username";
    static final String INVITE_TABLE = "invite_messages";
    static final String INVITE_USERNAME = "username";

    private static DbOpenHelper instance;
    private final Context appContext;
    private final String user;

    private DbOpenHelper(Context appContext, String user) {
        super(appContext, user + "_curtainups.db", null, DATABASE_VERSION);
        this.appContext = appContext;
        this.user = user;
    }

    /** The helper of the signed-in user's database; a new user (or app) opens a new one. */
    public static synchronized DbOpenHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        String user = EMClient.getInstance().getCurrentUser();
        // Example: if "a" signs out and "b" signs in, the next call closes a's helper and opens
        // "b_curtainups.db". The context is compared by identity.
        if (instance == null || instance.appContext != appContext || !instance.user.equals(user)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DbOpenHelper(appContext, user);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key makes a second row with the same name a conflict, which UserDao's
        // inserts resolve by replacing the row.
        db.execSQL("CREATE TABLE " + CONTACT_TABLE + " (" + CONTACT_USERNAME + " TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + INVITE_USERNAME + " TEXT, reason TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
