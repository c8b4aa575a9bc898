/*
 * Shows the signed-in user's profile tab. On every resume it rebinds the views and click handlers,
 * then loads the profile and the SAP count from the server, caching the name and avatar as it
 * goes. Its buttons open the settings, edit, manual and feedback screens. Coming back from
 * settings with a logout result clears the task and opens the login screen, and coming back from
 * the edit screen reloads the profile. Conflict and account-removed flags from the hosting
 * MainActivity go into the saved instance state.
 */
package com.hyphenate.curtainups.ui;

import com.android.volley.Request;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.cache.UserCacheManager;
import com.hyphenate.curtainups.ui.user.entiry.User;
import com.hyphenate.curtainups.utils.PreferenceManager;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.URL;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilesFragment extends Fragment implements View.OnClickListener {
    private ImageView headAvatar;
    private TextView tvUsername;
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;
    private TextView tvdateOfBirth;
    private EditText tvcity;
    private EditText tvcountry;
    private EditText tvphone;
    private ImageView headPhotoUpdate;
    private EditText tvGender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here, and every later getView() lookup depends on it.
        return inflater.inflate(R.layout.em_activity_user_profile, container, false);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from any screen refetches both the profile and the
        // SAP count. initView must come before initListener and initUser, which use the views it
        // stores.
        initView();
        initListener();
        initUser();
        getSAP();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99 is the request code used to open settings, and RESULT_LOGOUT is the result that
        // screen gives for logout. finishAffinity closes this task's activities before the login
        // screen is started.
        if(requestCode==99&&resultCode==SettingsActivity.RESULT_LOGOUT){
            ActivityCompat.finishAffinity(getActivity());
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        // The profile is reloaded whatever the result code.
        if (requestCode == UserProfileEditActivity.PROFILE_SAVE_CODE) {
            initUser();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Assumes the host is MainActivity. At most one flag is saved, and a conflict takes
        // precedence over a removed account.
        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

    private void getSAP() {
        // Clears the first-time-login marker for the current user; initUser does the same.
        PreferenceManager.getInstance().removeFirstTimeLoginUserName(EMClient.getInstance().getCurrentUser());
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("sap")
                .appendQueryParameter("username", EMClient.getInstance().getCurrentUser());
        String url = builder.build().toString();
        JSONObject data = new JSONObject();
        new CuHttp(getActivity()).HttpRequest(Request.Method.GET, data, url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                // The tab may have been left before the answer came.
                if (getView() == null) return;
                try {
                    ((ZzHorizontalProgressBar) getView().findViewById(R.id.pb)).setProgress(Integer.valueOf(response.get("saps").toString()) % 500);
                    ((TextView) getView().findViewById(R.id.tv_sap)).setText(response.get("saps").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initUser() {
        PreferenceManager.getInstance().removeFirstTimeLoginUserName(EMClient.getInstance().getCurrentUser());
        ((EditText) getView().findViewById(R.id.et_username)).setText(EMClient.getInstance().getCurrentUser());
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("profile")
                .appendQueryParameter("username", EMClient.getInstance().getCurrentUser());
        String url = builder.build().toString();
        JSONObject data = new JSONObject();
        new CuHttp(getActivity()).HttpRequest(Request.Method.GET, data, url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                // The tab may have been left before the answer came.
                if (getView() == null) return;
                User user = new Gson().fromJson(response.toString(), User.class);
                // Caches the same "First Last" name and image URL as the edit screen does.
                UserCacheManager.save(EMClient.getInstance().getCurrentUser(), user.getUser().getFirstName() + " " + user.getUser().getLastName(), URL.getUrlWithRoot("images/") + user.getUser().getAvatar());
                EaseUserUtils.setUserAvatar(EMClient.getInstance().getCurrentUser(), headAvatar);
                EaseUserUtils.setUserNickFull(EMClient.getInstance().getCurrentUser(), tvUsername);
                tvcity.setText(user.getUser().getCity());
                tvcountry.setText(user.getUser().getCountry());
                tvdateOfBirth.setText(user.getUser().getDob());
                tvphone.setText(user.getUser().getPhone());
                // Known genders are shown as localized strings. Any other value leaves the
                // previous text in place.
                switch (user.getUser().getGender()) {
                    case "male":
                        tvGender.setText(getString(R.string.male));
                        break;
                    case "female":
                        tvGender.setText(getString(R.string.female));
                        break;
                }
            }
        });
    }

    private void initView() {
        // The casts rely on the layout's types; gender, city, country and phone are EditTexts
        // here.
        headAvatar = (ImageView) getView().findViewById(R.id.user_head_avatar);
        tvUsername = (TextView) getView().findViewById(R.id.user_username);
        tvdateOfBirth = (TextView) getView().findViewById(R.id.user_dateOfBirth);
        tvGender = (EditText) getView().findViewById(R.id.user_gender);
        tvcity = (EditText) getView().findViewById(R.id.user_city);
        tvcountry = (EditText) getView().findViewById(R.id.user_country);
        tvphone = (EditText) getView().findViewById(R.id.user_phone);
    }

    private void initListener() {
        String username = EMClient.getInstance().getCurrentUser();
        getView().findViewById(R.id.user_dateOfBirth).setOnClickListener(this);
        getView().findViewById(R.id.btn_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_manual).setOnClickListener(this);
        // initView has to run first, because this uses headAvatar and tvUsername.
        headAvatar.setOnClickListener(this);
        getView().findViewById(R.id.tv_setting).setOnClickListener(this);
        getView().findViewById(R.id.lin_feedback).setOnClickListener(this);

        tvUsername.setText(EMClient.getInstance().getCurrentUser());
        EaseUserUtils.setUserNickFull(username, tvUsername);
        EaseUserUtils.setUserAvatar(username, headAvatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting:
                // Started with 99 so that onActivityResult can recognise a logout.
                startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 99);
                break;
            case R.id.btn_save:
                Intent intent = new Intent(getContext(), UserProfileEditActivity.class);
                // Started for a result so that onActivityResult can reload the profile when the
                // edit screen closes.
                startActivityForResult(intent, UserProfileEditActivity.PROFILE_SAVE_CODE);
                break;
            case R.id.btn_manual:
                intent = new Intent(getContext(), UserManualActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
        }
    }
}
