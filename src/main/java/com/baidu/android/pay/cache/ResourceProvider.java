/*
 * Loads what a URI points to; callers must check the Object returned.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;

public interface ResourceProvider {
    Object load(Context context, LoadRequest request, Uri uri);
}
