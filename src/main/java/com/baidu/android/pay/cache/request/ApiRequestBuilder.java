/*
 * Adds the shared request parameters to a LoadRequest before it is sent. The request gets a
 * parameter list if it has none, then its own extra parameters. For a positive request type it
 * then gets fixed fields, device identifiers, a user agent, an encrypted account token, and
 * compression and optional signature flags. When the telephony device id is unusable, a generated
 * id is stored in preferences so that later calls reuse it.
 */
package com.baidu.android.pay.cache.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.LoadRequest;
import com.baidu.android.pay.cache.ParamInjector;
import com.baidu.android.pay.cache.ParamSource;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequestBuilder implements ParamInjector, ParamSource {

    /**
     * 向服务器查询数据,添加通用请求参数
     */
    @Override
    public void injectParams(Context context, LoadRequest query) {
        prepareParams(context, query);
    }

    /**
     * An existing list is reused, so calling this twice on the same request appends the extra and
     * common parameters twice. Extra parameters go in before the common ones, so a "key" supplied
     * by the caller replaces the default one below.
     */
    private static void prepareParams(Context context, LoadRequest query) {
        if (query.params == null) {
            query.params = new ArrayList<NameValuePair>();
        }
        if (query.extraParams != null) {
            query.params.addAll(query.extraParams);
        }
        // A request type of zero or less gets only its own extra parameters.
        if (query.requestType > 0) {
            addCommonParams(context, query, query.params);
        }
    }

    /**
     * 添加通用请求参数到params中
     */
    private static void addCommonParams(Context context, LoadRequest query, List<NameValuePair> params) {
        params.add(new BasicNameValuePair("api_key", "1"));
        params.add(new BasicNameValuePair("from", "JT"));
        params.add(new BasicNameValuePair("fromat", "JSON"));

        if (null != query && (1 == query.encodingType)) {
            params.add(new BasicNameValuePair("_ie", "gbk"));
        } else {
            params.add(new BasicNameValuePair("_ie", "utf-8"));
        }

        params.add(new BasicNameValuePair("imei", getImei(context)));
        params.add(new BasicNameValuePair("imsi", getImsi(context)));
        params.add(new BasicNameValuePair("mac", getMacAddress2(context)));
        params.add(new BasicNameValuePair("ua", getUserAgent(context)));

        // If the token is empty, "atbc" is sent empty and no "key" is added.
        String atbc = buildToken(context);

        if (!TextUtils.isEmpty(atbc)) {
            String pw = SafePay.getInstance().getpw();
            boolean hasKey = false;
            // The SafePay key is added only when no parameter named "key" is present, so one
            // passed in the extra parameters wins.
            for (NameValuePair param : params) {
                if ("key".equals(param.getName())) {
                    hasKey = true;
                    break;
                }
            }
            if (!hasKey)
                params.add(new BasicNameValuePair("key", pw));

            atbc = SafePay.getInstance().encrypt(atbc);
            params.add(new BasicNameValuePair("atbc", atbc));
        } else {
            params.add(new BasicNameValuePair("atbc", ""));
        }

        if (null != query && query.needCompress) {
            params.add(new BasicNameValuePair("needCompress", "1"));
        } else {
            params.add(new BasicNameValuePair("needCompress", "0"));
        }

        // Signing must stay the last step: the signature covers every parameter added above, and
        // "sign" itself is excluded because it is added after hashing.
        if (null != query && query.needSign) {
            String sign = signParams(params);
            params.add(new BasicNameValuePair("sign", sign));
        }
    }

    /**
     * Token type 0 gives "BDUSS=<value>", type 1 gives "access_token=<value>", and any other type
     * adds nothing. A non-empty wallet token then appends ";token=<value>", so with an unknown
     * type the result starts with the semicolon, e.g. ";token=abc". The result is "" when neither
     * part applies.
     */
    private static String buildToken(Context context) {
        StringBuffer tokenBuff = new StringBuffer();

        Account act = Account.getInstance(context);
        if (act.getTokenType() == 0) {
            tokenBuff.append("BDUSS=" + act.getTokenValue());
        } else if (act.getTokenType() == 1) {
            tokenBuff.append("access_token=" + act.getTokenValue());
        }

        if (!TextUtils.isEmpty(Account.getInstance(context).getBfbToken())) {
            tokenBuff.append(";token=" + Account.getInstance(context).getBfbToken());
        }

        return tokenBuff.toString();
    }

    private static String getUserAgent(Context context) {
        String versionCode = "";
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    versionName = pi.versionName;
                    versionCode = String.valueOf(pi.versionCode);
                }
            }
        } catch (Exception e) {
            // A failed lookup drops the version code but keeps any version name read before the
            // failure, falling back to "" only if that name is null.
            versionCode = "";
            if (null == versionName) {
                versionName = "";
            }
        }

        // Spaces and underscores in the model and device names become dashes, so the
        // underscore-separated fields keep their positions.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // BaiduWallet-1.0.3.2-Android-common_720_1280_DOOV-A800-DOOV-A800_10_2.3.6_010000190_5
        return "BaiduWallet-1.0.3.2-Android-common_" + displayMetrics.widthPixels + "_" + displayMetrics.heightPixels
                + "_" + ((Build.MODEL + '-' + Build.DEVICE).replace(' ', '-').replace('_', '-')) + "_"
                + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "_" + versionName + "_" + versionCode;
    }

    private static String getImsi(Context context) {
        String imsi = "";
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // A null or empty subscriber id, as on a device without a SIM, is reported as "".
            imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        }
        return "";
    }

    /**
     * Returns whatever the Wi-Fi connection info reports, or "" if the Wi-Fi service is missing or
     * the lookup throws.
     */
    public static String getMacAddress2(Context context) {
        String macAddress = "";

        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                macAddress = wm.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
            // nothing
        }

        return macAddress;
    }

    /**
     * 将参数转为字符串进行排序,并MD5加密后，作为签名sign
     */
    private static String signParams(List<NameValuePair> nvps) {
        // Values go in raw, with no URL encoding.
        List<String> params = new ArrayList<String>();

        for (NameValuePair nvp : nvps) {
            params.add(nvp.getName() + "=" + nvp.getValue());
        }
        return buildSign(params);
    }

    private static String buildSign(List<String> params) {
        String secret = "";
        // Sorting with ParamComparator makes the digest independent of the order in which
        // parameters were added. Entries ["a=1","b=2"] in comparator order join to "a=1&b=2&key="
        // followed by the secret. The MD5 hex digest of that string is URL-encoded and returned.
        Collections.sort(params, new ParamComparator());
        StringBuffer signStr = new StringBuffer(32);
        Iterator<String> it = params.iterator();
        while (it.hasNext()) {
            signStr.append(it.next());
            signStr.append("&");
        }
        signStr.append("key=").append(secret);

        return URLEncoder.encode(MD5.md5Hex(signStr.toString()));
    }

    /**
     * 如果imei读取失败，自动生成并以生成的为准(一直一致)
     */
    public final static String getImei(Context context) {
        String imei;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            imei = createImei(context);
        } else {
            // An id is valid only if it is non-null, has at least two characters, and not every
            // character is the same. For example, "000000000000000" or a null id falls back to the
            // generated one.
            imei = tm.getDeviceId();
            boolean valid = false;
            if (imei == null || imei.length() < 2) {
                valid = false;
            } else {
                int len = imei.length();
                char c = imei.charAt(0);
                int i = 1;
                while (i < len) {
                    if (c != imei.charAt(i)) {
                        valid = true;
                        break;
                    }
                    ++i;
                }
            }
            if (!valid) {
                imei = createImei(context);
            }
        }
        return imei;
    }

    /**
     * 生成默认imei 如果读取不到手机imei时使用本函数生成的imei，并保存
     */
    private final static String createImei(Context context) {
        // A previously generated id stored under "imei" is returned unchanged, which keeps the
        // value stable across calls and restarts.
        String imei = PreferencesManager.getPreferencesManager(context).getString("imei");
        if (TextUtils.isEmpty(imei)) {
            StringBuffer sb = new StringBuffer();
            sb.append("BAIDU");// 5
            long time = System.currentTimeMillis();
            Random rd = new Random(time);
            // The id is "BAIDU", then the last six hex digits of the current time in reverse
            // order, then random decimal digits up to 15 characters. With an 11-digit hex string,
            // indices 10 down to 5 are taken, giving 11 characters, and four random digits follow.
            String hexStr = Long.toHexString(time).toUpperCase();// 13
            int hexlen = hexStr.length();
            if (hexlen < 7) {
                for (int i = hexlen; i < 7; i++) {
                    // OR-ing a value from 0 to 9 with '0' (48) gives the matching digit character,
                    // because 48 has none of its four low bits set.
                    hexStr = hexStr + (char) ((rd.nextInt(10)) | '0');
                }
                hexlen = hexStr.length();
                rd = null;
            }
            for (int i = hexlen - 1; i >= hexlen - 6; i--) {
                sb.append(hexStr.charAt(i));
            }
            for (int i = sb.length(); i < 15; i++) {
                sb.append((char) ((rd.nextInt(10)) | '0'));
            }
            PreferencesManager.getPreferencesManager(context).putString("imei", sb.toString());
            return sb.toString();
        } else {
            return imei;
        }
    }
}
