/*
 * Shows contacts in a ListView grouped by initial letter and implements SectionIndexer for fast
 * scrolling. Entries only get in through the mutable list returned by getUserBeans, and
 * sortContacts orders that list by letter. getView draws a letter header, a divider and an action
 * button for each row. getSections rebuilds the section label list and both position maps, which
 * getPositionForSection and getSectionForPosition then read, so getSections has to run before
 * either lookup. The button either passes a registered username to the AddFriend callback or opens
 * an SMS invite for an unregistered contact.
 */
package com.hyphenate.curtainups.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hyphenate.curtainups.DemoHelper;
import com.hyphenate.curtainups.MyApplication;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.user.entiry.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter with letter section headers. Headers, dividers and sections all assume userBeans is
 * sorted by initial letter, as sortContacts does.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Section labels rebuilt by getSections; index 0 is always the search header, followed by one
     * entry per letter change.
     */
    List<String> list;
    /**
     * getUserBeans hands out this same list, so changes made through it show up directly in
     * getCount and getView.
     */
    private ArrayList<User.UserBean> userBeans = new ArrayList<>();
    /**
     * Created only in getSections; before that call this field and sectionOfPosition are null and
     * the lookup methods throw.
     */
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;
    private LayoutInflater layoutInflater;
    private AddFriend addFriend;

    public ArrayList<User.UserBean> getUserBeans() {
        return userBeans;
    }

    /**
     * Sorts in place by comparing letter strings. Collections.sort is stable, so rows with the
     * same letter keep their earlier order. A null letter makes compareTo throw.
     */
    public void sortContacts() {

        Collections.sort(userBeans, new Comparator<User.UserBean>() {
            @Override
            public int compare(User.UserBean o1, User.UserBean o2) {
                return o1.getInitialLetter().compareTo(o2.getInitialLetter());
            }
        });
    }

    public ContactsAdapter(Context context, AddFriend addFriend) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        userBeans = new ArrayList<>();
        this.addFriend = addFriend;
    }

    @Override
    public int getCount() {
        return userBeans.size();
    }

    @Override
    public User.UserBean getItem(int i) {
        return userBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated only when the list has none to reuse, and its holder is stored in the
        // view tag for later reuse.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) MyApplication.applicationContext.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.contacts_adapter, null);
            holder = new ViewHolder();
            holder.tvName = view.findViewById(R.id.tvName);
            holder.tvAvatar = view.findViewById(R.id.tv_avatar);
            holder.tvNick = view.findViewById(R.id.name);
            holder.btnAction = view.findViewById(R.id.indicator);
            holder.tvPhone = view.findViewById(R.id.tvPhone);
            holder.bottomLine = view.findViewById(R.id.v_bottom_line);
            holder.headerView = view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final User.UserBean userBean = getItem(position);

        holder.tvName.setText(userBean.getFirstName());
        // Strips every non-digit run from the shown number, so "(012) 345-67" displays as
        // "01234567". The raw phone is kept below for the SMS address.
        holder.tvPhone.setText(userBean.getPhone().replaceAll("\\D+", ""));
        holder.tvAvatar.setText(userBean.getInitialLetter());
        final String username = userBean.getUsername();
        final String phone = userBean.getPhone();
        final String inviteMessage = MyApplication.applicationContext.getString(R.string.intive_message);

        // Hidden first because a reused view may still show the header from another row.
        holder.headerView.setVisibility(View.GONE);

        // A header goes on the first row and wherever the letter differs from the previous row.
        // Short-circuiting keeps getItem(-1) from running when position is 0.
        if (position == 0 || (userBean.getInitialLetter() != null && !userBean.getInitialLetter().equals(getItem(position - 1).getInitialLetter()))) {
            // A row with an empty letter gets no header even where a new group would start.
            if (TextUtils.isEmpty(userBean.getInitialLetter())) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(userBean.getInitialLetter());
            }
        }

        // If this letter is null, equals throws inside the try block and the divider stays hidden.
        String currentLetter = userBean.getInitialLetter();
        // The divider shows only between two rows sharing a letter. On the last row,
        // getItem(position + 1) throws, the exception is caught, and the line stays hidden.
        try {
            holder.bottomLine.setVisibility(View.GONE);
            String nextLetter = getItem(position + 1).getInitialLetter();
            if (currentLetter.equals(nextLetter)) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }


        // Re-enabled because a reused row may have been disabled as "added" for another user.
        holder.btnAction.setEnabled(true);
        // Registered users get an add button, which becomes a disabled "added" label when the
        // username is already in the helper's contact list.
        if (userBean.isExise()) {
            holder.btnAction.setText(MyApplication.applicationContext.getString(R.string.button_add));
            if (DemoHelper.getInstance().getContactList().containsKey(username)) {
                holder.btnAction.setText(MyApplication.applicationContext.getString(R.string.button_added));
                holder.btnAction.setEnabled(false);
            }
            holder.tvNick.setText("(" + username + ")");
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFriend.addFriend(username);
                }
            });
        } else {
            holder.tvNick.setText("");
            holder.btnAction.setText(MyApplication.applicationContext.getString(R.string.invite));
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From KitKat on, the invite goes as plain text through ACTION_SEND, aimed at
                    // the default SMS app when one is set. This branch passes the message only,
                    // not the phone number.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(MyApplication.applicationContext);

                        Intent smsIntent = new Intent(Intent.ACTION_SEND);
                        smsIntent.setType("text/plain");
                        smsIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                        // The flag is needed because the activity is started from the application
                        // context, not from an activity.
                        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (defaultSmsPackageName != null)
                        {
                            smsIntent.setPackage(defaultSmsPackageName);
                        }

                        MyApplication.applicationContext.startActivity(smsIntent);
                    } else {
                        // Before KitKat, the SMS view is opened with the number in "address" and
                        // the text in "sms_body".
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", phone);
                        intent.putExtra("sms_body", inviteMessage);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        MyApplication.applicationContext.startActivity(intent);

                    }
                }

            });
        }

        return view;
    }

    /**
     * SparseIntArray.get returns 0 for a section that was never put, which sends the scroll to the
     * first row.
     */
    @Override
    public int getPositionForSection(int section) {
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * Row 0 always falls in the header section, and a new section starts wherever a row's letter
     * differs from the last label. For letters [A, A, B]: row 0 is in section 0, row 1 starts
     * section 1 "A", and row 2 starts section 2 "B".
     */
    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        list.add(MyApplication.applicationContext.getString(R.string.search_header));
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        for (int i = 1; i < count; i++) {

            String letter = getItem(i).getInitialLetter();
            int section = list.size() - 1;
            // A null letter is added as a label. After that the null check blocks any new section,
            // so all later rows stay in the null section.
            if (list.get(section) != null && !list.get(section).equals(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }

        return list.toArray(new String[list.size()]);
    }

    public static class ViewHolder {
        public TextView tvName;
        public TextView tvNick;
        public TextView tvAvatar;
        public TextView tvPhone;
        public Button btnAction;
        public TextView headerView;
        public View bottomLine;
    }

    /**
     * Called with the row's username when the add button of a registered contact is tapped.
     */
    public interface AddFriend {
        void addFriend(String username);
    }
}
