/*
 * Lets the signed-in user edit their own profile. On create it fetches the profile by username
 * over HTTPS, caches the display name and avatar URL, and fills the form. Tapping the avatar opens
 * the image picker: a picked image larger than 200 pixels on either side is scaled down to a
 * temporary PNG, then kept in `file` and shown. Save always goes through upload(file), which posts
 * the form fields directly when no image was picked, or uploads the image first and posts the
 * fields only after that succeeds. A successful profile post updates the cached display name and
 * closes the screen.
 */
package com.hyphenate.curtainups.ui;

import com.android.volley.Request;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.cache.UserCacheManager;
import com.hyphenate.curtainups.ui.user.entiry.User;
import com.hyphenate.curtainups.utils.FileUploadService;
import com.hyphenate.curtainups.utils.ScalingUtilities;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.URL;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserProfileEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView headAvatar;
    private ImageView headPhotoUpdate;
    private TextView tvUsername;
    private EditText tvfirstname;
    private EditText tvlastname;
    private EditText tvnickname;
    private TextView tvdateOfBirth;
    private RadioGroup radioGroup;
    private EditText tvcity;
    private EditText tvcountry;
    /**
     * Request code for the gallery pick; onActivityResult acts only on this code.
     */
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;
    /**
     * Progress dialog for the avatar upload, dismissed in both the response and the failure
     * callback.
     */
    private ProgressDialog dialog;
    /**
     * Null until an image is picked; each pick replaces it. When it is set, Save uploads it before
     * the profile fields are posted.
     */
    private File file;
    /**
     * The profile fragment starts this screen with this request code and reloads its profile when
     * the code comes back.
     */
    public final static int PROFILE_SAVE_CODE = 77;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_user_profile_edit);
        // initView must run first, because initListener and the callback in initUser write into
        // the views it looks up.
        initView();
        initListener();
        initUser();
    }

    private void initUser() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("profile")
                .appendQueryParameter("username", EMClient.getInstance().getCurrentUser());
        String url = builder.build().toString();
        JSONObject data = new JSONObject();
        new CuHttp(this).HttpRequest(Request.Method.GET, data, url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                // Gson maps the whole response onto User; the profile fields sit one level down,
                // under getUser().
                User user = new Gson().fromJson(response.toString(), User.class);
                try {
                    // The display name is first and last name joined by one space, so "Ann" and
                    // "Lee" give "Ann Lee". The avatar URL is the "images/" root plus the stored
                    // file name.
                    UserCacheManager.save(EMClient.getInstance().getCurrentUser(), user.getUser().getFirstName() + " " + user.getUser().getLastName(), URL.getUrlWithRoot("images/") + user.getUser().getAvatar());
                    EaseUserUtils.setUserAvatar(EMClient.getInstance().getCurrentUser(), headAvatar);
                    tvfirstname.setText(user.getUser().getFirstName());
                    // Places the cursor after the loaded first name.
                    tvfirstname.setSelection(tvfirstname.getText().length());
                    tvlastname.setText(user.getUser().getLastName());
                    tvcity.setText(user.getUser().getCity());
                    tvcountry.setText(user.getUser().getCountry());
                    tvdateOfBirth.setText(user.getUser().getDob());
                    String gender = user.getUser().getGender();
                    // Values other than "male" and "female" leave the radio group unchanged. A
                    // null gender throws here and is caught below, as is an error in any earlier
                    // line, which leaves the later fields unfilled.
                    switch (gender) {
                        case "male":
                            radioGroup.check(R.id.rb_male);
                            break;
                        case "female":
                            radioGroup.check(R.id.rb_female);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }, new ProgressDialog(UserProfileEditActivity.this, R.style.AppCompatAlertDialogStyle));
    }

    private void initView() {
        headAvatar = findViewById(R.id.user_head_avatar);
        headPhotoUpdate = findViewById(R.id.user_head_headphoto_update);
        tvUsername = findViewById(R.id.user_username);
        tvfirstname = findViewById(R.id.user_firstname);
        tvlastname = findViewById(R.id.user_lastname);
        tvdateOfBirth = findViewById(R.id.user_dateOfBirth);
        tvcity = findViewById(R.id.user_city);
        tvcountry = findViewById(R.id.user_country);
        radioGroup = findViewById(R.id.rg_gender);
    }

    private void initListener() {
        findViewById(R.id.user_dateOfBirth).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        headAvatar.setOnClickListener(this);
        // The separate photo-update icon is hidden, so tapping the avatar is the only way to pick
        // an image.
        headPhotoUpdate.setVisibility(View.GONE);
        String username = EMClient.getInstance().getCurrentUser();
        tvUsername.setText(username);
        EaseUserUtils.setUserNickFull(EMClient.getInstance().getCurrentUser(), tvUsername);
        EaseUserUtils.setUserAvatar(EMClient.getInstance().getCurrentUser(), headAvatar);
    }

    private void updateUser() {
        // The gender comes only from rb_male: if it is not checked, including when neither button
        // is checked, "female" is sent.
        updateUserProfile(tvfirstname.getText().toString(),
                tvlastname.getText().toString(),
                tvdateOfBirth.getText().toString(),
                ((RadioButton) findViewById(R.id.rb_male)).isChecked() ? "male" : "female",
                tvcity.getText().toString(),
                tvcountry.getText().toString());
    }

    private void updateUserProfile(final String firstName, final String lastName, String dob, String gender, String city, String country) {
        // Both names are required. isEmpty only checks length, so a name made only of spaces is
        // accepted. When a name is missing, a toast is shown and no request is made.
        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(this, "请填写姓名后保存", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("username", EMClient.getInstance().getCurrentUser());
                data.put("firstName", firstName);
                data.put("lastName", lastName);
                data.put("mid", "");
                data.put("dob", dob);
                data.put("gender", gender);
                data.put("city", city);
                data.put("country", country);
            } catch (Exception e) {
            }
            // POSTs the JSON body to the relative "profile" path. The ProgressDialog is passed to
            // CuHttp along with the request.
            new CuHttp(this).HttpRequest(Request.Method.POST, data, "profile", new ActionCallback<JSONObject>() {
                @Override
                public void ok(JSONObject response) {
                    // Updates the cached display name before the screen closes.
                    UserCacheManager.save(EMClient.getInstance().getCurrentUser(), firstName + " " + lastName, "");
                    // No result is set, so the caller gets the default canceled code. The profile
                    // fragment reloads on the request code alone.
                    finish();
                }
            }, new ProgressDialog(UserProfileEditActivity.this, R.style.AppCompatAlertDialogStyle));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // Save always goes through upload; with no picked image, upload passes straight to
            // updateUser.
            upload(file);
        } else if (id == R.id.user_head_avatar) {
            uploadHeadPhoto();
        } else if (id == R.id.user_dateOfBirth) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getFragmentManager(), "Date Picker");
        }
    }

    private void uploadHeadPhoto() {
        // The picked image's content URI comes back to onActivityResult under REQUESTCODE_PICK.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, REQUESTCODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Only a missing Intent or a missing URI stops processing here.
        if (requestCode == REQUESTCODE_PICK) {
            if (data == null || data.getData() == null) {
                return;
            }
            String path = getRealPathFromURI(data.getData());
            // `file` ends up pointing at either the scaled temporary copy or the original image,
            // whichever decodeFile returns.
            this.file = new File(decodeFile(path));
            // Every scaled pick is written to the same tmp.png, so the cached picture of an earlier
            // pick is dropped first.
            Picasso.get().invalidate(this.file);
            Picasso.get().load(this.file).into(this.headAvatar);
        }
        // Passed to super for every request code, including codes this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a square 300x300 image, returned inline as bitmap data under
     * REQUESTCODE_CUTTING.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Reads the bitmap that an inline-returning crop places in the "data" extra. If there are no
     * extras, the avatar stays unchanged.
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(getResources(), photo);
            headAvatar.setImageDrawable(drawable);
        }
    }

    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column. If the query
     * returns no cursor, the URI's own path is used.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (null == cursor) {
            res = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // With no row or no DATA column, the URI's own path is used as well.
            res = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : contentUri.getPath();
            // Closed on the non-null branch once the value has been read.
            cursor.close();
        }
        return res;
    }

    /**
     * Decodes the image within a 1000x1000 bound. If both sides of the result are at most 200, the
     * original path is returned. Otherwise the image is scaled to fit 200x200 and written as
     * myTmpDir/tmp.png on external storage, and that path is returned. A decoded 150x180 image
     * keeps its original path; 201x100 gets scaled, because its width is over 200.
     */
    private String decodeFile(String fileName) {
        try {
            String newFileName = null;
            Bitmap b = ScalingUtilities.decodeFile(fileName, 1000, 1000, ScalingUtilities.ScalingLogic.FIT);
            // Both sides must be at most 200 to skip scaling. The decoded bitmap is recycled
            // either way.
            if (b.getWidth() <= 200 && b.getHeight() <= 200) {
                b.recycle();
                return fileName;
            }
            Bitmap out = ScalingUtilities.createScaledBitmap(b, 200, 200, ScalingUtilities.ScalingLogic.FIT);
            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/myTmpDir");
            if (!mFolder.exists()) {
                // The result of mkdir is not checked. If the folder is still missing, the
                // FileOutputStream below throws, and the original path is returned.
                mFolder.mkdir();
            }
            File f = new File(mFolder.getAbsolutePath(), "tmp.png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // PNG is lossless, so Android ignores the quality value of 70.
                out.compress(Bitmap.CompressFormat.PNG, 70, fos);
                fos.flush();
                fos.close();
                // Set only once written, so a failed write falls back to the original path.
                newFileName = f.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            out.recycle();
            if (null == newFileName)
                return fileName;
            return newFileName;
        } catch (Throwable e) {
        }
        return fileName;
    }

    /**
     * Uploads the avatar as multipart form data, then saves the profile fields only once the
     * upload succeeds. A failed upload is shown, and the screen stays open with its edits.
     */
    public void upload(File file) {
        if (file == null) {
            updateUser();
            return;
        }
        dialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.dl_update_photo));
        dialog.show();
        // The media type comes from the text after the last dot: "/…/myTmpDir/tmp.png" gives
        // ".png", then "png", then "image/png".
        String file_type = file.getPath().substring(file.getPath().lastIndexOf(".")).substring(1);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Logs the full request and response bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        // Retrofit requires this base URL to end with "/".
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URL.getRootUrl()).client(okHttpClient).build();
        FileUploadService service = retrofit.create(FileUploadService.class);
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("image/" + file_type),
                file);
        // Multipart fields: "image" carries the file under its own name, "username" the current
        // user, and the third part is the plain-text value "upload".
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        MultipartBody.Part bodyUsername = MultipartBody.Part.createFormData("username", EMClient.getInstance().getCurrentUser());
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "upload");
        Call<ResponseBody> req = service.postImage(body, bodyUsername, action);
        // The call runs asynchronously, and Retrofit on Android delivers the callbacks on the main
        // thread, so the views and the dialog can be touched in them.
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                if (!response.isSuccessful()) {
                    // An error status carries no new avatar: nothing is stored or saved.
                    Toast.makeText(UserProfileEditActivity.this, getString(R.string.upload_failed) + response.code(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The new avatar's location comes from the "location" response header (OkHttp
                // matches header names regardless of case) and is then prefixed with the root URL.
                String newAvatar = response.headers().get("location");
                newAvatar = URL.getUrlWithRootNoSlash(newAvatar);
                // The in-memory user info, the avatar view and the cache are all updated before
                // the fields are posted. A successful post then closes the screen.
                EaseUserUtils.getUserInfo(EMClient.getInstance().getCurrentUser()).setAvatar(newAvatar);
                EaseUserUtils.setUserAvatar(EMClient.getInstance().getCurrentUser(), headAvatar);
                UserCacheManager.updateMyAvatar(newAvatar);
                updateUser();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                dialog.dismiss();
                // The toast adds the throwable's message to the upload-failed text. The picked
                // file is kept, so Save can be tried again.
                Toast.makeText(UserProfileEditActivity.this, getString(R.string.upload_failed) + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Static, as the platform requires of a shown fragment; the chosen date goes into its
     * activity's date-of-birth field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((UserProfileEditActivity) getActivity()).tvdateOfBirth.setText(year + "-" + (month + 1) + "-" + day);
        }
    }
}
