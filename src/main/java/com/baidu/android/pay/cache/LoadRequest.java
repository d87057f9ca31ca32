/*
 * Mutable request settings that callers fill in and others read; unset fields keep Java defaults
 * of null, zero and false.
 */
package com.baidu.android.pay.cache;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 一次资源或接口请求的参数
 */
public class LoadRequest {
    public List<NameValuePair> params;
    public List<NameValuePair> extraParams;
    public int requestType;
    public int encodingType;
    public boolean needCompress;
    public boolean needSign;
    public ResType resType;
}
