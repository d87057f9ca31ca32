/*
 * Loads a resource addressed by a Uri according to the request's resource type. Image requests are
 * decoded into a Drawable, and api requests are read as text. Any other type, or any missing
 * argument, returns the Uri itself. Both readers open the Uri through the context's content
 * resolver, close what they opened, and return null on failure.
 */
package com.baidu.android.pay.cache.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.baidu.android.pay.cache.LoadRequest;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.cache.ResourceProvider;
import com.baidu.android.pay.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Manager URI, using to key to access local or server resource 
 *
 */
public class ResourceLoader implements ResourceProvider {
    
    private static final String TAG = ResourceLoader.class.getSimpleName();


    /**
     * 从内部资源或已下载本地资源(如图片)加载图片
     */
    private Drawable loadDrawable(Context context, Uri uri) {
        Drawable drawable = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores each pixel in two bytes instead of four, halving memory at the cost of
        // transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream in = null;
        
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, which still produces a Drawable
            // here, but one with no bitmap.
            drawable = new BitmapDrawable(BitmapFactory.decodeStream(in, null, options));
        }catch (FileNotFoundException e) {
            drawable = null;
            LogUtil.e(TAG, "file not found error when create Drawable from URI=" + uri, e);
        } catch (Exception e) {
            LogUtil.e(TAG, "Do retry, after unknow error when create Drawable from URI=" + uri, e);
            // Any other error gets one retry on a freshly opened stream. The old stream is closed
            // first so that reassigning the variable does not leak it.
            try {
                if (null != in) {
                    in.close();
                }
                in = context.getContentResolver().openInputStream(uri);
                drawable = new BitmapDrawable(BitmapFactory.decodeStream(in, null, options));
            } catch (Exception err) {
                LogUtil.e(TAG, "Failed. Unknow error when create Drawable from URI=" + uri, e);
                drawable = null;
            }
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return drawable;
    }

    /**
     * Returns the whole text with line breaks removed, since readLine strips line terminators;
     * lines "{" and "}" come back as "{}". Bytes are decoded with the platform default charset,
     * and any open or read failure returns null.
     */
    private String readApiData(Context context, Uri uri) {
        StringBuffer data = new StringBuffer();
        String line = null;
        BufferedReader reader = null;
        InputStream in = null;
                
        try {
            in = context.getContentResolver().openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            return data.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found error when get api data from URI=" + uri, e);
        } catch (Exception e) {
            Log.e(TAG, "Translate to JSONObject failed.", e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore  
                }
            }
        }
        
        return null;
    }
    
    @Override
    public Object load(Context context, LoadRequest request, Uri uri) {
        // unsupported types and missing arguments yield the uri itself
        Object resObj = uri; 
        ResType res = null==request ? null : request.resType;
        
        if (null==context || null==res || null==uri) {
            return uri;
        }
        
        // The type of the returned Object depends on the branch: a Drawable or null for images, a
        // String or null for api data, and the Uri for other types.
        switch (res) {
            case image:
                resObj = loadDrawable(context, uri);
                break;
            case api:
                resObj = readApiData(context, uri);
                break;
            case unknow:
            default:
                break;
        }
        
        return resObj;
    }
}
