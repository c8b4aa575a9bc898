/*
 * Runs the app under Robolectric from its splash screen through each activity it starts, then
 * prints what the last screen shows. Each loop pass builds the next started activity from its
 * intent. On a screen with a login button, the account from the system properties is typed in and
 * submitted once. When no activity follows, pending work is settled and the output gives the
 * screen's class name, the latest toast and a depth-first walk of the visible views.
 */
package com.hyphenate.curtainups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.curtainups.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test suite): runs the server stand-in beside the
 * app, starts SplashActivity, types -Dapp.user / -Dapp.password into LoginActivity when given, and
 * prints the text of the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        TestSupport.server();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An empty user means no sign-in is tried. After the first try it is cleared, so a login
        // screen that comes back is printed rather than filled in again forever.
        String user = System.getProperty("app.user", "");
        while (true) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            if (screen.findViewById(R.id.btn_login) != null && !user.isEmpty()) {
                ((EditText) screen.findViewById(R.id.et_username)).setText(user);
                ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("app.password", ""));
                screen.findViewById(R.id.btn_login).performClick();
                Activity login = screen;
                // Waits until the login has an outcome: the screen finishes, starts another
                // activity, or shows a toast.
                TestSupport.idleUntil(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null
                        || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
                user = "";
            }
        }
        TestSupport.settle();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("[toast] " + toast);
        }
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent names its target by class name; a class missing from the classpath fails
            // the run with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses; a view with neither prints
            // nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getClass() != View.class) {
            System.out.println("[" + view.getClass().getSimpleName() + "]");
        }
    }
}
