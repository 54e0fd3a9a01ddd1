/*
 * Stores and reads one "remember password" flag in the private SharedPreferences file SAVE_PW.
 */
package com.sytanix.hainan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveDataUtil {

    private static final int MODE_PRIVATE = 0; // 可读可写
    private SharedPreferences sp;

    public SaveDataUtil(Context context) {
        sp = context.getSharedPreferences("SAVE_PW", MODE_PRIVATE);
    }

    public void setIsSavePw(boolean isChecked) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSavePw", isChecked);
        // commit writes to storage before it returns.
        editor.commit();// 把数据保存到配置文件中
    }

    public boolean getIsSavePw() {
        // Returns false until setIsSavePw has stored a value.
        return sp.getBoolean("isSavePw", false);//默认没有保存过
    }
}
