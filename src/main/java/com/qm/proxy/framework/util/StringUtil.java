/*
 * Wraps org.json parsing so that callers always get a JSONObject back, never an exception.
 */
package com.qm.proxy.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text to JSON for the results handed to the game.
 */
public class StringUtil {

    /**
     * Parses texts such as {msg:'登录失败'} (org.json accepts unquoted keys and single quotes).
     * Text that does not parse comes back as {"msg": text}.
     */
    public static JSONObject toJSON(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            JSONObject js = new JSONObject();
            try {
                js.put("msg", text);
            } catch (JSONException ignored) {
            }
            return js;
        }
    }
}
