/*
 * Contract for code that adds parameters to a request in place.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

public interface ParamInjector {
    void injectParams(Context context, LoadRequest query);
}
