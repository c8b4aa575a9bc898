package com.hyphenate.curtainups.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Lazily created singleton over the "MySharedPreferencesEdit" preferences file. It reads a stored
 * language and stores and reads two push tokens.
 */
public class MySPEdit {
    // 1.声明一个SharedPreferences对象
    private static SharedPreferences sPreferences;

    /**
     * A single editor is reused for every write. Each write calls commit, which saves
     * synchronously; its success result is ignored.
     */
    private SharedPreferences.Editor editor;
    private static MySPEdit instance;

    // 2. 创建私有的构造函数
    private MySPEdit(Context context){
        // 3. SharedPreference和SharedPreference.Edit实例化、封装、获取操作句柄
        sPreferences = context.getSharedPreferences("MySharedPreferencesEdit",
                Context.MODE_MULTI_PROCESS);
        editor = sPreferences.edit();
    }

    // 4. 获取当前的实例
    public static MySPEdit getInstance(Context context){
        // Not synchronized, so the first-call check has no lock; later calls return the same
        // instance whatever context they pass.
        if(instance == null){
            instance = new MySPEdit(context);
        }
        return instance;
    }

    // 5. 提供使用的获取数据或者保存数据的方法-1
    public String getUserLang() {
        // Returns null when no language has been stored. Nothing in this class writes this key.
        return sPreferences.getString("UserLang", null);
    }


    public void setDeviceToken(String deviceToken){
        editor.putString("umeng_push_device_token", deviceToken).commit();
    }
    public String getDeviceToken(){
        return sPreferences.getString("umeng_push_device_token", null);
    }

    public void setHWToken(String deviceToken){
        // A null or empty token is ignored, so the previously stored token is kept.
        if (TextUtils.isEmpty(deviceToken)){
            return;
        }
        editor.putString("hw_push_device_token", deviceToken).commit();
    }
    public String getHWToken(){
        return sPreferences.getString("hw_push_device_token", null);
    }

}
