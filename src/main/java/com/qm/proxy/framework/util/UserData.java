/*
 * A mutable record filled either from a server answer in LWHttpUtil.toUserData or from the
 * saved-account JSON in AppUtil, and written back with the same seven keys. Every field starts as
 * "", but only setPassword turns null into "", so the other setters can leave a field null.
 */
package com.qm.proxy.framework.util;

/**
 * One SDK account: the server's uid, the account name (passport), its password and session token.
 * The password is "" rather than null when there is none.
 */
public class UserData {
    private String uid = "";
    private String passport = "";
    private String password = "";
    /**
     * Filled from the server's token field by LWHttpUtil.toUserData.
     */
    private String sessionid = "";
    private String review = "";
    private String fb_private = "";
    private String nickname = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassport() {
        return passport;
    }

    /**
     * AppUtil keys saved accounts by this value: an empty passport is not saved, and saving
     * replaces any entry with an equal passport.
     */
    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // LWHttpUtil.thirdPartyLogin calls getPassword().length(), so this field must not become
        // null.
        this.password = password == null ? "" : password;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getFb_private() {
        return fb_private;
    }

    public void setFb_private(String fb_private) {
        this.fb_private = fb_private;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
