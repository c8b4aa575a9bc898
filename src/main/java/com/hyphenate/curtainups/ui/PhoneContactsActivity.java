/*
 * Matches the phone's address book against the app's users. Once READ_CONTACTS is granted,
 * loadContacts() collects each number, stripped to digits, with its display name and posts the
 * numbers to the server's "contacts" endpoint. showContacts() then builds one User.UserBean per
 * number into the adapter's own list. Each bean is filled from the matching server user or else
 * from the phone name, flagged by whether a user was found, and given an initial letter for the
 * adapter's sort. addFriend() is the adapter's callback and sends a contact request on a new
 * thread.
 */
package com.hyphenate.curtainups.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.ContactsAdapter;
import com.hyphenate.curtainups.ui.user.entiry.User;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.util.HanziToPinyin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts by initial letter: numbers that belong to users get add / added, the
 * others an SMS invite (ContactsAdapter).
 */
public class PhoneContactsActivity extends BaseActivity implements ContactsAdapter.AddFriend {
    private static final int REQUEST_READ_CONTACTS = 1;
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);
        adapter = new ContactsAdapter(this, this);
        ((ListView) findViewById(R.id.lv_contacts)).setAdapter(adapter);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // Without the permission, loading waits for onRequestPermissionsResult once the user
            // answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or a cancelled one with an empty grantResults, leaves the list empty
        // with no message.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /** Reads the phone's numbers (digits only, with their display names) and asks the server whose they are. */
    private void loadContacts() {
        // LinkedHashMap keeps address-book order with one entry per digit string. A number stored
        // twice keeps the last name read; for example, "555-010" and "(555) 010" both become
        // "555010".
        final Map<String, String> phones = new LinkedHashMap<String, String>();
        // Column 0 is the display name and column 1 the number, matching the projection order.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D+", "");
                // Entries with no digits at all are dropped, so they are neither sent nor listed.
                if (!number.isEmpty()) {
                    phones.put(number, cursor.getString(0));
                }
            }
            cursor.close();
        }
        JSONObject body = new JSONObject();
        try {
            // Only the digit strings are sent to the server; the display names stay on the device.
            body.put("phones", new JSONArray(phones.keySet()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CuHttp(this).HttpRequest(Request.Method.POST, body, "contacts", new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                // A null reply still lists every phone contact, all as invites, because users is
                // then null.
                showContacts(phones, response == null ? null : response.optJSONArray("users"));
            }
        }, new ProgressDialog(this));
    }

    /** One row per phone number: the user it belongs to, or the phone's contact to invite. */
    private void showContacts(Map<String, String> phones, JSONArray users) {
        Map<String, JSONObject> usersByPhone = new HashMap<String, JSONObject>();
        // The users != null test in the loop condition makes a missing array mean no matches.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // Server phones are reduced to digits too, so they can equal the keys built in
            // loadContacts. A match still needs identical digit strings, so "15550100" and
            // "5550100" stay apart.
            usersByPhone.put(user.optString("phone").replaceAll("\\D+", ""), user);
        }
        // The adapter's own list is cleared and refilled in place rather than replaced.
        List<User.UserBean> beans = adapter.getUserBeans();
        beans.clear();
        for (Map.Entry<String, String> contact : phones.entrySet()) {
            JSONObject user = usersByPhone.get(contact.getKey());
            User.UserBean bean = new User.UserBean();
            if (user != null) {
                bean.setUsername(user.optString("username"));
                bean.setFirstName(user.optString("firstName"));
            } else {
                // Non-users show the phone's display name as their first name and get no user
                // name.
                bean.setFirstName(contact.getValue());
            }
            bean.setPhone(contact.getKey());
            // The "exise" flag is true just when the server returned a user for this number.
            bean.setExise(user != null);
            bean.setInitialLetter(initialLetter(bean.getFirstName()));
            beans.add(bean);
        }
        // The sort runs after every bean has its initial letter; only then is the change announced
        // to the list.
        adapter.sortContacts();
        adapter.notifyDataSetChanged();
    }

    /** A name's first letter in upper case (pinyin for a Chinese character), "#" when it is no letter. */
    private static String initialLetter(String name) {
        // Null, empty or blank names go to the "#" group.
        if (name == null || TextUtils.isEmpty(name.trim())) {
            return "#";
        }
        // Only the first character of the trimmed name is converted. HanziToPinyin yields a target
        // for it, pinyin for a Chinese character, and that target's first character is used.
        String first = HanziToPinyin.getInstance().get(name.trim().substring(0, 1)).get(0).target;
        char letter = Character.toUpperCase(first.charAt(0));
        // Anything outside A–Z after upper-casing goes to "#". For example, " maria" gives "M" and
        // "3 Brothers" gives "#".
        return letter >= 'A' && letter <= 'Z' ? String.valueOf(letter) : "#";
    }

    @Override
    public void addFriend(final String username) {
        // addContact runs on a new thread; only the toast and the list refresh are posted back to
        // the main thread.
        new Thread(new Runnable() {
            public void run() {
                EMClient.getInstance().contactManager().addContact(username, getString(R.string.Add_a_friend));
                runOnUiThread(new Runnable() {
                    public void run() {
                        // DemoHelper's contact list follows the chat client, so the row now shows "added".
                        Toast.makeText(PhoneContactsActivity.this, R.string.send_successful, Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
