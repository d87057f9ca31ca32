/*
 * Holds one random 128-bit AES key per process, made on the first getInstance call and kept only
 * in memory. getpw gives that key as Base64 and encrypt returns Base64 ciphertext under the same
 * key, so whoever gets both can decrypt; a new process gets a new key.
 */
package com.baidu.android.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 加密登录凭证：getpw()给出随机AES密钥(Base64)，encrypt()用它加密(Base64)
 */
public class SafePay {

    private static SafePay sInstance;

    private final SecretKey mKey;

    private SafePay() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            // A failure here surfaces as IllegalStateException from the first getInstance call.
            mKey = generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized SafePay getInstance() {
        if (sInstance == null) {
            sInstance = new SafePay();
        }
        return sInstance;
    }

    public String getpw() {
        return Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP);
    }

    public String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            // PKCS5 padding rounds the UTF-8 bytes up to a multiple of 16: a 23-byte text becomes
            // 32 bytes, or 44 Base64 characters. A null data throws NullPointerException.
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
