package com.hyphenate.curtainups.db;

import android.content.Context;

/**
 * The signed-in user's stored invitation messages.
 */
public class InviteMessgeDao {
    private final DbOpenHelper helper;

    public InviteMessgeDao(Context context) {
        helper = DbOpenHelper.getInstance(context);
    }

    /** Deletes the invitations from this user. */
    public void deleteMessage(String from) {
        helper.getWritableDatabase().delete(DbOpenHelper.INVITE_TABLE,
                DbOpenHelper.INVITE_USERNAME + " = ?", new String[]{from});
    }
}
