package com.baidu.android.pay.util;

import android.util.Log;

public class LogUtil {

    /**
     * Thin wrapper over Log.e, and tr may be null.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
