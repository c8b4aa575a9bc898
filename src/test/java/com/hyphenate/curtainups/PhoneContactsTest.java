/*
 * Checks the phone-contacts screen reached from the chats tab, and the group avatars on that tab.
 * openPhoneContacts installs Phones as the contacts provider and grants the read permission before
 * signing in a fresh user, so the screen reads the five PHONE rows. It then waits until the
 * adapter holds all five. The tests read rows through the adapter's getView, and the group test
 * walks the chats tab's group list.
 */
package com.hyphenate.curtainups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.curtainups.adapter.ContactsAdapter;
import com.hyphenate.curtainups.ui.MainActivity;
import com.hyphenate.curtainups.ui.PhoneContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12 (phone contacts from the chats tab) and the chats tab's group initials. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    /** The phone's contacts: Zoe and Wendy are nobody's; the others are bob's, wangwei's and dave's numbers. */
    private static final String[][] PHONE = {{"Zoe Ng", "555-9001"}, {"Wendy Li", "555 9002"},
            {"W", "555-0105"}, {"Dave B", "(555) 0104"}, {"Bob J", "5550102"}};

    /** Stands in for the phone's contacts provider. */
    private static class Phones extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns every PHONE row whatever the selection or sort order. MatrixCursor requires each
         * row to have as many values as the requested columns, so the screen must ask for exactly
         * two, filled in that order.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            for (String[] row : PHONE) c.addRow(row);
            return c;
        }
        /**
         * The remaining operations do nothing; only queries are used.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A new user signs in, opens the chats tab and its phone contacts; waits for the server's answer. */
    private ContactsAdapter openPhoneContacts() {
        // Registered before sign-in so that the screen's query reaches it.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A unique username each time.
        MainActivity main = TestSupport.signIn("pc" + System.nanoTime(), "pw");
        TestSupport.click(main.findViewById(R.id.btn_tab_chats));
        TestSupport.click(main.findViewById(R.id.btn_phone_contacts));
        PhoneContactsActivity screen = TestSupport.next(main, PhoneContactsActivity.class);
        ContactsAdapter adapter = (ContactsAdapter) ((ListView) screen.findViewById(R.id.lv_contacts)).getAdapter();
        // Rows arrive asynchronously, and all five must be present before reading.
        TestSupport.idleUntil(() -> adapter.getCount() == PHONE.length);
        return adapter;
    }

    private static View row(ContactsAdapter adapter, int i) {
        // Builds the row view afresh, so it reflects the adapter's current state.
        return adapter.getView(i, null, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneContactsOfferAddToUsersAndAddingMarksAdded() {
        ContactsAdapter adapter = openPhoneContacts();
        View dave = row(adapter, 1);
        // Dave's number belongs to a user, so his row shows that username in brackets.
        assertEquals("Dave", text(dave, R.id.tvName));
        assertEquals("(dave)", text(dave, R.id.name));
        Button add = dave.findViewById(R.id.indicator);
        assertEquals("Add", add.getText().toString());
        add.performClick();
        // Adding completes asynchronously; once done, the button is disabled and reads Added.
        TestSupport.idleUntil(() -> !((Button) row(adapter, 1).findViewById(R.id.indicator)).isEnabled());
        assertEquals("Added", text(row(adapter, 1), R.id.indicator));
        // Only the tapped row changes.
        assertEquals("Add", text(row(adapter, 0), R.id.indicator));
    }

    @Test
    public void rowsAreHeadedByLetterWithIndexAndNonUsersGetAnInvite() {
        ContactsAdapter adapter = openPhoneContacts();
        // sorted by initial letter, Chinese names by pinyin; equal letters keep the phone's order
        String[] names = new String[PHONE.length];
        for (int i = 0; i < names.length; i++) names[i] = adapter.getItem(i).getFirstName();
        assertArrayEquals(new String[]{"Bob", "Dave", "Wendy Li", "伟", "Zoe Ng"}, names);
        // null means no header: row 3 shares W with row 2.
        String[] headers = {"B", "D", "W", null, "Z"};
        for (int i = 0; i < headers.length; i++) {
            View row = row(adapter, i);
            TextView header = row.findViewById(R.id.header);
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (headers[i] != null) assertEquals(headers[i], header.getText().toString());
            // a divider only between two rows of one letter
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.v_bottom_line).getVisibility());
        }
        // The W row's avatar shows its letter.
        assertEquals("W", text(row(adapter, 3), R.id.tv_avatar));
        // Sections begin with Search. The assertions below place W's first row at 2, Z's first row
        // at 4, and row 3 in section 2.
        assertArrayEquals(new Object[]{"Search", "D", "W", "Z"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(2));
        assertEquals(4, adapter.getPositionForSection(3));
        assertEquals(2, adapter.getSectionForPosition(3));

        View zoe = row(adapter, 4);
        // The number is reduced to its digits.
        assertEquals("5559001", text(zoe, R.id.tvPhone));
        // A contact matched to no user has an empty username.
        assertEquals("", text(zoe, R.id.name));
        Button invite = zoe.findViewById(R.id.indicator);
        assertEquals("Invite", invite.getText().toString());
        invite.performClick();
        // The invite is an ACTION_SEND intent carrying the app's invite text.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intive_message), sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatsTabGroupsShowTheirInitialOnItsColour() {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        TestSupport.click(main.findViewById(R.id.btn_tab_chats));
        ListView groups = main.findViewById(R.id.lv_groups);
        // Both flags stay false if a group is missing, which fails the test.
        boolean hiking = false, book = false;
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            TextView avatar = groups.getAdapter().getView(i, null, groups).findViewById(R.id.tv_avatar);
            // The avatar's background drawable resource identifies the colour picked.
            int colour = shadowOf(avatar.getBackground()).getCreatedFromResId();
            String name = ((com.hyphenate.chat.EMGroup) groups.getAdapter().getItem(i)).getGroupName();
            if (name.equals("Hiking Club")) {
                // H is the 8th letter: 7 % 7 picks the first colour
                hiking = avatar.getText().toString().equals("H") && colour == R.drawable.rounded_avatar_no_color_bg_0;
            } else if (name.equals("Book Club")) {
                // B is the 2nd letter: 1 % 7 picks the second colour.
                book = avatar.getText().toString().equals("B") && colour == R.drawable.rounded_avatar_no_color_bg_1;
            }
        }
        assertTrue(hiking);
        assertTrue(book);
    }
}
