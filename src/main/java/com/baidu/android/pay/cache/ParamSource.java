/*
 * Declares no members, so implementing it adds no methods.
 */
package com.baidu.android.pay.cache;

public interface ParamSource {
}
