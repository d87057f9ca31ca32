/*
 * Orders "name=value" strings by name alone, so values never change the order.
 */
package com.baidu.android.pay.cache.request;

import java.util.Comparator;

/**
 * 按参数名排序"name=value"形式的参数
 */
public class ParamComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return name(lhs).compareTo(name(rhs));
    }

    private static String name(String param) {
        int index = param.indexOf('=');
        // Text without '=' is all name, so "a" and "a=1" compare equal.
        return index < 0 ? param : param.substring(0, index);
    }
}
