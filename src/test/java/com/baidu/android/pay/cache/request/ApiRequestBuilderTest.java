/*
 * Checks ApiRequestBuilder under Robolectric: which parameters it appends and in what order, and
 * how the token is encrypted and the request signed. It also covers the signed-out and gbk
 * branches, a caller-supplied key, and how device ids are chosen. The shared Account singleton is
 * reset to signed out before each test, so a token from one test cannot leak into the next.
 */
package com.baidu.android.pay.cache.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.baidu.android.pay.cache.LoadRequest;
import com.baidu.android.pay.cache.ParamInjector;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.codec.MD5;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signOut() {
        Account.getInstance(context).setToken(-1, null, null);
    }

    /**
     * Builds a request of the given type and encoding, with sign and compress on and one caller
     * parameter q=phone, then lets the builder fill params.
     */
    private LoadRequest inject(int requestType, int encodingType) {
        LoadRequest query = new LoadRequest();
        query.requestType = requestType;
        query.encodingType = encodingType;
        query.needSign = true;
        query.needCompress = true;
        query.extraParams = new ArrayList<NameValuePair>();
        query.extraParams.add(new BasicNameValuePair("q", "phone"));
        ParamInjector injector = new ApiRequestBuilder();
        injector.injectParams(context, query);
        return query;
    }

    /**
     * LinkedHashMap keeps first-insertion order. A repeated name keeps its first slot but takes
     * the last value, so duplicate checks must scan the list.
     */
    private static Map<String, String> asMap(List<NameValuePair> params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (NameValuePair nvp : params) {
            map.put(nvp.getName(), nvp.getValue());
        }
        return map;
    }

    @Test
    public void signedInRequestGetsCommonParamsTokenAndSign() throws Exception {
        Account.getInstance(context).setToken(0, "bduss1", "bfb2");
        List<NameValuePair> params = inject(1, 0).params;
        Map<String, String> map = asMap(params);

        // Caller parameters come before the common ones.
        assertEquals("q", params.get(0).getName());
        // Pins all 13 names in order, with sign last.
        assertEquals(List.of("q", "api_key", "from", "fromat", "_ie", "imei", "imsi", "mac", "ua", "key", "atbc",
                "needCompress", "sign"), new ArrayList<String>(map.keySet()));
        // encodingType 0 maps to utf-8 and needCompress true maps to "1".
        assertEquals("utf-8", map.get("_ie"));
        assertEquals("1", map.get("needCompress"));
        assertTrue(map.get("ua"), map.get("ua").endsWith("_1.0.3.2_5"));

        // key carries the Base64 AES key and atbc the Base64 ciphertext, so decrypting one with
        // the other must give back the tokens set above.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(map.get("key")), "AES"));
        byte[] token = cipher.doFinal(Base64.getDecoder().decode(map.get("atbc")));
        assertEquals("BDUSS=bduss1;token=bfb2", new String(token, StandardCharsets.UTF_8));

        // Rebuilds the sign from every pair but the final one, as name=value, sorted by name only
        // and joined with '&', plus a key term, then MD5 hex. For example, _ie sorts first because
        // '_' is below lowercase letters, and from precedes fromat as its prefix.
        List<String> signed = new ArrayList<String>();
        for (NameValuePair nvp : params.subList(0, params.size() - 1)) {
            signed.add(nvp.getName() + "=" + nvp.getValue());
        }
        signed.sort(Comparator.comparing(s -> s.substring(0, s.indexOf('='))));
        assertEquals(MD5.md5Hex(String.join("&", signed) + "&key="), map.get("sign"));
    }

    @Test
    public void requestTypeZeroSignedOutAndGbkBranches() {
        // Type 0 adds nothing, so only the caller's q remains.
        List<NameValuePair> params = inject(0, 0).params;
        assertEquals(1, params.size());
        assertEquals("q", params.get(0).getName());

        Map<String, String> map = asMap(inject(1, 1).params);
        // Signed out from the reset, atbc is still sent but empty and key is absent; encoding 1
        // selects gbk.
        assertEquals("", map.get("atbc"));
        assertFalse(map.containsKey("key"));
        assertEquals("gbk", map.get("_ie"));
    }

    @Test
    public void callerKeyIsNotAddedTwice() {
        Account.getInstance(context).setToken(1, "access", null);
        LoadRequest query = new LoadRequest();
        query.requestType = 1;
        // new String gives an equal but distinct name, so the builder must match names with
        // equals. List.of is immutable, so the builder cannot add to extraParams in place.
        query.extraParams = List.<NameValuePair>of(new BasicNameValuePair(new String("key"), "mine"));
        new ApiRequestBuilder().injectParams(context, query);
        // Counts by scanning the list, since the map helper would hide a duplicate.
        int keys = 0;
        for (NameValuePair nvp : query.params) {
            keys += "key".equals(nvp.getName()) ? 1 : 0;
        }
        assertEquals(1, keys);
    }

    @Test
    public void imeiIsKeptWhenValidAndGeneratedOnceOtherwise() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A well-formed 15-digit device id comes back unchanged.
        shadowOf(tm).setDeviceId("867530912345678");
        assertEquals("867530912345678", ApiRequestBuilder.getImei(context));

        // An invalid device id is replaced by a generated 15-character id with the fixed prefix
        // checked below.
        shadowOf(tm).setDeviceId("000000000000000");
        String generated = ApiRequestBuilder.getImei(context);
        assertEquals(15, generated.length());
        assertTrue(generated, generated.startsWith("BAIDU"));
        // With no device id at all, the earlier generated id comes back, so it is kept across
        // calls rather than made anew.
        shadowOf(tm).setDeviceId(null);
        assertEquals(generated, ApiRequestBuilder.getImei(context));

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The MAC is read from the Wi-Fi connection info as set on its shadow.
        shadowOf(wm.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
        assertEquals("aa:bb:cc:dd:ee:ff", ApiRequestBuilder.getMacAddress2(context));
    }
}
