/*
 * Robolectric tests of signing in and out. A good login opens MainActivity on the calendar tab,
 * the chats and me tabs open, and logging out from settings leads back to LoginActivity. A second
 * test checks the login screen's refusals and its link to the agreement screen.
 */
package com.hyphenate.curtainups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.ui.LoginActivity;
import com.hyphenate.curtainups.ui.MainActivity;
import com.hyphenate.curtainups.ui.SettingsActivity;
import com.hyphenate.curtainups.ui.UserAggrementActivity;
import com.hyphenate.curtainups.ui.UserProfilesFragment;
import com.hyphenate.curtainups.ui.calendar.CalendarFragmentV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: sign in, the three tabs, the agreement link, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInShowsTheTabsAndSignOutReturnsToLogin() {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        assertEquals("alice", EMClient.getInstance().getCurrentUser());
        // The calendar fragment is the first tab shown after sign-in.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalendarFragmentV2);

        TestSupport.click(main.findViewById(R.id.btn_tab_chats));
        ListView contacts = main.findViewById(R.id.lv_contacts);
        // Alice's contacts are listed as bob, then carol.
        assertEquals("bob", contacts.getItemAtPosition(0));
        assertEquals("carol", contacts.getItemAtPosition(1));
        // The chats tab hides the fragment container instead of putting a fragment in it.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_container).getVisibility());

        TestSupport.click(main.findViewById(R.id.btn_tab_me));
        UserProfilesFragment me = (UserProfilesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Lets the me tab's network answers arrive before its settings link is clicked.
        TestSupport.settle();
        TestSupport.click(me.getView().findViewById(R.id.tv_setting));
        SettingsActivity settings = TestSupport.next(main, SettingsActivity.class);
        TestSupport.click(settings.findViewById(R.id.btn_logout));
        // Logging out sets result code 99 on the settings screen and signs the chat client out.
        assertEquals(99, shadowOf(settings).getResultCode());
        assertNull(EMClient.getInstance().getCurrentUser());

        // Handing result 99 back to main, as the returning settings screen would, makes main start
        // LoginActivity.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), 99, null);
        TestSupport.next(main, LoginActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndLinksTheAgreement() {
        // Login is driven by hand here, so the server and the host property are set up first.
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("alice");
        // With the password empty, the login is refused with the empty-fields toast.
        TestSupport.click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.ui1_empty_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_password)).setText("nope");
        TestSupport.click(login.findViewById(R.id.btn_login));
        // A wrong password shows the server's message as a toast and leaves the screen open with
        // nobody signed in.
        TestSupport.idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(EMClient.getInstance().getCurrentUser());

        TestSupport.click(login.findViewById(R.id.tv_agreement));
        TestSupport.next(login, UserAggrementActivity.class);
    }
}
