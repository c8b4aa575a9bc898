/*
 * Maps a username to an EaseUser and fills avatar and nickname views from it. getUserInfo is the
 * single lookup: "admin" maps to a fixed system user, and every other name goes to the profile
 * provider captured from EaseUI. Each nickname setter falls back to the raw username when no
 * usable nickname exists.
 */
package com.hyphenate.easeui.utils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.squareup.picasso.Picasso;

public class EaseUserUtils {
    
    /**
     * Read once when the class is first loaded, so EaseUI must have its provider set before any
     * method here runs.
     */
    static EaseUI.EaseUserProfileProvider userProvider;
    
    static {
        userProvider = EaseUI.getInstance().getUserProfileProvider();
    }
    
    /**
     * get EaseUser according username
     */
    public static EaseUser getUserInfo(String username){
        // The match ignores case, so "Admin" also gets the built-in system user; a null username
        // throws here.
        if(username.equalsIgnoreCase("admin")){
            EaseUser easeUser=new EaseUser("admin");
            easeUser.setNick("密友-系统信使");
            easeUser.setNickname("密友-系统信使");
            return easeUser;
        }
        if(userProvider != null)
            return userProvider.getUser(username);
        
        return null;
    }
    
    /**
     * set user avatar
     */
    public static void setUserAvatar(String username, ImageView imageView){

        EaseUser user = getUserInfo(username);
        if(username.equalsIgnoreCase("admin")){
            // Admin always gets the bundled logo; for any user, a non-empty avatar URL is then
            // loaded over it, and with no URL the view keeps its current image.
            Picasso.get().load(R.drawable.em_welcom_logo).into(imageView);
        }

        if(user != null && user.getAvatar() != null && !user.getAvatar().isEmpty()){
                Picasso.get().load(user.getAvatar()).into(imageView);
        }
    }

    /**
     * set user nick
     */
    public static void setUserNick(String username, TextView textView){
        if(textView != null){
            EaseUser user = getUserInfo(username);
            // Blank or whitespace-only nicknames count as missing, so the username is shown.
            if(user != null && user.getNick() != null && !TextUtils.isEmpty(user.getNick().trim())){
                textView.setText(user.getNick());
            }else{
                textView.setText(username);
            }
        }
    }

    public static void setUserNickFull(String username,TextView textView){
        if(textView != null){
            EaseUser user = getUserInfo(username);
            if(user != null && user.getNickFull() != null && !TextUtils.isEmpty(user.getNickFull().trim())){
                textView.setText(user.getNickFull());
            }else{
                textView.setText(username);
            }
        }
    }

    /**
     * set full user nick, cut to size characters
     */
    public static void setUserNick(String username, TextView textView, int size){
        if(textView != null){
            EaseUser user = getUserInfo(username);
            // Uses the full nickname, cut and suffixed when it is longer than size, e.g. size 4
            // turns "abcdefg" into "abcd..."; size must not be negative when a nickname exists.
            if(user != null && user.getNickFull() != null && !TextUtils.isEmpty(user.getNickFull().trim())){
                textView.setText(user.getNickFull());
                if(user.getNickFull().length() > size)
                    textView.setText(user.getNickFull().substring(0,size)+"...");
            }else{
                textView.setText(username);
            }
        }
    }
}
