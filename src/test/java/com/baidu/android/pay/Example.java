/*
 * Drives the request classes from system properties under Robolectric. An optional token signs the
 * account in, and the comma-separated params become extra parameters. ApiRequestBuilder then fills
 * the full list, which is printed. If a uri is given, the same request is loaded through
 * ResourceLoader and the result is printed.
 */
package com.baidu.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.baidu.android.pay.cache.LoadRequest;
import com.baidu.android.pay.cache.ParamInjector;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.cache.ResourceProvider;
import com.baidu.android.pay.cache.request.ApiRequestBuilder;
import com.baidu.android.pay.cache.request.ResourceLoader;
import com.baidu.android.pay.util.Account;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The caller's part, run under Robolectric: mvn -q test -Dtest=Example -Dparams=q=phone -Dtoken=abc -Duri=... -Dtype=api
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        String token = System.getProperty("token");
        if (token != null) {
            // stands in for the host's sign-in
            Account.getInstance(context).setToken(0, token, null);
        }

        LoadRequest request = new LoadRequest();
        // The tests show type 1 gets the common parameters added, while type 0 gets none.
        request.requestType = 1;
        request.needSign = true;
        request.extraParams = new ArrayList<NameValuePair>();
        String params = System.getProperty("params", "");
        // An empty property yields no pairs, not one empty pair, because "".split(",") returns one
        // empty element.
        for (String pair : params.isEmpty() ? new String[0] : params.split(",")) {
            // Limit 2 keeps later '=' in the value: "a=b=c" gives name a and value "b=c". A pair
            // with no '=' gets an empty value.
            String[] nameValue = pair.split("=", 2);
            request.extraParams.add(new BasicNameValuePair(nameValue[0], nameValue.length > 1 ? nameValue[1] : ""));
        }
        ParamInjector injector = new ApiRequestBuilder();
        // Must run before the loop, which reads request.params; until then params is null.
        injector.injectParams(context, request);
        for (NameValuePair nvp : request.params) {
            System.out.println(nvp.getName() + "=" + nvp.getValue());
        }

        String uri = System.getProperty("uri");
        if (uri != null) {
            // valueOf throws IllegalArgumentException for any name that is not an exact constant.
            request.resType = ResType.valueOf(System.getProperty("type", "api"));
            ResourceProvider provider = new ResourceLoader();
            Object result = provider.load(context, request, Uri.parse(uri));
            // A 3x2 image prints as "Drawable 3x2"; other results print through toString, and null
            // prints as "null".
            if (result instanceof Drawable) {
                Drawable drawable = (Drawable) result;
                result = "Drawable " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
            }
            System.out.println(result);
        }
    }
}
