/*
 * Declares the single callback that hands a request's JSON answer back to the code that sent it.
 */
package com.qm.proxy.framework.utils.http;

import org.json.JSONObject;

/**
 * Receives the JSON answer of an LWHttpApi request (or the local error object it builds).
 */
public interface IHttpRequestJsonCallBack {
    void callBack(JSONObject jsonObject);
}
