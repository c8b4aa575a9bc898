/*
 * Reads and writes the contacts table through the shared DbOpenHelper. Each DAO takes the helper
 * when it is built, so it works on the database of whoever was signed in at that moment. Saving
 * replaces the whole table in one transaction, and loading rebuilds a map of bare EaseUser objects
 * from the stored names.
 */
package com.hyphenate.curtainups.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's stored contact list.
 */
public class UserDao {
    private final DbOpenHelper helper;

    public UserDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /** Replaces the stored list by this one. */
    public void saveContactList(List<EaseUser> contacts) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and every insert commit together; if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the old list
        // stays.
        db.beginTransaction();
        try {
            db.delete(DbOpenHelper.CONTACT_TABLE, null, null);
            for (EaseUser user : contacts) {
                ContentValues values = new ContentValues();
                values.put(DbOpenHelper.CONTACT_USERNAME, user.getUsername());
                // Duplicate names replace the earlier row instead of failing: ["a","b","a"] stores
                // two rows.
                db.insertWithOnConflict(DbOpenHelper.CONTACT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored contacts by user name. */
    public Map<String, EaseUser> getContactList() {
        // An empty table gives an empty map, not null.
        Map<String, EaseUser> users = new Hashtable<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT " + DbOpenHelper.CONTACT_USERNAME + " FROM " + DbOpenHelper.CONTACT_TABLE, null);
        try {
            while (cursor.moveToNext()) {
                String username = cursor.getString(0);
                users.put(username, new EaseUser(username));
            }
        } finally {
            // Closed in finally so that a failed read still releases the cursor.
            cursor.close();
        }
        return users;
    }

    /**
     * Removing a name that is not stored deletes nothing and raises no error.
     */
    public void deleteContact(String username) {
        helper.getWritableDatabase().delete(DbOpenHelper.CONTACT_TABLE,
                DbOpenHelper.CONTACT_USERNAME + " = ?", new String[]{username});
    }
}
