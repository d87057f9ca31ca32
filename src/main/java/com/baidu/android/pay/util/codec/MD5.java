/*
 * Turns a string into the MD5 digest of its UTF-8 bytes as 32 lowercase hex characters.
 */
package com.baidu.android.pay.util.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * UTF-8字节的MD5，小写十六进制
     */
    public static String md5Hex(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // "%02x" keeps the leading zero and uses a byte's 8 bits, so 10 prints "0a" and -1
                // prints "ff"; 16 bytes always give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
