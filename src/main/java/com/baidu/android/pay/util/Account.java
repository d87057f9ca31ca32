/*
 * Keeps one process-wide sign-in state that the host sets through setToken and others read through
 * the getters. Until setToken runs, the type stays -1 and both tokens stay null.
 */
package com.baidu.android.pay.util;

import android.content.Context;

/**
 * 当前登录帐号。登录本身由宿主完成，登录后宿主调用setToken交入凭证
 */
public class Account {

    private static Account sInstance;

    // 0: BDUSS, 1: access_token, -1: 未登录
    private int mTokenType = -1;
    private String mTokenValue;
    private String mBfbToken;

    private Account() {
    }

    public static synchronized Account getInstance(Context context) {
        // Synchronized, so concurrent first calls still share one instance.
        if (sInstance == null) {
            sInstance = new Account();
        }
        return sInstance;
    }

    /**
     * Writes all three fields under one lock; signing out is setToken(-1, null, null), as the
     * tests do.
     */
    public synchronized void setToken(int tokenType, String tokenValue, String bfbToken) {
        mTokenType = tokenType;
        mTokenValue = tokenValue;
        mBfbToken = bfbToken;
    }

    public int getTokenType() {
        return mTokenType;
    }

    public String getTokenValue() {
        return mTokenValue;
    }

    public String getBfbToken() {
        return mBfbToken;
    }
}
