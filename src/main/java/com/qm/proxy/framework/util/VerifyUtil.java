/*
 * Checks one email shape after trimming; null counts as not an email.
 */
package com.qm.proxy.framework.util;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class VerifyUtil {

    /**
     * The domain needs at least one dot: "a@b" fails, while "a.b+c@d-e.fg" passes.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
