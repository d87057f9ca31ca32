/*
 * Resource kinds a request can name; valueOf needs these exact lowercase names.
 */
package com.baidu.android.pay.cache;

public enum ResType {
    image, api, unknow
}
