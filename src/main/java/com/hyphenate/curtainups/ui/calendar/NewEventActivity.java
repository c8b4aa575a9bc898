/*
 * Screen for creating a calendar entry. It takes a date and start and end times from the launching
 * intent, lets the user change them, pick a kind and a work category through chips, enter a title
 * and description, and attach up to nine images. On create, the checks depend on the kind chip. A
 * private entry is posted at once; a public one first goes through a contact or group picker, and
 * the picker's result in onActivityResult calls postEvent. postEvent sends JSON to the "event"
 * endpoint, messages the invitees or the group with the returned event id, clears the draft cache,
 * then either finishes or uploads the images one after another, each upload response starting the
 * next. Title and description drafts are kept in private shared preferences when the user leaves
 * with text entered, and restored on the next open.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;

import com.google.android.material.chip.Chip;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.constant.CommonMethod;
import com.hyphenate.curtainups.imageuploadview.ImageLoaderUtil;
import com.hyphenate.curtainups.imageuploadview.PicassoImageLoader;
import com.hyphenate.curtainups.imageuploadview.lib.ImageClickListener;
import com.hyphenate.curtainups.imageuploadview.lib.ImageModel;
import com.hyphenate.curtainups.imageuploadview.lib.ImageUploadView;
import com.hyphenate.curtainups.utils.FileUploadService;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;
import com.hyphenate.curtainups.widget.DatePickerDialogClass;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.URL;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class NewEventActivity extends AppCompatActivity {

    /**
     * Name of the shared preferences file that holds the unsent title and description draft; the
     * two keys below index entries inside it.
     */
    public static String NAME_EVENT_CACHE = "event_cache";
    public static String NAME_EVENT_CACHE_TITLE = "event_cache_title";
    public static String NAME_EVENT_CACHE_DESC = "event_cache_desc";
    /**
     * Pattern for hour:minute strings; parseDate uses it so that picked start and end times
     * compare as times of day only.
     */
    public final String inputFormat = "HH:mm";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the contact picker, image
     * grid and group picker results apart by these values.
     */
    final int PUBLIC_PEOPLE_CREATE = 10;
    final int IMAGE_PICKER = 999;
    final int PUBLIC_GROUP_CREATE = 11;
    /**
     * Last chosen start and end hour and minute, written by setTime and handed back to the time
     * pickers as their initial values.
     */
    int s_hour, s_min;
    int e_hour, e_min;
    Chip chipWork, chipNotWork, chipOOT;
    Chip chipNotification, chipEvent;
    View btnCreate;
    /**
     * Set from the "isPublic" extra in setInitialValue; it picks the chip labels and whether
     * creating goes through a member or group picker.
     */
    boolean isPublicEvent = false;
    SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.getDefault());
    /**
     * formatter gives the "yyyy-MM-dd" value stored as txtDate's tag and sent to the server;
     * formatterEEEE adds the weekday name for display only.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatterEEEE = new SimpleDateFormat("yyyy-MM-dd EEEE");
    private EditText txtEventName;
    private EditText txtEventDetail;
    /**
     * Times picked in the time dialogs, null until the user picks one; the times from the intent
     * don't set them, so the first pick is checked only against a time already picked in the other
     * dialog.
     */
    private Date start = null, end = null;
    /**
     * Hour:minute strings posted as startTime and endTime and split on ":" by checkTime and
     * postEvent; setTime rewrites them zero-padded.
     */
    private String start_time = "";
    private String end_time = "";
    /**
     * From the intent: a non-empty member opens the contact picker preset with it, otherwise a
     * non-empty groupId opens the group member picker.
     */
    private String member = "";
    private String groupId = "";

    private ProgressDialog pd;
    TextView txtDate, txtStart, txtEnd;
    ImagePicker imagePicker;
    ImageUploadView imageUploadView;
    /**
     * Buffer for the images returned by one picker round; it is cleared before each fill, so only
     * that round's images are passed on.
     */
    private ArrayList<ImageModel> list = new ArrayList<>();
    private SharedPreferences dataPrefs;
    /**
     * One editor is kept and reused for every draft write and commit.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPTManager.getInstance().initCalendar(new CustomDPTheme()); //初始化主题方案
        setContentView(R.layout.activity_new_event);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: initWidgets finds the views that initListener, setInitialValue and
        // setTime use, and setWidgets runs last because it needs isPublicEvent from
        // setInitialValue.
        initWidgets();
        initListener();
        setInitialValue();
        setWidgets();
    }

    /**
     * Public entries label the two kind chips shijian and notice. Private ones use Plan and Note
     * and hide the event-type row, so the work chip checked in initWidgets stays checked and
     * postEvent still sends "Work".
     */
    private void setWidgets() {
        if (isPublicEvent) {
            chipNotification.setText(getString(R.string.shijian));
            chipEvent.setText(getString(R.string.notice));
        } else {
            chipNotification.setText(getString(R.string.Plan));
            chipEvent.setText(getString(R.string.Note));
            findViewById(R.id.lin_event_type).setVisibility(View.GONE);
            findViewById(R.id.tv_event_type).setVisibility(View.GONE);
        }
    }

    private void setInitialValue() {
        // These extras are read before the try block, so they are set even when the date or time
        // parsing below fails.
        member = getIntent().getStringExtra("member");
        isPublicEvent = getIntent().getBooleanExtra("isPublic", false);
        groupId = getIntent().getStringExtra("groupId");
        start_time = getIntent().getStringExtra("starttime");
        end_time = getIntent().getStringExtra("endtime");
        try {
            // Any missing or malformed extra throws inside this block and is swallowed, which
            // leaves the date and time views as laid out and their tags unset.
            Date storedDate = formatter.parse(getIntent().getStringExtra("data"));
            txtDate = findViewById(R.id.txt_date);
            txtDate.setText(formatterEEEE.format(storedDate));
            txtDate.setTag(formatter.format(storedDate));
            // Example: starttime "9:5" splits into 9 and 5, so setTime stores s_hour 9 and s_min 5
            // and rewrites start_time as "09:05".
            setTime(Integer.valueOf(start_time.split(":")[0]), Integer.valueOf(start_time.split(":")[1]), txtStart);
            setTime(Integer.valueOf(end_time.split(":")[0]), Integer.valueOf(end_time.split(":")[1]), txtEnd);

            txtStart.setText(CommonMethod.timeConvert(Integer.valueOf(start_time.split(":")[0]), Integer.valueOf(start_time.split(":")[1])) + " - ");
            txtStart.setTag(CommonMethod.timeConvert(Integer.valueOf(start_time.split(":")[0]), Integer.valueOf(start_time.split(":")[1])));

            txtEnd.setText(CommonMethod.timeConvert(Integer.valueOf(end_time.split(":")[0]), Integer.valueOf(end_time.split(":")[1])));
            txtEnd.setTag(CommonMethod.timeConvert(Integer.valueOf(end_time.split(":")[0]), Integer.valueOf(end_time.split(":")[1])));
        } catch (Exception e) {
        }
    }

    private void initListener() {
        setBtnCreateListener();

        findViewById(R.id.btn_start_time)
                .setOnClickListener(view -> {
                    // The dialog opens on the last chosen start. A new start is taken only when no
                    // end is picked yet or it lies strictly before the end; otherwise a toast is
                    // shown and the start stays. With end 10:00, picking 10:00 is rejected.
                    new TimePickerFragment(
                            (timePicker, hourOfDay, minute) -> {
                                // The string is not zero-padded, for example "9:5"; parseDate
                                // turns it into a Date whose day part is the same for every value,
                                // so only the time of day counts in the comparison.
                                String time = hourOfDay + ":" + minute;
                                if (end == null) {
                                    start = parseDate(time);
                                    setTime(hourOfDay, minute, txtStart);
                                } else {
                                    if (parseDate(time).before(end)) {
                                        start = parseDate(time);
                                        setTime(hourOfDay, minute, txtStart);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.time_check, Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            s_hour,
                            s_min).show(getFragmentManager(), "Time Picker");
                });

        findViewById(R.id.btn_end_time)
                .setOnClickListener(view -> {
                    // Mirror of the start picker: a new end must lie strictly after an already
                    // picked start, otherwise a toast is shown and the end is kept.
                    new TimePickerFragment(
                            (timePicker, hourOfDay, minute) -> {
                                String time = hourOfDay + ":" + minute;
                                if (start == null) {
                                    end = parseDate(time);
                                    setTime(hourOfDay, minute, txtEnd);
                                } else {
                                    if (parseDate(time).after(start)) {
                                        end = parseDate(time);
                                        setTime(hourOfDay, minute, txtEnd);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.time_check, Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            e_hour,
                            e_min).show(getFragmentManager(), "Time Picker");
                });


        // The dialog gets this activity; onDateSet below is the public method that updates
        // txtDate's text and tag from a "yyyy-MM-dd" string.
        findViewById(R.id.btn_time).setOnClickListener((v) -> {
            DatePickerDialogClass dialogClass = new DatePickerDialogClass(this);
            dialogClass.show();
        });
    }

    /**
     * Compares the current year, month, day, hour and minute with the tagged date and start_time
     * field by field and decides at the first field that differs. It returns true only when the
     * start lies later than now.
     */
    private boolean checkTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from zero while the tag's month counts from one, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        // the event start must lie after the current date and time
        if (year != Integer.valueOf(txtDate.getTag().toString().split("-")[0])) {
            return year < Integer.valueOf(txtDate.getTag().toString().split("-")[0]);
        } else if (month != Integer.valueOf(txtDate.getTag().toString().split("-")[1])) {
            return month < Integer.valueOf(txtDate.getTag().toString().split("-")[1]);
        } else if (day != Integer.valueOf(txtDate.getTag().toString().split("-")[2])) {
            return day < Integer.valueOf(txtDate.getTag().toString().split("-")[2]);
        } else if (h != Integer.valueOf(start_time.split(":")[0])) {
            return h < Integer.valueOf(start_time.split(":")[0]);
        } else {
            // Example: now is 14:30 on the chosen day. A start of "14:45" gives 30 < 45, true; a
            // start of "14:30" gives false, so a start within the current minute is rejected.
            return m < Integer.valueOf(start_time.split(":")[1]);
        }
    }

    private void setBtnCreateListener() {
        btnCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The kind with times needs date, start, end and title set and a start in the
                // future; the other kind needs only a date and a title.
                if (isNotification()) {
                    if (!checkValues()) {
                        Toast.makeText(getApplicationContext(), R.string.event_filed_check, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (!checkTime()) {
                            Toast.makeText(getApplicationContext(), R.string.event_time_check, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else {
                    if (!checkEventValues()) {
                        Toast.makeText(getApplicationContext(), R.string.event_filed_check_event, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if (isPublicEvent) {
                    // A member passed in the intent wins over a group id; with neither, the user
                    // chooses from a list.
                    if (member != null && !member.isEmpty()) {
                        startActivityForResult(new Intent(getApplicationContext(), EventPickContact.class).putExtra("member", member), PUBLIC_PEOPLE_CREATE);
                    } else if (groupId != null && !groupId.isEmpty()) {
                        startActivityForResult(new Intent(getApplicationContext(), EventPickGroupMember.class).putExtra("groupId", groupId), PUBLIC_GROUP_CREATE);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewEventActivity.this);
                        builder.setItems(R.array.group_or_member, (dialogInterface, which) -> {
                            // Index 0 of the group_or_member array opens the group picker and
                            // index 1 the contact picker; the results arrive in onActivityResult.
                            switch (which) {
                                case 1:
                                    Intent pickContactIntent = new Intent(getApplicationContext(), EventPickContact.class);
                                    startActivityForResult(pickContactIntent, PUBLIC_PEOPLE_CREATE);
                                    break;
                                case 0:
                                    Intent pickGroupIntent = new Intent(getApplicationContext(), EventPickGroup.class);
                                    startActivityForResult(pickGroupIntent, PUBLIC_GROUP_CREATE);
                                    break;
                            }
                        });
                        builder.show();
                    }
                } else {
                    // A private entry skips all pickers: it is posted with the current user as the
                    // only guest and no group.
                    postEvent(NewEventActivity.this, "private", new String[]{EMClient.getInstance().getCurrentUser()}, "");
                }
            }
        });
    }

    private void setTime(int hour, int minute, TextView timeView) {
        // The view id decides which time is updated; for any other view only the tag is set.
        switch (timeView.getId()) {
            case R.id.txt_start:

                this.s_hour = hour;
                this.s_min = minute;
                // Zero-padded, so hour 9 and minute 5 give "09:05"; checkTime and postEvent split
                // this on ":".
                this.start_time = String.format("%02d:%02d", hour, minute);
                timeView.setText(CommonMethod.timeConvert(hour, minute) + " - ");
                break;

            case R.id.txt_end:


                this.e_hour = hour;
                this.e_min = minute;
                this.end_time = String.format("%02d:%02d", hour, minute);
                timeView.setText(CommonMethod.timeConvert(hour, minute));
                break;
        }
        // The tag holds the converted time without the " - " suffix that the start text shows;
        // checkValues tests only that the tag is present and non-empty.
        timeView.setTag(CommonMethod.timeConvert(hour, minute));
    }

    private void setCheckWorkType(Chip selectedChip, boolean checked) {
        // Clearing all three chips re-enters this method through their change listeners, because
        // setChecked fires only on a real state change. The recursion ends once every chip is
        // unchecked, and the next line then checks only the chosen chip.
        checkChip(false, chipWork, chipNotWork, chipOOT);
        checkChip(checked, selectedChip);
    }

    /**
     * Applies checked or unchecked colours and state to every chip given.
     */
    private void checkChip(boolean status, Chip... chip) {
        for (Chip c : chip) {
            c.setTextColor(status ? getResources().getColor(R.color.primary) : getResources().getColor(R.color.gray_holo_dark));
            c.setBackgroundColor(status ? getResources().getColor(R.color.white) : getResources().getColor(R.color.qucik_color_gray));
            c.setChipBackgroundColorResource(!status ? R.color.qucik_color_gray : R.color.white);
            c.setChipStrokeColorResource(!status ? R.color.white : R.color.primary);
            c.setChecked(status);
            // A checked chip can't be tapped, so it can't be unchecked directly; the selection
            // changes only when another chip of the group is chosen, which gives the group
            // radio-like behaviour.
            c.setClickable(!status);
        }
    }

    /**
     * Same single-choice pattern as setCheckWorkType, applied to the two kind chips.
     */
    private void setCheckEventType(Chip selectedChip, boolean checked) {

        checkChip(false, chipEvent, chipNotification);
        checkChip(checked, selectedChip);

        // Start and end controls show only for the kind with times. INVISIBLE keeps their space in
        // the layout, so the screen doesn't shift when the kind changes.
        findViewById(R.id.btn_start_time).setVisibility(isNotification() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.txt_start).setVisibility(isNotification() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btn_end_time).setVisibility(isNotification() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.txt_end).setVisibility(isNotification() ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * True when the rad_notification chip is checked. That kind carries start and end times; for
     * the other kind postEvent sends empty times.
     */
    boolean isNotification() {
        return chipNotification.isChecked();
    }

    private void initWidgets() {
        EaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener((v) -> onBackPressed());
        pd = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

        txtEventName = findViewById(R.id.event_title);
        txtEventDetail = findViewById(R.id.event_description);
        btnCreate = findViewById(R.id.btn_create);
        chipNotification = findViewById(R.id.rad_notification);
        chipWork = findViewById(R.id.cp_work);
        chipWork.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheckWorkType((Chip) compoundButton, isChecked));
        chipNotWork = findViewById(R.id.cp_non_work);
        chipNotWork.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheckWorkType((Chip) compoundButton, isChecked));
        chipOOT = findViewById(R.id.cp_oto);
        chipOOT.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheckWorkType((Chip) compoundButton, isChecked));
        chipEvent = findViewById(R.id.rad_event);
        chipNotification.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheckEventType((Chip) compoundButton, isChecked));
        chipEvent.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheckEventType((Chip) compoundButton, isChecked));
        txtStart = findViewById(R.id.txt_start);
        txtDate = findViewById(R.id.txt_date);
        txtEnd = findViewById(R.id.txt_end);

        // Starts with the timed kind and the work category selected, which also makes the time
        // controls visible.
        setCheckEventType(chipNotification, true);
        setCheckWorkType(chipWork, true);


        // The picker is a shared instance, so the limit and crop settings made here and in the add
        // listener stay with it.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   /*设置图片加载器*/
        imagePicker.setShowCamera(true);                       /*显示拍照按钮*/
        imagePicker.setSelectLimit(9);                         /*最大选择图片数量*/
        imagePicker.setOutPutX(600);                         /*拍照后裁剪宽度*/
        imagePicker.setOutPutY(600);


        imageUploadView = findViewById(R.id.iv_load);
        imageUploadView
                .setImageClickListener(new ImageClickListener() {
                    @Override
                    public void addImageClickListener() {
                        // The limit becomes the free slots, so the total stays at most nine: with
                        // 4 images already shown, the picker allows 5 more.
                        imagePicker.setSelectLimit(9 - imageUploadView.getImageList().size());
                        imagePicker.setCrop(false);
                        Intent intent = new Intent(NewEventActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, IMAGE_PICKER);
                    }

                    @Override
                    public void showImageClickListener(ArrayList<ImageModel> imgList, int pos) {
                    }

                    @Override
                    public void delImageClickListener(int delPos) {
                        imageUploadView.delImage(delPos);
                        // After a delete the view height is recalculated so the grid shrinks with
                        // the rows.
                        reSizePics();
                    }
                })
                //设置Image加载接口
                .setImageLoaderInterface(new ImageLoaderUtil())
                //设置是否能删除
                .setShowDel(true)
                //每行展示数
                .setOneLineShowNum(3)
                //图片尺寸
                .setmPicSize(ImageUploadView.dp2px(this, 100))
                //添加图片图标id
                .setmAddLabel(R.drawable.add_pic);


        // Restores any draft left by onBackPressed; both fields default to empty when nothing was
        // saved.
        dataPrefs = getApplicationContext().getSharedPreferences(NAME_EVENT_CACHE, MODE_PRIVATE);
        prefsEditor = dataPrefs.edit();

        txtEventName.setText(dataPrefs.getString(NAME_EVENT_CACHE_TITLE, ""));
        txtEventDetail.setText(dataPrefs.getString(NAME_EVENT_CACHE_DESC, ""));
    }

    /**
     * The tag is null when no date could be set, for example when the intent's date failed to
     * parse and none was picked since.
     */
    private boolean checkEventValues() {
        if (txtDate.getTag() == null) {
            return false;
        }
        String date = txtDate.getTag().toString();
        String title = txtEventName.getText().toString();

        return !(date.isEmpty() || title.isEmpty());
    }

    private boolean checkValues() {
        // The tags are written by setTime and onDateSet, so a view that was never set leaves its
        // tag null and fails the check.
        if (txtDate.getTag() == null || txtStart.getTag() == null || txtEnd.getTag() == null) {
            return false;
        } else {
            String date = txtDate.getTag().toString();
            String start = txtStart.getTag().toString();
            String end = txtEnd.getTag().toString();
            String title = txtEventName.getText().toString();

            return !(date.isEmpty() || start.isEmpty() || end.isEmpty() || title.isEmpty());
        }

    }

    @Override
    public void onBackPressed() {
        // With both fields empty there is nothing to keep, so the screen closes without asking.
        if (txtEventName.getText().toString().isEmpty() && txtEventDetail.getText().toString().isEmpty()) {
            super.onBackPressed();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.confrim_back)
                .setPositiveButton(R.string.keep, (dialogInterface, i) -> {
                    // Keep stores both texts for the next open; cancel blanks them. Either way the
                    // screen closes.
                    prefsEditor.putString(NAME_EVENT_CACHE_TITLE, txtEventName.getText().toString()).commit();
                    prefsEditor.putString(NAME_EVENT_CACHE_DESC, txtEventDetail.getText().toString()).commit();
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    prefsEditor.putString(NAME_EVENT_CACHE_TITLE, "").commit();
                    prefsEditor.putString(NAME_EVENT_CACHE_DESC, "").commit();
                    finish();
                }).create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons can be looked up only once the dialog is shown, so their colours are
                // set in the show listener.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.primary));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.primary));
            }
        });
        alertDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers return the chosen user names under "newmembers"; the group picker also
        // returns the groupId that becomes the entry's group and message target.
        if (requestCode == PUBLIC_PEOPLE_CREATE && resultCode == RESULT_OK) {
            String[] newMembers = data.getStringArrayExtra("newmembers");
            postEvent(this, "public", newMembers, "");
        }
        if (requestCode == PUBLIC_GROUP_CREATE && resultCode == RESULT_OK) {
            String[] newMembers = data.getStringArrayExtra("newmembers");
            postEvent(this, "public", newMembers, data.getStringExtra("groupId"));
        }
        // The image grid reports success with its own RESULT_CODE_ITEMS rather than RESULT_OK.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == IMAGE_PICKER) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

            if (images != null && images.size() > 0) {
                list.clear();
                for (ImageItem image : images) {
                    list.add(new ImageModel(image.path));
                }
                imageUploadView.addImage(list);
                reSizePics();
            }
        }
    }

    /**
     * Sets the upload view height to rows times a cell width of a third of the screen minus 40 px.
     * The row count is getPicSize() divided by three, rounded up, and at least 1.
     */
    private void reSizePics() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageUploadView.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels / 3 - 40;
        // Example: a value of 4 gives (4+2)/3 = 2 rows, and 0 gives max(0, 1) = 1 row; on a 1080
        // px wide screen a cell is 320 px, so 2 rows make the view 640 px high.
        int rows = Math.max((imageUploadView.getPicSize() + 2) / 3, 1);
        layoutParams.height = rows * width;
        imageUploadView.setLayoutParams(layoutParams);
    }

    /**
     * Sends a text message to a user or a group id. The eventId, bell flag, tip and time are
     * attached as message attributes for the receiving side.
     */
    void sendMessage(String content, String user, String eventId, EMMessage.ChatType chatType, String time) {
        EMMessage message = EMMessage.createTxtSendMessage(content, user);
        message.setAttribute("eventId", eventId);
        message.setAttribute("isBell", false);
        message.setAttribute("cu_tip", "");
        message.setAttribute("time", time);
        message.setChatType(chatType);

        try {
            // Push display fields go in the em_apns_ext attribute; if building them fails, the
            // message is still sent without them.
            JSONObject object = new JSONObject();
            object.put("em_push_name", getString(R.string.app_name));
            object.put("em_oppo_push_channel_id", "curtainups");
            object.put("em_huawei_push_badge_class", "com.hyphenate.curtainups.ui.SplashActivity");
            // The push text is the new-event string followed by the sender's nickname.
            object.put("em_push_content", getString(R.string.message_new_event) + EaseUserUtils.getUserInfo(EMClient.getInstance().getCurrentUser()).getNick());
            message.setAttribute("em_apns_ext", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public void postEvent(Activity activity, String calendar_type, String[] inviteList, String groupId) {
        JSONObject jo = new JSONObject();
        String eventType = "";
        // The category comes from the first checked chip in the order work, non-work, out of town,
        // and stays empty if none is checked.
        if (((Chip) findViewById(R.id.cp_work)).isChecked()) {
            eventType = "Work";
        } else if (((Chip) findViewById(R.id.cp_non_work)).isChecked()) {
            eventType = "None-Work";
        } else if (((Chip) findViewById(R.id.cp_oto)).isChecked()) {
            eventType = "Out of Town";
        }

        try {
            jo.put("owner", EMClient.getInstance().getCurrentUser());
            // The date tag is non-null here because the create button's checks run before every
            // path that leads to this call.
            jo.put("date", txtDate.getTag().toString());
            if (isNotification()) {
                jo.put("startTime", start_time);
                jo.put("endTime", end_time);
            } else {
                jo.put("startTime", "");
                jo.put("endTime", "");
            }
            jo.put("eventTitle", txtEventName.getText().toString());
            jo.put("description", txtEventDetail.getText().toString());
            jo.put("eventType", eventType);
            jo.put("calendarType", calendar_type);
            // Guests are joined with single spaces, so {"a", "b"} is sent as "a b".
            jo.put("guests", TextUtils.join(" ", inviteList));

            // The groupId key is sent only when a group was chosen.
            if (!TextUtils.isEmpty(groupId))
                jo.put("groupId", groupId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is posted with the progress dialog, and only the success callback is handled
        // here.
        new CuHttp(activity).HttpRequest(com.android.volley.Request.Method.POST, jo, "event", new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject jsonObject) {
                String eventId = "";
                try {
                    // If the response has no eventId, the id stays empty and the messages and
                    // uploads below use it as it is.
                    eventId = jsonObject.getString("eventId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Private entries notify no one; only public entries send chat messages.
                if (!calendar_type.equals("private")) {

                    if (isNotification()) {
                        String s_time = CommonMethod.timeConvert(Integer.valueOf(start_time.split(":")[0]), Integer.valueOf(start_time.split(":")[1]));
                        String e_time = CommonMethod.timeConvert(Integer.valueOf(end_time.split(":")[0]), Integer.valueOf(end_time.split(":")[1]));
                        String event = txtEventName.getText().toString();
                        // The message time is the displayed date with weekday, a newline, then the
                        // converted start and end, for example "... \n" + s_time + " - " + e_time.
                        String time = txtDate.getText().toString() + " \n" + s_time + " - " + e_time;
                        // A group gets one group message. Otherwise each invitee except the
                        // current user gets a direct message.
                        if (!TextUtils.isEmpty(groupId)) {
                            sendMessage(event, groupId, eventId, EMMessage.ChatType.GroupChat, time);
                        } else if (inviteList != null) {
                            for (String user :
                                    inviteList) {
                                if (!user.equals(EMClient.getInstance().getCurrentUser()))
                                    sendMessage(event, user, eventId, EMMessage.ChatType.Chat, time);
                            }
                        }
                    } else {
                        String event = txtEventName.getText().toString();
                        String time = txtDate.getText().toString();
                        if (!TextUtils.isEmpty(groupId)) {
                            sendMessage(event, groupId, eventId, EMMessage.ChatType.GroupChat, time);
                        } else if (inviteList != null) {
                            for (String user :
                                    inviteList) {
                                if (!user.equals(EMClient.getInstance().getCurrentUser()))
                                    sendMessage(event, user, eventId, EMMessage.ChatType.Chat, time);
                            }
                        }
                    }

                }
                // The draft is cleared only after the server accepted the entry, so a failed post
                // keeps it.
                prefsEditor.putString(NAME_EVENT_CACHE_TITLE, "").commit();
                prefsEditor.putString(NAME_EVENT_CACHE_DESC, "").commit();
                // With no images the screen finishes now; otherwise the first image is uploaded
                // and each upload response starts the next.
                if (imageUploadView.getImageList().isEmpty()) {
                    eventCreated(jsonObject);
                } else {
                    upload(imageUploadView.getImageList().get(0).getImg(), eventId);
                }

            }
        }, pd);
    }

    /**
     * Shows success, schedules showSAP two seconds later and finishes with RESULT_OK. jsonObject
     * is the server response when no images were attached, and null after the last upload.
     */
    private void eventCreated(JSONObject jsonObject) {
        pd.dismiss();
        Toast.makeText(this, R.string.succeed, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(() -> CuHttp.showSAP(jsonObject, this), 2000);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * A string that fails to parse yields the epoch Date(0), so callers never get null.
     */
    private Date parseDate(String time) {
        Date date;
        try {
            date = inputParser.parse(time);
        } catch (ParseException e) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * Parsing and formatting again stores the date in the fixed "yyyy-MM-dd" form. A string that
     * fails to parse leaves the view as it was.
     */
    public void onDateSet(String date) {
        Date storedDate;
        storedDate = null;
        try {
            storedDate = formatter.parse(date);
            txtDate.setText(formatterEEEE.format(storedDate));
            txtDate.setTag(formatter.format(storedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void upload(String imagePath, String eventId) {
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.processing));
        pd.show();
        File file = new File(imagePath);
        // The extension is the text after the last dot: "photo.jpg" gives "jpg" and a media type
        // of "image/jpg".
        String extension = file.getPath().substring(file.getPath().lastIndexOf("."));
        extension = extension.substring(1);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Each request gets an Authorization header from the stored authToken and a Username
        // header with the current user. A new client is built for every image.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("Authorization", SharedPreferenceUtils.getInstance(NewEventActivity.this).getStringValue("authToken", ""))
                        .addHeader("Username", EMClient.getInstance().getCurrentUser())
                        .build();
                return chain.proceed(request);
            }
        }).addInterceptor(logging).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL.getRootUrl())
                .client(client)
                .build();
        FileUploadService uploadService = retrofit.create(FileUploadService.class);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/" + extension), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), fileBody);
        RequestBody uploadType = RequestBody.create(MediaType.parse("text/plain"), "upload");
        // The multipart body has three parts: the image file, the eventId, and a plain-text
        // "upload" type part.
        Call<ResponseBody> fileUpload = uploadService.postEventImage(fileToUpload, MultipartBody.Part.createFormData("eventId", eventId), uploadType);
        fileUpload.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                String fileUrl = response.headers().get("location");
                fileUrl = URL.getUrlWithRootNoSlash(fileUrl);
                // The head of the list is removed only if it is still the path just sent. The new
                // head is uploaded next, and when the list is empty the screen finishes through
                // eventCreated.
                if (imagePath.equals(imageUploadView.getImageList().get(0).getImg())) {
                    imageUploadView.getImageList().remove(0);
                }
                if (imageUploadView.getImageList().size() > 0) {
                    upload(imageUploadView.getImageList().get(0).getImg(), eventId);
                } else {
                    eventCreated(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // The event is already saved: the failure is shown, the remaining images are left
                // out and the screen closes as it does after the last upload.
                pd.dismiss();
                Toast.makeText(NewEventActivity.this, getString(R.string.upload_failed) + t.getMessage(), Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });
    }

}
